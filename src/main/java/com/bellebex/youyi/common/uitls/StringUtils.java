package com.bellebex.youyi.common.uitls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * One shared generator for the trace numbers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * true for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * A six-digit trace number (traceNo) for a card reader transaction.
     */
    public static String generateTraceNo() {
        // nextInt gives 0 to 999999, and %06d pads it to six digits: 42 becomes "000042".
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /**
     * The current time in milliseconds, so saved files do not overwrite each other.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A name without white space, used to build the merchant's name ("商户_" + name).
     */
    public static String toSafeName(String name) {
        // Every run of white space is removed: " A B " gives "AB"; null gives "".
        return nullToEmpty(name).replaceAll("\\s+", "");
    }

    /**
     * true when s is one or more digits.
     */
    public static boolean isNumeric(String s) {
        // Only the ASCII digits 0 to 9; signs and decimal points fail.
        return !isEmpty(s) && s.matches("[0-9]+");
    }

    /**
     * A login field URL-encoded (UTF-8) before it is sent.
     */
    public static String encodeField(String value) {
        try {
            // null is sent as ""; a space becomes "+".
            return URLEncoder.encode(nullToEmpty(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone number with its middle four digits hidden: 13812345678 becomes 138****5678.
     */
    public static String maskPhone(String phone) {
        // Anything shorter than 11 characters comes back unchanged.
        if (isEmpty(phone) || phone.length() < 11) {
            return nullToEmpty(phone);
        }
        // Everything from index 7 on is kept: "138123456789" gives "138****56789".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String formatAccount(String account) {
        return maskPhone(account);
    }

    /**
     * The text of a push message as it is spoken.
     */
    public static String toVoiceText(String message) {
        return nullToEmpty(message).trim();
    }
}
