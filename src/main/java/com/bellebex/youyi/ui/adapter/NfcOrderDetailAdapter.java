/*
 * Lists NFC card order applications as rows showing recipient, phone, address, creation time and a
 * coloured status label. getView inflates or reuses a row through a holder in its tag, and
 * bindView fills it. getStatusText maps the apply status and delivery status codes to text.
 * setItems replaces the whole list and refreshes.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryNfcBean;

import java.util.ArrayList;
import java.util.List;

public class NfcOrderDetailAdapter extends BaseAdapter {

    private Context context;
    private List<QueryNfcBean> items;
    private String keyword;

    public NfcOrderDetailAdapter(Context context, List<QueryNfcBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int i) {
        return items.get(i);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        QueryNfcBean bean = (QueryNfcBean) getItem(i);
        NfcOrderDetailViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.nfcorder_details_item, null);
            holder = new NfcOrderDetailViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NfcOrderDetailViewHolder) view.getTag();
        }
        this.bindView(bean, holder);

        return view;
    }

    private void bindView(QueryNfcBean bean, NfcOrderDetailViewHolder holder) {
        holder.typeText.setText(bean.getReceiveName());
        holder.phoneText.setText(bean.getReceiveMobile());
        holder.addressText.setText(bean.getAddress());
        holder.timeText.setText(bean.getCreateTime());
        // Status text and colour both key on applyStatus "2": expired rows get cc_t, every other
        // status gets red_light. The colour is set in both branches because a recycled row would
        // otherwise keep its previous colour.
        holder.statusText.setText(getStatusText(bean.getApplyStatus(), bean.getDeliveryStatus()));
        if (bean.getApplyStatus().equals("2")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.cc_t));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red_light));
        }
    }

    /**
     * applyStatus is checked first: "2" means expired, and "0" means pending unless the delivery
     * status is "2", which shows as shipped. applyStatus "1" with delivery "0" means awaiting
     * shipment. In any remaining case, delivery "1" means shipped, "2" means offline delivery, and
     * anything else shows "--". For example, applyStatus "1" with status "2" skips the first three
     * branches and yields offline delivery, while applyStatus "0" with the same status yields
     * shipped. Both codes are compared with equals, so neither may be null when reached.
     */
    private String getStatusText(String applyStatus, String status) {
        if (applyStatus.equals("2")) {
            return "已过期";
        } else if (applyStatus.equals("0") ){
            if(status.equals("2")){
                return "已发货";
            }
            return  "待处理";
        } else if(applyStatus.equals("1")&& status.equals("0")){
            return "待发货";
        } else if (status.equals("1")) {
            return "已发货";
        } else if (status.equals("2")) {
            return "线下送达";
        }
        return "--";
    }

    public void setItems(ArrayList<QueryNfcBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the keyword; setting it does not refresh the list.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    protected class NfcOrderDetailViewHolder {
        private TextView typeText,  phoneText, addressText, statusText, timeText;

        public NfcOrderDetailViewHolder(View view) {
            typeText = view.findViewById(R.id.type_);
            phoneText = view.findViewById(R.id.phone_);
            addressText = view.findViewById(R.id.address_);
            statusText = view.findViewById(R.id.status_);
            timeText = view.findViewById(R.id.time_);
        }
    }
}
