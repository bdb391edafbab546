package net.talrolor.hesabyarman;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.os.ExecutorCompat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Lock gate: depending on saved prefs it goes straight to splish, asks the user to set a 4-digit
 * backup PIN first, or runs fingerprint login with that PIN as fallback.
 */
public final class Login extends AppCompatActivity {

    private Executor executor; // برای اجرای عملیات بیومتریک
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo biometricPromptInfo;

    private final String PREFS_NAME = "myPrfes";
    int failedAttempts = 0;
    final int MAX_ATTEMPTS = 3;
    /**
     * 30 * 1000 = 30,000 ms; the callback, or the PIN dialog, adds this to the current time once
     * MAX_ATTEMPTS failures are reached.
     */
    final long LOCKOUT_TIME_MS = 30 * 1000;  // زمان لاک شدن به میلی‌ثانیه (30 ثانیه)
    /**
     * 5,000 ms wait before the fingerprint prompt is reopened after a failed read.
     */
    final long RETRY_DELAY = 5 * 1000;

    private final String BACKUP_PASSWORD_KEY = "backup_password";

    private BiometricManager biometricManager;

    // پاک کردن زمان قفل ذخیره‌شده
    void clearLockout() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("lockout_time");
        editor.apply();
    }

    // نمایش پیغام به کاربر
    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void goToSplash() {
        startActivity(new Intent(this, splish.class));
        finish();
    }

    // ذخیره token در SharedPreferences
    private void saveToken(String key, String token) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, token);
        editor.apply();
    }

    // هش SHA-256 رمز به صورت رشته هگز
    private String hashPassword(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = md.digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hashBytes) {
                // Each byte becomes two lowercase hex digits, so the 32-byte digest is a
                // 64-character string; the saved value and every check must use this same format
                // to compare equal.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is only rethrown
            // as unchecked.
            throw new RuntimeException(e);
        }
    }

    // هدایت به صفحه splish
    private void goToMain() {
        // Same target and effect as goToSplash.
        startActivity(new Intent(this, splish.class));
        finish();
    }

    // دریافت token از SharedPreferences
    private String getToken(String key) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Null when the key was never saved; callers treat null as not set.
        return prefs.getString(key, null);  // استفاده از key مشخص
    }

    private void checkLockoutAndProceed() {
        long savedTime = getLockoutTime();
        long currentTime = System.currentTimeMillis();

        // A stored 0 (never saved, or cleared) is always in the past, so no lockout applies.
        if (currentTime < savedTime) {
            // Integer division truncates: 29,600 ms left shows 29 seconds, and under one second
            // shows 0.
            int waitTime = (int) ((savedTime - currentTime) / 1000);
            showToast("⏳ تلاش بیش از حد. لطفاً " + waitTime + " ثانیه صبر کنید.");
        } else {
            // Only available, enrolled strong biometrics lead to the prompt; any other result
            // falls to the PIN dialog in login mode.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                // Prompt and callback are rebuilt on every attempt; the callback's retry reopens
                // whichever prompt was built last.
                setupBiometricPrompt();
                biometricPrompt.authenticate(biometricPromptInfo);
            } else {
                showToast("🔒 حسگر بیومتریک در دسترس نیست. از رمز استفاده کنید.");
                showNumericPasswordDialog(false);
            }
        }
    }

    private void setupBiometricPrompt() {
        // getMainExecutor exists only from API 28; below that a Handler on the main looper is
        // used, so callbacks run on the main thread either way and may touch the UI.
        executor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                ? getMainExecutor()
                : ExecutorCompat.create(new Handler(getMainLooper()));
        biometricPrompt = new BiometricPrompt(
                this,
                executor,
                new BiometricCallback()
        );

        biometricPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("ورود با اثر انگشت")
                .setSubtitle("اثر انگشت را روی حسگر قرار دهید")
                .setNegativeButtonText("استفاده از رمز")
                .build();
    }

    /**
     * Callback for the prompt built in setupBiometricPrompt; it runs on the main-thread executor given
     * there, so UI calls are allowed.
     */
    private final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            // Success resets the failure count and removes any saved lockout time.
            failedAttempts = 0;
            clearLockout();
            showToast("✅ ورود موفق بود.");
            goToSplash();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // خطای 13: کاربر دکمه «استفاده از رمز» را زده است
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                showNumericPasswordDialog(false);
                return;
            }
            showToast("⚠️ خطا: " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            failedAttempts++;
            // After the first failure remaining is 3 - 1 = 2; the third failure gives 0 and saves the
            // lockout.
            int remaining = MAX_ATTEMPTS - failedAttempts;
            showToast("❌ ناموفق. باقی‌مانده: " + remaining);
            if (failedAttempts >= MAX_ATTEMPTS) {
                // The count starts again, so the attempts after the lockout get the full limit.
                failedAttempts = 0;
                saveLockoutTime(System.currentTimeMillis() + LOCKOUT_TIME_MS);
                showToast("⛔ ورود غیرفعال شد تا ۳۰ ثانیه.");
                return;
            }
            // شروع مجدد فرآیند اثر انگشت پس از تأخیر
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryBiometricAuthentication(), RETRY_DELAY);
        }
    }

    // باز کردن مجدد دیالوگ اثر انگشت
    void retryBiometricAuthentication() {
        // Reopens the last built prompt without rereading the lockout time; reached only below the
        // attempt limit.
        biometricPrompt.authenticate(biometricPromptInfo);
    }
    // تابع دریافت زمان لاک شدن از SharedPreferences
    private long getLockoutTime() {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getLong("lockout_time", 0);
    }

    // تابع ذخیره زمان تا لاک شدن در SharedPreferences
    void saveLockoutTime(long lockoutTime) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("lockout_time", lockoutTime);
        editor.apply();
    }

    /**
     * isSetupMode true: the PIN is entered twice and its hash saved; false: the PIN is hashed and
     * compared with the saved hash.
     */
    void showNumericPasswordDialog(boolean isSetupMode) {
        // ایجاد View دیالوگ از XML
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_numeric_password, null);
        EditText inputBox = dialogView.findViewById(R.id.tv_input);
        GridLayout grid = dialogView.findViewById(R.id.grid_numbers);
        Button btnDelete = dialogView.findViewById(R.id.btn_delete);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        TextView header = dialogView.findViewById(R.id.tv_header);

        // تنظیم دیالوگ بدون استفاده از ThemeOverlay
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)  // نمایش دیالوگ بدون استفاده از تم
                .setCancelable(false)
                .create();

        // StringBuilder برای جمع‌آوری ورودی کاربر
        StringBuilder inputBuilder = new StringBuilder();

        // متغیر نگهداری مرحله اول در حالت ثبت رمز جدید
        final String[] firstEntry = {null};

        // تنظیم عنوان و متن دکمه‌ها بر اساس حالت فعلی دیالوگ
        header.setText(isSetupMode ? "تنظیم رمز پشتیبان" : "ورود با رمز پشتیبان");
        btnConfirm.setText(isSetupMode ? "تأیید" : "ورود");

        // تخصیص رویداد کلیک به تمام دکمه‌های عددی داخل گرید
        for (int i = 0, n = grid.getChildCount(); i < n; i++) {
            View child = grid.getChildAt(i);
            // Delete and confirm are excluded so that, if they sit in the grid, they keep their
            // own handlers instead of appending their label.
            if (child instanceof Button && child.getId() != R.id.btn_delete && child.getId() != R.id.btn_confirm) {
                child.setOnClickListener(v -> {
                    // محدودیت طول رمز به ۴ رقم
                    if (inputBuilder.length() < 4) {
                        // Appends the button's label, so the PIN is made of whatever the number
                        // buttons display.
                        inputBuilder.append(((Button) child).getText());
                        inputBox.setText(inputBuilder.toString());
                    } else {
                        showToast("⚠️ حداکثر ۴ رقم مجاز است");
                    }
                });
            }
        }

        // دکمه حذف کاراکتر آخر و به‌روزرسانی نمایش ورودی
        btnDelete.setOnClickListener(v -> {
            if (inputBuilder.length() > 0) {
                inputBuilder.deleteCharAt(inputBuilder.length() - 1);
                inputBox.setText(inputBuilder.toString());
            }
        });

        // دکمه تأیید/ورود
        btnConfirm.setOnClickListener(v -> {
            String inputPassword = inputBuilder.toString();

            // بررسی اینکه رمز حداقل ۴ رقم داشته باشد
            if (inputPassword.length() < 4) {
                showToast("⚠️ رمز باید حداقل ۴ رقم باشد");
                return;
            }

            if (isSetupMode) {
                // ثبت رمز جدید
                if (firstEntry[0] == null) {
                    // ذخیره مرحله اول رمز
                    firstEntry[0] = inputPassword;
                    // Clearing here makes the next confirm compare a fresh entry against
                    // firstEntry.
                    inputBuilder.setLength(0);
                    inputBox.setText("");
                    showToast("🔁 لطفاً رمز را دوباره وارد کنید");
                } else if (inputPassword.equals(firstEntry[0])) {
                    // تأیید رمز دوم و ذخیره رمز در حافظه
                    saveToken(BACKUP_PASSWORD_KEY, hashPassword(inputPassword));
                    showToast("✅ رمز با موفقیت ذخیره شد");
                    dialog.dismiss();
                    goToSplash();
                } else {
                    // عدم تطابق دو رمز ورودی
                    showToast("❌ رمزها یکسان نیستند. از نو شروع کنید.");
                    dialog.dismiss();
                    // The new dialog starts with firstEntry null, so both entries are asked again.
                    showNumericPasswordDialog(true);
                }
            } else {
                // حالت لاگین: مقایسه با رمز ذخیره شده
                // The PIN shares the fingerprint's attempt count and lockout.
                long lockoutLeft = getLockoutTime() - System.currentTimeMillis();
                if (lockoutLeft > 0) {
                    showToast("⏳ تلاش بیش از حد. لطفاً " + (int) (lockoutLeft / 1000) + " ثانیه صبر کنید.");
                    return;
                }
                String savedHashed = getToken(BACKUP_PASSWORD_KEY);
                String inputHashed = hashPassword(inputPassword);
                if (inputHashed.equals(savedHashed)) {
                    showToast("✅ ورود موفقیت‌آمیز");
                    dialog.dismiss();
                    goToSplash();
                } else {
                    // عدم تطابق رمز وارد شده با رمز ذخیره شده
                    showToast("❌ رمز اشتباه است");
                    inputBuilder.setLength(0);
                    inputBox.setText("");
                    if (++failedAttempts >= MAX_ATTEMPTS) {
                        failedAttempts = 0;
                        saveLockoutTime(System.currentTimeMillis() + LOCKOUT_TIME_MS);
                        showToast("⛔ ورود غیرفعال شد تا ۳۰ ثانیه.");
                    }
                }
            }
        });

        dialog.show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // پیدا کردن View دکمه
        View Btn_Fingerprint = findViewById(R.id.Btn_Fingerprint);

        // بررسی خروج بدون توکن
        String Exit_without_token = getToken("run_app");
        // "on" under run_app skips the lock before biometricManager is set; nothing after the
        // return uses it.
        if (Objects.equals(Exit_without_token, "on")) {
            goToMain();
            return;
        }

        // بررسی استفاده از اثر انگشت
        String backupPass = getToken(BACKUP_PASSWORD_KEY);
        // Must be assigned before checkLockoutAndProceed, which reads it.
        biometricManager = BiometricManager.from(this);

        String fingerprintLogin = getToken("fingerprint_login");
        if (Objects.equals(fingerprintLogin, "1")) {
            if (backupPass == null || backupPass.isEmpty()) {
                // Fingerprint login is on but no PIN exists: the PIN must be set first, and setup
                // ends at splish without a fingerprint check.
                showNumericPasswordDialog(true);
                return;
            } else {

                // Checks at once; the button lets the user try again after a cancel, an error or a
                // lockout.
                checkLockoutAndProceed();
                // کلیک روی Btn_Fingerprint
                Btn_Fingerprint.setOnClickListener(view -> checkLockoutAndProceed());
            }

        } else {
            // اگر اثر انگشت غیرفعال بود، مستقیم به صفحه splash
            goToSplash();
        }


    }
}
