/*
 * Binds a list of device change orders to ListView rows that show bind time, apply time, serial
 * number, model name and a status label. getView reuses recycled rows through a ViewHolder kept as
 * the view's tag, and setData swaps in a whole new list and redraws.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.ChangeMposOrderBeanInfo;

import java.util.List;

/**
 * mpos变更订单
 *
 */
public class ChangeMposOrderAdapter extends BaseAdapter {
    /**
     * Read on every getCount and getView call, so it must not be null; setData replaces it.
     */
    private List<ChangeMposOrderBeanInfo> orderList;
    private LayoutInflater inflater;

    public ChangeMposOrderAdapter(Context context, List<ChangeMposOrderBeanInfo> orderList) {
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int id) {
        return orderList.get(id);
    }

    @Override
    public long getItemId(int id) {
        // Rows have no stable id of their own, so the position is used as the id.
        return id;
    }

    public void setData(List<ChangeMposOrderBeanInfo> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then kept in the tag so
        // recycled rows can skip findViewById.
        if (convertView == null) {//没有缓存的界面，也没有可利用的子项
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_changempos_order, null);//初始化布局，及其子项
            //自定义布局可以自己添加内容
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.mItem);
            holder.bindTimeText = (TextView) convertView.findViewById(R.id.item_bind_time);
            holder.applyTimeText = (TextView) convertView.findViewById(R.id.item_apply_time);
            holder.snNoText = (TextView) convertView.findViewById(R.id.item_snno);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_status);
            holder.bindNameText = (TextView) convertView.findViewById(R.id.item_bind_name);
            //关键就在这里了 设置一个附加对象
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();//通过引用直接找到它，不需要再初始化组件，直接利用
        }

        ChangeMposOrderBeanInfo info = orderList.get(position);
        holder.bindTimeText.setText(info.getBingTime());
        holder.applyTimeText.setText(info.getApplyTime());
        holder.snNoText.setText(info.getBodyNo());
        holder.bindNameText.setText(info.getModelName());
        // Status 0 shows 未处理 in red and status 1 shows 已处理 in grey. Any other value clears the
        // text but leaves whatever colour the last row bound to this recycled view had. The status
        // must not be null, since equals is called on it.
        if (info.getHandleStatus().equals("0")) {
            holder.statusText.setText("未处理");
            holder.statusText.setTextColor(Color.parseColor("#E60012"));
        } else if (info.getHandleStatus().equals("1")) {
            holder.statusText.setTextColor(Color.parseColor("#999999"));
            holder.statusText.setText("已处理");
        } else {
            holder.statusText.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout itemLayout;
        TextView bindTimeText;
        TextView snNoText;
        TextView statusText;
        TextView applyTimeText;
        TextView bindNameText;
    }
}
