/*
 * Shows official announcements in a ListView, each with its creation time, title and content.
 * getView creates an OfficialViewHolder once per new row. bindView then fills the holder and
 * re-registers a click handler that reports the row layout and position to the optional
 * OnItemClickListener.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.OfficialListBean;

import java.util.List;

public class OfficialNoticeAdapter extends BaseAdapter {

    private Context context;
    private List<OfficialListBean> noticeList;
    private OnItemClickListener itemClickListener;

    /**
     * The list is read on every getCount and getItem call, so it must not be null; setData
     * replaces it.
     */
    public OfficialNoticeAdapter(Context context, List<OfficialListBean> noticeList) {
        this.context = context;
        this.noticeList = noticeList;

    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int id) {
        return noticeList.get(id);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_offcial_notice, null);
            view.setTag(new OfficialViewHolder(view));
        }
        // getItem returns Object, so the bean is cast back. The holder always exists here because
        // every new view is given one just above.
        bindView((OfficialListBean) getItem(position), (OfficialViewHolder) view.getTag(), position);
        return view;
    }

    private void bindView(final OfficialListBean info, final OfficialViewHolder holder, final int position) {

        holder.timeText.setText(info.getCreateTime());//创建时间
        holder.titleText.setText(info.getAnnounceTitle());//公告标题
        holder.contentText.setText(info.getAnnounceContent());//内容

        // Set on every bind so a click reports the position this recycled row currently shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are dropped while no listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemLayout, position);
                }
            }
        });
    }

    public void setData(List<OfficialListBean> noticeList) {
        this.noticeList = noticeList;
        notifyDataSetChanged();
    }

    protected class OfficialViewHolder {
        private LinearLayout itemLayout;
        private TextView timeText;
        private TextView titleText;
        private TextView contentText;
        private TextView moreText;
        private TextView addressText;

        /**
         * Looks up the child views once; the holder then lives in the row's tag for reuse.
         */
        public OfficialViewHolder(View holderView) {
            itemLayout = (LinearLayout) holderView.findViewById(R.id.item);
            timeText = (TextView) holderView.findViewById(R.id.item_offcial_time);
            titleText = (TextView) holderView.findViewById(R.id.item_offcial_title);
            contentText = (TextView) holderView.findViewById(R.id.item_offcial_content);
            moreText = (TextView) holderView.findViewById(R.id.item_offcial_more);
            addressText = (TextView) holderView.findViewById(R.id.item_official_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
