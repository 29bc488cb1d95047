/*
 * Stores app settings and session data in one private SharedPreferences file named by SP_NAME.
 * Each static getter or setter opens that file, reads or writes one key, and setters commit
 * synchronously. Strings, booleans and ints are stored directly. Account records are kept as JSON
 * strings converted by SocGsonUtil. Lists and maps go through saveObject and getObject, which
 * Java-serialize them and keep the bytes as a Base64 string. Getters fall back to a default when a
 * key is absent, so removeKeyFormSP and quit put those defaults back in force.
 */
package scale.bt.android.com.fingerprint_lock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.bean.DeviceInfo;
import scale.bt.android.com.fingerprint_lock.bean.EmployeeInfo;
import scale.bt.android.com.fingerprint_lock.bean.UserInfo;
import scale.bt.android.com.fingerprint_lock.bean.ZhiwenInfo;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;

/**
 * Holds no state of its own; every call reaches the same preferences file through the Context
 * passed in, so any Context of the app sees the same values.
 */
public class SocSharedPreUtil {
    /**
     * Name of the preferences file; changing it points every method at a new, empty file, so every
     * getter would return its default.
     */
    private static final String SP_NAME = "SocBtScale";

    /**
     * sharedPreferences 的key
     */
    private static final String listCarouselMap_key = "listCarouselMap";
    /**
     * Despite its name, this key holds a serialized List<ZhiwenInfo>, written by
     * saveAllEmployeeInfo and cleared by quit.
     */
    private static final String employeeInfoList_key = "employeeInfoList";
    /**
     * Key for the serialized OrmliteBuletooth list; unlike deviceInfoList_key, it is not among the
     * keys quit removes.
     */
    private static final String device_key = "device_key";
    private static final String deviceInfoList_key = "deviceInfoList";
    /**
     * This key and listOrderMap_key appear only in quit, which clears them; no method in this
     * class stores or reads them.
     */
    private static final String wxInfo_key = "wxInfo";
    private static final String listOrderMap_key = "listOrderMap";

    /**
     * Returns a fresh Editor on each call; its changes stay pending until commit, which is why
     * every setter below commits before returning.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and the fixed name makes every method share
        // one file.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //存储一个对象
    public static void saveObject(Context context, Object object, String key) {
        // SharedPreferences holds only primitives, strings and string sets, so the whole object
        // graph is serialized in memory and stored as a Base64 string. The object and everything
        // it references must implement Serializable.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // A non-serializable value throws NotSerializableException, an IOException caught
            // below; then nothing is written and any earlier value for the key remains.
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks in long output; getObject decodes with the same
            // flag, which accepts them.
            String base64Str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(key, base64Str);
            // commit writes to disk on the calling thread before returning and reports success as
            // a boolean, which is not checked here.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveObject and returns null when the key is absent or when the bytes cannot be
     * turned back into an object, so callers cannot tell a missing entry from an unreadable one.
     */
    public static Object getObject(Context context, String key) {
        Object object = null;
        String base64Str = getSharedPreferences(context).getString(key, null);
        if (base64Str != null) {
            // Decodes with the same DEFAULT flag that saveObject used when writing.
            byte[] base64 = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                ObjectInputStream bis = new ObjectInputStream(bais);
                try {
                    // ClassNotFoundException arises when the stored class cannot be loaded. A
                    // class whose serialized form no longer matches gives InvalidClassException,
                    // an IOException; either way object stays null.
                    object = bis.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Removing a key that is not present changes nothing; afterwards the matching getter returns
     * its default.
     */
    public static void removeKeyFormSP(Context context, String key) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        editor.commit();
    }

    //是否第一次安装账号
    public static boolean isFirstRun(Context context) {
        // Defaults to true until setFirstRun stores a value. This key is separate from isfrist,
        // and quit does not clear it.
        return getSharedPreferences(context).getBoolean("firstRun", true);
    }

    public static void setFirstRun(Context context, boolean isFirst) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("firstRun", isFirst);
        editor.commit();
    }

    //当前是店主登录还是店员登录
    public static boolean isShopOwnerLogin(Context context) {
        // Defaults to true; since quit removes this key, after quit this reads true until
        // setShopOwnerLogin(false) is called.
        return getSharedPreferences(context).getBoolean("isOwnerLogin", true);
    }

    public static void setShopOwnerLogin(Context context, boolean isOwnerLogin) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isOwnerLogin", isOwnerLogin);
        editor.commit();
    }

    //设置设备软件版本
    public static void setBtSfVersion(Context context, String btSfVer) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("btSfVersion", btSfVer);
        editor.commit();
    }

    public static String getBtSfVersion(Context context) {
        // Returns null until a version has been stored.
        return getSharedPreferences(context).getString("btSfVersion", null);
    }

    //设置设备交易协议:false 老协议; true 新协议
    public static void setIsNewProtocol(Context context, boolean isnew) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isNewProtocol", isnew);
        editor.commit();
    }

    public static boolean getIsNewProtocol(Context context) {
        // An unset value reads as false.
        return getSharedPreferences(context).getBoolean("isNewProtocol", false);
    }

    //设置蓝牙电量
    public static void setbledianliang(Context context, int ml) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt("bledianliang", ml);
        editor.commit();
    }

    public static int getbledianliang(Context context) {
        // Returns 0 when nothing was stored, which callers cannot tell apart from a stored 0.
        return getSharedPreferences(context).getInt("bledianliang", 0);
    }

    //存储蓝牙连接地址
    public static void setBtConnectAddress(Context context, String btaddress) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("btConnectAddress", btaddress);
        editor.commit();
    }

    public static String getBtConnectAddress(Context context) {
        return getSharedPreferences(context).getString("btConnectAddress", null);
    }

    //登录用户信息
    public static UserInfo getUserInfo(Context context) {
        // Parses the JSON written by either saveUserInfo overload back into a UserInfo; returns
        // null when none was saved.
        String userInfoString = getSharedPreferences(context).getString("userInfo", null);
        UserInfo userInfo = null;
        if (userInfoString != null) {
            userInfo = SocGsonUtil.fromJson(userInfoString, UserInfo.class);
        }
        return userInfo;
    }

    /**
     * Stores the string as given, so it must be JSON that SocGsonUtil can parse into UserInfo for
     * getUserInfo, getLoginName and getEmail to work.
     */
    public static void saveUserInfo(Context context, String userInfoString) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("userInfo", userInfoString);
        editor.commit();
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences.Editor editor = getEditor(context);
        // Writes the same key as the String overload, so whichever call runs last wins.
        editor.putString("userInfo", SocGsonUtil.toJson(userInfo));
        editor.commit();
    }


    //存储指纹信息
    public static void savezhiwenInfo(Context context, String zhiwenInforString) {
        SharedPreferences.Editor editor = getEditor(context);
        // The fingerprint key holds a single JSON ZhiwenInfo read back by getzhiwenInfo; it is
        // separate from the serialized list under employeeInfoList_key.
        editor.putString("fingerprint", zhiwenInforString);
        editor.commit();

    }

    //获取指纹信息
    public static ZhiwenInfo getzhiwenInfo(Context context) {
        String zhiwenInfoString = getSharedPreferences(context).getString("fingerprint", null);
        ZhiwenInfo zhiwenInfo = null;
        if (zhiwenInfoString != null) {
            zhiwenInfo = SocGsonUtil.fromJson(zhiwenInfoString, ZhiwenInfo.class);
        }
        return zhiwenInfo;
    }


    //登录账号名
    public static String getLoginName(Context context) {
        UserInfo userInfo = getUserInfo(context);
        // Taken from the stored UserInfo's phone number rather than a key of its own, so it
        // changes only when userInfo is saved again.
        return userInfo != null ? userInfo.getPhoneNo() : null;
    }

    //邮箱地址
    public static String getEmail(Context context) {
        UserInfo userInfo = getUserInfo(context);
        return userInfo != null ? userInfo.getEmail() : null;
    }

    //登录密码
    public static String getLoginPassword(Context context) {
        // Read from its own key, not from UserInfo; quit removes it, so it is null after quit.
        return getSharedPreferences(context).getString("loginPswd", null);
    }

    public static void saveLoginPassword(Context context, String loginPswd) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("loginPswd", loginPswd);
        editor.commit();
    }

    //员工信息
    public static EmployeeInfo getEmployeeInfo(Context context) {
        // Same pattern as getUserInfo: null when nothing is stored, otherwise the JSON is parsed
        // into an EmployeeInfo.
        String employeeInfoString = getSharedPreferences(context).getString("employeeInfo", null);
        EmployeeInfo employeeInfo = null;
        if (employeeInfoString != null) {
            employeeInfo = SocGsonUtil.fromJson(employeeInfoString, EmployeeInfo.class);
        }
        return employeeInfo;
    }

    /**
     * The raw string must be JSON that parses into EmployeeInfo; the object overload below writes
     * the same key.
     */
    public static void saveEmployeeInfo(Context context, String employeeInfoString) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("employeeInfo", employeeInfoString);
        editor.commit();
    }

    public static void saveEmployeeInfo(Context context, EmployeeInfo employeeInfo) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("employeeInfo", SocGsonUtil.toJson(employeeInfo));
        editor.commit();
    }

    //员工登录账号名
    public static String getEmployeeLoginName(Context context) {
        EmployeeInfo employeeInfo = getEmployeeInfo(context);
        return employeeInfo != null ? employeeInfo.getUsername() : null;
    }

    //员工账号的id
    public static int getEmployeeId(Context context) {
        EmployeeInfo employeeInfo = getEmployeeInfo(context);
        // Returns 0 when no employee record is stored, which cannot be told apart from a stored id
        // of 0.
        return employeeInfo != null ? employeeInfo.getEmployeeId() : 0;
    }


    //店主电话号码
    public static String getShopOwnerPhoneNo(Context context) {
        return getSharedPreferences(context).getString("ownerPhoneNo", null);
    }

    public static void saveShopOwnerPhoneNo(Context context, String shopOwnerPn) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("ownerPhoneNo", shopOwnerPn);
        editor.commit();
    }

    //登录授权token
    public static String getLoginToken(Context context) {
        return getSharedPreferences(context).getString("loginToken", null);
    }

    public static void saveLoginToken(Context context, String token) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("loginToken", token);
        editor.commit();
    }

    //登录授权sign
    public static String getLoginSign(Context context) {
        return getSharedPreferences(context).getString("loginSign", null);
    }

    public static void saveLoginSign(Context context, String sign) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("loginSign", sign);
        editor.commit();
    }

    //轮播图片列表
    public static HashMap<String, String> getListCarouselMap(Context context) {
        Object listCarouselMap = getObject(context, listCarouselMap_key);
        // The runtime cast checks only that the value is a HashMap. Its key and value types are
        // unchecked, so a wrongly typed entry fails later where it is read. A stored object of
        // another class throws ClassCastException here.
        return listCarouselMap != null ? (HashMap<String, String>) listCarouselMap : null;
    }

    public static void saveListCarouselMap(Context context, HashMap<String, String> listCarouselMap) {
        // A null map removes the key instead of serializing null, so the getter then returns null
        // through the missing-key path.
        if (listCarouselMap == null) {
            removeKeyFormSP(context, listCarouselMap_key);
        } else {
            saveObject(context, listCarouselMap, listCarouselMap_key);
        }
    }

    //电子秤 默认名称
    public static void saveScaleDefName(Context context, String scaleDefName) {
        // No method in this class reads this key back; quit clears it.
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("scaleDefName", scaleDefName);
        editor.commit();
    }


    //电子秤 蓝牙地址
    public static String getScaleMacAddr(Context context) {
        return getSharedPreferences(context).getString("scaleMacAddr", null);
    }

    public static void saveScaleMacAddr(Context context, String scaleMacAddr) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("scaleMacAddr", scaleMacAddr);
        editor.commit();
    }

    //电子秤 数量
    public static String getScaleQuantity(Context context) {
        // Kept as a string, so callers parse it if they need a number; null when unset.
        return getSharedPreferences(context).getString("scaleQuantity", null);
    }

    public static void saveScaleQuantity(Context context, String scaleQuantity) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("scaleQuantity", scaleQuantity);
        editor.commit();
    }

    //电子秤 版本号
    public static String getScaleVersion(Context context) {
        return getSharedPreferences(context).getString("scaleVersion", null);
    }

    public static void saveScaleVersion(Context context, String scaleVersion) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("scaleVersion", scaleVersion);
        editor.commit();
    }

    //电子秤 是否已绑定
    public static boolean isScaleBind(Context context) {
        // An unset value reads as false; quit removes it, which makes it false again.
        return getSharedPreferences(context).getBoolean("isScaleBind", false);
    }

    public static void setScaleBind(Context context, boolean scaleBind) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isScaleBind", scaleBind);
        editor.commit();
    }


    //员工指纹信息列表
    public static List<ZhiwenInfo> getAllEmployeeInfo(Context context) {
        Object employeeInfoList = getObject(context, employeeInfoList_key);
        // The cast checks only that the value is a List, so elements saved with another type fail
        // where they are used rather than here.
        return employeeInfoList != null ? (List<ZhiwenInfo>) employeeInfoList : null;
    }

    public static void saveAllEmployeeInfo(Context context, List<ZhiwenInfo> employeeInfoList) {
        // Null removes the entry, so the getter returns null afterwards.
        if (employeeInfoList == null) {
            removeKeyFormSP(context, employeeInfoList_key);
        } else {
            saveObject(context, employeeInfoList, employeeInfoList_key);
        }
    }


    //蓝牙设备列表
    public static List<OrmliteBuletooth> getdeviceInfo(Context context) {
        // Reads device_key, not deviceInfoList_key; the two lists are stored separately and hold
        // different element types.
        Object deviceInfoList = getObject(context, device_key);
        return deviceInfoList != null ? (List<OrmliteBuletooth>) deviceInfoList : null;
    }

    public static void savedeviceInfo(Context context, List<OrmliteBuletooth> deviceInfoList) {
        if (deviceInfoList == null) {
            removeKeyFormSP(context, device_key);
        } else {
            saveObject(context, deviceInfoList, device_key);
        }
    }


    //设备信息列表
    public static List<DeviceInfo> getAllDeviceInfo(Context context) {
        Object deviceInfoList = getObject(context, deviceInfoList_key);
        return deviceInfoList != null ? (List<DeviceInfo>) deviceInfoList : null;
    }

    /**
     * Elements must be Serializable DeviceInfo objects, or saveObject writes nothing.
     */
    public static void saveAllDeviceInfo(Context context, List<DeviceInfo> deviceInfoList) {
        if (deviceInfoList == null) {
            removeKeyFormSP(context, deviceInfoList_key);
        } else {
            saveObject(context, deviceInfoList, deviceInfoList_key);
        }
    }

    //标签打印机 是否已绑定打印机
    public static boolean isPrintBind(Context context) {
        return getSharedPreferences(context).getBoolean("isPrintBind", false);
    }

    public static void setPrintBind(Context context, boolean isPrintBind) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isPrintBind", isPrintBind);
        editor.commit();
    }

    //标签打印机 使用状态
    public static boolean isPrintUse(Context context) {
        return getSharedPreferences(context).getBoolean("isPrintUse", false);
    }

    public static void setPrintUse(Context context, boolean isUse) {
        // Reads first and writes only on a change, which skips a synchronous commit. With false
        // stored, setPrintUse(false) compares equal and writes nothing. With no key stored, the
        // default false is compared, so setting false leaves the key absent, and it still reads
        // false.
        if (isPrintUse(context) != isUse) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("isPrintUse", isUse);
            editor.commit();
        }
    }

    //标签打印机 蓝牙地址
    public static String getPrintMacAddress(Context context) {
        return getSharedPreferences(context).getString("printMacAddress", null);
    }

    public static void savePrintMacAddress(Context context, String macAddress) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("printMacAddress", macAddress);
        editor.commit();
    }

    //标签打印机 蓝牙名称
    public static String getPrintBtName(Context context) {
        return getSharedPreferences(context).getString("printBtName", null);
    }

    public static void savePrintBtName(Context context, String btName) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("printBtName", btName);
        editor.commit();
    }

    //电子秤 蓝牙配对码
    public static String getScalePinCode(Context context) {
        return getSharedPreferences(context).getString("scalePinCode", null);
    }

    public static void saveScalePinCode(Context context, String scalePinCode) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString("scalePinCode", scalePinCode);
        editor.commit();
    }


    //电子秤 是否在线
    public static boolean isScaleOnline(Context context) {
        return getSharedPreferences(context).getBoolean("isScaleOnline", false);
    }

    public static void setScaleOnline(Context context, boolean isOnline) {
        // Same compare-then-write pattern as setPrintUse; quit removes this key, so afterwards it
        // reads false until set to true again.
        if (isScaleOnline(context) != isOnline) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("isScaleOnline", isOnline);
            editor.commit();
        }
    }

    //标签打印机 是否在线
    public static boolean isPrintOnline(Context context) {
        return getSharedPreferences(context).getBoolean("isPrintOnline", false);
    }

    public static void setPrintOnline(Context context, boolean isOnline) {
        // Compare-then-write again: a repeated call with the stored value causes no disk write.
        if (isPrintOnline(context) != isOnline) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("isPrintOnline", isOnline);
            editor.commit();
        }
    }


    //是否刚刚下载安装
    public static boolean getIsFrist(Context context) {
        // Defaults to false, the opposite of isFirstRun, and uses the separate key isfrist.
        return getSharedPreferences(context).getBoolean("isfrist", false);
    }

    public static void setIsFrist(Context context, boolean isfrist) {
        // Writes only when the value differs, so setting false on an unset key stores nothing.
        if (getIsFrist(context) != isfrist) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("isfrist", isfrist);
            editor.commit();
        }
    }

    //电子秤 是否自动连接
    public static boolean isScaleAutoConnect(Context context) {
        // Defaults to true, so once quit clears this key, auto-connect reads as on again.
        return getSharedPreferences(context).getBoolean("isScaleAutoConnect", true);
    }

    public static void setScaleAutoConnect(Context context, boolean autoConnect) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean("isScaleAutoConnect", autoConnect);
        editor.commit();
    }


    /**
     * Removes each key in turn, each with its own synchronous commit, so a stop partway leaves
     * earlier keys removed and later ones kept. userInfo, employeeInfo, fingerprint, firstRun,
     * btConnectAddress, btSfVersion and device_key are not in this list, so their getters still
     * return stored values afterwards.
     */
    public static void quit(Context context) {
        removeKeyFormSP(context, "ownerPhoneNo");

        removeKeyFormSP(context, "loginPswd");
        removeKeyFormSP(context, "isOwnerLogin");
        removeKeyFormSP(context, "loginToken");
        removeKeyFormSP(context, "loginSign");
        removeKeyFormSP(context, listCarouselMap_key);
        // Several keys removed here, such as secretKey, have no reader or writer in this class;
        // removing an absent key costs only a commit.
        removeKeyFormSP(context, "secretKey");

        removeKeyFormSP(context, "scaleNikeName");
        removeKeyFormSP(context, "isScaleOnline");
        removeKeyFormSP(context, "scaleDefName");
        removeKeyFormSP(context, "scaleId");
        removeKeyFormSP(context, "scaleNumber");
        removeKeyFormSP(context, "scaleMacAddr");
        removeKeyFormSP(context, "scaleVersion");
        removeKeyFormSP(context, "isScaleBind");
        removeKeyFormSP(context, "isScaleAutoConnect");
        removeKeyFormSP(context, "scalePinCode");
        removeKeyFormSP(context, "scaleQuantity");
        // Clears the serialized employee and device lists, while the OrmliteBuletooth list under
        // device_key stays.
        removeKeyFormSP(context, employeeInfoList_key);
        removeKeyFormSP(context, deviceInfoList_key);
        removeKeyFormSP(context, "isPrintBind");
        removeKeyFormSP(context, "isPrintOnline");
        removeKeyFormSP(context, "isPrintUse");
        removeKeyFormSP(context, "printMacAddress");
        removeKeyFormSP(context, "printBtName");

        removeKeyFormSP(context, "isPrintShopInfo");
        removeKeyFormSP(context, "printTitelEnd");
        removeKeyFormSP(context, "printTitelStart");

        removeKeyFormSP(context, "isUseOnlinePay");
        removeKeyFormSP(context, "isHasLcdShowQRcode");
        removeKeyFormSP(context, "onlinePayWay");
        removeKeyFormSP(context, listOrderMap_key);
        removeKeyFormSP(context, wxInfo_key);
        // Removing isfrist makes getIsFrist read false again.
        removeKeyFormSP(context, "isfrist");

    }

}
