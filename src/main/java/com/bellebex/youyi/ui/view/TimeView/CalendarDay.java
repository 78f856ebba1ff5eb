/*
 * Immutable year, month and day, built from a Date in the device's default time zone; dayNumber
 * turns it into a day count for comparing days.
 */
package com.bellebex.youyi.ui.view.TimeView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One calendar day; the month runs from 1 to 12.
 */
public class CalendarDay implements Serializable {

    private final int year;
    private final int month;
    private final int day;

    /**
     * Package-private and unchecked; other code gets days through today() or from(Date).
     */
    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(new Date());
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts months from 0, so 1 is added to keep the 1 to 12 range.
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Days since 1970-01-01, for ordering days and counting the days between them. */
    long dayNumber() {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing zeroes the time fields, so the millis are an exact UTC midnight and the
        // division gives whole days with no daylight-saving offset.
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }
}
