/*
 * Shows a merchant's devices as rows of two kinds chosen by each item's view type: type 0 is a
 * device card and any other type is an add row with a button. A device card shows name, activation
 * and install dates, serial and model, a status label from getStatusText and, for delivery type
 * "1", target progress drawn on a CirclePercentView as an amount ratio and a days ratio. Taps on
 * the change and contact texts go to the registered listeners with the row position; setDevices
 * swaps the list and redraws.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.uitls.DateUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.CirclePercentView;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DeviceBeanInfo> devices;
	/**
	 * Both listeners may stay null; onChangeClick and onApplyClick then ignore the tap.
	 */
	private OnItemChangeClickListener changeListener;
	private OnItemApplyClickListener applyListener;
	
	
	public DeviceListAdapter(Context context, List<DeviceBeanInfo> devices) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.devices = devices;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return devices.get(position).getViewType();
	}
	
	/**
	 * Android keeps one recycle pool per type, so getViewType must return only 0 or 1 for this
	 * count of 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setDevices(List<DeviceBeanInfo> devices){
		this.devices = devices;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0){
			DeviceItemHolder holder = null;
			if (convertView == null) {
				holder = new DeviceItemHolder();
				convertView = inflater.inflate(R.layout.devicelist_item, null);
				holder.item = (LinearLayout) convertView.findViewById(R.id.mItem);
				holder.totalMoney = (TextView) convertView.findViewById(R.id.item_all_money);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.bindTime = (TextView) convertView
						.findViewById(R.id.item_bindtime);
				holder.activeTime = (TextView) convertView
						.findViewById(R.id.item_activetime);
				holder.snNo = (TextView) convertView.findViewById(R.id.item_snno);
				holder.status = (TextView) convertView.findViewById(R.id.item_status);
				holder.moneyStatus = (TextView) convertView.findViewById(R.id.item_money_status);
				holder.changeButton = (TextView) convertView.findViewById(R.id.bank_delete);
				holder.applyText = (TextView) convertView.findViewById(R.id.apply_change);
				holder.money = (TextView) convertView.findViewById(R.id.item_money);
				holder.days = (TextView) convertView.findViewById(R.id.item_days);
				holder.percentView = (CirclePercentView) convertView.findViewById(R.id.circle);
				convertView.setTag(holder);
			} else {
				holder = (DeviceItemHolder) convertView.getTag();
			}
			
			DeviceBeanInfo device = devices.get(position);
			holder.name.setText(device.getMerchantName());
			holder.activeTime.setText(DateUtils.formatDate(device.getActivateTime(), "yyyy.MM.dd"));
			holder.bindTime.setText(DateUtils.formatDate(device.getInstallTime(), "yyyy.MM.dd"));
			holder.snNo.setText(device.getBodyNo()+"("+device.getModelName()+")");
			// These resets are needed because rows are recycled: the branches below set only some
			// fields, and without them a reused view would show the previous device's rings, money
			// status or days.
			holder.percentView.setPercentage(0);
			holder.percentView.setPercentage2(0);
			holder.moneyStatus.setText("--");
			holder.days.setText("--");
			if(device.getTerminalDeliveryType().equals("1")){
				// The target amount is shown with ".00" removed, so "100000.00" becomes "100000".
				holder.totalMoney.setText(device.getActivateTargetCumulateAmount().replace(".00", ""));
				holder.money.setText(device.getTransAmountCumulate());
				if(device.getActivateStatus().equals("0")){
					holder.moneyStatus.setText("未收取");
					holder.days.setText("--");
				}else if(device.getActivateStatus().equals("1")){
					holder.moneyStatus.setText("已收取");
					
					// Empty strings count as 0 and non-numeric text throws NumberFormatException;
					// for example totalDay 90 and nowDay 30 give cutDay 60, so the second ring
					// gets 60/90 ≈ 0.67.
					long totalDay = Long.valueOf(StringUtils.isEmpty(device.getActivateTargetCumulateExpiryDate())?"0":device.getActivateTargetCumulateExpiryDate());
					long nowDay = Long.valueOf(StringUtils.isEmpty(device.getTargetSurplusDate())?"0":device.getTargetSurplusDate());
					long cutDay = totalDay - nowDay;
					// Amount ratio: a target of 100000 with 25000 accumulated sets the first ring
					// to 0.25.
					float totalM = Float.valueOf(StringUtils.isEmpty(device.getActivateTargetCumulateAmount())?"0":device.getActivateTargetCumulateAmount());
					float nowM = Float.valueOf(StringUtils.isEmpty(device.getTransAmountCumulate())?"0":device.getTransAmountCumulate());
					// Participate status "3" fills the second ring to 1 and shows "--" for days;
					// every other status shows the days ratio and the raw day text, and status "2"
					// also changes the money label.
					if(device.getParticipateStatus().equals("3")){
						holder.percentView.setPercentage(nowM/totalM);
						holder.percentView.setPercentage2(1);
						holder.days.setText("--");
						
					}else{
						if(device.getParticipateStatus().equals("2")){
							holder.moneyStatus.setText("已减免");
						}
						holder.percentView.setPercentage(nowM/totalM);
						holder.percentView.setPercentage2((float)cutDay/(float)totalDay);
						holder.days.setText(device.getTargetSurplusDate());
					}
				}
			}else{
				holder.moneyStatus.setText("已减免");
				holder.totalMoney.setText("--");
				holder.money.setText("--");
				holder.days.setText("--");
			}
			
			holder.status.setText(this.getStatusText(device));
			
			holder.percentView.setText("100,000");
			
			//pos更换设备
			if(!StringUtils.isEmpty(device.getModelName()) && device.getModelName().equals("MF69S")){
				holder.changeButton.setText("更换POS");
				holder.applyText.setText("联系客服");
			}else{
				holder.changeButton.setText("更换设备");
				holder.applyText.setText("联系客服");
			}
			
			// Listeners are set on every bind, not only on inflation, so a recycled row reports
			// its current position instead of the one it was first built for.
			holder.changeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onChangeClick(position, v);
				}
			});
			
			holder.applyText.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onApplyClick(position, v);
				}});
		}else{
			// The add row is only inflated and tagged here; this adapter sets no click listener on
			// it or its button.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_item, null);
				AddButtonHolder addHolder = new AddButtonHolder();
				addHolder.item = convertView.findViewById(R.id.item);
				addHolder.button = (Button) convertView.findViewById(R.id.item_btn);
				convertView.setTag(addHolder);
			} else {
				AddButtonHolder addHolder = (AddButtonHolder) convertView.getTag();
			}
		}
		return convertView;
	}
	
	private void onChangeClick(int position, View v) {
		if (changeListener != null) {
			changeListener.onChangeClick(position);
		}
	}
	
	private void onApplyClick(int position, View v){
		if(applyListener != null){
			applyListener.onApplyClick(position);
		}
	}

	/**
	 * A delivery type other than "1" always reads as bound; for type "1", activation "0" is bound,
	 * activation "1" maps participate codes "0" to "3" to not met, met, returned and expired, and
	 * anything else gives "--".
	 */
	private String getStatusText(DeviceBeanInfo device){
		if(device.getTerminalDeliveryType().equals("1")){
			if(device.getActivateStatus().equals("0")){
				return "已绑定";
			}else if(device.getActivateStatus().equals("1")){
				if(device.getParticipateStatus().equals("0")){
					return "未达标";
				}else if(device.getParticipateStatus().equals("1")){
					return "已达标";
				}else if(device.getParticipateStatus().equals("2")){
					return "已返还";
				}else if(device.getParticipateStatus().equals("3")){
					return "已过期";
				}
			}
			return "--";
		}else{
			return "已绑定";
		}
		
	}
	
	public void setOnItemChangeClickListener(OnItemChangeClickListener listener) {
		changeListener = listener;
	}
	
	public void setOnItemApplyClickListener(OnItemApplyClickListener listener){
		applyListener = listener;
	}

	private static class DeviceItemHolder {
		 TextView name;
		 TextView bindTime;
		 TextView activeTime;
		 TextView snNo;
		 TextView status;
		 TextView moneyStatus;
		 TextView changeButton;
		 TextView applyText;
		 TextView money;
		 TextView totalMoney;
		 TextView days;
		 CirclePercentView percentView;
		 LinearLayout item;
	}
	
	private static class AddButtonHolder{
		 View item;
		 Button button;
	}
	
	public interface OnItemChangeClickListener {
		public void onChangeClick(int position);
	}
	
	public interface OnItemApplyClickListener{
		public void onApplyClick(int position);
	}
}
