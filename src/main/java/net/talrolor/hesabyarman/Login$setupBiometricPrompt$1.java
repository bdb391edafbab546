package net.talrolor.hesabyarman;

import android.os.Handler;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;

/**
 * Callback for the prompt built in setupBiometricPrompt; it runs on the main-thread executor given
 * there, so UI calls are allowed.
 */
public final class Login$setupBiometricPrompt$1 extends BiometricPrompt.AuthenticationCallback {

    final Login this$0;

    public Login$setupBiometricPrompt$1(Login login) {
        this.this$0 = login;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        // Success resets the failure count and removes any saved lockout time.
        this.this$0.failedAttempts = 0;
        this.this$0.clearLockout();
        this.this$0.showToast("✅ ورود موفق بود.");
        this.this$0.goToSplash();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // خطای 13: کاربر دکمه «استفاده از رمز» را زده است
        if (errorCode == 13) {
            // 13 is BiometricPrompt.ERROR_NEGATIVE_BUTTON, the "use password" button.
            this.this$0.showNumericPasswordDialog(false);
            return;
        }
        Login login = this.this$0;
        StringBuilder sb = new StringBuilder();
        sb.append("⚠️ خطا: ");
        sb.append((Object) errString);
        login.showToast(sb.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        Login login = this.this$0;
        login.failedAttempts = login.failedAttempts + 1;
        // After the first failure remaining is 3 - 1 = 2; the third failure gives 0 and saves the
        // lockout.
        int remaining = this.this$0.MAX_ATTEMPTS - this.this$0.failedAttempts;
        Login login2 = this.this$0;
        StringBuilder sb = new StringBuilder();
        sb.append("❌ ناموفق. باقی‌مانده: ");
        sb.append(remaining);
        login2.showToast(sb.toString());
        if (this.this$0.failedAttempts >= this.this$0.MAX_ATTEMPTS) {
            Login login3 = this.this$0;
            // The count starts again, so the attempts after the lockout get the full limit.
            login3.failedAttempts = 0;
            login3.saveLockoutTime(System.currentTimeMillis() + this.this$0.LOCKOUT_TIME_MS);
            this.this$0.showToast("⛔ ورود غیرفعال شد تا ۳۰ ثانیه.");
            return;
        }
        // شروع مجدد فرآیند اثر انگشت پس از تأخیر
        new Handler(Looper.getMainLooper()).postDelayed(() -> retryBiometricAuthentication(this.this$0), this.this$0.RETRY_DELAY);
    }

    // باز کردن مجدد دیالوگ اثر انگشت
    static void retryBiometricAuthentication(Login login) {
        // Reopens the last built prompt without rereading the lockout time; reached only below the
        // attempt limit.
        login.biometricPrompt.authenticate(login.biometricPromptInfo);
    }
}
