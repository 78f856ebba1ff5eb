/*
 * Lists the user's NFC shops by name and switches each row between three layouts: a checkbox in
 * edit mode, delete and edit icons in delete mode, or only the delete icon otherwise. Ticking a
 * checkbox records the shop both in selectedShops and on the bean itself. The delete icon leads
 * through two confirmation dialogs to OnItemDeleteListener with the row position, and the edit
 * icon opens AddNfcShopActivity with the shop bean. The mode setters only change flags, so the
 * owner must trigger a redraw for a mode change to show.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.ui.activity.nfc.AddNfcShopActivity;

import java.util.ArrayList;
import java.util.List;

public class NfcShopAdapter extends BaseAdapter {

    /**
     * editMode takes priority over deleteMode when both are true.
     */
    private boolean editMode;
    private boolean deleteMode;

    private Context context;

    /**
     * There is no notifyDataSetChanged here, so rows keep their old layout until the owner
     * refreshes the list.
     */
    public void setEditMode(boolean editShow) {
        this.editMode = editShow;
    }

    public void setDeleteMode(boolean show) {
        this.deleteMode = show;
    }

    private LayoutInflater inflater;
    private List<QueryNfcMyShopBean> shopList;
    /**
     * Shops ticked in edit mode, kept without duplicates. Neither setData nor leaving edit mode
     * clears this list.
     */
    private List<QueryNfcMyShopBean> selectedShops = new ArrayList<>();
    private OnItemDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;

    public NfcShopAdapter(Context context, List<QueryNfcMyShopBean> shopList) {
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.shopList = shopList;
        this.context = context;
    }

    @Override
    public int getCount() {

        return shopList.size();
    }

    @Override
    public Object getItem(int id) {

        return shopList.get(id);
    }

    @Override
    public long getItemId(int id) {

        return id;
    }

    public void setData(List<QueryNfcMyShopBean> shopList) {
        this.shopList = shopList;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are looked up once per new row and kept in the tag for recycled rows.
        if (convertView == null) {//没有缓存的界面，也没有可利用的子项
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_nfc_shop_list, null);// 初始化布局，及其子项
            // 自定义布局可以自己添加内容
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.mItem);
            holder.editImage = (ImageView) convertView.findViewById(R.id.item_edit);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.item_delete);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.select_image);

            convertView.setTag(holder);//关键就在这里了 设置一个附加对象
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QueryNfcMyShopBean shopInfo = shopList.get(position);
        // The shop name must not be null, since trim is called on it.
        holder.nameText.setText(shopInfo.getNfcMerName().trim());


        if (editMode) {
            holder.deleteImage.setVisibility(View.GONE);
            holder.editImage.setVisibility(View.GONE);
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            // The checkbox state comes from the bean, so ticks survive row recycling and
            // scrolling.
            holder.selectCheckBox.setChecked(shopInfo.isSelect());
        } else if (deleteMode) {
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.editImage.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setVisibility(View.GONE);
        } else {
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.editImage.setVisibility(View.GONE);
            holder.selectCheckBox.setVisibility(View.GONE);
        }

        // Listeners are set on each bind so they capture this row's shop and position, not those
        // of an earlier row the view showed.
        holder.selectCheckBox.setOnClickListener(v -> onCheckChanged(holder, shopInfo, v));


        holder.deleteImage.setOnClickListener(v -> showCancelDialog(shopInfo, position, v));

        holder.editImage.setOnClickListener(v -> openEditShop(shopInfo, v));

        return convertView;
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked here already gives
     * the new state. The contains checks keep selectedShops free of duplicates when the same row
     * is clicked repeatedly.
     */
    private void onCheckChanged(ViewHolder holder, QueryNfcMyShopBean shopInfo, View v) {
        boolean checked = holder.selectCheckBox.isChecked();
        if (checked) {
            if (!selectedShops.contains(shopInfo))
                selectedShops.add(shopInfo);
        } else {
            if (selectedShops.contains(shopInfo))
                selectedShops.remove(shopInfo);
        }
        // Also stored on the bean so getView can restore the tick later.
        shopInfo.setSelect(checked);
        holder.selectCheckBox.setChecked(checked);
    }

    /**
     * First of two confirmations; confirming it opens showCancelConfirm.
     */
    private void showCancelDialog(QueryNfcMyShopBean shopInfo, int position, View v) {
        DialogUtils.showDialog(context, "提示", "确定注销“" + shopInfo.getNfcMerName() + "”这个商铺？", () -> showCancelConfirm(shopInfo, position));
    }

    private void showCancelConfirm(QueryNfcMyShopBean shopInfo, int position) {
        // Second warning dialog; its confirm callback deletes the row by position.
        DialogUtils.showDialogWithLeftButton(context, "提示", "该商铺注销后，该商铺绑定的标签将不能再进行收款，请谨慎操作！" + shopInfo.getNfcMerName() + "吗？", "继续注销", "保留商铺", () -> onDeleteConfirmed(position));
    }

    private void onDeleteConfirmed(int position) {
        // deleteListener must be set through setmOnMyDeleteClickListener before any shop is
        // confirmed for deletion, because it is called without a null check. The adapter itself
        // does not remove the row.
        deleteListener.onItemDeleteClicked(position);
    }

    private void openEditShop(QueryNfcMyShopBean shopInfo, View v) {
        // The bean is passed as an intent extra, so QueryNfcMyShopBean has to be a type putExtra
        // accepts, such as Serializable or Parcelable.
        context.startActivity(new Intent(context, AddNfcShopActivity.class).putExtra("titlename", "编辑店铺").putExtra("tag", shopInfo));
    }

    /**
     * Returns the adapter's own list, so any change the caller makes also affects later
     * selections.
     */
    public List<QueryNfcMyShopBean> getSelectedShops() {
        return selectedShops;
    }

    private static class ViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        ImageView editImage;
        ImageView deleteImage;
        CheckBox selectCheckBox;
    }

    public interface OnItemClickListener {
    }

    public void setOnMyItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemDeleteListener {
        void onItemDeleteClicked(int position);
    }

    public void setmOnMyDeleteClickListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }
}
