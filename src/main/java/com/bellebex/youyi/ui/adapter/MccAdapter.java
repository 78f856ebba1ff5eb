/*
 * Lists MCC entries by short name and marks the selected one with a check image. It uses a single
 * text row layout and a holder stored in the row tag. The selection index and the list are set
 * separately, and each setter triggers a redraw. The index starts at 0, so the first row is
 * checked until the caller changes it.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.MerchantMCC;

import java.util.List;

/**
 * MCC列表Adapter
 */
public class MccAdapter extends BaseAdapter {
    private Context context = null;
    private List<MerchantMCC> items;
    /**
     * Defaults to 0 and is kept by setItems, so the same position stays checked after the list is
     * replaced.
     */
    private int selectedIndex;

    public MccAdapter(Context context, List<MerchantMCC> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setItems(List<MerchantMCC> items) {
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
            holder.row = (RelativeLayout) view.findViewById(R.id.rl_item);
            holder.label = (TextView) view.findViewById(R.id.text_content);
            holder.check = (ImageView) view.findViewById(R.id.imageview);

            view.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        holder.label.setText(items.get(position).getShortName());
        // INVISIBLE rather than GONE keeps the check's space, so labels stay aligned whether or
        // not a row is checked.
        if (selectedIndex == position)
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.INVISIBLE);

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout row;
        TextView label;
        ImageView check;
    }
}
