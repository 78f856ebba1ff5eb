/*
 * Holds Bluetooth devices found by a scan and shows each as a row reading "SN:" plus the device
 * name, with a check box for its selected state. addDevice merges repeats by address, selectItem
 * keeps at most one item selected and redraws, and getSelectedPosition reads that selection back.
 * clear and addDevice do not notify, so callers must call notifyDataSetChanged after them for the
 * view to update.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.BluetoothItem;

import java.util.ArrayList;

public class BluetoothAddressAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BluetoothItem> devices;

	public BluetoothAddressAdapter(Context context) {
		super();
		this.context = context;
		devices = new ArrayList<BluetoothItem>();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BluetoothItem getDevice(int position) {
		return devices.get(position);
	}

	public void clear() {
		devices.clear();
	}

	/**
	 * Matches on address: a device already present keeps its place and takes the new name only
	 * when that name is non-empty, so a later nameless report does not blank a known name.
	 */
	public void addDevice(BluetoothItem device) {
		boolean hasDevice = false;

		for (BluetoothItem btItem : devices) {
			if (btItem.getAddress().equals(device.getAddress())) {
				hasDevice = true;
				if (device.getName().length() > 0) {
					btItem.setName(device.getName());
				}
				break;
			}
		}

		if (!hasDevice) {
			this.devices.add(device);
		}
	}

	/**
	 * Sets the flag on every item, so a position outside 0..size-1, such as -1, clears all
	 * selections.
	 */
	public void selectItem(int position) {
		int count = devices.size();
		for (int i = 0; i < count; ++i) {
			devices.get(i).setSelected(position == i);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the first selected index, or -1 when nothing is selected or the list is empty.
	 */
	public int getSelectedPosition() {
		int count = devices.size();
		for (int i = 0; i < count; ++i) {
			if (devices.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		View rowView;
		AddressHolder holder;
		BluetoothItem device = devices.get(i);

		if (view == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_address, null);
			holder = new AddressHolder((CheckBox) rowView.findViewById(R.id.checkBox),
					(TextView) rowView.findViewById(R.id.name));
			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = (AddressHolder) rowView.getTag();
		}

		holder.nameText.setText("SN:" + device.getName());
		holder.checkBox.setChecked(device.isSelected());

		return rowView;

	}

	class AddressHolder {
		protected CheckBox checkBox;
		protected TextView nameText;

		public AddressHolder(CheckBox checkBox, TextView nameText) {
			this.checkBox = checkBox;
			// A clickable or focusable check box would take the touch from the row, so turning
			// both off lets the list's item click handle selection.
			this.checkBox.setClickable(false);
			this.checkBox.setFocusable(false);
			this.nameText = nameText;
		}
	}
}
