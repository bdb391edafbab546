package net.talrolor.hesabyarman;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import androidx.core.splashscreen.SplashScreen;

/**
 * Splash screen. It records the launch date in the background and opens MainActivity after 1.5
 * seconds.
 */
public class splish extends AppCompatActivity {
    public static void invokeSaveStartDate(splish splash) {
        splash.saveStartDate();
    }
    private String get_date(String key) {
        SharedPreferences prefs = getSharedPreferences("myPrfes", MODE_PRIVATE);
        return prefs.getString(key, null); // اگر مقدار پیدا نشد، null برمی‌گرداند
    }

    /**
     * Runs on a worker thread. It overwrites date_start on every launch.
     */
    private void saveStartDate() {
        // گرفتن زمان فعلی سیستم
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and so is the GregorianCalendar constructor, so the month
        // is passed through unchanged.
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        // تبدیل به تقویم شمسی
        JalaliCalendar jalaliCalendar = new JalaliCalendar(new GregorianCalendar(year, month, day));

        // تنظیم فرمت زمان
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String currentTime = timeFormat.format(now.getTime());

        // تنظیم تاریخ و زمان به‌صورت کامل
        String fullDate = jalaliCalendar.getDayOfWeekDayMonthString() + " " +  jalaliCalendar.getYear() + " ساعت "+ currentTime;

        // ذخیره تاریخ در SharedPreferences
        save_data("date_start", fullDate);

        // Marks that the app has been run at least once.
        save_data("run_app", "on");
    }
    public static void invokeOpenMain(splish splash) {
        splash.openMain();
    }

    /**
     * finish() removes the splash, so Back from MainActivity does not return here.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // نصب SplashScreen API برای اندرویدهای 12 و بالاتر
            SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);

        // مخفی کردن ActionBar (اگر وجود داشته باشد)
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The date save and the delayed open are not ordered. Only the 1500 ms delay separates
        // them.
        new Thread(new SplashTask(this, 0)).start();

        // Proceed to the main activity after 1.5 seconds
        new Handler(Looper.getMainLooper()).postDelayed(new SplashTask(this, 1), 1500); // زمان 1500 میلی‌ثانیه (1.5 ثانیه)
    }

    public void save_data(String key, String value) {
        SharedPreferences prefs = getSharedPreferences("myPrfes", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() updates the in-memory prefs at once and writes to disk in the background.
        editor.putString(key, value); // ذخیره داده
        editor.apply(); // ذخیره تغییرات

    }
}
