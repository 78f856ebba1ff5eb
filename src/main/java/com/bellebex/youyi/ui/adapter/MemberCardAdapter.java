/*
 * Lists membership plans as selectable cards. Each card shows the plan kind, the offer price with
 * a smaller currency sign, and the struck-through original price. getView inflates or reuses a
 * row, and bindView then fills it from the item, switching the background and text colors when the
 * row's position equals the selected position. setSelectedPosition only stores the value and does
 * not redraw, so the caller must refresh the list, e.g. with notifyDataSetChanged, for the change
 * to show. setCards replaces the list and redraws.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.MemberCardBean;

import java.util.List;

/**
 * 会员套餐列表Adapter
 */
public class MemberCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MemberCardBean> cards;
    private Context context;

    // 当前选中的position
    private int selectedPosition = -1;

    public MemberCardAdapter(Context context, List<MemberCardBean> cards) {
        this.cards = cards;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setCards(List<MemberCardBean> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public int getCount() {
        return cards.size();
    }

    public Object getItem(int position) {
        return cards.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder finds its views in its constructor and is kept as the tag, so each inflated
        // row does the lookup only once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_membertype, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        bindView((MemberCardBean) getItem(position), (ViewHolder) convertView.getTag(), position);

        return convertView;
    }

    private void bindView(MemberCardBean memberCard, ViewHolder holder, int position) {

        // Type "1" shows the monthly label and any other value shows the yearly one. The type must
        // not be null, because equals is called on it.
        if (memberCard.getWithdrawcardType().equals("1")) {
            holder.walletName.setText("月卡");
        } else {
            holder.walletName.setText("年卡");
        }



        // For example, an offer amount of 99 gives "¥99". The 15sp span covers only index 0, the
        // currency sign.
        String amountStr = "¥" + memberCard.getWithdrawcardOfferAmount();
        SpannableString sp = new SpannableString(amountStr);
        sp.setSpan(new AbsoluteSizeSpan(15, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.amount.setText(sp);

        // Colors are set on both branches because a recycled row may still carry the other state's
        // background and text colors.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.mipmap.icon_member_selecte);
            holder.amount.setTextColor(context.getResources().getColor(R.color.white));
            holder.oldAmount.setTextColor(context.getResources().getColor(R.color.white));
            holder.walletName.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.container.setBackgroundResource(R.mipmap.icon_member_normal);
            holder.amount.setTextColor(context.getResources().getColor(R.color.text_black333));
            holder.oldAmount.setTextColor(context.getResources().getColor(R.color.color_6c));
            holder.walletName.setTextColor(context.getResources().getColor(R.color.text_black333));
        }

        holder.oldAmount.setText("原价 ¥" + memberCard.getWithdrawcardAmount());
        // setFlags replaces all paint flags with strike-through alone, so the next line turns
        // anti-aliasing back on.
        holder.oldAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中间部分加横线
        holder.oldAmount.getPaint().setAntiAlias(true);
    }


    protected class ViewHolder {
        private RelativeLayout container;

        private TextView amount, oldAmount;
        private TextView walletName;

        public ViewHolder(View v) {
            container = (RelativeLayout) v.findViewById(R.id.rl_wallet);
            walletName = (TextView) v.findViewById(R.id.ll_walletname);
            amount = (TextView) v.findViewById(R.id.ll_amount);
            oldAmount = (TextView) v.findViewById(R.id.ll_old_amount);
        }
    }

}
