/*
 * Shows merchant category entries in a RecyclerView and highlights one of them as selected. The
 * adapter only reports taps through OnItemSelectListener. The owner decides the new index and
 * calls setSelectedIndex or setData, both of which redraw every row.
 */
package com.bellebex.youyi.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.MerchantMCC;

import java.util.List;

public class MccListAdapter extends RecyclerView.Adapter {

    private List<MerchantMCC> mccList;
    /**
     * Position of the highlighted row; a value outside the list highlights no row.
     */
    private int selectedIndex;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setData(List<MerchantMCC> data, int index) {
        this.selectedIndex = index;
        this.mccList = data;
        notifyDataSetChanged();
    }

    public MccListAdapter(List<MerchantMCC> mccList, int index) {
        this.mccList = mccList;
        this.selectedIndex = index;
    }

    @Override
    public MccViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mcc_list_item, parent, false);
        return new MccViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MccViewHolder vh = (MccViewHolder) holder;
        MerchantMCC mcc = mccList.get(position);
        vh.nameText.setText(mcc.getShortName());
        // The click listener is set on each bind and reads itemClickListener at tap time, so a
        // listener set after binding still receives clicks. With no listener set, taps are
        // ignored.
        vh.tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(position);
                }
            }
        });


        // The selected row shows its underline and red text. Every other row is reset to grey with
        // no line, since holders are reused across positions.
        if (selectedIndex == position) {
            vh.lineView.setVisibility(View.VISIBLE);
            vh.nameText.setTextColor(Color.rgb(230, 0, 18));
        } else {
            vh.lineView.setVisibility(View.GONE);
            vh.nameText.setTextColor(Color.rgb(51, 51, 51));
        }
    }

    @Override
    public int getItemCount() {
        // mccList must not be null, as its size is read directly.
        return mccList.size();
    }

    static class MccViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        View lineView;
        View tabView;

        public MccViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_n);
            lineView = itemView.findViewById(R.id.line_);
            tabView = itemView.findViewById(R.id.life_tab_i);
        }
    }

    private OnItemSelectListener itemClickListener;

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.itemClickListener = listener;
    }
}
