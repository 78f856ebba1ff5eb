/*
 * Lists bank-card change records, filling each row with merchant number, account name, bank name,
 * account number, creation time and a review status. The list given to the constructor or to
 * setRecords is read on every getView; setRecords swaps it and asks the list view to redraw. Rows
 * reuse recycled views through a holder kept as the view tag.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.BankCardRecord;

import java.util.List;

public class BankCardRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BankCardRecord> records;
	private BankRecordChangeListener changeListener;
	
	
	public BankCardRecordAdapter(Context context, List<BankCardRecord> records) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.records = records;
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps the passed list reference itself, so later changes to that list show up on the next
	 * redraw.
	 */
	public void setRecords(List<BankCardRecord> records){
		this.records = records;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = inflater.inflate(R.layout.item_change_bankcard_record, null);
			holder.merchantNo = (TextView) convertView.findViewById(R.id.item_merchantno);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.bankName = (TextView) convertView.findViewById(R.id.item_bankname);
			holder.bankCardNo = (TextView) convertView.findViewById(R.id.item_bankcardno);
			holder.time = (TextView) convertView.findViewById(R.id.item_time);
			holder.status = (TextView) convertView.findViewById(R.id.item_status);
			holder.reason = (TextView) convertView.findViewById(R.id.item_reson);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		BankCardRecord record = records.get(position);
		
		holder.merchantNo.setText(record.getMerNo());
		holder.name.setText(record.getBankAccountName());
		holder.bankName.setText(record.getBankName());
		holder.bankCardNo.setText(record.getBankAccountNo());
		holder.time.setText(record.getCreateTime());
		// Status codes "0" to "3" map to not reviewed, under review, approved and rejected; only
		// the rejected case fills the reason, wrapping the remark in brackets. Any other code sets
		// neither text, so a recycled row then keeps the status and reason of the item it showed
		// before.
		if(record.getCheckStatus().equals("0")){
			holder.status.setText("未审核");
			holder.reason.setText("");
		}else if(record.getCheckStatus().equals("1")){
			holder.status.setText("审核中");
			holder.reason.setText("");
		}else if(record.getCheckStatus().equals("2")){
			holder.status.setText("审核通过");
			holder.reason.setText("");
		}else if(record.getCheckStatus().equals("3")){
			holder.status.setText("审核不通过");
			holder.reason.setText("("+record.getCheckRemark()+")");
		}
		return convertView;
	}
	
	public void setOnItemChangeClickListener(BankRecordChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * Caches the seven text views found on first inflation so that reused rows skip findViewById.
	 */
	class RecordHolder{
		public TextView merchantNo;
		public TextView name;
		public TextView bankName;
		public TextView bankCardNo;
		public TextView time;
		public TextView status;
		public TextView reason;
	}
	
	public interface BankRecordChangeListener {
		void onItemChange(int pos);
	}
}
