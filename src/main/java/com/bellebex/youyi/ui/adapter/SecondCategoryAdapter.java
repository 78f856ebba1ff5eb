/*
 * Lists second-level categories for selection as text rows, with one row highlighted by position.
 * setSelectedIndex moves the highlight and refreshes. The list itself is only set in the
 * constructor. Rows reuse a holder stored in the view tag.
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
import com.bellebex.youyi.common.bean.HsyWXSecond;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.List;

/**
 * @desc: 二级类型选择adapter
 */
public class SecondCategoryAdapter extends BaseAdapter{

    private Context context = null;
    private List<HsyWXSecond> items;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedIndex is called. A value
     * outside 0..size-1 highlights no row.
     */
    private int selectedIndex;

    public SecondCategoryAdapter(Context context, List<HsyWXSecond> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SecondCategoryViewHolder holder;
        if (convertView == null) {
            holder = new SecondCategoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.type_text_view, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_content);
            holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.rl_item);

            convertView.setTag(holder);
        } else {
            holder = (SecondCategoryViewHolder) convertView.getTag();
        }

        // Both branches set the background, so a recycled row that was highlighted goes back to
        // white.
        if (selectedIndex == position) {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.cutline));
        } else {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // The second-level name is shown when present. An empty one falls back to the third-level
        // name, so an entry with only a third-level class still gets a label.
        if(StringUtils.isEmpty(items.get(position).getTwoClass())){
            holder.nameText.setText(items.get(position).getThreeClass());
        }else{
            holder.nameText.setText(items.get(position).getTwoClass());
        }


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class SecondCategoryViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
    }

}
