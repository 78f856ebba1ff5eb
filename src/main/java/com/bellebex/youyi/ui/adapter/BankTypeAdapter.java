/*
 * Lists bank types as text rows and highlights the one row whose position equals selectedIndex.
 * The selection is only an index into the current list. updateData replaces the list and the index
 * together so they stay in step, while setSelectedIndex moves only the highlight. Rows are
 * inflated once and reused through a holder kept in the view tag.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.BankType;

import java.util.List;

/**
 * 父银行类别adapter
 */
public class BankTypeAdapter extends BaseAdapter {

    private Context context = null;
    private List<BankType> bankTypes;
    /**
     * Position of the highlighted row. A value of -1, or any value outside 0..size-1, matches no
     * position, so every row is drawn in the unselected style.
     */
    private int selectedIndex = -1;

    public BankTypeAdapter(Context context, List<BankType> bankTypes, int selectedIndex) {
        this.context = context;
        this.bankTypes = bankTypes;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and the selection with a single refresh, so the highlight never points
     * into the old list between two separate calls.
     */
    public void updateData(List<BankType> bankTypes, int selectedIndex) {
        this.bankTypes = bankTypes;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bankTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return bankTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankTypeViewHolder holder;
        if (convertView == null) {
            holder = new BankTypeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.type_father_view, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_content);
            holder.lineView = (View) convertView.findViewById(R.id.line);

            convertView.setTag(holder);
        } else {
            holder = (BankTypeViewHolder) convertView.getTag();
        }

        // Both branches set all three colours, because rows are recycled: a view last drawn as
        // selected must be reset, or the highlight would appear on the wrong row after scrolling.
        // For example, with selectedIndex 2, row 2 gets the drop_date_bg line and background with
        // title_bg_c text, and every other row gets cc_t with a transparent background.
        if (selectedIndex == position) {
            holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.drop_date_bg));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.title_bg_c));
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.drop_date_bg));
        } else {
            holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.cc_t));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.cc_t));
            holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        holder.nameText.setText(bankTypes.get(position).getTypeName());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class BankTypeViewHolder {
        TextView nameText;
        View lineView;
    }
}
