/*
 * Runs the launcher under Robolectric and checks that it passes through the Login and splish
 * screens to MainActivity, whose web view loads the panel address carrying a fingerprint and a
 * serial.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherGoesThroughSplashToTheLoadedPanel() {
        Launcher.prepareDevice();
        // Output is discarded; the returned list holds the launched activities in order.
        List<Activity> screens = Launcher.launch(new PrintStream(OutputStream.nullOutputStream()));

        assertEquals(3, screens.size());
        assertEquals(Login.class, screens.get(0).getClass());
        assertEquals(splish.class, screens.get(1).getClass());
        assertEquals(MainActivity.class, screens.get(2).getClass());
        WebView panel = screens.get(2).findViewById(R.id.hesabyarman);
        String url = shadowOf(panel).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://panel.ledger.example?fingerprint=0&"));
        // The serial must be the name-based UUID of the bytes of Launcher.ANDROID_ID.
        assertTrue(url, url.contains("&serial=" + UUID.nameUUIDFromBytes(Launcher.ANDROID_ID.getBytes())));
    }
}
