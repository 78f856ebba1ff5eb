/*
 * Lists bank cards together with a second row kind for adding a card: view type 0 is a card row
 * and any other type is an add row. A card row shows logo, trimmed bank name and the last four
 * characters of the masked number, plus a delete text, a re-sign text shown only when the card
 * needs re-signing, and a whole-row click. Each tap goes with its row position to the matching
 * listener; setCards swaps the list and redraws.
 */
package com.bellebex.youyi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UndersignCardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list, so the caller's list is the one read.
	 */
	private List<UndersignCardPack> cards = new ArrayList<UndersignCardPack>();
	private OnItemDeleteClickListener deleteListener;
	private OnItemClickListener itemClickListener;
	private OnItemSignClickListener signListener;

	public UndersignCardAdapter(Context context, List<UndersignCardPack> cards) {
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
	public int getItemViewType(int position) {
		return cards.get(position).getViewType();
	}
	
	/**
	 * With two recycle pools, getViewType must return only 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setCards(List<UndersignCardPack> cards){
		this.cards = cards;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == 0){
			CardItemHolder holder;
			if (convertView == null) {
				holder = new CardItemHolder();
				convertView = inflater.inflate(
						R.layout.receivables_bank_list_item, null);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.mItem);
				holder.cardName = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.cardNo = (TextView) convertView
						.findViewById(R.id.card_no);
				holder.deleteText = (TextView) convertView.findViewById(R.id.bank_delete);
				holder.signText = (TextView) convertView.findViewById(R.id.bank_sign);
				holder.logo = (ImageView) convertView.findViewById(R.id.image_view);
				convertView.setTag(holder);
			} else {
				holder = (CardItemHolder) convertView.getTag();
			}
			UndersignCardPack card = cards.get(position);
			// Visibility is set in both branches because a recycled row could otherwise keep the
			// re-sign text of a card that needed it; only the exact value "1" shows it.
			if(!StringUtils.isEmpty(card.getIsNeedReSigning()) && card.getIsNeedReSigning().equals("1")){
				holder.signText.setVisibility(View.VISIBLE);
			}else{
				holder.signText.setVisibility(View.GONE);
			}
			
			holder.logo.setImageResource(PayUtils.getBankLogo(card.getBankName()));
			String cardNo = card.getBankAccountNoMask().trim();
			holder.cardName.setText(card.getBankName().trim());
			// The masked number needs at least four characters after trimming; "6222****1234"
			// shows "(1234)".
			holder.cardNo.setText("("+cardNo.substring(cardNo.length() - 4, cardNo.length()) +")");
			
			// All three listeners are reattached on each bind so a recycled row reports its
			// current position.
			holder.deleteText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeleteClick(position, v);
				}
			});
			
			holder.signText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSignClick(position, v);
				}
			});
			
			holder.item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					onItemClick(position, v);
				}});
		}else{
			AddItemHolder addHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bank_add_item, null);
				addHolder = new AddItemHolder();
				addHolder.item = convertView.findViewById(R.id.item);
				convertView.setTag(addHolder);
			} else {
				addHolder = (AddItemHolder) convertView.getTag();
			}
			
			// Add-row taps go to the same item click listener as card-row taps, so that listener
			// must look at the item at the position to tell adding a card from picking one.
			addHolder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddClick(position, v);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Each forwarder ignores the tap when its listener is unset and passes on only the position,
	 * not the view.
	 */
	private void onDeleteClick(int position, View v){
		if(deleteListener != null){
			deleteListener.onDeleteClick(position);
		}
	}
	
	private void onSignClick(int position, View v){
		if(signListener != null){
			signListener.onSignClick(position);
		}
	}
	
	private void onItemClick(int position, View v){
		if(itemClickListener != null){
			itemClickListener.onItemClick(position);
		}
	}
	
	private void onAddClick(int position, View v){
		if(itemClickListener != null){
			itemClickListener.onItemClick(position);
		}
	}
	
	public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener){
		deleteListener = listener;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		itemClickListener = listener;
	}
	
	public void setOnItemSignClickListener(OnItemSignClickListener listener){
		signListener = listener;
	}
	
	private static class CardItemHolder {
		TextView cardName;
		TextView cardNo;
		TextView deleteText;
		TextView signText;
		ImageView logo;
		RelativeLayout item;
	}
	
	private static class AddItemHolder{
		View item;
	}
	
	public interface OnItemDeleteClickListener {
		public void onDeleteClick(int position);
	}
	
	public interface OnItemClickListener{
		public void onItemClick(int position);
	}
	
	public interface OnItemSignClickListener{
		public void onSignClick(int position);
	}
}
