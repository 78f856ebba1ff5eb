/*
 * Full-width popup that shows a withdrawal's amount, fee and net amount received. It dismisses
 * when tapped outside its content or on cancel, and it passes clicks on the continue button to the
 * caller's listener.
 */
package com.bellebex.youyi.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.WithdrawalFeeCalculation;

public class WithdrawalFeePopup extends PopupWindow implements View.OnClickListener {


    public WithdrawalFeePopup(Context context, View.OnClickListener onClickListener, WithdrawalFeeCalculation withdrawFormBean) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.timepopwindow_anim_style);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.wallet_withdrawals_doing, null);
        v.findViewById(R.id.root_view).setOnClickListener(this);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        // Setting a listener, even a null one, makes the content view clickable, so taps inside it
        // do not fall through to root_view's dismiss handler.
        v.findViewById(R.id.s_view).setOnClickListener(null);
        TextView tv_select_coin = (TextView) v.findViewById(R.id.wallet_tv);
        TextView tv_shouxufei = (TextView) v.findViewById(R.id.shouxufei);
        TextView tv_daozhangjine = (TextView) v.findViewById(R.id.daozhangjine);
        try {
            String tv_coin = withdrawFormBean.getAmount();
            tv_select_coin.setText(tv_coin);
            String shouxufei = withdrawFormBean.getFeeAmount();
            tv_shouxufei.setText(shouxufei);
            // A non-numeric amount or fee is caught below; in that case the net field stays unset
            // while the amount and fee texts are already shown.
            double daozhang = roundMoney(Double.parseDouble(tv_coin) - Double.parseDouble(shouxufei));
            tv_daozhangjine.setText(daozhang + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        v.findViewById(R.id.jixu_withdrawals).setOnClickListener(onClickListener);
        setContentView(v);


    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Rounds to three decimals, with halves going up. For example, 10.5 - 0.0004 = 10.4996; times
     * 1000 that is 10499.6, which rounds to 10500 and gives 10.5.
     */
    public double roundMoney(double d) {
        long v = Math.round(d * 1000);
        return v / 1000.0;
    }

}
