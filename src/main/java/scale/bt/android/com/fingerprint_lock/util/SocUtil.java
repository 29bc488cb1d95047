package scale.bt.android.com.fingerprint_lock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 通用工具: hex strings, byte arrays, network state and image files.
 */
public class SocUtil {

    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 0 without an active connected network, 1 on Wi-Fi, 2 on any other network.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * Lower-case hex, two characters a byte.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Either case; an empty or null string gives an empty array; a character that is no hex digit (the ':'
     * of an address the app passes as it is) counts as f.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        byte[] d = new byte[hexString.length() / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) ((Character.digit(hexString.charAt(i * 2), 16) & 0xf) << 4 | Character.digit(hexString.charAt(i * 2 + 1), 16) & 0xf);
        }
        return d;
    }

    //字符串转为其ASCII码的16进制
    public static String stringToAscii(String str) {
        return bytesToHexString(str.getBytes());
    }

    //16进制ASCII码转为字符串
    public static String toStringHex1(String hex) {
        return new String(hexStringToBytes(hex)).trim();
    }

    /**
     * Hex to decimal, padded to four digits: "0001" stays "0001", "ffff" gives "65535".
     */
    public static String string16to10string(String hex) {
        return addZeroForNum(String.valueOf(Integer.parseInt(hex, 16)));
    }

    /**
     * Decimal to hex, padded to four digits (two bytes): "10" gives "000a".
     */
    public static String string10to16string(String dec) {
        return addZeroForNum(Integer.toHexString(Integer.parseInt(dec)));
    }

    //左补0到4位
    public static String addZeroForNum(String str) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < 4) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    //4字节大端转int
    public static int byte4ArrayToInt(byte[] b) {
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    //大端字节数组转int
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (byte one : b) {
            value = (value << 8) | (one & 0xff);
        }
        return value;
    }

    //long转8字节大端
    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    /**
     * Compares two dotted versions part by part as numbers (1.0.10 is newer than 1.0.9); a missing
     * version or part, or one without digits, counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int d = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Writes the image as a JPEG of at most 100 KB into the user image folder and gives its path,
     * or null when it can't be read or written.
     */
    public static String compressImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > 100 * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File out = new File(SocSdcardUtils.SOC_USER_IMAGE_DIR, "head_" + System.currentTimeMillis() + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            baos.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getAbsolutePath();
    }

    public static String fileToBase64String(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
