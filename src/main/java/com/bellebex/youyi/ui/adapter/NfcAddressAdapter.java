/*
 * Lists the user's delivery addresses and drives three actions per row: delete after confirmation,
 * edit in AddressInsertActivity, and select through an ItemClickListener. getView inflates or
 * reuses a row, and bindView fills it and binds click handlers to the address at that position.
 * Deletion goes through NetWorks.DeleteQkUserAddress. The address is dropped from the held list
 * and the list redrawn only after a successful response whose code equals AppConfig.channel.
 * editMode and the listener are plain fields, read at bind time or click time.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.UserAddress;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.listener.ItemClickListener;
import com.bellebex.youyi.ui.activity.nfc.AddressInsertActivity;
import com.pelritra.library.widget.InfoDialog;

import java.util.HashMap;
import java.util.List;

public class NfcAddressAdapter extends BaseAdapter {

    private Context context;
    private List<UserAddress> addresses;
    /**
     * Read in bindView: true hides each row's delete button, false shows it.
     */
    private boolean editMode;

    /**
     * Only stores the flag. Rows already on screen keep their old button visibility until they are
     * bound again, for example after notifyDataSetChanged or on scrolling.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    /**
     * Called when a row's address area is tapped. Set it through setOnItemClickListener before
     * rows can be clicked, since the click handler calls it directly.
     */
    private ItemClickListener listener;


    public NfcAddressAdapter(Context context, List<UserAddress> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return addresses.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int i) {
        return addresses.get(i);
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
        UserAddress address = (UserAddress) getItem(i);
        NfcAddressViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_nfc_address, null);
            holder = new NfcAddressViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NfcAddressViewHolder) view.getTag();
        }
        this.bindView(address, holder);

        return view;
    }

    private void bindView(UserAddress address, NfcAddressViewHolder holder) {
        holder.typeText.setText(address.getRealName());
        holder.phoneText.setText(address.getMobile());
        holder.addressText.setText(address.getDetailAddress());
        // Visibility is set in both branches, so a recycled row that showed the default icon hides
        // it for a non-default address.
        if (isDefault(address.getIsDefault())) {
            holder.defaultIcon.setVisibility(View.VISIBLE);
        } else {
            holder.defaultIcon.setVisibility(View.GONE);
        }
        if (editMode) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // New listeners are created on every bind, so each one captures the address this recycled
        // row currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion waits for the user to confirm in the dialog; only the confirm callback
                // starts the request.
                DialogUtils.showDialogWithSubtitle(context
                        , "提示", "确定删除此收货地址？", "确定"
                        , new InfoDialog.ClickListener() {
                            @Override
                            public void onClick() {
                                deleteAddress(address);
                            }
                        });
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address travels to the edit screen as an Intent extra, which requires
                // UserAddress to be Parcelable or Serializable. The title extra sets the screen
                // heading to "edit delivery address".
                context.startActivity(new Intent(context, AddressInsertActivity.class)
                        .putExtra("address", address)
                        .putExtra("titlename", "编辑收货地址"));
            }
        });

        holder.addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(address);
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener l) {
          this.listener=l;
    }

    /**
     * 删除地址
     *
     * @param address
     */
    private void deleteAddress(UserAddress address) {
        // The request carries only the address number, under the key addressNo.
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("addressNo", address.getAddressNo());
        NetWorks.DeleteQkUserAddress(parameter, context, new CommDataObserver<CommonData>(context) {
            @Override
            public void onSuccess(CommonData commonData) {
                // Any other response code leaves the list unchanged and shows no toast from this
                // method.
                if (AppConfig.channel.equals(commonData.getCode())) {
                    addresses.remove(address);
                    setAddresses(addresses);
                    ToastUtils.show(context, "地址删除成功");
                }
            }
        });
    }

    /**
     * Returns true only for the exact string "1". Null, empty or any other value counts as not
     * default.
     */
    private boolean isDefault(String isDefault) {
        if (StringUtils.isEmpty(isDefault)) {
            return false;
        }
        if (isDefault.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the list and redraws. deleteAddress calls it with the same list after removing an
     * entry, only to trigger the refresh.
     */
    public void setAddresses(List<UserAddress> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's widgets so findViewById runs once per inflated row, not on every bind.
     */
    protected class NfcAddressViewHolder {
        private RelativeLayout addressLayout;
        private LinearLayout addressContainer;
        private TextView typeText;
        private TextView phoneText;
        private TextView addressText;
        private ImageView defaultIcon;
        private ImageButton deleteButton;
        private ImageButton editButton;

        public NfcAddressViewHolder(View view) {
            addressLayout = view.findViewById(R.id.rl_address);
            addressContainer = view.findViewById(R.id.ll_address);
            typeText = view.findViewById(R.id.type_);
            phoneText = view.findViewById(R.id.phone_);
            addressText = view.findViewById(R.id.address_);
            defaultIcon = view.findViewById(R.id.iv_default);
            deleteButton = view.findViewById(R.id.delete);
            editButton = view.findViewById(R.id.edit);
        }
    }
}
