package net.talrolor.hesabyarman;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The transactions page saved under "transaction_api" by MainActivity.openTransaction. It is Pay's
 * screen with its own layout: the same WebView settings, loading lines, cookies, offline dialog and
 * exit; btnClose closes it.
 */
public class Transaction extends Pay {

    public Transaction() {
        layoutId = R.layout.activity_transaction;
        webViewId = R.id.transaction_app;
        urlKey = "transaction_api";
        cookieKey = "savedCookies_Transaction";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnClose).setOnClickListener(view -> finish());
    }

    @Override
    public void setupWebView() {
        super.setupWebView();
        // Replaces Pay's interface under the same name, before the page loads.
        ihsp.addJavascriptInterface(new WebAppInterface(), "Android");
    }

    @Override
    void startRebootService(Intent serviceIntent) {
        NotificationChannels.startTransactionService(this, serviceIntent);
    }

    public final class WebAppInterface {
        // The page reports a file it could not fetch.
        @JavascriptInterface
        public void notifyFileError() {
            runOnUiThread(() -> Toast.makeText(Transaction.this, "❌ خطا در دریافت فایل", Toast.LENGTH_LONG).show());
        }
    }
}
