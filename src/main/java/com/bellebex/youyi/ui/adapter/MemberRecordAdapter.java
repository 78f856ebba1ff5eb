/*
 * Lists membership purchase records, each row showing the amount with a smaller "元" unit, the
 * order status, the plan name and the creation time. The adapter starts with an empty list.
 * setRecords swaps in a new list, appendRecords adds a page to the current one and clear empties
 * it, and each is followed by a redraw. Rows are recycled with a holder built from the row view
 * and kept as its tag.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.MemberBuyRecordDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员购买记录Adapter
 */
public class MemberRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so the count is 0 before any data arrives. appendRecords and clear act on
     * whatever list is current, including a list given to setRecords.
     */
    private List<MemberBuyRecordDetails> records = new ArrayList<>();

    private OnItemClickListener listener;

    public MemberRecordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.r_list_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        bindView((MemberBuyRecordDetails) getItem(position), (ViewHolder) convertView.getTag(), position);

        return convertView;
    }

    private void bindView(MemberBuyRecordDetails r, ViewHolder holder, int position) {
        holder.amount.setText(r.getTransAmount() + "元");       // 金额
        holder.status.setText(r.getOrderStatusDesc());          // 交易状态
        holder.type.setText(r.getWithdrawcardTypeDesc());       // 套餐名
        // Each dash in the creation time is turned into a dot, so a dashed date shows with dot
        // separators.
        holder.date.setText(r.getCreateTime().replaceAll("-","."));     // 时间

        // This must run after the amount text is set, since the span position is found by
        // searching that text.
        highlightUnit(context, holder.amount, "元", new AbsoluteSizeSpan(12, true));
    }

    /**
     * Sizes the first occurrence of txt in the view's current text, e.g. "25元" gives start 2 and
     * end 3. txt must be present, because a missing one gives index -1, which setSpan rejects.
     */
    private void highlightUnit(Context context, TextView view, String txt, AbsoluteSizeSpan abs) {
        SpannableString sp = new SpannableString(view.getText());
        sp.setSpan(abs, view.getText().toString().indexOf(txt), view.getText().toString().indexOf(txt) + txt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(sp);
    }

    public void setRecords(List<MemberBuyRecordDetails> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Adds a further page to the end of the current list instead of replacing it.
     */
    public void appendRecords(List<MemberBuyRecordDetails> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }


    public void setOnMyItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected class ViewHolder {

        private TextView amount;
        private TextView status;
        private TextView type;
        private TextView date;

        public ViewHolder(View view) {
            amount = (TextView) view.findViewById(R.id.value);
            status = (TextView) view.findViewById(R.id.value1);
            type = (TextView) view.findViewById(R.id.name);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    public interface OnItemClickListener {
    }
}
