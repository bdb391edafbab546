/*
 * Shows a web page inside a WebView, with a loading placeholder, cookies kept across launches and
 * a JavaScript bridge named Android; the page address is read from preferences under urlKey.
 * onCreate configures the WebView and restores saved cookies, then checks connectivity before
 * loading. onPageFinished saves cookies and reveals the page unless a main-frame error set
 * loadFailed; in that case a dialog offers retry, Wi-Fi settings or exit. The exit path and
 * onDestroy tear down the WebView and, when MyService is running, stop it and start
 * MyService_Rebot in its place. The back key steps through WebView history before opening a return
 * dialog.
 */
package net.talrolor.hesabyarman;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class Pay extends AppCompatActivity {

    // کامپوننت‌های رابط کاربری
    public WebView ihsp;
    /**
     * Created once in onCreate and reused by back(), which sets its content view again on each
     * back press.
     */
    Dialog dialog;  // مدیریت دیالوگ‌های مختلف
    SweetAlertDialog sweetAlertDialog;
    // المان‌های جدید
    private LinearLayout loadingLayout;
    /**
     * Set by a main-frame error and cleared at the start of each checkInternetAndLoad.
     * onPageFinished still fires for the about:blank loaded after an error, and this flag keeps
     * that call from revealing the WebView.
     */
    private boolean loadFailed = false;

    // کلید برای ذخیره‌سازی کوکی‌ها
    private static final String COOKIE_KEY = "savedCookies_Pay";

    /**
     * The layout, its WebView and the preference keys of the page address and its cookies.
     * Transaction sets its own and keeps everything else of this screen.
     */
    int layoutId = R.layout.activity_pay;
    int webViewId = R.id.pay_web;
    String urlKey = "url_pay";
    String cookieKey = COOKIE_KEY;


    /**
     * نمایش انیمیشن بارگذاری صفحه
     * استفاده از انیمیشن fade_in برای هر ردیف
     */
    private void animateLoadingLines() {
        int[] lines = {R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5};
        for (int i = 0; i < lines.length; i++) {
            View line = findViewById(lines[i]);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // For the five rows the offsets are 0, 150, 300, 450 and 600 ms, so they fade in one
            // after another.
            animation.setStartOffset(i * 150); // تأخیر بین هر ردیف
            line.startAnimation(animation);
        }
    }


    /**
     * پخش صدای خروج و اجرای عملیات خروج
     * استفاده از صدای logoff
     */
    void runExitSequence() {
        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.logoff);

            // Stored before playback starts, so the off value is written even though the process
            // is killed once the sound ends.
            save_data("run_app", "off");

            // exitApplication runs from the completion listener, so the process lives until the
            // sound finishes; without a player it exits at once.
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(player -> {
                    player.release();
                    exitApplication();
                });
                mediaPlayer.start();
            } else {
                exitApplication();
            }
            // When the sound plays, these run right after start() while it is still playing, so
            // the WebView is torn down and the services swapped before the listener ends the
            // process.
            stop();
            stopService();
        } catch (Exception e) {
            Log.e("ExitError", "خطا هنگام خروج: " + e.getMessage());
        }
    }

    /**
     * خروج از اپلیکیشن و پاک کردن از حافظه
     * حذف از recent apps
     */
    void exitApplication() {
        try {
            finishAndRemoveTask();  // حذف از recent apps
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            Log.e("ExitFinal", "خطای نهایی خروج: " + e.getMessage());
        }
    }

    private void back() {
        // MediaPlayer.create returns null when the sound can't be prepared; then no click plays
        // but the dialog still opens.
        MediaPlayer click = MediaPlayer.create(Pay.this, R.raw.click);
        if (click != null) {
            click.setOnCompletionListener(MediaPlayer::release);
            click.start();
        }
// ✅ Open custom Dialog
        dialog.setContentView(R.layout.win_layout_dialog);


        // ✅ Set background to transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView closeButton = dialog.findViewById(R.id.imageView_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // ✅ Set up 'Cancel' button
        Button btn_cancel = dialog.findViewById(R.id.bn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // ✅ Set up 'Back' button
        Button btn_back = dialog.findViewById(R.id.btn_exit);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens MainActivity without finishing this screen, so Pay stays in the back stack
                // behind it.
                dialog.dismiss();
                Intent intent = new Intent(Pay.this, MainActivity.class);
                startActivity(intent);


                Toast.makeText(Pay.this, "بازگشت به محیط حسابیارمن", Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();
    }

    /**
     * Writes to the same myPrfes file that the services and notification helpers read; apply
     * writes to disk asynchronously.
     */
    public void save_data(String key, String value) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("myPrfes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * تنظیم WebView با تنظیمات پایه و استفاده از منبع Url برای HTML
     */
    public void setupWebView() {
        // Configures nothing when either view is missing from layoutId.
        if (ihsp != null && loadingLayout != null) {
            WebSettings settings = ihsp.getSettings();

            // Basic WebView settings
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(false);
            settings.setSaveFormData(true);
            // A secure page's requests for plain-HTTP resources are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDefaultTextEncodingName("utf-8");


            // تنظیم رشته مورد نظر به User Agent
            String customUserAgent = " #hsb@android";
            String defaultUserAgent = settings.getUserAgentString();
            // The marker is appended after the stock agent, leading space included, so every
            // request from this WebView carries it.
            settings.setUserAgentString(defaultUserAgent + customUserAgent);

            // Remove horizontal scroll
            ihsp.setHorizontalScrollBarEnabled(false);
            ihsp.setVerticalScrollbarOverlay(false);
            ihsp.setLongClickable(false);
            ihsp.setHapticFeedbackEnabled(false);

            //مدیریت کوکی ها
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are set per WebView and must be enabled on this instance
            // separately from setAcceptCookie.
            cookieManager.setAcceptThirdPartyCookies(ihsp, true); // برای فعال‌سازی کوکی شخص ثالث

            // بازگردانی کوکی‌ها
            restoreCookies();

            // تعیین WebViewClient
            ihsp.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished page, including the about:blank loaded after an
                    // error.
                    saveCookies();
                    if (!loadFailed) {
                        loadingLayout.setVisibility(View.GONE);
                        ihsp.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only failures of the page itself count; a failed image or script leaves the
                    // page as it is.
                    if (request.isForMainFrame()) {
                        loadFailed = true;
                        // Loading about:blank replaces the WebView's own error page.
                        ihsp.loadUrl("about:blank");
                        loadingLayout.setVisibility(View.GONE);
                        showErrorDialog();
                    }
                }
            });

            ihsp.setWebChromeClient(new WebChromeClient());
            // Page scripts see this object as window.Android, and only its methods marked
            // @JavascriptInterface can be called.
            ihsp.addJavascriptInterface(new WebAppInterface(this), "Android");

        }
    }

    public final class WebAppInterface {
        Context mContext;

        /**
         * بازگشت از وب به زبان اندرید
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        // region BacktoApp
        @JavascriptInterface
        public void BacktoApp() {
            // Bridge methods run on a WebView background thread. REORDER_TO_FRONT brings an
            // existing MainActivity forward instead of creating a new one, and then this screen
            // finishes.
            Intent intent = new Intent(Pay.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        // endregion
    }

    void startRebootService(Intent serviceIntent) {
        NotificationChannels.startPayService(this, serviceIntent);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            // With no active network, getActiveNetwork returns null and the capabilities lookup
            // gives null, so this returns false. Only Wi-Fi, cellular or Ethernet transports
            // count, and none of the checks confirms that the internet can actually be reached.
            return capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    private void checkInternetAndLoad() {
        // Puts the placeholder back and clears loadFailed before each attempt, so a retry after an
        // error can reveal the page again.
        ihsp.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailed = false;

        if (isConnected()) {
            ihsp.loadUrl(getToken(urlKey));
        } else {
            loadingLayout.setVisibility(View.GONE);
            showErrorDialog();
        }
    }


    private void showErrorDialog() {
        // Not cancelable, so the user has to choose one of the three actions.
        new AlertDialog.Builder(this)
                .setTitle("📡 عدم اتصال 😕")
                .setMessage("ارتباط با اینترنت یا سیستم پرداخت برقرار نشد.\nلطفاً بررسی کرده و مجدد تلاش کنید.")
                .setCancelable(false)
                .setPositiveButton("🔁 تلاش مجدد", this::retryLoad)
                .setNegativeButton("⚙️ تنظیمات اینترنت", this::onWifiSettingsChosen)
                .setNeutralButton("❌ خروج", this::onExitChosen)
                .show();
    }

    void retryLoad(DialogInterface dialog, int which) {
        checkInternetAndLoad();
    }

    void onWifiSettingsChosen(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        // finish leads to onDestroy, which also destroys the WebView and swaps the services.
        finish();
    }

    void onExitChosen(DialogInterface dialog, int which) {
        Exit();
    }


    private void saveCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are read for the saved page address, not for the URL just loaded, and
        // CookieManager returns them as one string such as "a=1; b=2".
        String cookies = cookieManager.getCookie(getToken(urlKey));
        if (cookies != null) {
            SharedPreferences prefs = getSharedPreferences("myPrfes", MODE_PRIVATE);
            prefs.edit().putString(cookieKey, cookies).apply();
            cookieManager.flush();
        }
    }

    private void restoreCookies() {
        SharedPreferences prefs = getSharedPreferences("myPrfes", MODE_PRIVATE);
        String savedCookies = prefs.getString(cookieKey, null);
        if (savedCookies != null) {
            // "a=1; b=2" splits into "a=1" and "b=2", and each is set back for the same address.
            // Only name and value were saved, so the restored cookies carry no expiry.
            String[] cookiePairs = savedCookies.split(";");
            for (String cookie : cookiePairs) {
                CookieManager.getInstance().setCookie(getToken(urlKey), cookie.trim());
            }
            CookieManager.getInstance().flush();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        dialog = new Dialog(this);
        ihsp = findViewById(webViewId);
        loadingLayout = findViewById(R.id.loadingLayout);

        // setupWebView must run first: it installs the clients and restores cookies before
        // checkInternetAndLoad starts the first load.
        setupWebView();
        animateLoadingLines();
        checkInternetAndLoad();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back walks the page history first and opens the return dialog only at the first
                // page.
                if (ihsp.canGoBack()) {
                    ihsp.goBack();
                } else {
                    // اجرای دیالوگ بازگشت
                    back();
                }
            }
        });
    }

    public void stopService() {
        // The flag is cleared below, so when runExitSequence has already swapped the services, the
        // second call from onDestroy does nothing.
        if (MyService.isServiceRunning) {
            try {

                Intent serviceIntent = new Intent(Pay.this, MyService.class);
                Intent serviceIntent_Reboot = new Intent(Pay.this, MyService_Rebot.class);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    stopService(serviceIntent);
                    startRebootService(serviceIntent_Reboot);
                } else {
                    stopService(serviceIntent);
                    startService(serviceIntent_Reboot);
                }

                MyService.isServiceRunning = false;
            } catch (Exception e) {
                Log.e("ServiceStopError", "خطا در توقف سرویس: " + e.getMessage());
            }

        }
    }

    private void stop() {
        WebView myWebView = ihsp;
        if (myWebView != null) {
            try {
                // Blanks the page and stops any load before destroy, so no page script keeps
                // running in the destroyed view.
                myWebView.loadUrl("about:blank");
                myWebView.stopLoading();
                myWebView.clearHistory();
                myWebView.removeAllViews();
                myWebView.destroy();
            } catch (Exception e) {
                Log.e("WebView", "اشکال در destroy کردن WebView", e);
            }
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Exceptions are swallowed so that super.onDestroy always runs.
            stop();
            stopService();
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * خروج ناگهانی
     */
    public void Exit() {
        // The sequence touches the WebView, and WebView calls must run on the UI thread.
        runOnUiThread(this::runExitSequence);
    }

    /**
     * Returns null for a missing key; here it supplies the page address stored under urlKey.
     */
    private String getToken(String info) {

        return getSharedPreferences("myPrfes", MODE_PRIVATE).getString(info, null);

    }


}
