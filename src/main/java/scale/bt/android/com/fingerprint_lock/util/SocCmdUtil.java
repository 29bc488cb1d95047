/*
 * Builds the JSON command strings sent to the device, each as one flat object whose "CMD" key
 * names the operation. Fixed commands are constants; the others are made by static methods that
 * check their arguments and return null when a check fails, so callers must handle null before
 * sending. Strings are built by plain concatenation, and string values are inserted as given. The
 * methods keep no state and may be called in any order.
 */
package scale.bt.android.com.fingerprint_lock.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SocCmdUtil {

    public static final String INIT_CMD = "{\"CMD\":\"init\"}";
    public static final String BIND3_CMD = "{\"CMD\":\"bind3\",\"bind\":1}";
    public static final String UNBIND_CMD = "{\"CMD\":\"unbind\",\"passwd\":\"1234\"}";
    public static final String GET_BT_VERSION_CMD = "{\"CMD\":\"getBtVersion\"}";
    public static final String GET_BATTERY_STATUS_CMD = "{\"CMD\":\"getBatteryStatus\"}";

    /**
     * Returns null if isBind is neither 0 nor 1, if address is null, or if it ends with
     * "00:00:00".
     */
    public static String packageBind1JsonCmd(int isBind, String address, int userid) {

        String cmd = null;
        if ((isBind != 0 && isBind != 1) || (address == null) || address.endsWith("00:00:00")) {
            return cmd;
        }
        // last 6 hex digits of the address, without separators
        String tmpAddress = address.replace(":", "");
        // Keeps only the last six characters once separators are removed, e.g. "AB:CD:EF:12:34:56"
        // becomes "ABCDEF123456" and then "123456". An address shorter than six characters after
        // removal makes substring throw.
        String tmpUuid = tmpAddress.substring((tmpAddress.length() - 6), (tmpAddress.length()));
        cmd = "{\"CMD\":\"bind1\",\"isBind\":" + isBind + "," + "\"address\":\"" + tmpUuid + "\"," + "\"userid\":" + userid + "}";
        return cmd;
    }

    /**
     * Both lengths must match exactly (appid 8, pin 6), otherwise null is returned.
     */
    public static String packageBind2JsonCmd(String appid, String pin) {
        String cmd = null;
        if ((appid != null && appid.length() == 8) && (pin != null && pin.length() == 6)) {
            cmd = "{\"CMD\":\"bind2\",\"appid\":\"" + appid + "\"," + "\"pin\":\"" + pin + "\"}";
        }
        return cmd;
    }

    @SuppressLint("SimpleDateFormat")
    public static String packageSyncTimeJsonCmd(long nowTime) {
        Date dt = new Date(nowTime);
        // Formats in the default time zone into twelve two-digit fields; parseInt drops leading
        // zeros, so "08" is sent as 8. The "data" key holds the day of month, and "millis" holds
        // whole seconds since the epoch, e.g. nowTime 1500 gives 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String tmpSdfTime = sdf.format(dt);
        String cmd = "{\"CMD\":\"syncTime\",\"year\":" + Integer.parseInt(tmpSdfTime.substring(0, 2)) + ","
                + "\"month\":" + Integer.parseInt(tmpSdfTime.substring(2, 4)) + ","
                + "\"data\":" + Integer.parseInt(tmpSdfTime.substring(4, 6)) + ","
                + "\"hour\":" + Integer.parseInt(tmpSdfTime.substring(6, 8)) + ","
                + "\"minute\":" + Integer.parseInt(tmpSdfTime.substring(8, 10)) + ","
                + "\"second\":" + Integer.parseInt(tmpSdfTime.substring(10, 12)) + ","
                + "\"millis\":" + (nowTime / 1000) + "}";
        return cmd;
    }

    public static String packageSyncGoodResultJsonCmd(boolean isSucceed) {
        String cmd;
        if (isSucceed) {
            // The result is 1 on success and 0 otherwise.
            cmd = "{\"CMD\":\"syncGoodsRet\",\"result\":" + 1 + "}";
        } else {
            cmd = "{\"CMD\":\"syncGoodsRet\",\"result\":" + 0 + "}";
        }
        return cmd;
    }

    public static String packageNoticeOrderJsonCmd(int count, double totalPrices) {
        String cmd = null;
        // Zero or negative counts give null; totalPrices prints via Double.toString, so 3 appears
        // as 3.0.
        if (count > 0) {
            cmd = "{\"CMD\":\"noticeOrder\",\"count\":" + count + ","
                    + "\"totalPrices\":" + totalPrices + "}";
        }
        return cmd;
    }

    public static String packagePayResultJsonCmd(int payResult) {
        String cmd = null;
        // Only results 0, 1 and 2 are accepted.
        if (payResult == 0 || payResult == 1 || payResult == 2) {
            cmd = "{\"CMD\":\"noticeReceiveRet\",\"result\":" + payResult + "}";
        }
        return cmd;
    }

    public static String packagesendQRcodePictureCmd(int number, String value) {
        String cmd = null;
        // number must be at least 1, unlike the OTA chunk number below, which may be 0.
        if (number > 0 && !SocUtil.isStringEmpty(value)) {
            cmd = "{\"CMD\":\"sendPicture\",\"number\":" + number + ","
                    + "\"value\":\"" + value + "\"}";
        }
        return cmd;
    }

    public static String packagesendQRcodePictureFlagCmd(int flag) {
        String cmd = null;
        // Only flags 0, 1 and 255 are accepted.
        if (flag == 0 || flag == 1 || flag == 255) {
            cmd = "{\"CMD\":\"sendPicture\",\"flag\":" + flag + "}";
        }
        return cmd;
    }

    public static String packagesendOTAdataCmd(int number, byte[] value) {
        String cmd = null;
        if (number >= 0 && value != null && value.length != 0) {
            // The bytes travel as text made by SocUtil.bytesToHexString; a null or empty array
            // gives null.
            cmd = "{\"CMD\":\"otaData\",\"number\":" + number + ","
                    + "\"value\":\"" + SocUtil.bytesToHexString(value) + "\"}";
        }
        return cmd;
    }

    public static String packageSendPricesJsonCmd(int prices, int money, int unint, int wegit, String name) {
        String cmd = null;
        // Only name is checked; the four integers are written unchanged.
        if (name == null) {
            return cmd;
        }
        cmd = "{\"CMD\":\"sendPrices\",\"prices\":" + prices + ","
                + "\"money\":" + money + "," +
                "\"unint\":" + unint + "," +
                "\"wegit\":" + wegit + "," +
                "\"name\":\"" + name + "\"}";
        return cmd;
    }
}
