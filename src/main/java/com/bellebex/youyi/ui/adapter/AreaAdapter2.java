/*
 * Feeds an AdapterView with one text row per Area, and uses the list position as the item id. New
 * rows are inflated once and their TextView is kept in a holder stored in the view's tag, so
 * recycled rows skip the lookup. The list passed in, or set through setAreas, is held by reference
 * and read directly on every call.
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
 * @desc: 地区的adapter
 */
public class AreaAdapter2 extends BaseAdapter {

    private Context context = null;
    private List<Area> areas;

    public AreaAdapter2(Context context, List<Area> areas) {
        this.context = context;
        this.areas = areas;
    }

    /**
     * Swaps the backing list and makes attached views call getCount and getView again. The list
     * must be non-null, because getCount calls size on it directly.
     */
    public void setAreas(List<Area> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AreaViewHolder holder;
        // Only a fresh row is inflated and searched for its TextView. A recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new AreaViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.type_life_area, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_content);

            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        // The area name wins. When it is empty, the row falls back to the city name, so an entry
        // with no area still shows a label.
        if(StringUtils.isEmpty(areas.get(position).getAreaName())){
            holder.nameText.setText(areas.get(position).getCityName());
        }else{
            holder.nameText.setText(areas.get(position).getAreaName());
        }


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AreaViewHolder {
        TextView nameText;
    }
}
