package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: MainActivity started as on a device, the page's side of the bridge, what the user sees. */
final class Page {
    /** MainActivity.story of the two market builds. */
    static final String BAZAAR = "YueYtr1z3ZDJa98yFtXLDQ==", MYKET = "uNj1XC4jdGi9aBDGi0PIKg==";

    private Page() {}

    static MainActivity start() {
        Launcher.prepareDevice();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView web(MainActivity activity) {
        return activity.findViewById(R.id.hesabyarman);
    }

    /** The object the page calls as window.name. */
    static MainActivity.WebAppInterface bridge(MainActivity activity, String name) {
        return (MainActivity.WebAppInterface) shadowOf(web(activity)).getJavascriptInterface(name);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper's clock forward. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the last dialog, as the user would. */
    static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast, plain or the app's own layout. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Runs exit (a user's or the page's exit) with MyService running, and checks the app's exit:
     * the logoff sound, "run_app" = "off", MyService stopped and MyService_Rebot started, then,
     * when the sound ends, the task removed, the process killed and System.exit(0) called. A
     * security manager refuses that exit for this test only; the app's catch swallows the refusal.
     */
    static void assertExitsThrough(Activity activity, Runnable exit) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.logoff),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<Integer> exits = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            exit.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
            assertEquals("off", prefs().getString("run_app", null));
            assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(MyService_Rebot.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertFalse(activity.isFinishing());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertTrue(activity.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(List.of(0), exits);
        } finally {
            System.setSecurityManager(before);
        }
    }

    static void clearToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
    }

    /** Waits for the next toast (toasts cleared before) and returns its text. */
    static String awaitToast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return toast();
    }

    /** Runs the main looper until done holds, for at most five seconds (downloads run on their own threads). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
