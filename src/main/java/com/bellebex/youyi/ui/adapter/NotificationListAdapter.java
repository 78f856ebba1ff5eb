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
import com.bellebex.youyi.common.bean.NotificationBean;
import com.bellebex.youyi.common.bean.NotificationDetail;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for system notifications; each row's detail is parsed from JSON on every bind.
 */
public class NotificationListAdapter extends BaseAdapter {
    private Context context;
    private List<NotificationBean> notifications;

    public NotificationListAdapter(Context context, List<NotificationBean> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_notice, null);
            convertView.setTag(new NotificationViewHolder(convertView));
        }

        bindView((NotificationBean) getItem(position),
                (NotificationViewHolder) convertView.getTag(), position);
        return convertView;
    }

    private void bindView(NotificationBean notification, NotificationViewHolder holder, int position) {

        // Parses msgNotice on every bind, including rows whose type never reads the detail; detail
        // may be null if msgNotice is null.
        NotificationDetail detail = new Gson().fromJson(notification.getMsgNotice(), NotificationDetail.class);
        String[] messages = getMessageParts(notification, detail);
        holder.title.setText(messages[0]);
        holder.content.setText(messages[1]);
        holder.time.setText(formatTime(notification.getPushTime()));
        // The unread dot appears only when read is explicitly false; null counts as read.
        if (notification.getRead() == null || notification.getRead())
            holder.circle.setVisibility(View.GONE);
        else
            holder.circle.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(getIconResource(notification.getPushMsgType()));
        // The listener is read when the click happens, not when the view is bound, so a listener
        // set later still receives clicks.
        holder.item.setOnClickListener(view -> {
            if (listener != null)
                listener.onItemClick(holder.item, position);
        });
    }

    /**
     * Gives HH:mm for notices from today and yyyy.MM.dd otherwise. A value that does not parse
     * leaves todayTime null, so line 319 throws.
     */
    private String formatTime(String receivedTime) {
        String todayTime = null;
        String yesterdayTime = null;
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(receivedTime);
            Date d = new Date(System.currentTimeMillis());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd");
            todayTime = format1.format(d);
            // Despite its name, this holds the received date, formatted for comparison with today.
            yesterdayTime = format1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (todayTime.equals(yesterdayTime)) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else {
            return new SimpleDateFormat("yyyy.MM.dd").format(date);
        }
    }

    /**
     * Returns {title, body}; an unknown type leaves both null, and setText then shows empty text.
     */
    private String[] getMessageParts(NotificationBean notification, NotificationDetail detail) {

        String[] result = new String[2];
        switch (notification.getPushMsgType()) {
            case "10":
                result[0] = "收回通知";
                // When no template is sent, a local sentence is built from the detail fields
                // instead.
                if (StringUtils.isEmpty(detail.getMsgTemplate()))
                    result[1] = "您的商户手机号为" + detail.getMobileMask() + "已超过48小时未实名，展业码已退回到您的账户，有亿！";
                else
                    result[1] = detail.getMsgTemplate();
                break;
            case "12":
                result[0] = "碰一碰收款";
                result[1] = notification.getMsgContent();
                break;
            case "13":
                result[0] = "提现";
                result[1] = notification.getMsgContent();
                break;
            case "06":
                result[0] = "开通申请";
                result[1] = notification.getMsgContent();
                break;
            case "11":
                result[0] = "碰一碰申请";
                if (StringUtils.isEmpty(detail.getMsgTemplate()))
                    result[1] = "您的商户" + detail.getServerProviderNo() + "发起了碰一碰申请，请及时处理，有亿！";
                else
                    result[1] = detail.getMsgTemplate();
                break;
            case "14":
                result[0] = "终端申请";
                result[1] = notification.getMsgContent();
                break;
            case "08":
                result[0] = "撤回通知";
                if (StringUtils.isEmpty(detail.getMsgTemplate()))
                    result[1] = "您的上级创客" + detail.getCompanyName() + "撤回了" + detail.getQuantity() + "个展业码，有亿！";
                else
                    result[1] = detail.getMsgTemplate();
                break;
            case "15":
                result[0] = "终端换机申请";
                result[1] = notification.getMsgContent();
                break;
            case "09":
                result[0] = "采购通知";
                if (StringUtils.isEmpty(detail.getMsgTemplate()))
                    result[1] = "您的下级创客" + detail.getCompanyName() + "于" + detail.getPostTime() + "成功采购" + detail.getQuantity() + "个展业码，有亿！";
                else
                    result[1] = detail.getMsgTemplate();
                break;
            case "05":
                result[0] = "身份证到期提醒";
                result[1] = notification.getMsgContent();
                break;
            case "07":
                result[0] = "调拨通知";
                result[1] = notification.getMsgContent();
                break;
        }
        return result;
    }

    /**
     * Only types "05" and "14" get their own icons; all other types, unknown ones included, use
     * the profit icon.
     */
    private int getIconResource(String type) {
        switch (type) {
            case "05":
                return R.mipmap.ic_notification_idcard;
            case "12":
                return R.mipmap.ic_notification_profit;
            case "13":
                return R.mipmap.ic_notification_profit;
            case "14":
                return R.mipmap.ic_notification_withdraw;
            case "15":
                return R.mipmap.ic_notification_profit;
        }
        return R.mipmap.ic_notification_profit;
    }

    public void setNotifications(List<NotificationBean> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    /**
     * Replaces the item without redrawing; the caller must call notifyDataSetChanged.
     */
    public void updateNotification(int position, NotificationBean notification) {
        this.notifications.set(position, notification);
    }

    protected class NotificationViewHolder {
        private TextView time;
        private TextView title;
        private TextView content;
        private ImageView icon;
        private ImageView circle;
        private RelativeLayout item;

        public NotificationViewHolder(View convertView) {
            item = (RelativeLayout) convertView.findViewById(R.id.item);
            icon = (ImageView) convertView.findViewById(R.id.item_system_imageview);
            circle = (ImageView) convertView.findViewById(R.id.item_system_circle);
            title = (TextView) convertView.findViewById(R.id.item_system_title);
            time = (TextView) convertView.findViewById(R.id.item_system_time);
            content = (TextView) convertView.findViewById(R.id.item_system_content);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
