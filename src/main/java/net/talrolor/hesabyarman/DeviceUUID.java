/*
 * Derives a UUID from three device values: the Android ID, the identifier from DeviceIdentifier
 * and, where readable, a SIM serial. The same inputs always give the same UUID.
 */
package net.talrolor.hesabyarman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUUID {
    @SuppressLint("MissingPermission")
    public static UUID getUUID(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String macAddress = DeviceIdentifier.getDeviceId(context);

        // Stays unknown only if an exception is thrown. On Android Q and later, or when no SIM
        // serial is available, it becomes serial.
        String serial = "unknown";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm != null && tm.getSimSerialNumber() != null) {
                    serial = tm.getSimSerialNumber();
                }
                else {
                    serial="serial";
                }
            }
            else
            {
                serial="serial";
            }
        } catch (Exception ignored) {
        }

        // حالا ترکیبش کن
        long most = androidId != null ? androidId.hashCode() : 0L;
        // The high half is the Android ID hash, sign-extended, or 0 when the ID is null. The low
        // half packs the identifier hash above the serial hash, so hashes 1 and -1 give
        // 0x00000001FFFFFFFF.
        long less = ((long) macAddress.hashCode() << 32) |
                (serial.hashCode() & 0xffffffffL);

        return new UUID(most, less);
    }
}
