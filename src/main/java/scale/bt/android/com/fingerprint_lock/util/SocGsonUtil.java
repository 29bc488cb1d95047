/*
 * Wraps one shared Gson, so callers can turn JSON into a given class and objects or maps back into
 * JSON without building their own.
 */
package scale.bt.android.com.fingerprint_lock.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Gson 工具
 */
public class SocGsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String getJsonStr(Map<String, Object> map) {
        return gson.toJson(map);
    }
}
