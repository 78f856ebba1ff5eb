/*
 * Lists NFC MCC entries by name and marks the selected row by its background: the cutline color
 * for the selected index and white for every other row. Rows use the shared text row layout with a
 * holder stored in the tag. The selection index and the list are set separately, each followed by
 * a redraw, and the index starts at 0.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.MerchantNFCMCC;

import java.util.List;

/**
 * NFC闪付MCC列表Adapter
 */
public class NfcMccAdapter extends BaseAdapter {
    private Context context = null;
    private List<MerchantNFCMCC> items;
    /**
     * Defaults to 0 and is kept across setItems, so the same position stays highlighted after the
     * list is replaced.
     */
    private int selectedIndex;

    public NfcMccAdapter(Context context, List<MerchantNFCMCC> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setItems(List<MerchantNFCMCC> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.type_text_view, null);
            convertView = view;
            holder.label = (TextView) view.findViewById(R.id.text_content);
            holder.row = (RelativeLayout) view.findViewById(R.id.rl_item);

            view.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Both branches set a color so a recycled row never keeps the selected background.
        if (selectedIndex == position)
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.cutline));
        else
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.white));

        holder.label.setText(items.get(position).getMccName());

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout row;
        TextView label;
    }
}
