/*
 * Feeds a list with one text row per area, recycling rows through a holder kept as the row's tag.
 * The row whose position equals the selected index is drawn in the main color, and every other row
 * in the neutral color. Callers can move the highlight or replace the whole list through the two
 * setters, and each setter triggers a redraw. Each label shows the area name, or the city name
 * when the area name is empty.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.List;

/**
 * 地区列表Adapter
 */
public class AreaAdapter extends BaseAdapter {
    private Context context = null;
    private List<Area> areas;
    /**
     * Position of the highlighted row; a value outside 0..count-1 highlights nothing.
     */
    private int selectedIndex;

    public AreaAdapter(Context context, List<Area> areas, int selectedIndex) {
        this.context = context;
        this.areas = areas;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setAreas(List<Area> areas, int selectedIndex) {
        this.areas = areas;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getCount() {
        return areas.size();
    }

    public Object getItem(int pos) {
        return areas.get(pos);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // On a row's first use, inflate it and look up the label once, then keep it in the tag so
        // recycled rows skip the lookup.
        if (convertView == null) {

            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.type_son_view, null);
            convertView = view;
            holder.label = (TextView) view.findViewById(R.id.text_content);

            view.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // The color is set on both branches because a recycled row may still carry the highlight
        // from an earlier position.
        if (selectedIndex == position) {
            holder.label.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.c424242));
        }

        if (StringUtils.isEmpty(areas.get(position).getAreaName())) {
            holder.label.setText(areas.get(position).getCityName());
        } else {
            holder.label.setText(areas.get(position).getAreaName());
        }


        return convertView;
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Holds the label of one inflated row.
     */
    private class ViewHolder {
        TextView label;
    }
}
