/*
 * Lists merchants with one row per entry, showing the merchant name and address. Rows are recycled
 * through a holder kept in the row tag. setMerchants replaces the list and redraws. The list must
 * be non-null because the count reads its size directly.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;

import java.util.List;

/**
 * 生活服务商户Adapter
 *
 */
public class LifeMerchantAdapter extends BaseAdapter {

    private Context context;
    private List<HsyLifeMerchant> merchants;

    public LifeMerchantAdapter(Context context, List<HsyLifeMerchant> merchants) {
        this.context = context;
        this.merchants = merchants;
    }

    public void setMerchants(List<HsyLifeMerchant> merchants) {
        this.merchants = merchants;
        notifyDataSetChanged();
    }

    public int getCount() {
        return merchants.size();
    }

    public Object getItem(int pos) {
        return merchants.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The text views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.life_circle_info_item, null);
            convertView = view;
            holder.name = (TextView) view.findViewById(R.id.com_name);
            holder.address = (TextView) view.findViewById(R.id.tv_seller_description);

            view.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();

        // Both texts are set on every bind so a recycled row shows no values left from another
        // merchant.
        holder.name.setText(merchants.get(position).getMerchName());
        holder.address.setText(merchants.get(position).getAddress());

        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView address;
    }
}
