/*
 * Lists SubBank items by bank name, drawing the row at the selected index in the main color and
 * every other row in the neutral color. The constructor and setBanks take the list and the
 * selection together, while setSelectedIndex moves only the highlight. Both setters redraw, and
 * rows are recycled through a holder kept as the row tag.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.SubBank;

import java.util.List;

/**
 * 支行列表Adapter
 */
public class SubBankAdapter extends BaseAdapter {
    private Context context = null;
    private List<SubBank> banks;
    /**
     * Compared with each position in getView; a value out of range means no row is highlighted.
     */
    private int selectedIndex;

    public SubBankAdapter(Context context, List<SubBank> banks, int selectedIndex) {
        this.context = context;
        this.banks = banks;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setBanks(List<SubBank> banks, int selectedIndex) {
        this.banks = banks;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getCount() {
        return banks.size();
    }

    public Object getItem(int pos) {
        return banks.get(pos);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.type_son_view, null);
            convertView = view;
            holder.label = (TextView) view.findViewById(R.id.text_content);

            view.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // The color is set on both branches because recycled rows keep whatever color they had
        // before.
        if (selectedIndex == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.c424242));
        }

        holder.label.setText(banks.get(position).getBankName());

        return convertView;
    }

    /**
     * The id is just the position, so ids change whenever the list is replaced.
     */
    public long getItemId(int pos) {
        return pos;
    }

    private class ViewHolder {
        TextView label;
    }
}
