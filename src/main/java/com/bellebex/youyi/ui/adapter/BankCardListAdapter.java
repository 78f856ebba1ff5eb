/*
 * Shows a list of bank cards, one row per UndersignCardPack, with a bank logo, the trimmed bank
 * name and the last four characters of the masked account number in brackets. Rows reuse recycled
 * views through a holder stored as the view tag, so views are looked up by id only when a row is
 * first inflated.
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
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.uitls.PayUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial empty list with the caller's list, which is then read
	 * directly for the count and for every row.
	 */
	private List<UndersignCardPack> cards = new ArrayList<UndersignCardPack>();

	public BankCardListAdapter(Context context, List<UndersignCardPack> cards) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cards = cards;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankCardHolder holder;
		if (convertView == null) {
			holder = new BankCardHolder();
			convertView = inflater.inflate(R.layout.item_bank_list, null);
			holder.cardName = (TextView) convertView
					.findViewById(R.id.card_name);
			holder.cardNo = (TextView) convertView
					.findViewById(R.id.card_no);
			holder.logo = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(holder);
		} else {
			holder = (BankCardHolder) convertView.getTag();
		}
		UndersignCardPack card = cards.get(position);
		holder.logo.setImageResource(PayUtils.getBankLogo(card.getBankName()));
		String cardNo = card.getBankAccountNoMask().trim();
		holder.cardName.setText(card.getBankName().trim());
		// The trimmed masked number must have at least four characters; for example "6222****1234"
		// (length 12) gives substring(8, 12) = "1234", shown as "(1234)".
		holder.cardNo.setText("("+cardNo.substring(cardNo.length() - 4, cardNo.length()) +")");
		return convertView;
	}
	
	private static class BankCardHolder {
		TextView cardName;
		TextView cardNo;
		ImageView logo;
	}
}
