/*
 * Hosts a web-based ledger panel in a WebView and connects it to the device. onCreate starts a
 * foreground service, configures the shared WebView `ihsp` with JavaScript bridge objects and
 * restored cookies, and then loads the panel URL, which is built from stored preferences and
 * device build fields. Pages call back through the inner WebAppInterface to save settings into one
 * preferences file, start in-app purchases on one of two billing paths chosen by the static
 * `story` value, request the default SMS role, and download update, backup and report files on
 * worker threads before offering them to a share chooser. Static fields such as `ihsp`, `story`,
 * `story_name` and `MyShenase` are state shared between the activity, its bridge and the purchase
 * callbacks. The exit paths destroy the WebView, swap the running service for another one and
 * store `run_app` as "off".
 */
package net.talrolor.hesabyarman;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

import net.talrolor.hesabyarman.util.IabHelper;
import net.talrolor.hesabyarman.util.IabResult;
import net.talrolor.hesabyarman.util.Inventory;
import net.talrolor.hesabyarman.util.PermissionHelper;
import net.talrolor.hesabyarman.util.Purchase;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MainActivity extends AppCompatActivity {
	/**
	 * Name of the preferences file that save_data, getToken, restoreCookies and saveCookies all
	 * use. Renaming it leaves every stored value behind, including the saved session cookies, so
	 * the next launch starts as if nothing had been stored.
	 */
	public static final String PREFS_NAME = "myPrfes";
    public static final String CHANNEL_ID = "welcome_channel_id";
    /**
     * Preference key that holds the cookie header string for targetUrl between launches.
     * saveCookies writes it after each page finishes and restoreCookies reads it before the first
     * load.
     */
    private static final String COOKIE_KEY = "savedCookies";
    private static final int NOTIF_ID = 100;
    /**
     * Static so that other classes can reach the helper. onCreate replaces it with a new instance
     * bound to the current activity each time the activity is created.
     */
    public static PermissionHelper permissionHelper;
    /**
     * Static WebView shared by the activity, the bridge and the static evaluateJavascript.
     * onCreate assigns it before setup_HesabYarMan and checkInternetAndLoad use it, so no method
     * here may touch it before onCreate has run.
     */
    public static WebView ihsp;
    /**
     * Session token copied from the "token" preference each time checkInternetAndLoad runs with a
     * connection. It is null when the preference is missing.
     */
    public static String Token="";
    /**
     * pk_story is the package name that Pay_story passes to isAppInstalled. While it is empty,
     * isAppInstalled returns false, and every payment path then stops at an install prompt.
     * Pay_story fills bazarRsa_base64 and MyShenase before a purchase starts.
     */
    public static String Authority,pk_story="",
            bazarRsa_base64,MyShenase;
	/**
	 * Each build field is replaced by an empty string when null, because all four are concatenated
	 * into the panel URL, where a null would otherwise appear as the literal text "null".
	 */
	private final String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
	private final String model = Build.MODEL == null ? "" : Build.MODEL;
	private final String sdk = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	private final String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
	/**
	 * Sent to the panel as the `ver` query parameter on every load.
	 */
	private final String ver = "1.8.2";
	/**
	 * Base address of the panel. Cookies are also saved and restored under this URL, so changing
	 * it leaves the stored session behind.
	 */
	private final String targetUrl = "https://panel.ledger.example";
	/**
	 * Static copies of stored preferences. checkInternetAndLoad refreshes them only when a
	 * connection is present, and each one may be null when its key was never saved.
	 */
	public static String username = "", customBankNames = "", transaction = "", bg = "", customSenders = "";
	/**
	 * `story` is compared with two fixed values to choose the payment path in Pay_story, pay and
	 * send_comment_story, and it is also sent as the `story` query parameter. `story_name` appears
	 * in the install prompts and is the third argument passed to the page's req_pay_story.
	 */
	public static String story = "", story_name = "";
	/**
	 * Sent as the `fingerprint` query parameter. It stays "0" until a fingerprint_login preference
	 * exists.
	 */
	private String fingerprint = "0";
	boolean pay_story_success;
	/**
	 * A new instance is created for each first-path purchase in Pay_story, and the field stays
	 * null until then. launchPurchaseFlowNow checks it for null, but the setup, consume and
	 * inventory callbacks use it directly.
	 */
	IabHelper mhelper;
    /**
     * Set by onReceivedError when the main frame fails. Loading about:blank afterwards fires
     * onPageFinished again, and this flag stops that call from revealing the WebView.
     * checkInternetAndLoad clears it at the start of every attempt.
     */
    private boolean loadFailed = false;
    private LinearLayout loadingLayout;
    /**
     * Created only on the second payment path. onActivityResult forwards results to it only when
     * it is non-null.
     */
    private BazaarBillingHelper billingHelper;
	/**
	 * Shared progress dialog that Pay_story, onPurchaseFinished and showPurchaseSuccessDialog
	 * reassign. The setup and inventory callbacks dismiss whichever instance is current at the
	 * time they run.
	 */
	SweetAlertDialog sweetAlertDialog;
	private AlertDialog loadingDialog_update;
	private File downloadedApkFile;
    /**
     * Callback from the WebView's file chooser, held between onShowFileChooser and
     * handleFileChooserResult. It must be answered once with either a URI array or null, and it is
     * cleared after that answer.
     */
    private ValueCallback<Uri[]> filePathCallback;
	/**
	 * Decides between consuming and buying once the inventory is known. If the query fails, the
	 * error goes to the UI thread through showPurchaseErrorDialog. If a purchase of MyShenase is
	 * already owned, it is consumed first and the purchase flow starts only after that succeeds,
	 * so the same item can be bought again. A failed consume shows an error and does not buy.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				showPurchaseErrorDialog(result.getMessage());
				return;
			}
			// A null purchase means no owned item matches the SKU, which leads straight to
			// startPurchaseFlow.
			Purchase purchase = inventory.getPurchase(MyShenase);
			if (purchase != null) {
				// خرید قبلی پیش از شروع خرید جدید مصرف می‌شود
				mhelper.consumeAsync(purchase, (consumedPurchase, consumeResult) -> {
					if (consumeResult.isSuccess()) {
						startPurchaseFlow(MyShenase, "");
					} else {
						showPurchaseErrorDialog("❌ خطا در مصرف خرید قبلی");
					}
				});
			} else {
				startPurchaseFlow(MyShenase, "");
			}
		}
	};
	/**
	 * Completion of the purchase screen goes to handlePurchaseResult, which consumes the purchase
	 * only when its SKU matches the stored myShenase.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = this::handlePurchaseResult;
	/**
	 * Registered as a field initializer, so it is in place before the activity starts. The
	 * Activity Result API rejects launchers registered after the lifecycle reaches STARTED.
	 */
	private final ActivityResultLauncher<Intent> filePickerLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleFileChooserResult);
    /**
     * Staggers the fade-in of the five loading bars: bar i starts i × 150 ms late, so bar 1 starts
     * at 0 ms and bar 5 at 600 ms. Each id must exist in activity_main, because a missing view
     * makes startAnimation fail on null.
     */
    private void animateLoadingLines() {
        int[] lineIds = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5};
        for (int i = 0; i < lineIds.length; i++) {
            View line = findViewById(lineIds[i]);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            anim.setStartOffset(i * 150); // تاخیر متوالی
            line.startAnimation(anim);
        }
    }
    /**
     * The dialog cannot be cancelled. Only the positive button continues, to
     * onSmsDefaultConfirmed, and the negative button just closes it. save_tr shows this dialog
     * when the transaction mode becomes "online" and permission_sms is not yet "1".
     */
    private void checkAndRequestDefaultSmsApp() {

        new AlertDialog.Builder(this)
                .setTitle("💸 فعال‌سازی دریافت تراکنش‌های بانکی 📲")
                .setMessage("برای مدیریت هوشمند پیامک‌های بانکی و دریافت گزارش مالی، لطفاً این برنامه را به عنوان پیام‌رسان پیش‌فرض انتخاب کنید.\n\n✅ همه اطلاعات شما ایمن پردازش می‌شود.")
                .setPositiveButton("فعال‌سازی اکنون", this::onSmsDefaultConfirmed)
                .setNegativeButton("لغو", (d, w) -> d.dismiss())
                .setCancelable(false)
                .show();

    }
    /**
     * Does nothing when this app is already the default SMS app. Otherwise the first confirmation
     * only requests the three SMS permissions (request code 101) and returns. The role or
     * change-default screen opens only on a later confirmation, once RECEIVE_SMS has been granted.
     */
    void onSmsDefaultConfirmed(DialogInterface dialogInterface, int which) {

        String packageName = getPackageName();
        String defaultSms = Telephony.Sms.getDefaultSmsPackage(this);
        if (!packageName.equals(defaultSms)) {

            // Only RECEIVE_SMS is checked, although three permissions are requested, so granting
            // just that one is enough to reach the role request.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS}, 101);
            }else {
                // From Android 10 the default SMS app is a role, and the system refuses ACTION_CHANGE_DEFAULT
                // from apps that target 29+; the role request needs a result, so the system knows the caller.
                Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS)
                        : new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                // The package extra is read by the pre-Android-10 ACTION_CHANGE_DEFAULT screen to
                // know which app to offer as the default.
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                try {
                    // The request is started with code 102. req_sms may then show its own
                    // permission dialog as well.
                    startActivityForResult(intent, 102);
                    req_sms();
                    // Stored as "1" as soon as the screen starts, whatever the user then chooses.
                    // This is the value save_tr checks, so the prompt is not repeated after the
                    // first successful launch.
                    save_data("permission_sms", "1");
                } catch (android.content.ActivityNotFoundException e) {
                    Toast.makeText(this, "امکان تغییر پیام‌رسان پیش‌فرض در این دستگاه وجود ندارد.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Hides the WebView behind the loading layout and resets loadFailed, then either loads the
     * panel or shows the offline dialog. retryConnection calls this again, so each retry repeats
     * the whole sequence.
     */
    private void checkInternetAndLoad() {
        ihsp.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailed = false;

		if(isConnected()) {
			// Each value is re-read from preferences on every connected load, so changes saved by
			// the bridge take effect on the next load.
			username = getToken("username");
			bg = getToken("bg");
			transaction = getToken("transaction_mode");
			customSenders = getToken("Senders");
			customBankNames = getToken("Banks");
			Token = getToken("token");
			// getToken is called twice here. A missing key yields "0", and any stored value,
			// including an empty string, is used as is.
			fingerprint = (getToken("fingerprint_login") == null) ? "0" : getToken("fingerprint_login");
			// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always yields the
			// same `serial` on this device and user profile.
			UUID serial = UUID.nameUUIDFromBytes(
					Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID).getBytes());
			// Query values are appended as they are, without URL encoding, in this fixed order.
			// For example, model "A B" is sent as "&model=A B".
			String theurl = targetUrl +
					"?fingerprint=" + fingerprint +
					"&mobile_h=" + hardware +
					"&ver=" + ver +
					"&model=" + model +
					"&sdk=" + sdk +
					"&br=" + manufacturer +
					"&serial=" + serial.toString() +
					"&platform=android_1.0_136911300" +
					"&story=" + story;

			// The loading layout stays visible until onPageFinished hides it, unless
			// onReceivedError has set loadFailed first.
			ihsp.loadUrl(theurl);

		} else {
			// نمایش دیالوگ بدون نیاز به کلاس جداگانه
			loadingLayout.setVisibility(View.GONE);
			// The dialog offers retry, Wi-Fi settings or exit, and it cannot be cancelled.
			showErrorDialog();
		}
	}

	/**
	 * Finishes and removes the task, then kills the process. System.exit is reached only if
	 * killProcess returns. Any exception is logged and the method returns normally.
	 */
	private void exitApplication() {
    try {
        // 1. بستن تمام Activityهای باز
        finishAndRemoveTask();
        
        // 2. کشتن کامل پروسه
        android.os.Process.killProcess(android.os.Process.myPid());
        
        // 3. خروج اجباری سیستم
        System.exit(0);
        
    } catch (Exception e) {
        Log.e("ExitFinal", "خطای نهایی خروج: " + e.getMessage());
    }
}

	/**
	 * Returns null, not a default, when the key is absent, and otherwise the stored string.
	 * Callers therefore compare with "1".equals(...) or test for null before use.
	 */
	String getToken(String key) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs.contains(key)) {
			return prefs.getString(key, null);
		}
		return null;
	}

	/**
	 * A null or blank name returns false without asking the package manager. NameNotFoundException
	 * means the package is not visible to this app, so depending on the manifest's
	 * package-visibility declarations an installed app can also report false here.
	 */
	private boolean isAppInstalled(String packageName) {
    if (packageName == null || packageName.trim().isEmpty()) return false;

    PackageManager pm = getPackageManager();
    try {
        pm.getPackageInfo(packageName, 0);
        return true;
    } catch (PackageManager.NameNotFoundException e) {
        return false; // برنامه نصب نیست
    } catch (Exception e) {
        e.printStackTrace();
        return false; // هر خطای دیگری
    }
}

    /**
     * On Android 6 and later, a connection counts when the active network has a Wi-Fi, cellular or
     * ethernet transport. This does not prove the server can be reached. Older versions fall back
     * to NetworkInfo.isConnected. A missing ConnectivityManager counts as offline.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            return capabilities != null &&
                    (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
           NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        }
    }

    /**
     * Completion listener for the logoff sound. It frees the player before the process is ended.
     */
    void releaseAndExit(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        exitApplication();
    }

    /**
     * Marks run_app as "off", plays the logoff sound and exits when playback completes. If
     * MediaPlayer.create returns null, it exits at once. stop() and stopService() run right after
     * start(), while the sound is still playing, so the WebView is destroyed and the services are
     * swapped before the process ends.
     */
    void exitWithSound() {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.logoff);
        save_data("run_app","off");
            if (mediaPlayer != null)  {
                mediaPlayer.setOnCompletionListener(mp -> releaseAndExit(mp));
                mediaPlayer.start();

            } else {
                exitApplication();
            }
            stop();
            stopService();
        } catch (Exception e) {
            Log.e("ExitError", "خطا هنگام خروج: " + e.getMessage());

        }
    }

    /**
     * This and the similar toast methods below are passed as Runnables to showErrorDialog_App,
     * which runs them after the user taps the error dialog's confirm button.
     */
    void showVerifiedToast() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the outcome of IabHelper.startSetup, which postResultOnUi brings to the main thread.
     * On failure it closes the progress dialog and shows a payment error. On success it starts the
     * inventory query, whose result goes to onInventoryReceived.
     */
    void onPurchaseSetupChecked(IabResult result) {
        if (!result.isSuccess()) {
            sweetAlertDialog.dismiss();
            showErrorDialog_App("💳 خطا در پرداخت",
                    "مشکلی در فرایند پرداخت رخ داده است 😞\nلطفاً دوباره تلاش کنید 🔁",
                    this::showVerifiedToastOnCheck);
        } else {
            try {
                // queryInventoryAsync can throw synchronously, so the call is wrapped to close the
                // progress dialog and report the error instead of crashing.
                mhelper.queryInventoryAsync(this::onInventoryReceived);
            } catch (Exception e) {
                sweetAlertDialog.dismiss();
                showErrorDialog_App("🚫 خطا در ارتباط",
                        "یک خطای غیرمنتظره رخ داده است 😕\nلطفاً بعداً دوباره تلاش کنید 🔁",
                        this::showVerifiedToast);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the setup result on the main thread, so dialogs are only touched there, whichever
     * thread delivers the result.
     */
    void postResultOnUi(IabResult result) {
        runOnUiThread(() -> onPurchaseSetupChecked(result));
    }

    void showResumeConfirmedToast() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    void showStoryConfirmedToast() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    void showPayStoryConfirmedToast() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    /**
     * Confirm action for the invalid-arguments dialog in Pay_story.
     */
    void showRetrySuccessToast() {
        Toast.makeText(this, "تلاش مجدد انجام شد ✅", Toast.LENGTH_SHORT).show();
    }

    void showVerifiedToastOnPayStory() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    void showVerifiedToastOnCheck() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    void showVerifiedToastOnStart() {
        Toast.makeText(MainActivity.this, "تأیید شد ✅", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the first inventory query. It closes the progress dialog, shows an error when the
     * result failed, and then starts the inventory query whose listener, mGotInventoryListener,
     * chooses between consuming and buying.
     */
    void onIabSetupFinished(IabResult result) {
        sweetAlertDialog.dismiss();

        if (result.isFailure()) {
            showErrorDialog_App("📡 خطا در دریافت اطلاعات",
                    "مشکلی در ارتباط با سرور رخ داد 😞\nلطفاً دوباره تلاش کنید 🔄",
                    this::showVerifiedToastOnStart);
        }
        mhelper.queryInventoryAsync(mGotInventoryListener);
    }

    /**
     * Forwards only the result to the UI thread. The Inventory from this query is not read
     * further.
     */
    void onInventoryReceived(IabResult result, Inventory inv) {
        runOnUiThread(() -> onIabSetupFinished(result));
    }

    /**
     * Relaunches the app through its launcher intent, then finishAffinity closes the activities in
     * this task. If the package has no launcher intent, nothing happens and the current screen
     * stays.
     */
    void restartApp() {
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK
            );
            startActivity(intent);
            finishAffinity(); // کل تسک‌ها را می‌بندد
        }
    }

    /**
     * Consume callback on the first payment path. After a successful consume it calls the page's
     * req_pay_story with the stored user_id and Authority and with story_name, shows a progress
     * dialog that cannot be cancelled, and relaunches the app 5000 ms later. A failed consume only
     * shows an error toast.
     */
    void onPurchaseFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            // Once the activity is finishing or destroyed, neither the WebView nor a new dialog
            // can be used, so the success handling is skipped.
            if (isDestroyed() || isFinishing()) return;

            // The values are placed inside single-quoted JavaScript string literals without
            // escaping. A missing preference appears as the text null.
            ihsp.evaluateJavascript(
                    "javascript:req_pay_story('" + getToken("user_id") + "','" +
                            getToken("Authority") + "','" + story_name + "')",
                    null
            );

            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText(
                    "✅ پرداخت با موفقیت انجام شد\n⏳ لطفاً چند لحظه برای تأیید منتظر بمانید"
            );
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#0052cc"));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();

            // Posted on the main looper, so restartApp runs on the UI thread 5000 ms after the
            // dialog appears, whatever thread delivered the consume result.
            new Handler(Looper.getMainLooper())
                    .postDelayed(this::restartApp, 5000);

        } else {
            showFancyToast(
                    "خطا در مصرف خرید پس از پرداخت",
                    R.drawable.ic_error
            );
        }
    }

    /**
     * Callback from the purchase screen. A failed result shows a toast and stops. On success, the
     * purchase is consumed only when its SKU equals the stored myShenase; a purchase of any other
     * SKU is left as it is, with no message. Exceptions are printed and not rethrown.
     */
    void handlePurchaseResult(IabResult result, Purchase purchase) {
        try {
            if (result.isFailure()) {
                Toast.makeText(this,
                        "❌ پرداخت انجام نشد 😔 لطفاً دوباره تلاش کنید",
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (purchase != null) {
                String expectedSku = getToken("myShenase");

                // When expectedSku is null, equals returns false, so nothing is consumed.
                if (purchase.getSku().equals(expectedSku)) {
                    mhelper.consumeAsync(
                            purchase,
                            this::onPurchaseFinished
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the WebView's file chooser. Only one picked document whose name matches the backup
     * pattern is passed on. Every other outcome, including cancel, an empty result or a wrong
     * name, passes null, which the WebView treats as no selection.
     */
    void handleFileChooserResult(ActivityResult activityResult) {
    if (filePathCallback != null) {

        Uri[] results = null;
        
        // ✅ بررسی نتیجه
        if (activityResult.getResultCode() == RESULT_OK && activityResult.getData() != null) {
            // Only the single data URI is read. Multiple selections given through ClipData are not
            // considered.
            Uri selectedFile = activityResult.getData().getData();
            
            // ✅ اعتبارسنجی قبل از ارسال
            if (selectedFile != null) {
                
                // گرفتن نام فایل برای چک کردن فرمت
                // The provider's display name, since a document id need not hold the file's name.
                String fileName = selectedFile.getLastPathSegment();
                // DISPLAY_NAME is preferred over the last path segment. A null cursor or an empty
                // row keeps the fallback name.
                try (Cursor cursor = getContentResolver().query(selectedFile, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(0);
                    }
                }
                
                // ✅ چک کردن الگوی دقیق: [BK + ۵ رقم][-][۸ رقم][.zip]
                if (fileName != null && fileName.matches(".*BK\\d{5}-\\d{8}\\.zip$")) {
                    results = new Uri[]{selectedFile};
                } else {
                    Toast.makeText(this, "فقط فایل‌های ZIP با نام معتبر انتخاب کنید.", Toast.LENGTH_LONG).show();
                }
            }
        }

        // ارسال مسیر فایل (یا null در صورت خطا) برای WebView
        filePathCallback.onReceiveValue(results);
        // Cleared so that a later call cannot answer an already-completed chooser a second time.
        filePathCallback = null;
    }
}

    /**
     * Static so lambdas and helpers can reach the shared WebView. WebView methods must run on its
     * UI thread, which is why onSuccess_Bazar calls this through ihsp.post.
     */
    static void evaluateJavascript(String script) {
        ihsp.evaluateJavascript(script, null);
    }

    /**
     * Shows the blocking progress dialog on the second payment path. It is skipped once the
     * activity is finishing or destroyed, so no dialog is attached to a dead window.
     */
    void showPurchaseSuccessDialog() {
        if (!isFinishing() && !isDestroyed()) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText(
                    "✅ پرداخت با موفقیت انجام شد\n⏳ در حال تأیید تراکنش..."
            );
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#0052cc"));
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.show();
        }
    }

    /**
     * Unlike restartApp, this uses CLEAR_TASK, so the relaunched task starts empty, and it calls
     * finish() on this activity. Any exception is logged and the current screen remains.
     */
    void restartAfterPurchase() {
        if (isFinishing() || isDestroyed()) return;

        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Log.e("onSuccess_Bazar","خطا در بازنشانی برنامه", e);
        }
    }

    /**
     * Retry button of the offline dialog. The dialog closes and the whole check-and-load sequence
     * runs again.
     */
    void retryConnection(DialogInterface dialogInterface, int which) {
        checkInternetAndLoad(); // تلاش مجدد بدون بستن اپلیکیشن
    }

    /**
     * Opens the Wi-Fi settings and finishes this activity, so coming back to the app needs a new
     * launch.
     */
    void openWifiSettings(DialogInterface dialogInterface, int which) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        finish();
    }

    /**
     * Exit button of the offline dialog. Exit plays the logoff sound before ending the process.
     */
    void exitFromErrorDialog(DialogInterface dialogInterface, int which) {
        Exit(); // فراخوانی تابع خروج از اپلیکیشن
    }

    /**
     * Dismisses before running the action, so any dialog or toast the action shows is not covered
     * by the closing one. A null action only closes the dialog.
     */
    static void dismissAndRun(Runnable action, SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        if (action != null) {
            action.run();
        }
    }

    /**
     * Shows inventory and consume errors from mGotInventoryListener. It returns silently once the
     * activity is finishing or destroyed.
     */
    private void showPurchaseErrorMessage(String err) {
        if (isFinishing() || isDestroyed()) return;
        SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        errorDialog.setTitleText("⚠️ خطا در اتصال به پرداخت");
        errorDialog.setContentText(err);
        errorDialog.setConfirmClickListener(dialog -> dialog.dismissWithAnimation());
        errorDialog.show();
    }

    /**
     * Closes the progress dialog first, so it does not sit over the store's purchase screen.
     * Request code 100 returns through onActivityResult to mhelper.handleActivityResult. A null
     * mhelper means nothing is launched and nothing is shown.
     */
    private void launchPurchaseFlowNow(String sku, String devPayload) {
        try {
            if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                sweetAlertDialog.dismiss();
            }
            // حالا خرید را واقعاً شروع کن
            if (mhelper != null) {
                mhelper.launchPurchaseFlow(this, sku, 100, mPurchaseFinishedListener, devPayload);
            }
        } catch (Exception e) {
            Log.e("PurchaseFlow", "خطا در اجرای خرید", e);
            showFancyToast("خطا در اجرای خرید", R.drawable.ic_error);
        }
    }

    /**
     * Shows the helper's SMS permission dialog and then, if RECEIVE_SMS is still missing, a system
     * request with code 1, so the user may see both.
     */
    private void req_sms() {
        permissionHelper.requestSmsPermissionWithDialog();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    /**
     * Splits the stored header on ';' and sets each trimmed pair for targetUrl. For example, "a=1;
     * b=2" becomes "a=1" and "b=2". flush writes the cookie store to disk before the first page
     * load.
     */
    private void restoreCookies() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String cookies = prefs.getString(COOKIE_KEY, null);
        if (cookies != null) {
            String[] cookieArray = cookies.split(";");
            for (String cookie : cookieArray) {
                CookieManager.getInstance().setCookie(targetUrl, cookie.trim());
            }
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Runs after every page finishes, so the stored string always follows the latest cookies for
     * targetUrl. A null cookie string leaves the previous value in place.
     */
    private void saveCookies() {
        String cookies = CookieManager.getInstance().getCookie(targetUrl);
        if (cookies != null) {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    .edit()
                    .putString(COOKIE_KEY, cookies)
                    .apply();
            CookieManager.getInstance().flush();
        }
    }

    /**
     * The dialog cannot be cancelled. "Later" only closes it, and since auto_start_enabled is
     * stored only after a settings screen opens, checkAndAskAutoStart will show the dialog again
     * next time.
     */
    private void showAutoStartDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("📲 فعال‌سازی اجرای خودکار برنامه")
                .setMessage(
                        "برای عملکرد بهتر برنامه، لطفاً گزینه «اجرای خودکار (Auto Start)» را فعال کنید تا در زمان روشن شدن گوشی، خدمات مورد نیاز به‌صورت خودکار اجرا شوند.\n\n" +
                                "✅ با این کار، نیازی به باز کردن دستی برنامه نیست و اعلان‌های مهم را بدون تأخیر دریافت خواهید کرد.\n\n" +
                                "🔒 این دسترسی فقط برای بهبود تجربه کاربری شماست ."
                )
                .setPositiveButton("فعال‌سازی", (dialog, which) -> {
                    requestAutoStartPermission(context);
                })
                .setNegativeButton("بعداً", (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * Shared by the offline case in checkInternetAndLoad and by main-frame load errors. It cannot
     * be cancelled, so the user must pick retry, settings or exit.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle("📡 عدم اتصال 😕")
                .setMessage("ارتباط با  حسابیارمن برقرار نشد.\nلطفاً بررسی کرده و مجدد تلاش کنید.")
                .setCancelable(false)
                .setPositiveButton("🔁 تلاش مجدد", this::retryConnection)
                .setNegativeButton("⚙️ تنظیمات اینترنت", this::openWifiSettings)
                .setNeutralButton("❌ خروج", this::exitFromErrorDialog)
                .show();
    }

    /**
     * Builds an error dialog that cannot be cancelled; its confirm button dismisses it and then
     * runs `action`. It is skipped once the activity is finishing or destroyed, so callbacks that
     * arrive late do not show a dialog on a dead window.
     */
    private void showErrorDialog_App(String previewText, String MessageError, Runnable action) {
        if (isFinishing() || isDestroyed()) return;

        SweetAlertDialog errorDialog = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        errorDialog.setTitleText(previewText);
        errorDialog.setContentText(MessageError);

        // تنظیم می‌کنیم که وقتی دکمه زده شد، همان Runnable اجرا شود
        errorDialog.setConfirmClickListener(dialog -> dismissAndRun(action, dialog));
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    /**
     * Inflates custom_toast and fills its icon and text. On newer Android releases, toasts with a
     * custom view are shown only while the app is in the foreground.
     */
    void showFancyToast(String message, int iconResId) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));

        ImageView toastIcon = layout.findViewById(R.id.toast_icon);
        TextView toastText = layout.findViewById(R.id.toast_text);

        toastIcon.setImageResource(iconResId);
        toastText.setText(message);

        Toast toast = new Toast(getApplicationContext());
        // Spans the full width and sits 100 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG); // این طول مدت را به LENGTH_SHORT یا LENGTH_LONG تغییر دهید
        toast.setView(layout);
        toast.show();
    }

    /**
     * Posts to the UI thread because the inventory listener that calls it may run on another
     * thread.
     */
    void showPurchaseErrorDialog(final String errorMessage) {
        runOnUiThread(() -> showPurchaseErrorMessage(errorMessage));
    }

    /**
     * Shares a zip file through the FileProvider authority "<package>.fileprovider". getUriForFile
     * throws IllegalArgumentException when the file lies outside the provider's configured paths.
     * The read grant lets the receiving app open the URI.
     */
    private void showShareDialog(Context context, File zipFile, String title) {
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                zipFile
        );

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip"); // فرمت فایل
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Posts to the UI thread so the purchase screen is started from the main thread, whichever
     * thread delivered the inventory or consume result.
     */
    void startPurchaseFlow(String sku, String devPayload) {
        runOnUiThread(() -> launchPurchaseFlowNow(sku, devPayload));
    }

	/**
	 * Finds the WebView by id instead of using ihsp and tears it down. After destroy(), the view
	 * must not be used again, so anything that touches ihsp later, such as the back handler, would
	 * fail. Also stores run_app as "off".
	 */
	private void stop() {
		WebView webView = findViewById(R.id.hesabyarman);
        if (webView != null) {
            try {
                webView.loadUrl("about:blank"); // قطع ارتباط
                webView.stopLoading();
                webView.clearHistory();
                webView.removeAllViews();       // حذف View ها
                webView.destroy();              // پاک کردن کامل WebView
            } catch (Exception e) {
                Log.e("WebView", "اشکال در destroy کردن WebView", e);
            }
        }
       save_data("run_app","off");
	}

    /**
     * Can be called from any thread, because the exit sequence is posted to the UI thread.
     */
    public void Exit() {
        runOnUiThread(this::exitWithSound);
    }

	/**
	 * Starts a purchase for the SKU stored under myShenase. It validates the arguments, stores
	 * user_id and Authority, checks whether pk_story is installed and shows a progress dialog,
	 * then branches on story. The first fixed value sets up IabHelper (setup, inventory, consume
	 * or buy, result, consume, confirm). The second creates BazaarBillingHelper, whose success
	 * ends in onSuccess_Bazar.
	 */
	@SuppressLint("MissingPermission")
	public void Pay_story(String bazarRsa_base64, String user, String Authority) {
    // user and Authority may be empty, but not null. A blank key string is rejected as well.
    if (bazarRsa_base64 == null || user == null || Authority == null || bazarRsa_base64.trim().isEmpty()) {
        showErrorDialog_App(
                "⚠️ عملیات ناموفق",
                "مشکلی پیش آمد 😕\nلطفاً دوباره تلاش کنید 🔁",
                this::showRetrySuccessToast
        );
        return;
    }

    // ذخیره اطلاعات
    MainActivity.bazarRsa_base64 = bazarRsa_base64;
    save_data("user_id", user);
    save_data("Authority", Authority);
    getToken("Authority");
    // Read back from preferences, where pay stored it just before calling this method.
    MyShenase = getToken("myShenase");

    // بررسی نصب بودن برنامه مورد نظر
    final boolean is_application_install = isAppInstalled(pk_story);

    // نمایش دیالوگ بارگذاری
    sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
    sweetAlertDialog.setTitleText("درحال دریافت اطلاعات");
    sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#0052cc"));
    sweetAlertDialog.setCancelable(false);
    sweetAlertDialog.show();

    // پرداخت مایکت
    if ("uNj1XC4jdGi9aBDGi0PIKg==".equals(story)) {
        try {
            if(!is_application_install){
            sweetAlertDialog.dismiss();
            showErrorDialog_App(
                    "❗ خطای نصب برنامه",
                    "برای ادامه لطفاً برنامه 📲 *" + story_name + "* را نصب کنید.\n\nبدون آن امکان ادامه وجود ندارد.",
                    this::showVerifiedToastOnPayStory
            );
            return;
            }
            mhelper = new IabHelper(this, bazarRsa_base64);
            mhelper.enableDebugLogging(true);
            // Setup is asynchronous. The progress dialog stays up until onPurchaseSetupChecked or
            // onIabSetupFinished dismisses it.
            mhelper.startSetup(this::postResultOnUi);

        } catch (Exception e) {
            sweetAlertDialog.dismiss();
            showErrorDialog_App(
                    "❗ خطای غیرمنتظره",
                    "متأسفانه مشکلی پیش آمد 😞\nلطفاً دوباره تلاش کنید 🔁",
                    this::showResumeConfirmedToast
            );
            e.printStackTrace();
        }
    }
     // Runs for every story value. On the first path it always passes, because the not-installed
     // case has already returned above.
     if(!is_application_install)

            {
                sweetAlertDialog.dismissWithAnimation();
                showErrorDialog_App(
                        "❗ خطای نصب برنامه",
                        "برای ادامه لطفاً برنامه 📲 *" + story_name + "* را نصب کنید.\n\nبدون آن امکان ادامه وجود ندارد.",
                        this::showStoryConfirmedToast
                );

                return;
            }


    // پرداخت بازار

                if ("YueYtr1z3ZDJa98yFtXLDQ==".equals(story)) {
                   try {

                       sweetAlertDialog.dismissWithAnimation();
                        billingHelper = new BazaarBillingHelper(this);
                        billingHelper.purchase(MyShenase);
                        billingHelper.setPurchaseListener(new BazaarBillingHelper.PurchaseListener() {
                            // Success reports to the page and relaunches the app through
                            // onSuccess_Bazar. Failure and cancel only show toasts.
                            public void onPurchaseSuccess() {
                                Toast.makeText(MainActivity.this, "🎉 خرید با موفقیت انجام شد!", Toast.LENGTH_LONG).show();
                                onSuccess_Bazar();
                            }

                            public void onPurchaseFailed(String error) {
                                Toast.makeText(MainActivity.this, "⚠️ خرید ناموفق: " + error, Toast.LENGTH_LONG).show();
                            }

                            public void onPurchaseCanceled() {
                                Toast.makeText(MainActivity.this, "❌ خرید لغو شد", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        sweetAlertDialog.dismissWithAnimation();
                        showErrorDialog_App(
                                "💳 خطا در پرداخت",
                                "مشکلی در فرایند پرداخت رخ داده است 😞\nلطفاً دوباره تلاش کنید 🔁",
                                this::showPayStoryConfirmedToast
                        );
                        e.printStackTrace();
                    }
         }
 }

	/**
	 * Reads the separate "settings" file, not PREFS_NAME. The dialog appears until
	 * requestAutoStartPermission has opened a settings screen once.
	 */
	public void checkAndAskAutoStart(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    if (!prefs.getBoolean("auto_start_enabled", false)) {
        showAutoStartDialog(context);
    }
}

    /**
     * Forwards every result, whatever its request code, first to BazaarBillingHelper when it
     * exists and then to mhelper. Exceptions from either are logged and not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (billingHelper != null) {
                billingHelper.onActivityResult(requestCode, resultCode, data);
            }
            mhelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("ActivityResult", "Error handling result", e);
        }
    }

    /**
     * The order matters: ihsp is assigned before setup_HesabYarMan configures it, and setup runs
     * before checkInternetAndLoad so that the clients, bridges and restored cookies are in place
     * for the first loadUrl.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showNotification_Login();
        ihsp = findViewById(R.id.hesabyarman);
        loadingLayout = findViewById(R.id.loadingLayout);
        permissionHelper = new PermissionHelper(this);
        permissionHelper.requestNotificationPermissionWithDialog();
        setup_HesabYarMan();
        animateLoadingLines(); // انیمیشن ۵ خطی بارگذاری
        checkInternetAndLoad();
        
        // ===== کنترل دکمه برگشت با OnBackPressedCallback =====
        // قابلیت: برگشت در WebView یا خروج از برنامه
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // اگر WebView امکان برگشت داشت
                if (ihsp.canGoBack()) {
                    ihsp.goBack();
                } else {
                    // اگر نمی‌توانست برگردد (صفحه اول)
                    // اجرای جاوا اسکریپت برای نمایش صفحه خروج از برنامه
                    ihsp.loadUrl("javascript:show_exit_app();");
                }
            }
        });
    }

    /**
     * Destroys the WebView, swaps the services and stores run_app as "off". If one step throws,
     * the same three steps are tried once more before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try { stop(); stopService(); save_data("run_app","off"); }
        catch (Exception e) { stop(); stopService(); save_data("run_app","off"); }
        super.onDestroy();
    }

    /**
     * Confirms a second-path purchase. It needs a non-blank story_name, calls the page's
     * req_pay_story with the stored user_id and Authority (empty strings when missing), shows the
     * progress dialog and relaunches after 5000 ms. Exceptions are logged, and once thrown the
     * later steps are skipped.
     */
    public void onSuccess_Bazar() {
		try {
			// اطمینان از معتبر بودن مقدار
			if (story_name == null || story_name.trim().isEmpty()) {
				Log.w("onSuccess_Bazar", "story_name مقداردهی نشده است.");
				return;
			}

			// اجرای تابع در WebView
			if (ihsp != null) {
				String safeUserId = (getToken("user_id") != null) ? getToken("user_id") : "";
				String safeAuthority = (getToken("Authority") != null) ? getToken("Authority") : "";

				String jsCode = String.format(
						Locale.US,
						"javascript:req_pay_story('%s', '%s', '%s');",
						safeUserId,
						safeAuthority,
						story_name
				);

				// ihsp.post runs the script on the WebView's UI thread, since the purchase
				// listener may call this from another thread.
				ihsp.post(() -> evaluateJavascript(jsCode));
			}

			// نمایش دیالوگ تأیید پرداخت
			runOnUiThread(this::showPurchaseSuccessDialog);

			// بازنشانی برنامه بعد از ۵ ثانیه
			new Handler(Looper.getMainLooper()).postDelayed(this::restartAfterPurchase, 5000);

		} catch (Exception e) {
			Log.e("onSuccess_Bazar", "خطا در تأیید پرداخت", e);
		}
	}

    /**
     * Opens an autostart settings screen chosen by the lowercased manufacturer name. A few names
     * map to fixed vendor components, and every other name opens this app's details page. The
     * auto_start_enabled flag is stored as soon as a screen opens, whatever the user does there.
     * If no activity matches, the details page opens instead and the flag stays unset.
     */
    public void requestAutoStartPermission(Context context) {
    Intent intent = new Intent();
    String manufacturer = Build.MANUFACTURER.toLowerCase();

    switch (manufacturer) {
        case "xiaomi":
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            break;
        case "oppo":
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.startupapp.StartupAppListActivity"));
            break;
        case "vivo":
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            break;
        case "huawei":
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            break;
        case "samsung":
		case "realme":
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            break;
        case "oneplus":
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            break;
        default:
            // برای سایر برندها صفحه اطلاعات برنامه را باز کن
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            break;
    }

    try {
        context.startActivity(intent);
        SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_start_enabled", true);
        editor.apply();
    } catch (ActivityNotFoundException e) {
        Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        fallback.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(fallback);
    }
}

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getToken right after this call already sees the new value.
     */
    public void save_data(String key, String value) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Configures ihsp once per onCreate. It enables JavaScript and DOM storage, adds a user-agent
     * suffix, registers bridges under four names, installs a client that saves cookies and reveals
     * the page when loading ends, and installs a chrome client that opens a document picker for
     * file inputs. Stored cookies are restored before checkInternetAndLoad issues the first load.
     */
    public void setup_HesabYarMan() {
        WebSettings webSettings = ihsp.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ihsp.setWebChromeClient(new WebChromeClient());
        ihsp.setHorizontalScrollBarEnabled(false);
        ihsp.setVerticalScrollbarOverlay(false);
        ihsp.setLongClickable(false);
        ihsp.setHapticFeedbackEnabled(false);
        // The suffix lets the server tell this app's requests apart from an ordinary browser.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " #hsb@android");
        ihsp.getSettings().setDefaultTextEncodingName("utf-8");
        // Each name gets its own WebAppInterface instance, and every name exposes all the
        // annotated bridge methods to any page loaded in this WebView.
        ihsp.addJavascriptInterface(new WebAppInterface(this), "Android");
        ihsp.addJavascriptInterface(new WebAppInterface(this), "Exitapp");
        ihsp.addJavascriptInterface(new WebAppInterface(this), "Report");
        // اضافه کردن اینترفیس جدید

        ihsp.addJavascriptInterface(new WebAppInterface(this), "backup");
        // Only the last setCacheMode call takes effect, so the cache mode is LOAD_DEFAULT.
        ihsp.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ihsp.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        ihsp.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        ihsp.getSettings().setAllowFileAccess(true);
        ihsp.getSettings().setDomStorageEnabled(true);
        ihsp.getSettings().setUseWideViewPort(true);
        ihsp.getSettings().setLoadWithOverviewMode(true);
        ihsp.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(ihsp, true);
        restoreCookies();

            // onPageFinished also fires for about:blank after an error. loadFailed keeps that call
            // from hiding the loading layout and revealing an empty page.
            ihsp.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    saveCookies();

                    // مخفی کردن لودینگ بعد از بارگذاری
                    if (!loadFailed) {
                        loadingLayout.setVisibility(View.GONE);
                        ihsp.setVisibility(View.VISIBLE);
                    }
                }

                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if (request.isForMainFrame()) {
                        loadFailed = true;
                        // Replaces the browser's error page with a blank one before the offline
                        // dialog appears.
                        ihsp.loadUrl("about:blank");
                        loadingLayout.setVisibility(View.GONE);
                        showErrorDialog();
                    }
                }
            });
            // Replaces the plain WebChromeClient set earlier, so this is the one that handles file
            // inputs.
            ihsp.setWebChromeClient(new WebChromeClient() {

                // Keeps the callback for handleFileChooserResult and opens a document picker
                // limited to application/zip. Returning true tells the WebView that the app will
                // answer the callback.
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackLocal, FileChooserParams fileChooserParams) {
                    filePathCallback = filePathCallbackLocal;


                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/zip"); // فقط zip

                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/"));

                    filePickerLauncher.launch(intent);

                    return true;
                }
            });

            // Registers the "Android" name again with a new instance, which replaces the earlier
            // registration under the same name.
            ihsp.addJavascriptInterface(new WebAppInterface(this), "Android");
        }

    /**
     * From Android 8 the service is started as a foreground service, and it must then call
     * startForeground promptly or the system stops it. The bridge method showWelcomeNotification
     * calls this again.
     */
    public void showNotification_Login() {
    Intent serviceIntent = new Intent(this, MyService.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(serviceIntent);
    } else {
        startService(serviceIntent);
    }
}

    /**
     * Acts only while MyService.isServiceRunning is true. It stops MyService, starts
     * MyService_Rebot (as a foreground service from Android 8) and clears the flag, so a second
     * call from onDestroy after an exit path does nothing. Errors are logged and the flag is left
     * unchanged.
     */
    public void stopService() {
        if (MyService.isServiceRunning) {
            try {
                Intent serviceIntent = new Intent(this, MyService.class);
                Intent serviceIntentRobot = new Intent(this, MyService_Rebot.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopService(serviceIntent);

                    // اجرای سرویس MyService_Rebot به صورت foreground
                    startForegroundService(serviceIntentRobot);
                } else {
                    stopService(serviceIntent);
                    startService(serviceIntentRobot);
                }

                MyService.isServiceRunning = false;
            } catch (Exception e) {
                Log.e("ServiceStopError", "خطا در توقف سرویس: " + e.getMessage());
            }
        }

    }

    /**
     * Bridge objects exposed to page JavaScript. Annotated methods are called on a WebView
     * background thread, not the main thread, which is why UI work is posted with runOnUiThread.
     * Public methods without the annotation, such as the two store openers, are reachable only
     * from Java, here through openMarket.
     */
    public final class WebAppInterface {
		/**
		 * The activity passed in setup_HesabYarMan, used for toasts and the autostart dialog.
		 */
		Context mContext;

		public WebAppInterface(Context context) {
			mContext = context;
		}
        // ================== دکمه برگشت ==================
        @JavascriptInterface
        public void exitApp() {
            runOnUiThread(() -> ihsp.loadUrl("javascript:show_exit_app();"));
        }

        @JavascriptInterface
        public void BacktoApp() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(MainActivity.this, splish.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void Exit_hesabyar() {
            runOnUiThread(this::exitHesabYarMan);
        }

        // ================== بستن برنامه بعد از جاوااسکریپت ==================
        void exitHesabYarMan() {
            try {
                MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.logoff);
                save_data("run_app", "off");
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(mp -> releaseAndExit(mp));
                    mediaPlayer.start();

                } else {
                    exitApplication();
                }
                stop();
                stopService();

            } catch (Exception e) {
                Log.e("ExitError", "خطا هنگام خروج: " + e.getMessage());

            }
        }

        // ذخیره تاریخ پایان
        @JavascriptInterface
        public void get_date_end() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Calendar now = Calendar.getInstance();
                        int year = now.get(Calendar.YEAR);
                        int month = now.get(Calendar.MONTH);
                        int day = now.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based, and GregorianCalendar's constructor
                        // expects the same zero-based month, so passing it directly keeps the date
                        // correct.
                        JalaliCalendar jalali = new JalaliCalendar(new GregorianCalendar(year, month, day));
                        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(now.getTime());
                        String dateEnd = jalali.getDayOfWeekDayMonthString() + " " + jalali.getYear()
                                + " ساعت " + time;
                        save_data("date_end", dateEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // اعلان خوش‌آمدگویی
        @JavascriptInterface
        public void showWelcomeNotification() {
            // Starts the login service again through the same Android-version check as onCreate.
            showNotification_Login();
        }

        // ذخیره اطلاعات کاربر
        @JavascriptInterface
        public void save_user(String data) {
            // Read back into `username` on the next connected load.
            save_data("username", data);
        }

        // ذخیره حالت تراکنش
        @JavascriptInterface
        public void save_tr(String data) {
            // The trimmed value is stored, and "online" is compared after trimming too. The SMS
            // prompt appears only until permission_sms has been set to "1".
            save_data("transaction_mode", data.trim());
            if ("online".equals(data.trim()) && !"1".equals(getToken("permission_sms"))) {
                checkAndRequestDefaultSmsApp();
            }
        }

        // ذخیره پسزمینه
        @JavascriptInterface
        public void save_bg(String data) {
            save_data("bg", data);
        }

        // ذخیره لیست بانک‌ها و فرستنده‌ها
        @JavascriptInterface
        public void Save_Banks(String data) {
            save_data("Banks", data);
        }

        @JavascriptInterface
        public void Save_Senders(String data) {
            save_data("Senders", data);
        }

        // ذخیره فینگرپرینت
        @JavascriptInterface
        public void save_finger(String data) {
            // Becomes the `fingerprint` query parameter on the next panel load.
            save_data("fingerprint_login", data);
        }

        // ================== توکن و تأیید ورود ==================
        @JavascriptInterface
        public void save_token(String data) {
            // Copied into the static Token on the next connected load.
            save_data("token", data);
        }

        // ================== پرداخت‌ها و وضعیت مغازه ==================
        @JavascriptInterface
        public void openTransaction(String url) {
            // Opens the Transaction activity after storing the URL under transaction_api. When
            // offline, only a toast is shown. If starting the activity throws, the URL is opened
            // with ACTION_VIEW instead, and if that also fails a toast is shown.
            try {
                // ===== بررسی وضعیت اتصال اینترنت =====
                if (!isConnected()) {
                    Toast.makeText(MainActivity.this, "🚫📶 اتصال  با حسابیارمـن برقرار نیست. لطفاً اینترنت را فعال کنید.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // ===== ذخیره آدرس =====
                save_data("transaction_api", url);

                // ===== باز کردن اکتیویتی جدید =====
                Intent intent = new Intent(MainActivity.this, Transaction.class);
                startActivity(intent);

                // ===== انیمیشن نرم =====
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                // ===== پیام کوتاه =====

                Toast.makeText(MainActivity.this, "هدایت به تراکنش های مالی ...", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                // ===== هندل خطا (بازکردن مروگر نمایشی یا نمایش پیام خطا) =====
                e.printStackTrace();
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(MainActivity.this, "❌ امکان باز کردن صفحه گزارش وجود ندارد.", Toast.LENGTH_SHORT).show();

                }
            }
        }


        @JavascriptInterface
        public void pay(String id, String bazarRsa, String myShenase, String user, String Authority) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("uNj1XC4jdGi9aBDGi0PIKg==".equals(story) || "YueYtr1z3ZDJa98yFtXLDQ==".equals(story)) {
                            // Must be stored before Pay_story, which reads the SKU back from
                            // preferences rather than taking it as an argument.
                            save_data("myShenase", myShenase);
                            Pay_story(bazarRsa,user,Authority);

                        } else {
                            save_data("url_pay", id);
                            Intent intent = new Intent(MainActivity.this, Pay.class);
                            startActivity(intent);

                            Toast.makeText(MainActivity.this, "هدایت به درگاه بانک ...", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }


        // ================== لیست بازار ==================
        public void openInCafeBazaar() {
            // Tries the store app's details deep link, limited to that store's package. When no
            // such activity exists, the store's web page for this app opens instead, and a toast
            // appears if that fails too.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse("bazaar://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.farsitel.bazaar");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        try {
                            Uri uri = Uri.parse("https://cafebazaar.ir/app/" + getPackageName() + "/?l=fa");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(MainActivity.this, "باز کردن بازار با مشکل مواجه شد", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
        }

        public void openInMyket() {
            // Same pattern for the other store: its deep link, limited to its package, falling
            // back to its web page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse("myket://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("ir.mservices.market");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        // اگر مایکت نصب نبود → وب‌سایت مایکت
                        try {
                            Uri uri = Uri.parse("https://myket.ir/app/" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(MainActivity.this, "باز کردن مایکت با مشکل مواجه شد", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void openMarket(String marketName) {
            // Matches the name without regard to case; any other name shows an "unknown market"
            // toast. This already runs on the UI thread, where runOnUiThread inside the opener
            // runs its block at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("bazaar".equalsIgnoreCase(marketName)) {
                            openInCafeBazaar();
                        } else if ("myket".equalsIgnoreCase(marketName)) {
                            openInMyket();
                        } else {
                            Toast.makeText(MainActivity.this, "مارکت ناشناخته", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "خطا در باز کردن مارکت", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void update(String url, String version) {
            // Posted to the UI thread because starting the download shows a dialog.
            runOnUiThread(() -> startUpdateDownload(version, url));
        }

        /**
         * Downloads to <external files>/HesabYarMan/update/<version>.apk. isWithinDir rejects
         * versions that resolve outside that folder, such as "../x", and an older file with the
         * same name is deleted first. A progress dialog that cannot be cancelled is shown before
         * the worker thread starts.
         */
        private void startUpdateDownload(String version, String url) {
            if (!isConnected()) {
                Toast.makeText(MainActivity.this, "❌ اتصال  با حسابیارمـن برقرار نیست", Toast.LENGTH_LONG).show();
                return;
            }

            File downloadDir = new File(getExternalFilesDir(null), "HesabYarMan/update");
            if (!downloadDir.exists()) downloadDir.mkdirs();

            File outputFile = new File(downloadDir, version + ".apk");
            if (!isWithinDir(downloadDir, outputFile)) {
                Toast.makeText(MainActivity.this, "❌ خطا در دریافت فایل", Toast.LENGTH_LONG).show();
                return;
            }
            if (outputFile.exists()) outputFile.delete();

            // ساخت دیالوگ پیشرفت
            Dialog loadingDialog = new Dialog(MainActivity.this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading_update);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            ProgressBar progressBar = loadingDialog.findViewById(R.id.progress_bar);

            // نخ دانلود
            new Thread(() -> downloadUpdate(url, loadingDialog, outputFile, progressBar)).start();
        }

        /**
         * Compares canonical paths, so ".." segments and symlinks are resolved first. The
         * separator in the prefix keeps "/base2/f" from passing for base "/base". An IOException
         * counts as outside.
         */
        private boolean isWithinDir(File baseDir, File target) {
            try {
                String basePath = baseDir.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        private void showUpdateFailed(Dialog loadingDialog) {
            loadingDialog.dismiss();
            Toast.makeText(MainActivity.this, "❌ خطا در دریافت فایل", Toast.LENGTH_LONG).show();
        }

        /**
         * Called on the UI thread for each chunk the download loop reads.
         */
        private void setProgressValue(ProgressBar progressBar, int progress) {
            progressBar.setProgress(progress);
        }

        /**
         * Closes the dialog and offers the APK through a share chooser. The FileProvider paths
         * must cover the update folder, or getUriForFile throws and the error toast is shown.
         */
        private void shareUpdateApk(Dialog loadingDialog, File outputFile) {
            loadingDialog.dismiss();
            Toast.makeText(MainActivity.this, "✅ فایل آپدیت دانلود شد، آماده اشتراک‌گذاری 📦", Toast.LENGTH_LONG).show();

            try {
                Uri uri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".fileprovider", outputFile);

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/vnd.android.package-archive");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "اشتراک‌گذاری فایل نصبی"));
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "❌ خطا در اشتراک‌گذاری: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Closes the dialog and shows the exception's message in a toast.
         */
        private void showUpdateDownloadError(Dialog loadingDialog, Exception e) {
            loadingDialog.dismiss();
            Toast.makeText(MainActivity.this, "❌ خطا در دانلود: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * Runs on the worker thread, because execute() blocks. An unsuccessful status closes the
         * response and fails. Otherwise the body is streamed in 4 KB chunks, with a progress
         * update posted for each chunk, and sharing starts only after the file is closed. Any
         * exception closes the dialog with its message.
         */
        private void downloadUpdate(String url, Dialog loadingDialog, File outputFile, ProgressBar progressBar) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Call call = client.newCall(request);

                Response response = call.execute();
                ResponseBody body = response.body();

                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> showUpdateFailed(loadingDialog));
                    return;
                }

                // The size comes from Content-Length, so progress depends on the server sending
                // that header.
                long total = body.contentLength(); // اندازه کل فایل
                // Closing the body's stream in try-with-resources also releases the response.
                try (InputStream source = body.byteStream();
                     FileOutputStream out = new FileOutputStream(outputFile)) {

                    byte[] buffer = new byte[4096];
                    long downloaded = 0;
                    int count;

                    while ((count = source.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        downloaded += count;
                        // Worked example: total 200,000 bytes with 50,000 downloaded gives
                        // 5,000,000 / 200,000 = 25. The multiplication is done in long arithmetic
                        // before the int cast.
                        final int progress = (int) ((downloaded * 100) / total);

                        // بروزرسانی ProgressBar روی UI
                        runOnUiThread(() -> setProgressValue(progressBar, progress));
                    }

                    out.flush();
                }

                runOnUiThread(() -> shareUpdateApk(loadingDialog, outputFile));
            } catch (Exception e) {
                runOnUiThread(() -> showUpdateDownloadError(loadingDialog, e));
            }
        }

        @JavascriptInterface
        public void send_comment_story() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("uNj1XC4jdGi9aBDGi0PIKg==".equals(story)) {
                            // اگر مایکت نصب است
                            if (isAppInstalled("ir.mservices.market")) {
                                Intent myketIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("myket://comment?id=net.talrolor.hesabyarman"));
                                startActivity(myketIntent);
                            } else {
                                Toast.makeText(MainActivity.this, "جهت ثبت امتیاز برنامه مایکت را نصب نمائید", Toast.LENGTH_LONG).show();
                            }
                        } else if("YueYtr1z3ZDJa98yFtXLDQ==".equals(story)) {
                            // اگر بازار نصب است
                            if (isAppInstalled("com.farsitel.bazaar")) {
                                // باز کردن صفحه نظر برای ویرایش (نظر خود را)
                                Intent bazaarIntent = new Intent(Intent.ACTION_EDIT);
                                // ACTION_EDIT, limited to the store's package, opens the screen
                                // where the user writes or edits their own review.
                                bazaarIntent.setData(Uri.parse("bazaar://details?id=net.talrolor.hesabyarman"));
                                bazaarIntent.setPackage("com.farsitel.bazaar");
                                startActivity(bazaarIntent);
                            } else {
                                Toast.makeText(MainActivity.this, "جهت ثبت امتیاز برنامه کافه بازار را نصب نمائید", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showToast(String context) {
            Toast.makeText(mContext, context, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void showNoti_rpass(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void showAutoStart() {
            // The dialog is built with the activity context held in mContext.
            showAutoStartDialog(mContext);
        }

        // دانلود بکاپ
        @android.webkit.JavascriptInterface
        public void dl(String url, String backup_name) {
            File backupDir = new File(getExternalFilesDir("HesabYarMan/Backup"), "");
            if (!backupDir.exists()) {
                if (!backupDir.mkdirs()) {
                    showFancyToast("خطا در ساخت مسیر ذخیره‌سازی", R.drawable.ic_error);
                    return;
                }
            }
            StatFs stat = new StatFs(backupDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Free space in whole MiB, rounded down. With 4096-byte blocks, 12,800 free blocks
            // give 52,428,800 / 1,048,576 = 50, which passes, while 12,799 give 49, which is
            // rejected.
            long availableMB = (availableBlocks * blockSize) / (1024 * 1024);
            if (availableMB < 50) {
                showFancyToast("حافظه کافی نیست", R.drawable.ic_error);
                return;
            }

            // ساخت نام فایل
            String safeName = backup_name + ".zip";

            // مسیر نهایی
            File backupFile = new File(backupDir, safeName);
            // Rejects a backup_name that resolves outside the backup folder, such as "../x".
            if (!isWithinDir(backupDir, backupFile)) {
                showFancyToast("خطا در ساخت مسیر ذخیره‌سازی", R.drawable.ic_error);
                return;
            }

            // عملیات دانلود در Thread جدید
            new Thread(() -> downloadBackupFile(url, MainActivity.this, backupFile)).start();
        }

        // ================== دانلود گزارش ==================
        @JavascriptInterface
        public void download_report(String url, String report_name, String id_shop, String extension) {
            // Saves a report as <report_name>.<extension> in a per-shop folder under
            // HesabYarMan/Report, where a null shop id becomes the folder "null". It needs 100 MB
            // free, and both the shop folder and the file must stay inside their parent folders.
            File reportBase = getExternalFilesDir("HesabYarMan/Report");
            // new File with a null parent behaves like new File(child) and does not throw, so the
            // null check on the next line is reached safely.
            File reportDir = new File(reportBase, id_shop == null ? "null" : id_shop);
            if (reportBase == null || !isWithinDir(reportBase, reportDir)) {
                showFancyToast("خطا در ساخت مسیر ذخیره گزارش ❌", R.drawable.ic_error);
                return;
            }
            if (!reportDir.exists() && !reportDir.mkdirs()) {
                showFancyToast("خطا در ساخت مسیر ذخیره گزارش ❌", R.drawable.ic_error);
                return;
            }

            StatFs stat = new StatFs(reportDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            long availableMB = (availableBlocks * blockSize) / (1024 * 1024);

            // The threshold is twice the backup limit. The same rounded-down MiB calculation
            // applies.
            if (availableMB < 100) {
                showFancyToast("حافظه کافی نیست برای دانلود گزارش ❌", R.drawable.ic_error);
                return;
            }

            String reportFileName = report_name + "." + extension;
            File reportFile = new File(reportDir, reportFileName);
            // Checked against the shop folder, so a name or extension containing ".." cannot leave
            // it.
            if (!isWithinDir(reportDir, reportFile)) {
                showFancyToast("خطا در ساخت مسیر ذخیره گزارش ❌", R.drawable.ic_error);
                return;
            }

            new Thread(() -> downloadReportFile(url, MainActivity.this, reportFile)).start();
        }


        void showDownloadFailedToast() {
            showFancyToast("خطا در دریافت فایل", R.drawable.ic_error);
        }

        /**
         * Runs on the UI thread after the download. It shows a success toast, then offers the zip
         * through a chooser with a read grant. A URI or chooser failure only shows an error toast.
         */
        void shareBackupFile(Activity activity, File zipFile) {
            showFancyToast("دانلود کامل شد", R.drawable.ic_download);
            try {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", zipFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/zip");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(share, "اشتراک‌گذاری فایل پشتیبان"));
            } catch (Exception e) {
                showFancyToast("خطا در اشتراک‌گذاری: " + e.getMessage(), R.drawable.ic_error);
            }
        }

        void showBackupDownloadError(Exception e) {
            showFancyToast("خطا در دانلود: " + e.getMessage(), R.drawable.ic_error);
        }

        /**
         * Runs on a worker thread. On an unsuccessful status it closes the response and reports
         * failure on the UI thread. Otherwise it copies the body to the file in 4 KB chunks
         * without progress and shares the file once it is closed. Any exception is shown on the UI
         * thread.
         */
        void downloadBackupFile(String url, Activity activity, File backupFile) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Call call = client.newCall(request);

                Response response = call.execute();

                if (!response.isSuccessful()) {
                    response.close();
                    activity.runOnUiThread(this::showDownloadFailedToast);
                    return;
                }

                ResponseBody body = response.body();
                try (InputStream source = body.byteStream();
                     FileOutputStream out = new FileOutputStream(backupFile)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = source.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                }

                activity.runOnUiThread(() -> shareBackupFile(activity, backupFile));
            } catch (Exception e) {
                activity.runOnUiThread(() -> showBackupDownloadError(e));
            }
        }

        void showReportDownloadError(Exception e) {
            showFancyToast("خطا در دانلود: " + e.getMessage(), R.drawable.ic_error);
        }

        /**
         * Same flow as downloadBackupFile, except the body is read before the status check and the
         * report-specific messages and share step are used.
         */
        void downloadReportFile(String url, Activity activity, File reportFile) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                Call call = client.newCall(request);

                Response response = call.execute();
                ResponseBody body = response.body();

                if (!response.isSuccessful()) {
                    response.close();
                    activity.runOnUiThread(this::showReportFetchError);
                    return;
                }

                try (InputStream source = body.byteStream();
                     FileOutputStream out = new FileOutputStream(reportFile)) {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = source.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                }

                activity.runOnUiThread(() -> shareReportFile(activity, reportFile));
            } catch (Exception e) {
                activity.runOnUiThread(() -> showReportDownloadError(e));
            }
        }

        void showReportFetchError() {
            showFancyToast("خطا در دریافت گزارش ❌", R.drawable.ic_error);
        }

        void shareReportFile(Activity activity, File reportFile) {
            showFancyToast("دانلود گزارش کامل شد 📄", R.drawable.ic_download);
            try {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", reportFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/*"); // اگر pdf باشه "application/pdf" بهتره
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(share, "اشتراک گذاری فایل گزارش"));
            } catch (Exception e) {
                showFancyToast("خطا در اشتراک‌گذاری: " + e.getMessage(), R.drawable.ic_error);
            }
        }

    }

}
