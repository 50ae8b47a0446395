package cn.fenbedex.talkmoment;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.fenbedex.corelib.core.ResultCallback;

/** Device identifiers, as far as the device gives them. */
public class AppUtils {
    /** The IMEI, or null when the device or its permissions give none. */
    public static void requestImei(ResultCallback<String> callback) {
        String imei = null;
        try {
            TelephonyManager telephony = (TelephonyManager) WaApplication.sContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephony.getDeviceId();
        } catch (RuntimeException e) {
            // No READ_PHONE_STATE, or a system that keeps the IMEI from apps.
        }
        callback.onResult(imei);
    }

    /** The Wi-Fi MAC address, or null where the system hides it (it answers 02:00:00:00:00:00). */
    public static String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) WaApplication.sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || "02:00:00:00:00:00".equals(mac) ? null : mac;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
