/*
 * Lists wallet types. Each row shows a display name mapped from the type code, plus a selection
 * mark driven by the bean's own isSelect flag rather than by position. A click on a row's layout
 * is forwarded, with that row's bean, to the ItemClickListener set through setOnItemClickListener.
 * That listener must be set before any row is clicked. setWalletTypes replaces the list and
 * triggers a redraw.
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
import com.bellebex.youyi.common.bean.WalletTypeBean;
import com.bellebex.youyi.ui.listener.ItemClickListener;

import java.util.List;

public class WalletTypeAdapter extends BaseAdapter {
    private Context context;
    private List<WalletTypeBean> walletTypes;

    public WalletTypeAdapter(Context context, List<WalletTypeBean> walletTypes) {
        this.context = context;
        this.walletTypes = walletTypes;
    }

    @Override
    public int getCount() {
        return walletTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return walletTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wallettype, null);
            // The holder looks up the row's views once, in its constructor, and is kept as the
            // view's tag. Later getView calls for a recycled row only rebind data.
            convertView.setTag(new WalletTypeViewHolder(convertView));
        }
        bindView((WalletTypeBean) getItem(position), (WalletTypeViewHolder) convertView.getTag());
        return convertView;
    }

    private void bindView(WalletTypeBean walletType, WalletTypeViewHolder holder) {
        holder.name.setText(getWalletTypeName(walletType.getName()));
        // Both branches are set because a recycled row may carry the previous row's mark. GONE
        // removes the mark's space from the layout entirely.
        if (walletType.isSelect())
            holder.selectImage.setVisibility(View.VISIBLE);
        else
            holder.selectImage.setVisibility(View.GONE);
        // The click listener is attached again on every bind, so a recycled row reports the bean
        // it shows now, not the one it was created for.
        holder.layout.setOnClickListener(view -> dispatchClick(walletType, view));
    }

    /**
     * Forwards only the bean; the clicked view is not passed on.
     */
    private void dispatchClick(WalletTypeBean walletType, View view) {
        listener.onItemClicked(walletType);
    }

    /**
     * Maps the six known codes to display names: prefixes M, P or MP with suffix D0 or T1.
     * Matching is exact and case-sensitive, so any other code shows "--".
     */
    private String getWalletTypeName(String name) {
        String text;
        switch (name) {
            case "MD0":
                text = "扫码钱包(D0)";
                break;
            case "MD1":
                text = "扫码钱包(T1)";
                break;
            case "PD0":
                text = "POS钱包(D0)";
                break;
            case "PD1":
                text = "POS钱包(T1)";
                break;
            case "MPD0":
                text = "手机POS钱包(D0)";
                break;
            case "MPD1":
                text = "手机POS钱包(T1)";
                break;
            default:
                text = "--";
                break;
        }
        return text;
    }

    protected class WalletTypeViewHolder {
        private TextView name;
        private ImageView selectImage;
        private RelativeLayout layout;

        public WalletTypeViewHolder(View convertView) {
            layout = (RelativeLayout) convertView.findViewById(R.id.rl_wallet);
            name = (TextView) convertView.findViewById(R.id.ll_walletname);
            selectImage = (ImageView) convertView.findViewById(R.id.m_d0_select);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private ItemClickListener listener;

    public void setWalletTypes(List<WalletTypeBean> walletTypes) {
        this.walletTypes = walletTypes;
        notifyDataSetChanged();
    }
}
