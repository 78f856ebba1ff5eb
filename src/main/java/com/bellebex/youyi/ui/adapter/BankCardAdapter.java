/*
 * Lists payment cards plus an add-card entry, picking one of two row layouts from each item's view
 * type (0 for a card, 1 for the add entry). Card rows show the bank name, the bank icon and a
 * read-only check box that mirrors the item's selection flag. Taps on either kind of row pass only
 * the position to the listener given to setOnMyItemClickListener, so that listener must be set
 * before any row is tapped. setPacks replaces the list and redraws.
 */
package com.bellebex.youyi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.List;

/**
 * @description 银行卡数据适配器
 *
 */
public class BankCardAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<UndersignCardPack> packs;

    private OnItemClickListener listener;

    public BankCardAdapter(Activity activity, List<UndersignCardPack> packs) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packs = packs;
    }

    /**
     * The list recycles two kinds of row separately, so each item's view type must be 0 or 1 to
     * fit within this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public Object getItem(int position) {
        return packs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The type is read from the item itself, so the data decides where the add-card row appears in
     * the list.
     */
    @Override
    public int getItemViewType(int position) {
        return packs.get(position).getViewType();
    }

    public void setPacks(List<UndersignCardPack> packs) {
        this.packs = packs;
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // 显示银行卡
        if (viewType == 0) {
            final CardViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bank_list_item, null);

                holder = new CardViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.mItem);
                holder.title = (TextView) convertView.findViewById(R.id.text_desc1);
                holder.subtitle = (TextView) convertView.findViewById(R.id.text_desc2);
                holder.description = (TextView) convertView.findViewById(R.id.text_desc);

                holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_image);

                holder.divider = convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            UndersignCardPack pack = packs.get(position);

            // Without a masked number only the bank name is shown. The divider is hidden when this
            // row sits at position 1 and shown at any other position.
            if (StringUtils.isEmpty(pack.getBankAccountNoMask())) {

                holder.title.setText(pack.getBankName());
                holder.icon.setImageResource(PayUtils.getBankIcon(pack.getBankName()));

                holder.divider.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            } else {
                // With a mask, the title appends its last four characters, e.g. a name with mask
                // "****1234" shows as "Name(1234)". The mask must therefore be at least four
                // characters long.
                String cardNo = pack.getBankAccountNoMask();
                holder.icon.setImageResource(PayUtils.getBankIcon(pack.getBankName()));
                holder.title.setText(pack.getBankName() + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
            }

            // The box only reflects the item's flag, and disabling it keeps taps from toggling it,
            // so a change of selection has to come from the data followed by a redraw.
            holder.checkBox.setChecked(pack.isSelect());
            holder.checkBox.setEnabled(false);

            // The click handler is attached again on every bind so a recycled row reports its
            // current position, not the one it was created for.
            holder.item.setOnClickListener(view -> onCardClicked(position, view));

        } else if (viewType == 1) {     // 显示添加银行卡
            final AddViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.member_bank_add_item, null);

                holder = new AddViewHolder();
                holder.container = convertView.findViewById(R.id.item);

                convertView.setTag(holder);
            } else {
                holder = (AddViewHolder) convertView.getTag();
            }

            holder.container.setOnClickListener(view -> onAddClicked(position, view));
        }

        return convertView;
    }

    /**
     * Card rows and add rows report through the same callback, so the receiver must use the
     * position, for example with getItemViewType, to tell them apart.
     */
    private void onCardClicked(int position, View view) {
        listener.onItemClicked(position);
    }

    private void onAddClicked(int position, View view) {
        listener.onItemClicked(position);
    }


    /**
     * 银行卡点击监听
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public void setOnMyItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Views of a card row, found once when the row is inflated.
     */
    private static class CardViewHolder {
        RelativeLayout item;
        TextView title;
        TextView subtitle;
        TextView description;
        CheckBox checkBox;
        ImageView icon;
        View divider;
    }

    private static class AddViewHolder {
        View container;
    }
}
