/*
 * Builds and fills one card page for the payment card banner. The first a override inflates
 * item_pay_card_banner and keeps references to its views. The second a override fills those views
 * for one card: a background picked by position, the bank icon and name, and the masked number. It
 * shows the resign button and its divider only when the card needs re-signing. The unbind and
 * resign buttons pass the bound card to the PayCardBannerListener given at construction.
 */
package com.bellebex.youyi.ui.activity.mine

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bellebex.youyi.R
import com.bellebex.youyi.common.bean.UndersignCardPack
import com.bellebex.youyi.common.uitls.PayUtils
import com.bellebex.youyi.common.uitls.StringUtils
import com.pelritra.library.widget.mzbanner.a.b_2

class PayCardBannerItem(val listener: PayCardBannerListener) : b_2<UndersignCardPack> {
    /**
     * These view references are set only by the first a override; the second a override reaches
     * them through safe calls, so it changes nothing on an instance where they were never set.
     */
    private var cardLayout : ConstraintLayout? = null
    private var iconView : ImageView? = null
    private var nameView : TextView? = null
    private var cardNoView : TextView? = null
    private var cancelBindView : TextView? = null
    private var resignView : TextView? = null
    private var lineView : View? = null

    override fun a(context: Context): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.item_pay_card_banner, null)
        cardLayout = contentView.findViewById(R.id.constraint)
        iconView = contentView.findViewById(R.id.icon)
        nameView = contentView.findViewById(R.id.name)
        cardNoView = contentView.findViewById(R.id.card)
        cancelBindView = contentView.findViewById(R.id.cancelBind)
        resignView = contentView.findViewById(R.id.reset)
        lineView = contentView.findViewById(R.id.line)
        return contentView
    }

    /**
     * Click listeners are set again on every call, so each button always reports the card from the
     * most recent call.
     */
    override fun a(context: Context, position: Int, data: UndersignCardPack) {
        // 背景
        cardLayout?.setBackgroundResource(getBannerBackground(position))
        // 图标
        iconView?.setImageResource(PayUtils.getBankIcon(data.bankName))
        // 银行名称
        nameView?.text = data.bankName
        // 卡号
        cardNoView?.text = data.bankAccountNoMask
        // 重签约
        if (!StringUtils.isEmpty(data.isNeedReSigning) && data.isNeedReSigning == "1") {
            resignView?.visibility = View.VISIBLE
            lineView?.visibility = View.VISIBLE
        } else {
            resignView?.visibility = View.GONE
            lineView?.visibility = View.GONE
        }
        // 解绑
        cancelBindView?.setOnClickListener { listener.onCardSelected(data) }
        // 重签约
        resignView?.setOnClickListener {
            listener.onResignRequested(data)
        }
    }

    /**
     * Backgrounds cycle red, blue, orange by position; for example, position 4 gives 4 % 3 = 1,
     * which is blue.
     */
    private fun getBannerBackground(position: Int) : Int {
        val mList = arrayOf(R.mipmap.bg_banner_red, R.mipmap.bg_banner_blue, R.mipmap.bg_banner_orange)
        return mList[position % mList.size]
    }
}
