/*
 * Shows the shops on one NFC card order as name-and-quantity rows. The constructor fetches a
 * LayoutInflater once from the context, and getView uses it for new rows. Reused rows bring their
 * TextViews along in a holder kept in the view tag. setShops replaces the list and refreshes.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryOrderNfcShopBean;

import java.util.ArrayList;
import java.util.List;

public class NfcOrderShopAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced in the constructor by the caller's list.
     */
    private List<QueryOrderNfcShopBean> shops = new ArrayList<>();

    private LayoutInflater inflater;

    public NfcOrderShopAdapter(Context context, List<QueryOrderNfcShopBean> shops) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.shops = shops;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return shops.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int i) {
        return shops.get(i);
    }

    public void setShops(List<QueryOrderNfcShopBean> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NfcOrderShopViewHolder holder;
        if (convertView == null) {
            holder = new NfcOrderShopViewHolder();
            convertView = inflater.inflate(R.layout.item_nfcorder_detail_shop, null);
            holder.nameText = convertView.findViewById(R.id.item_name);
            holder.countText = convertView.findViewById(R.id.item_count);
            convertView.setTag(holder);
        } else {
            holder = (NfcOrderShopViewHolder) convertView.getTag();
        }

        // Binding runs after the holder is obtained, for new and recycled rows alike, so each row
        // always shows the shop at its current position.
        QueryOrderNfcShopBean bean = shops.get(position);
        holder.nameText.setText(bean.getStoreName());
        holder.countText.setText(bean.getCardApplyQuantity());

        return convertView;
    }

    /**
     * Static because it needs nothing from the adapter instance, so holders keep no reference to
     * the adapter.
     */
    private static class NfcOrderShopViewHolder {
        TextView nameText, countText;
    }
}
