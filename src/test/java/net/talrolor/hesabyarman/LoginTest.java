/*
 * Exercises each path through Login's lock gate: the run_app and fingerprint_login switches that
 * skip it, first-time PIN setup with its second entry, the four-digit PIN pad, the biometric
 * prompt's success, error and failure counting, the thirty-second lockout kept as lockout_time,
 * and PIN login when no sensor is reported. Each test sets the sensor shadow, writes prefs through
 * start() before Login is built, then drives the prompt or the PIN dialog. Results are read from
 * toasts, stored prefs and whether Login opened splish while finishing.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;


/**
 * Login's lock gate, started as the launcher starts it after setting the prefs it reads; the
 * sensor's answers come from Robolectric's biometric shadows. The app's package is instrumented so
 * that its System.currentTimeMillis() reads the device clock (ShadowSystem), which idleFor moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.talrolor.hesabyarman")
public class LoginTest {
    /** SHA-256 of "1234" and of "4321" in lowercase hex (sha256sum). */
    static final String HASH_1234 = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4";
    static final String HASH_4321 = "fe2592b42a727e977f055947385b709cc82b16b9a87f88c6abf3900d65d0cdc3";
    static final String SETUP = "تنظیم رمز پشتیبان";
    static final String PIN_LOGIN = "ورود با رمز پشتیبان";

    /**
     * The "myPrfes" file that start() writes before Login is built and that the tests read back
     * for backup_password and lockout_time.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Registers the lifecycle provider and ANDROID_ID as Launcher does, so Login starts with
        // the same device state as a launched app.
        Launcher.prepareDevice();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrfes", Context.MODE_PRIVATE);
    }

    /**
     * Stores each key/value pair from alternating arguments, so start("fingerprint_login", "1")
     * writes one string, commits synchronously so onCreate sees it, then builds Login through
     * create, start and resume; an odd argument count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private Login start(String... keyValues) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keyValues.length; i += 2) editor.putString(keyValues[i], keyValues[i + 1]);
        editor.commit();
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Fingerprint login on with a saved PIN hash: Login skips setup and goes to the prompt, or to
     * PIN login when no sensor is reported.
     */
    private Login startLocked() {
        return start("fingerprint_login", "1", "backup_password", HASH_1234);
    }

    /** What the device's sensor reports: strong biometrics enrolled, or no biometric hardware. */
    private static void sensor(boolean strong) {
        ShadowBiometricManager manager = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(strong);
        // Type 0 means no authenticator at all, which is how sensor(false) models missing
        // hardware.
        manager.setAuthenticatorType(strong ? BiometricManager.Authenticators.BIOMETRIC_STRONG : 0);
    }

    private static String toast() {
        // Runs pending main-looper work first so a toast that was posted rather than shown at once
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void assertOnlyOpensSplash(Activity login) {
        // getNextStartedActivity consumes the intent, so calling this helper twice on one Login
        // fails the second time.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(splish.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks the grid buttons labelled with these digits. */
    private static void press(Dialog dialog, String digits) {
        // Each digit scans the whole grid and clicks every button labelled with it; a digit with
        // no button clicks nothing, and a grid child that is not a Button throws
        // ClassCastException.
        GridLayout grid = dialog.findViewById(R.id.grid_numbers);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                Button button = (Button) grid.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(digit))) button.performClick();
            }
        }
    }

    private static void enter(Dialog dialog, String pin) {
        press(dialog, pin);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void runAppOnSkipsTheLock() {
        // Strong sensor, fingerprint on and a saved PIN: run_app=on still wins over all of them,
        // with no dialog and no prompt.
        sensor(true);
        Login login = start("run_app", "on", "fingerprint_login", "1", "backup_password", HASH_1234);
        assertOnlyOpensSplash(login);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void fingerprintLoginOffGoesStraightToSplash() {
        sensor(true);
        Login login = start("fingerprint_login", "0", "backup_password", HASH_1234);
        assertOnlyOpensSplash(login);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void pinSetupAsksTwiceThenSavesTheSha256Hex() {
        sensor(true);
        // No backup_password yet, so setup comes first even though a strong sensor could prompt.
        Login login = start("fingerprint_login", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(SETUP, text(dialog, R.id.tv_header));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        // The first entry only asks for the digits again: the field is cleared, nothing is saved
        // and no screen opens.
        enter(dialog, "1234");
        assertEquals("🔁 لطفاً رمز را دوباره وارد کنید", toast());
        assertEquals("", text(dialog, R.id.tv_input));
        assertNull(prefs.getString("backup_password", null));
        assertNull(shadowOf(login).getNextStartedActivity());

        enter(dialog, "1234");
        assertEquals(HASH_1234, prefs.getString("backup_password", null));
        assertFalse(dialog.isShowing());
        assertOnlyOpensSplash(login);
    }

    @Test
    public void pinEntryTakesFourDigitsAtMostAndConfirmsOnlyFour() {
        start("fingerprint_login", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog, "12345");
        assertEquals("⚠️ حداکثر ۴ رقم مجاز است", toast());
        assertEquals("1234", text(dialog, R.id.tv_input));

        // Delete turns 1234 into 123; confirming three digits is refused and leaves the field, the
        // dialog and the empty backup_password as they were.
        dialog.findViewById(R.id.btn_delete).performClick();
        assertEquals("123", text(dialog, R.id.tv_input));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("⚠️ رمز باید حداقل ۴ رقم باشد", toast());
        assertEquals("123", text(dialog, R.id.tv_input));
        assertTrue(dialog.isShowing());
        assertNull(prefs.getString("backup_password", null));
    }

    @Test
    public void pinSetupMismatchStartsSetupAgain() {
        Login login = start("fingerprint_login", "1");
        Dialog first = ShadowDialog.getLatestDialog();
        enter(first, "1234");
        // A different second entry ends that setup: the first dialog closes and nothing is stored.
        enter(first, "4321");
        assertEquals("❌ رمزها یکسان نیستند. از نو شروع کنید.", toast());
        assertFalse(first.isShowing());
        assertNull(prefs.getString("backup_password", null));

        // Setup starts over in a new dialog object, so the earlier entry is gone and 4321 must be
        // entered twice.
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertEquals(SETUP, text(again, R.id.tv_header));
        enter(again, "4321");
        assertEquals("🔁 لطفاً رمز را دوباره وارد کنید", toast());
        enter(again, "4321");
        assertEquals(HASH_4321, prefs.getString("backup_password", null));
        assertOnlyOpensSplash(login);
    }

    @Test
    public void lockoutInTheFutureShowsSecondsLeftInsteadOfThePrompt() {
        sensor(true);
        // The lockout ends 20_500 ms from now and the toast says 20, so the time left is shown in
        // whole seconds with the fraction dropped (20_500 / 1000 = 20).
        prefs.edit().putLong("lockout_time", ShadowSystem.currentTimeMillis() + 20_500).commit();
        Login login = startLocked();
        assertEquals("⏳ تلاش بیش از حد. لطفاً 20 ثانیه صبر کنید.", toast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void fingerprintSuccessClearsTheLockoutAndOpensSplash() {
        sensor(true);
        // A lockout_time one millisecond in the past counts as over, so the prompt opens; success
        // then removes the key.
        prefs.edit().putLong("lockout_time", ShadowSystem.currentTimeMillis() - 1).commit();
        Login login = startLocked();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("✅ ورود موفق بود.", toast());
        assertFalse(prefs.contains("lockout_time"));
        assertOnlyOpensSplash(login);
    }

    @Test
    public void promptErrorShowsItsToastAndUsePasswordOpensPinLogin() {
        sensor(true);
        Login login = startLocked();
        // ERROR_LOCKOUT from the prompt becomes a toast carrying the prompt's message and does not
        // fall back to the PIN dialog.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "Too many attempts");
        assertEquals("⚠️ خطا: Too many attempts", toast());
        assertNull(ShadowDialog.getLatestDialog());

        // The fingerprint button opens a new prompt; its negative-button error, the use-password
        // choice, leads to the PIN login dialog once the looper has run.
        login.findViewById(R.id.Btn_Fingerprint).performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_NEGATIVE_BUTTON, "استفاده از رمز");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PIN_LOGIN, text(ShadowDialog.getLatestDialog(), R.id.tv_header));
    }

    @Test
    public void thirdFailedReadLocksFor30SecondsEarlierOnesReopenThePromptAfter5() {
        sensor(true);
        Login login = startLocked();
        // After each failed read the user closes the prompt, so a reopened one is a new prompt.
        for (int left = 2; left >= 1; left--) {
            // Failures with 2 and then 1 attempts left; after each cancel the prompt returns
            // exactly 5_000 ms later, not at 4_999.
            ShadowBiometricPrompt.failCurrentSessionOnce();
            assertEquals("❌ ناموفق. باقی‌مانده: " + left, toast());
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "Canceled");
            Page.idleFor(4_999);
            assertNull(ShadowBiometricPrompt.getCurrentPrompt());
            Page.idleFor(1);
            assertNotNull("prompt not reopened after failure " + (3 - left), ShadowBiometricPrompt.getCurrentPrompt());
        }
        // The third failure stores a lockout ending exactly 30_000 ms after the current device
        // time; five seconds on the prompt stays closed.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertEquals("⛔ ورود غیرفعال شد تا ۳۰ ثانیه.", toast());
        assertEquals(ShadowSystem.currentTimeMillis() + 30_000, prefs.getLong("lockout_time", 0));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_USER_CANCELED, "Canceled");
        Page.idleFor(5_000);
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        login.findViewById(R.id.Btn_Fingerprint).performClick();
        // 5_000 ms into the 30_000 ms lockout the button reports 25 seconds left and opens no
        // prompt; after the other 25_000 ms it opens one.
        assertEquals("⏳ تلاش بیش از حد. لطفاً 25 ثانیه صبر کنید.", toast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        Page.idleFor(25_000);
        login.findViewById(R.id.Btn_Fingerprint).performClick();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // The lockout over, the attempts count from the start again.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        assertEquals("❌ ناموفق. باقی‌مانده: 2", toast());
    }

    @Test
    public void thirdWrongPinLocksThePinLoginFor30Seconds() {
        // With no sensor the PIN dialog is the only way in; three wrong PINs start the same
        // 30-second lockout.
        sensor(false);
        Login login = startLocked();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) enter(dialog, "4321");
        assertEquals("⛔ ورود غیرفعال شد تا ۳۰ ثانیه.", toast());

        // The correct PIN during the lockout is refused with 30 seconds left, since no time has
        // passed.
        enter(dialog, "1234");
        assertEquals("⏳ تلاش بیش از حد. لطفاً 30 ثانیه صبر کنید.", toast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        Page.idleFor(30_000);
        // Confirm alone now succeeds, so the refused 1234 stayed in the field through the lockout
        // and is accepted once the 30_000 ms are over.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertOnlyOpensSplash(login);
    }

    @Test
    public void withoutBiometricsPinLoginRejectsAWrongPinAndAcceptsTheSavedOne() {
        sensor(false);
        Login login = startLocked();
        assertEquals("🔒 حسگر بیومتریک در دسترس نیست. از رمز استفاده کنید.", toast());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(PIN_LOGIN, text(dialog, R.id.tv_header));

        enter(dialog, "4321");
        assertEquals("❌ رمز اشتباه است", toast());
        assertEquals("", text(dialog, R.id.tv_input));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        enter(dialog, "1234");
        assertFalse(dialog.isShowing());
        assertOnlyOpensSplash(login);
    }
}
