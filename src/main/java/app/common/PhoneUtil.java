/*
 * Reads the telephony device id for callers that need a hardware identifier, and turns every
 * failure into an empty string.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    /**
     * The phone's device id, or an empty string where the system refuses it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Catching Exception covers a missing phone-state permission, and also a device with no
        // telephony service, where tm is null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
