/*
 * Shows a list of SimpleBean items, each row pairing the bean's bitmap with its text. Rows reuse
 * recycled views through a holder set as the view tag, and the list passed to the constructor is
 * read directly on every call.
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
import com.bellebex.youyi.common.bean.SimpleBean;

import java.util.List;

public class SimpleBeanAdapter extends BaseAdapter {

	private List<SimpleBean> items;
	private Context context;

	public SimpleBeanAdapter(Context context, List<SimpleBean> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		SimpleItemHolder holder;

		if (convertView == null) {
			holder = new SimpleItemHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.item_imageview, null);
			holder.image = (ImageView) rowView.findViewById(R.id.iv_imageview);
			holder.text = (TextView) rowView.findViewById(R.id.tv_imageview);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (SimpleItemHolder) rowView.getTag();
		}

		// Both views are set on every bind, so a recycled row never keeps the previous item's
		// image or text.
		holder.image.setImageBitmap(items.get(position).getImageview());
		holder.text.setText(items.get(position).getText());
		return rowView;
	}

	/**
	 * Holds the two views found on first inflation so reused rows skip the lookups.
	 */
	class SimpleItemHolder {
		protected ImageView image;
		protected TextView text;

	}
}
