/*
 * Checks connectivity by requesting a URL on a one-off background thread and reporting to the
 * callback on the main thread. Only an HTTP 200 answer counts as connected.
 */
package net.talrolor.hesabyarman;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InternetChecker  {
    public static void checkInternet( String urlString,Callback callback) {
        // Each call gets a new single-thread executor, so concurrent checks run independently.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());


        executor.execute(() -> {
            boolean isConnected = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setRequestProperty("User-Agent", "ConnectionTest");
                connection.setRequestProperty("Connection", "close");
                // The connect and read phases are each limited to 3000 ms.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.connect();
                // Any other status, a timeout or any exception leaves the result false.
                if (connection.getResponseCode() == 200) {
                    isConnected = true;
                }
                connection.disconnect();
            } catch (Exception e) {
            }
            // Ergebnis auf dem Main-Thread zurückgeben
            final boolean result = isConnected;
            handler.post(() -> deliverResult(callback, result));
        });
        // The task already handed over still runs; the thread ends after it.
        executor.shutdown();

    }

    /**
     * Runs on the main thread through the handler posted above.
     */
    private static void deliverResult(Callback callback, boolean result) {
        callback.onResult(result);
    }

    public interface Callback {
        void onResult(boolean isConnected);
    }
}
