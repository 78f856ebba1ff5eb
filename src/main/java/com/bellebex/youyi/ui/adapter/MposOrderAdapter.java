/*
 * Shows device shipment applications as list rows: recipient name, phone, address, creation time,
 * a status label and a device model line. getView inflates or reuses a row, and bindView fills the
 * cached TextViews from the QuerMPOSBean at that position. The status text comes from
 * getStatusText. setBeans swaps the whole list and refreshes.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QuerMPOSBean;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MposOrderAdapter extends BaseAdapter {

    private Context context;
    private List<QuerMPOSBean> beans;

    public MposOrderAdapter(Context context, List<QuerMPOSBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return beans.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int i) {
        return beans.get(i);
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
        // getItem returns Object, so this cast relies on the list holding only QuerMPOSBean
        // entries.
        QuerMPOSBean bean = (QuerMPOSBean) getItem(i);
        MposOrderViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mposorder_details_item, null);
            holder = new MposOrderViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MposOrderViewHolder) view.getTag();
        }
        this.bindView(bean, holder);

        return view;
    }

    /**
     * Every field is set on each bind, so a recycled row never keeps text from the item it showed
     * before.
     */
    private void bindView(QuerMPOSBean bean, MposOrderViewHolder holder) {
        holder.typeText.setText(bean.getReceiveName());
        holder.phoneText.setText(bean.getReceiveMobile());
        holder.addressText.setText(bean.getAddress());
        holder.statusText.setText(getStatusText(bean));
        holder.timeText.setText(bean.getCreateTime());
        // An empty type description falls back to the fixed MF60N label. Otherwise the description
        // follows the same prefix.
        if (StringUtils.isEmpty(bean.getApplyTypeDesc())) {
            holder.modelText.setText("设备类型：MF60N");
        } else {
            holder.modelText.setText("设备类型：" + bean.getApplyTypeDesc());
        }
    }

    /**
     * The offline flag is checked first and overrides applyStatus: isOffline "1" gives offline
     * delivery whatever applyStatus holds. Otherwise applyStatus "0" means awaiting shipment, "1"
     * means shipped, and any other value shows "--". applyStatus is compared with equals, so it
     * must be non-null whenever the offline flag is not "1".
     */
    private String getStatusText(QuerMPOSBean bean) {
        //是否线下(1:是)
        if (!(StringUtils.isEmpty(bean.getIsOffline())) && (bean.getIsOffline().equals("1"))) {
            return "线下送达";
        } else if (bean.getApplyStatus().equals("0")) {
            return "待发货";
        } else if (bean.getApplyStatus().equals("1")) {
            return "已发货";
        }
        return "--";
    }

    public void setBeans(ArrayList<QuerMPOSBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    protected class MposOrderViewHolder {
        private TextView typeText;
        private TextView phoneText;
        private TextView addressText;
        private TextView statusText;
        private TextView timeText, modelText;

        public MposOrderViewHolder(View view) {
            typeText = view.findViewById(R.id.type_);
            phoneText = view.findViewById(R.id.phone_);
            addressText = view.findViewById(R.id.address_);
            statusText = view.findViewById(R.id.status_);
            timeText = view.findViewById(R.id.time_);
            modelText = view.findViewById(R.id.modelname_);
        }
    }
}
