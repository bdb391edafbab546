package net.talrolor.hesabyarman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.NotificationBackend;

/**
 * Starts the app in its host, Robolectric, from the launcher activity Login as a device would, and
 * prints each screen that opens: its class, its dialogs and toasts, the URL its WebView loaded and
 * the services it started, with the notification backend's stand-in running. The README's start
 * command runs it; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final String ANDROID_ID = "5a3c9e1f2b7d4068";

    /**
     * What a device has before the first activity: the providers of the manifest and an ANDROID_ID.
     */
    static void prepareDevice() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /**
     * Opens Login, lets each screen run for two seconds and follows the screen it starts, until one
     * starts none. Returns the screens in the order they opened.
     */
    static List<Activity> launch(PrintStream out) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < 10) {
            Activity screen = startActivity(intent);
            screens.add(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            report(out, screen, app);
            intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                out.println("  opens outside the app: " + intent);
                intent = null;
            }
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    private static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void report(PrintStream out, Activity screen, Application app) {
        out.println("screen: " + screen.getClass().getName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == screen || dialog.getContext() == screen) {
                out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            out.println("  toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
        shadowOf(app).getShownToasts().clear();
        WebView web = findWebView(screen.getWindow().getDecorView());
        if (web != null) {
            out.println("  WebView loaded: " + shadowOf(web).getLastLoadedUrl());
        }
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                service = shadowOf(app).getNextStartedService()) {
            out.println("  service started: " + service.getComponent().getClassName());
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 || view.getVisibility() != View.VISIBLE ? "" : "[" + text + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void run() throws IOException {
        NotificationBackend backend = NotificationBackend.start();
        prepareDevice();
        launch(System.out);
        backend.stop();
    }
}
