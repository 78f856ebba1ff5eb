/*
 * Shows the shops picked for an NFC card order; each row has the shop name, a count field and a
 * clear button. Clicking clear removes that shop from the held list and refreshes, so getShops
 * returns the same list instance the rows reflect after removals. The inflater is fetched once in
 * the constructor and reused for every new row.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;

import java.util.ArrayList;
import java.util.List;

public class NfcAddShopAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument, so the caller's list is the one this adapter mutates
     * on removal.
     */
    private List<QueryNfcMyShopBean> shops = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public NfcAddShopAdapter(List<QueryNfcMyShopBean> shops, Context context) {
        this.shops = shops;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<QueryNfcMyShopBean> getShops() {
        return shops;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int i) {
        return shops.get(i);
    }

    public void setShops(List<QueryNfcMyShopBean> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        QueryNfcMyShopBean bean = (QueryNfcMyShopBean) getItem(i);
        NfcAddShopViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_nfc_addshop, null);
            holder = new NfcAddShopViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NfcAddShopViewHolder) view.getTag();
        }
        this.bindView(i, bean, holder);

        return view;
    }

    private void bindView(int i, QueryNfcMyShopBean bean, NfcAddShopViewHolder holder) {
        // Concatenating with an empty string turns the count into a String before it goes to
        // setText.
        holder.countEdit.setText(bean.getCount()+"");
        holder.nameText.setText(bean.getNfcMerName());
        // A new listener is bound on every bind, so a recycled row's clear button captures the
        // bean it shows now, not the one it showed before.
        holder.clearButton.setOnClickListener((view)->removeShop(bean,view));
    }

    /**
     * List.remove drops the first element equal to bean by its equals method. Calling setShops
     * with the same list then only triggers notifyDataSetChanged.
     */
    private void removeShop(QueryNfcMyShopBean bean, View view) {
        shops.remove(bean);
        setShops(shops);
    }

    protected class NfcAddShopViewHolder {
        private TextView nameText;
        private ImageView clearButton,minusButton,plusButton;
        private EditText countEdit;

        public NfcAddShopViewHolder(View view) {
            nameText = view.findViewById(R.id.tv_name);
            clearButton = view.findViewById(R.id.image_clear);
            minusButton = view.findViewById(R.id.d_num);
            countEdit = view.findViewById(R.id.order_m_num);
            plusButton = view.findViewById(R.id.add_num);

        }
    }
}
