/*
 * Records in the private app_state preferences whether the app is in the background, setting
 * app_closed to true on stop and false on start.
 */
package net.talrolor.hesabyarman;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {
    /**
     * Held for the observer's lifetime; App passes the Application itself.
     */
    private final Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        // apply writes asynchronously, so the flag may reach disk after the callback returns.
        context
                .getSharedPreferences("app_state", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("app_closed", true)
                .apply();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        context
                .getSharedPreferences("app_state", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("app_closed", false)
                .apply();
    }
}
