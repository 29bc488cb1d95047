/*
 * Declares the entry points of the SocProtocol native library: parsing and packaging scale
 * commands, reading its version, computing a data CRC and setting an encryption key. A failed
 * library load is caught and ignored.
 */
package com.android.bt.scale.protocol;

public class ProtocolNative {
    private static final String TAG = "ProtocolNative";

    static {
        try {
            System.loadLibrary("SocProtocol");
        }catch(Throwable tr) {
        }
        
    }

    // 蓝牙秤协议解析接口
    public static native String parseScaleCmd(byte[] data);

    // 打包蓝牙设备指令
    public static native String packageScaleCmd(String cmdString);

    // 获取版本号
    public static native String getVersion();

    // 获取数据的CRC校验
    public static native String getDataCrc(String data);

    // 设置加密密钥
    public static native void setEncryptionKey(byte[] keyBytes);
}
