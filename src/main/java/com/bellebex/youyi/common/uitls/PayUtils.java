package com.bellebex.youyi.common.uitls;

import com.bellebex.youyi.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts and bank pictures.
 */
public class PayUtils {

    /**
     * The icon shown beside a bank's card: the app's card picture, the same for every bank.
     */
    public static int getBankIcon(String bankName) {
        return R.mipmap.icon_card;
    }

    /**
     * The bank's logo in the card lists, the same for every bank.
     */
    public static int getBankLogo(String bankName) {
        return R.mipmap.icon_card;
    }

    /**
     * Yuan to whole cents: "12.5" gives "1250", "0.015" gives "2".
     */
    public static String yuanToCents(String yuan) {
        // "0.015" moves to 1.5, and HALF_UP makes that 2. Text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Cents to yuan: "1250.0" gives 12.5.
     */
    public static double centsToYuan(String cents) {
        // "1250.0" becomes 12.500 and then the double 12.5; the double may not hold every value
        // exactly.
        return new BigDecimal(cents.trim()).movePointLeft(2).doubleValue();
    }
}
