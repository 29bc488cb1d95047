/*
 * Hashes a string with MD5 and returns 32 upper-case hex characters. With no charset name it uses
 * the platform default encoding. Any exception, such as an unknown charset, gives null.
 */
package scale.bt.android.com.fingerprint_lock.util;

import java.security.MessageDigest;

/**
 * MD5 签名, as upper-case hex.
 */
public class WechatMD5 {

    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(charsetname == null || charsetname.isEmpty()
                    ? origin.getBytes() : origin.getBytes(charsetname));
            return SocUtil.bytesToHexString(digest).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
}
