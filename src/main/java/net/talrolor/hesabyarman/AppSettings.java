/*
 * Static accessors for two switches, both enabled by default when never stored. Notifications are
 * read from the default shared preferences, while SMS processing is read and written in the
 * separate app_settings file.
 */
package net.talrolor.hesabyarman;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_SMS_PROCESSING_ENABLED = "sms_processing_enabled";

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("notifications_enabled", true);
    }
    public static boolean isSmsProcessingEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SMS_PROCESSING_ENABLED, true); // پیش‌فرض: فعال
    }

    /**
     * Written with apply, so isSmsProcessingEnabled sees the change at once while the disk write
     * happens asynchronously.
     */
    public static void setSmsProcessingEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_SMS_PROCESSING_ENABLED, enabled)
                .apply();
    }
}
