/*
 * Holds shared constants: app ids, the GATT service and characteristic UUIDs, intent action names
 * for services and broadcasts, credential fields and a chart color palette. The values are only
 * declared here and are read elsewhere.
 */
package scale.bt.android.com.fingerprint_lock.util;

import android.graphics.Color;

public class SocConstants {
    /**
     * Both app id constants hold the same value.
     */
    public static final String SCALE_APPID = "39638659";
    public static final String BT_APPID = "39638659";

    /**
     * All four UUIDs share the Bluetooth base UUID suffix and differ only in the 16-bit field.
     */
    public static final String SERVICE_UUID = "00001910-0000-1000-8000-00805f9b34fb";
    public static final String SEND_UUID = "00002b11-0000-1000-8000-00805f9b34fb";
    public static final String NOTICE_UUID = "00002b10-0000-1000-8000-00805f9b34fb";
    public static final String OTA_SEND_UUID = "00002b12-0000-1000-8000-00805f9b34fb";

    /**
     * These two fields are not final, so code can assign them at run time.
     */
    public static String APP_ID_OPEN = "YOUR_WECHAT_APP_ID";
    public static String APP_SECRET_OPEN ="YOUR_WECHAT_APP_SECRET";

    public static final String INTENT_ACTION_BT_SERVICE = "scale.bt.android.com.fingerprint_lock.service.BtConnectService";
    public static final String INTENT_ACTION_SYNC_DATA_SERVICE = "scale.bt.android.com.fingerprint_lock.service.SyncDataService";

    /**
     * Twenty-four opaque colors, since Color.rgb sets alpha to 0xFF; the array is not final and
     * its entries can be changed. The entry (0xD2, 0x69, 0x1E) appears twice.
     */
    public static int[] COLORS = {Color.rgb(0xFF, 0x63, 0x47),
            Color.rgb(0xB2, 0x22, 0x22), Color.rgb(0xFF, 0x00, 0x00), Color.rgb(0xFF, 0x45, 0x00),
            Color.rgb(0xA0, 0x52, 0x2D), Color.rgb(0xD2, 0x69, 0x1E), Color.rgb(0xCD, 0x85, 0x3F),
            Color.rgb(0xFF, 0x8C, 0x00),
            Color.rgb(0xFF, 0xE4, 0xC4), Color.rgb(0xFF, 0xDE, 0xAD),
            Color.rgb(0xD2, 0x69, 0x1E), Color.rgb(0xFF, 0xA5, 0x00), Color.rgb(0xFF, 0xD7, 0x00),
            Color.rgb(0x80, 0x80, 0x00), Color.rgb(0xAD, 0xFF, 0x2F), Color.rgb(0x00, 0x80, 0x00),
            Color.rgb(0x48, 0xD1, 0xCC), Color.rgb(0x00, 0xCE, 0xD1), Color.rgb(0xAF, 0xEE, 0xEE),
            Color.rgb(0x46, 0x82, 0xB4), Color.rgb(0x41, 0x69, 0xE1), Color.rgb(0x00, 0x00, 0xFF),
            Color.rgb(0xFF, 0x00, 0xFF), Color.rgb(0xFF, 0xC0, 0xCB)};
    /**
     * The first three actions are package-qualified; the last two are bare names, so a receiver
     * must match them exactly.
     */
    public static final String ACTION_SERVICE_OTA_FAIL = "scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_FAIL";
    public static final String ACTION_SERVICE_OTA_PERCENT = "scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_PERCENT";
    public static final String ACTION_SERVICE_OTA_SUCCEED = "scale.bt.android.com.fingerprint_lock.ACTION_SERVICE_OTA_SUCCEED";
    public static final String ACTION_ONLINE_NOTICE = "ACTION_ONLINE_NOTICE";
    public static final String ACTION_GET_DATA = "ACTION_GET_DATA";
}
