/*
 * Checks input formats against precompiled patterns; each check returns false for null instead of
 * throwing.
 */
package scale.bt.android.com.fingerprint_lock.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class SocPatternUtil {
    //手机号: 11 digits starting with 1
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    //验证码: 4 to 6 digits
    private static final Pattern MSG_CODE = Pattern.compile("^\\d{4,6}$");
    //密码: 6 to 16 characters, no spaces
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    public static boolean isMobilePhone(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isValidMsgCode(String str) {
        return str != null && MSG_CODE.matcher(str).matches();
    }

    public static boolean isValidPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }
}
