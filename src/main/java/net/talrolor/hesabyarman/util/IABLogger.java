package net.talrolor.hesabyarman.util;

import android.util.Log;

/**
 * Log output of the billing classes. Debug lines are written only after enableDebugLogging(true);
 * warnings and errors always are.
 */
public class IABLogger {
    private static final String TAG = "IabHelper";
    private boolean mDebugLog = false;

    void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    void logWarn(String msg) {
        Log.w(TAG, "In-app billing warning: " + msg);
    }

    void logError(String msg) {
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
