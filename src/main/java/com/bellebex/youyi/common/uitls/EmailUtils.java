package com.bellebex.youyi.common.uitls;

import java.util.regex.Pattern;

/**
 * Checks of typed e-mail addresses, phone numbers and pay passwords.
 */
public class EmailUtils {
    /**
     * The domain must end in a dot and at least two letters; the local part takes only letters,
     * digits and . _ % + -.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Eleven digits: a 1, then 3 to 9, then nine more.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * true (reject) for digits that are all the same or run up or down by one, e.g. 111111,
     * 123456, 654321.
     */
    public static boolean isSequentialOrRepeated(String password) {
        // An empty or one-character password keeps all three flags true and counts as rejected;
        // null throws.
        boolean same = true, up = true, down = true;
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }
}
