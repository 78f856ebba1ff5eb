/*
 * Renders transaction records as list rows with a type icon, an amount, a date and a description
 * line. getView picks the icon through getTypeIcon. For card types "1000" and "1500" it builds the
 * description from the bank short name and the card number's last four characters. Every other
 * type gets a label from getTypeLabel. setRecords swaps the backing list and triggers a redraw;
 * rows are recycled through a holder kept in each view's tag.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryTransRecord;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<QueryTransRecord> records;

    public OrderListAdapter(Context context, List<QueryTransRecord> records) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.records = records;
    }

    public void setRecords(List<QueryTransRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.records.size();
    }

    public Object getItem(int position) {
        return this.records.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = this.inflater.inflate(R.layout.order_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.order_type_icon);
            holder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            holder.orderAmount = (TextView) convertView.findViewById(R.id.order_many);
            holder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        QueryTransRecord record = (QueryTransRecord) this.records.get(position);
        holder.icon.setImageResource(getTypeIcon(record.getTransType()));
        // The amount is shown as given by the record, with the currency character appended and no
        // formatting.
        holder.orderAmount.setText(record.getAmount() + "元");
        holder.orderDate.setText(record.getTransDate());
        if (record.getTransType().equals("1000") || record.getTransType().equals("1500")) {
            String no = record.getCardNo().trim();
            if (no != null) {
                // The card number is trimmed first, so trailing spaces don't take up the last four
                // characters. For example, short name "XX" and card "6222000012341234" give "XX
                // (1234)".
                holder.orderNo.setText(record.getBankShortNm() + " (" + no.substring(no.length() - 4, no.length()) + ")");
            } else {
                holder.orderNo.setText("");
            }
        } else {
            holder.orderNo.setText(getTypeLabel(record));
        }
        return convertView;
    }

    /**
     * Maps a type code to an icon in two steps. The first switch compares the string's hash code
     * and confirms with equals, setting an index from 0 to 2. The second switch turns that index
     * into a drawable. Only "1000", "1219" and "1223" get their own icons. Any other code stays at
     * -1 and gets the default icon, including one whose hash matches but equals fails.
     */
    private int getTypeIcon(String type) {
        byte b = (byte) -1;
        switch (type.hashCode()) {
            case 1507423:
                if (type.equals("1000")) {
                    b = (byte) 0;
                    break;
                }
                break;
            case 1509385:
                if (type.equals("1219")) {
                    b = (byte) 1;
                    break;
                }
                break;
            case 1509410:
                if (type.equals("1223")) {
                    b = (byte) 2;
                    break;
                }
                break;
        }
        switch (b) {
            case (byte) 0:
                return R.mipmap.order_pos;
            case (byte) 1:
                return R.mipmap.order_x;
            case (byte) 2:
                return R.mipmap.order_nfc;
            default:
                return R.mipmap.order_s;
        }
    }

    /**
     * Gives each non-card type code a fixed label. Any code not listed falls to the default label.
     */
    private String getTypeLabel(QueryTransRecord record) {
        switch (record.getTransType()) {
            case "1202":
                return "支付宝主扫";
            case "1203":
                return "支付宝被扫";
            case "1205":
                return "微信主扫";
            case "1206":
                return "微信被扫";
            case "1217":
                return "银联主扫";
            case "1218":
                return "银联被扫";
            case "1219":
                return "银联付款码";
            case "1223":
                // For "1223" the label is a fixed prefix of 8 characters, with the shop name
                // appended when one is present.
                String from = "碰一碰收款 — ";
                if (!StringUtils.isEmpty(record.getNfcShopName())) {
                    from += record.getNfcShopName();
                }
                // Caps the label at 15 characters plus an ellipsis. For example, a 10-character
                // shop name makes 18 characters; the first 15 are kept and "..." is appended.
                // Without a shop name the prefix alone stays under the cap.
                if (from.length() > 15) {
                    return from.substring(0, 15) + "...";
                } else {
                    return from;
                }
            case "1000":
                return "POS";
            case "1500":
                return "Pos支付";
            default:
                return "银联二维码";
        }
    }

    private class OrderViewHolder {
        ImageView icon;
        TextView orderAmount;
        TextView orderDate;
        TextView orderNo;

        private OrderViewHolder() {
        }
    }
}
