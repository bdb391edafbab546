package net.talrolor.hesabyarman;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The Jalali (Persian solar) date of a Gregorian day, with Persian weekday and month names.
 */
public class JalaliCalendar {

    private static final String[] WEEKDAYS = {
            "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"
    };
    private static final String[] MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };
    // Days before each Gregorian month in a common year.
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int year;
    private final int month;
    private final int day;
    private final int dayOfWeek;

    public JalaliCalendar(GregorianCalendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR);
        int gm = gregorian.get(Calendar.MONTH) + 1;
        int gd = gregorian.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = gregorian.get(Calendar.DAY_OF_WEEK);

        // Days counted from the Jalali epoch, then split into 33-year, 4-year and 1-year cycles.
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jy;
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
    }

    public int getYear() {
        return year;
    }

    /**
     * Weekday, day and month name joined by "-", e.g. "پنجشنبه-26-آذر".
     */
    public String getDayOfWeekDayMonthString() {
        return WEEKDAYS[dayOfWeek - Calendar.SUNDAY] + "-" + day + "-" + MONTHS[month - 1];
    }
}
