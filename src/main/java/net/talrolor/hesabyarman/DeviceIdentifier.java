/*
 * Produces a device identifier string by preferring the wlan0 hardware address, then the Android
 * ID, then a random UUID saved in private preferences. The first accepted value wins, so the form
 * of the result can differ between devices and OS versions.
 */
package net.talrolor.hesabyarman;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceIdentifier {
    private static final String PREFS_FILE = "device_id_prefs";
    private static final String DEVICE_ID_KEY = "device_id";

    public static String getDeviceId(Context context) {
        String macAddress = getMacAddress();

        // در صورت نامعتبر بودن MAC یا Android ID fallback کن
        if (macAddress.equals("Unavailable") || macAddress.equals("02:00:00:00:00:00")) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Android ID های غیراستاندارد هم باید فیلتر شن
            if (androidId != null && !androidId.trim().isEmpty() && !androidId.equals("9774d56d682e549c")) {
                return androidId;
            }

            // پس از شکست کامل ANDROID_ID → fallback به UUID
            return getOrCreateUUID(context);
        }

        return macAddress;
    }

    /**
     * Returns the wlan0 address as uppercase hex pairs joined by colons, so bytes 0A and 1B give
     * 0A:1B. Returns Unavailable when there is no such interface, no address, or an exception.
     */
    private static String getMacAddress() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                return "02:00:00:00:00:00"; // نمایش غیرقابل اعتماد
            }

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) return "Unavailable";

                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) {
                        sb.append(String.format("%02X:", b));
                    }

                    // Removes the trailing colon left by the loop.
                    if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            Log.e("DeviceIdentifier", "Error reading MAC address", e);
        }

        return "Unavailable";
    }

    /**
     * Creates the UUID only once; later calls return the stored value.
     */
    private static String getOrCreateUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY, null);

        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, id).apply();
        }

        return id;
    }
}
