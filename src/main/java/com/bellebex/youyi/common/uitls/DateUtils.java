package com.bellebex.youyi.common.uitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * yyyyMMdd plus the years: "20200101" and 10 give "20300101"; the input as given if it is no
     * such date.
     */
    public static String addYears(String yyyyMMdd, int years) {
        // The format is lenient, so "20201301" is read as 20210101 instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(yyyyMMdd));
            // A leap day moves back: "20200229" and 1 give "20210228".
            calendar.add(Calendar.YEAR, years);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return yyyyMMdd;
        }
    }

    /**
     * The date text in another pattern; the text as given if it does not match from.
     */
    public static String convertDateFormat(String date, String from, String to) {
        if (StringUtils.isEmpty(date)) {
            return "";
        }
        try {
            // parse ignores text after the pattern ends, so trailing characters do not cause a
            // failure.
            return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss" or "yyyyMMdd") in the
     * pattern; the text as given if it is none of them.
     */
    public static String formatDate(String date, String pattern) {
        if (StringUtils.isEmpty(date)) {
            return "";
        }
        for (String from : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd"}) {
            // The length chooses the candidate patterns: 19, 10, 14 or 8 characters.
            if (date.length() == from.length()) {
                String result = convertDateFormat(date, from, pattern);
                // An unchanged result counts as no match. When the target pattern gives back the
                // same text, returning the input is correct anyway.
                if (!result.equals(date)) {
                    return result;
                }
            }
        }
        return date;
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
