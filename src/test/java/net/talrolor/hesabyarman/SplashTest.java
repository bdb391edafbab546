/*
 * Builds Login and uses the Intent it starts to open splish. The test checks that splish hides its
 * action bar and, 1500 ms of uptime after it was created, starts MainActivity and finishes, not a
 * millisecond earlier. On its own thread it saves "run_app" = "on" and "date_start" as the Jalali
 * date followed by an hh:mm:ss time. The remaining test converts Gregorian dates with
 * JalaliCalendar and checks the year and the weekday-day-month string.
 */
package net.talrolor.hesabyarman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/** The splash that Login opens, and the Jalali date it saves. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The expected prefix of date_start: the weekday-day-month string, a space, the year, then "
     * ساعت " before the time.
     */
    private static String jalaliToday() {
        JalaliCalendar today = new JalaliCalendar(new GregorianCalendar());
        return today.getDayOfWeekDayMonthString() + " " + today.getYear() + " ساعت ";
    }

    /** Runs the main looper up to this uptime (setup() itself moves the clock by a few frames). */
    private static void idleUntil(long uptime) {
        // Idles by the distance from the current uptime, since setup() has already moved the clock
        // past created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    @Test
    public void splashSavesTheDateAndRunFlagThenOpensMainAfterOneAndAHalfSeconds() throws Exception {
        Launcher.prepareDevice();
        // The name "myPrfes" is used as it stands; this is where splish saves.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrfes", Context.MODE_PRIVATE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent toSplash = shadowOf(login).getNextStartedActivity();
        // Read before the splash exists; today's value is read again at the end, so a date change
        // during the test still matches one of the two.
        String before = jalaliToday();
        // The uptime just before setup, from which the 1500 ms delay is measured.
        long created = SystemClock.uptimeMillis();
        splish splash = Robolectric.buildActivity(splish.class, toSplash).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());

        // At 1499 ms nothing has started; at 1500 MainActivity has.
        idleUntil(created + 1499);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleUntil(created + 1500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The date is saved on a thread of its own.
        for (int i = 0; i < 500 && prefs.getString("run_app", null) == null; i++) Thread.sleep(10);
        // The wait above polls every 10 ms for up to 500 tries, about 5 s, for the saving thread.
        assertEquals("on", prefs.getString("run_app", null));
        String saved = prefs.getString("date_start", "");
        // Two digits each for hours, minutes and seconds; the prefix is quoted so its text matches
        // literally.
        String time = "\\d\\d:\\d\\d:\\d\\d";
        assertTrue(saved, Pattern.matches(Pattern.quote(before) + time, saved)
                || Pattern.matches(Pattern.quote(jalaliToday()) + time, saved));
    }

    private static void assertJalali(int year, int month, int day, int jalaliYear, String dayMonth) {
        // Month is Calendar's 0-based constant, as GregorianCalendar takes it.
        JalaliCalendar jalali = new JalaliCalendar(new GregorianCalendar(year, month, day));
        assertEquals(jalaliYear, jalali.getYear());
        assertEquals(dayMonth, jalali.getDayOfWeekDayMonthString());
    }

    @Test
    public void jalaliCalendarConvertsKnownDates() {
        // 17 December 2026 must be Thursday, 26 Azar 1405.
        assertJalali(2026, Calendar.DECEMBER, 17, 1405, "پنجشنبه-26-آذر");
        // The last day of the leap year 1403, then the first week of 1404: every weekday name.
        assertJalali(2025, Calendar.MARCH, 20, 1403, "پنجشنبه-30-اسفند");
        // The array starts at Friday because the first of the seven days checked, 1 Farvardin,
        // falls on one.
        String[] week = {"جمعه", "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه"};
        for (int i = 0; i < 7; i++) {
            // March day 21 + i maps to Farvardin day 1 + i, so the loop covers every weekday name
            // once.
            assertJalali(2025, Calendar.MARCH, 21 + i, 1404, week[i] + "-" + (1 + i) + "-فروردین");
        }
        // The first 30-day month.
        assertJalali(2025, Calendar.SEPTEMBER, 23, 1404, "سه‌شنبه-1-مهر");
    }
}
