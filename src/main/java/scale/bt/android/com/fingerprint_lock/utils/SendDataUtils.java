/*
 * Assembles command payloads as hex text, logs each text, and converts it to a byte array with
 * SocUtil.hexStringToBytes. Depending on the method, the payload comes from a fixed label with a
 * ProtocolNative checksum, from an identifier or address used as a repeating XOR key over a fixed
 * block, from the current time in seconds, or from a decimal id. Every method is static and builds
 * its result afresh on each call.
 */
package scale.bt.android.com.fingerprint_lock.utils;

import com.android.bt.scale.protocol.ProtocolNative;

import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;

public class SendDataUtils {
    private String binding = "";
    private String head = "";
    public static  byte[] getBinding00(){
        String a = "";
        // The checksum text from ProtocolNative.getDataCrc is computed over the same label text
        // and appended after it.
        a = a + SocUtil.stringToAscii("Tinkux-BL")
                + ProtocolNative.getDataCrc(SocUtil.stringToAscii("Tinkux-BL"));
        SocLogUtils.d("AddDeviceActivity", a);
        byte[] data = SocUtil.hexStringToBytes(a);

        return data;
    }

    public static byte[] getBinding08(String addrees, int useId){
        String code = String.format("",useId);
        if(String.format("",useId).length() % 2 == 1){
            code = "" + code;
        }
        String datamac = twointXor("",code);
        String dataa =""  + datamac;
        SocLogUtils.d("",dataa);
        SocLogUtils.d("AddDeviceActivity", dataa);
        byte[] data = SocUtil.hexStringToBytes(dataa);
        return data;
    }


    /**
     *连接密码
     * @param addrees
     * @return
     */
    public static byte[] getBinding01(String addrees){
        String datamac = twointXor("", addrees.replace("", ""));//后code输入蓝牙mac地址
        String dataa =""  + datamac;
        SocLogUtils.d("AddDeviceActivity", dataa);
        byte[] data = SocUtil.hexStringToBytes(dataa);
        return data;
    }

    /**
     * 校验
     * @param addrees
     * @return
     */
    public static byte[] getBinding04(String addrees){
        String datamac = twointXor("", addrees.replace("", ""));//后code输入蓝牙mac地址
        String code = twointXor(datamac, addrees.replace("", ""));//后code输入蓝牙mac地址
        String dataa =""  + code;
        SocLogUtils.d("ConnectActivity", dataa);
        byte[] data = SocUtil.hexStringToBytes(dataa);
        return data;
    }

    public static byte[] getBinding05(){
        // Unix time in whole seconds; SocUtil.longToBytes turns it into bytes, which pass through
        // hex text and back again.
        long time = System.currentTimeMillis()/1000;
        String a ="";
        a = a + SocUtil.bytesToHexString(SocUtil.longToBytes(time));
        SocLogUtils.d("AddDeviceActivity", a);
        byte[] data = SocUtil.hexStringToBytes(a);
        return data;
    }

    /**
     * 恢复出厂设置
     * @return
     */
    public static byte[] getBinding06(){
        String a ="";
        SocLogUtils.d("SetActivity", a);
        byte[] data = SocUtil.hexStringToBytes(a);
        return data;
    }

    /**
     * 创建指纹
     * @return
     */
    public static byte[] getBinding0A(){
        String a ="";
        SocLogUtils.d("SetActivity", a);
        byte[] data = SocUtil.hexStringToBytes(a);
        return data;
    }

    public static byte[] getBinding02(String printId) {
        String a = "";
        // printId is decimal text and is handed to SocUtil.string10to16string before the byte
        // conversion.
        a = a + SocUtil.string10to16string(printId);
        byte[] data = SocUtil.hexStringToBytes(a);
        return data;
    }

    /**
     * 两个16进制字符串异或运算
     * @param str1
     * @param str2
     * @return
     */
    private static String twointXor(String str1, String str2) {
        // The result has exactly as many bytes as str1, and str2 repeats as the key through i %
        // b2.length. str2 must therefore decode to at least one byte, or the modulo throws
        // ArithmeticException. If str1 decodes to AA BB CC and str2 to 0F, the output bytes are A5
        // B4 C3.
        byte[] b1 = SocUtil.hexStringToBytes(str1);
        byte[] b2 = SocUtil.hexStringToBytes(str2);
        byte[] xorstr = new byte[b1.length];
        for (int i = 0; i < b1.length; i++) {
            xorstr[i] = (byte) (b1[i] ^ b2[i%b2.length]);
        }
        return SocUtil.bytesToHexString(xorstr);
    }
}
