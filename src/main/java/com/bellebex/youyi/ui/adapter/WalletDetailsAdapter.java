/*
 * Lists wallet withdrawal records. Each row shows the withdrawal time, the destination bank with
 * the card's last four characters, a status text and the amount. getView reuses row views through
 * a holder stored in each view's tag. setWallets replaces the list and triggers a redraw.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryWalletFlowList;

import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<QueryWalletFlowList> wallets;

    public WalletDetailsAdapter(Context context, List<QueryWalletFlowList> wallets) {
        this.context = context;
        this.wallets = wallets;
    }

    @Override
    public int getCount() {
        return wallets.size();
    }

    @Override
    public Object getItem(int position) {
        return wallets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletDetailsViewHolder holder;
        if (convertView == null) {
            holder = new WalletDetailsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wallet_details_item, null);
            holder.type = convertView.findViewById(R.id.type_);
            holder.time = convertView.findViewById(R.id.time_);
            holder.money = convertView.findViewById(R.id.mon_);
            holder.status = convertView.findViewById(R.id.status_);
            convertView.setTag(holder);
        } else {
            holder = (WalletDetailsViewHolder) convertView.getTag();
        }
        QueryWalletFlowList wallet = wallets.get(position);
        holder.time.setText(wallet.getWithdrawTime());
        // Joins a fixed prefix, the bank name and the last four characters of the card number. For
        // example, card "6222000012345678" contributes "5678".
        holder.type.setText("到账" + wallet.getBankName() + "(尾号" +
                wallet.getBankCardNo().substring(wallet.getBankCardNo().length() - 4,
                        wallet.getBankCardNo().length()) + ")");
        holder.status.setText(getStatusText(wallet.getRemitStatus()));
        // Any exception raised while setting the amount is only printed, so the row is still
        // returned.
        try {
            holder.money.setText(wallet.getWithdrawAmt() + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Maps remit status codes "0" to "3" to display text. Any other code gives an empty string,
     * which blanks the status view.
     */
    private String getStatusText(String status) {
        String statusText = "";
        switch (status) {
            case "0":
                statusText = "未清算";
                break;
            case "1":
                statusText = "提现成功";
                break;
            case "2":
                statusText = "清算中";
                break;
            case "3":
                statusText = "提现失败";
                break;
        }
        return statusText;
    }

    public void setWallets(List<QueryWalletFlowList> wallets) {
        this.wallets = wallets;
        notifyDataSetChanged();
    }

    class WalletDetailsViewHolder {
        TextView type;
        TextView time;
        TextView money;
        TextView status;
    }
}
