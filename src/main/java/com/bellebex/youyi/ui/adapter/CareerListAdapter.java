/*
 * Shows a list of career names in which only the row at the stored selected position shows a check
 * mark. The list is given once at construction. setSelectedPosition moves the check and triggers a
 * redraw, so each visible row recomputes its check state in getView.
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
import com.bellebex.youyi.common.bean.CareerBean;

import java.util.List;

public class CareerListAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Defaults to 0, so the first row is checked until setSelectedPosition is called. A value
     * outside 0 to count-1 leaves no row checked.
     */
    private int selectedPosition;
    private List<CareerBean> items;

    public CareerListAdapter(Context context, List<CareerBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CareerViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a holder stored as the view's tag. Recycled rows reuse that holder
        // without another findViewById.
        if (convertView == null) {
            holder = new CareerViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.type_text_view, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.name = (TextView) convertView.findViewById(R.id.text_content);
            holder.check = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(holder);
        } else {
            holder = (CareerViewHolder) convertView.getTag();
        }
        holder.name.setText(((CareerBean) this.items.get(position)).getCareerName());
        // Both branches are needed because a recycled row may still show an earlier row's check.
        // INVISIBLE keeps the icon's space, so row layout is the same whether checked or not.
        if (this.selectedPosition == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class CareerViewHolder {
        TextView name;
        RelativeLayout layout;
        ImageView check;

        private CareerViewHolder() {
        }
    }
}
