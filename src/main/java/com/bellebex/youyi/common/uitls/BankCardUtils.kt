package com.bellebex.youyi.common.uitls

import android.widget.ImageView

/**
 * 银行卡相关的工具类方法
 */

object BankCardUtils {

    /**
     * 设置银行图标
     */
    @JvmStatic
    fun setBankIcon(view: ImageView, bankName: String) {
        // The icon resource comes from PayUtils keyed on the bank name.
        view.setImageResource(PayUtils.getBankIcon(bankName))
    }

    /**
     * 掩盖银行卡卡号
     */
    fun maskCardNumber(s: String): String {
        if (s.length>4) {
            // All but the last four characters become "****"; only the last four stay
            // visible, and 4 or fewer characters are returned unmasked.
            return s.replaceRange(0, s.length - 4, "****")
        } else {
            return s
        }
    }
}
