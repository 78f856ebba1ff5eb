/*
 * Shows a grid of thumbnails, loading each one asynchronously through an ImageLoader that reports
 * back to one shared callback. Before a load starts, each ImageView is tagged with its item's
 * original image path. The callback applies a bitmap only when the first extra value it receives
 * equals the view's current tag. A recycled cell therefore does not end up with the picture of a
 * position it no longer shows.
 */
package com.bellebex.youyi.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.ImageItem;
import com.bellebex.youyi.common.uitls.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter
{
	final String logTag = getClass().getSimpleName();

	Activity activity;
	List<ImageItem> items;

	ImageLoader imageLoader;    //缓存

	public Map<String, String> tagMap = new HashMap<String, String>();

	public ImageGridAdapter(Activity activity, List<ImageItem> items)
	{
		this.activity = activity;
		this.items = items;
		imageLoader = new ImageLoader();
	}

	public int getCount()
	{
		// A null list is treated as empty, so the grid shows no cells.
		if (items != null)
		{
			return items.size();
		}
		return 0;
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View view = null;

		if (convertView == null)
		{
			holder = new ViewHolder();
			view = View.inflate(activity, R.layout.gridview_imageview, null);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			view.setTag(holder);
		} else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// 异步加载缩略图，以原图路径作为标签
		ImageItem item = items.get(position);
		holder.photo.setTag(item.imagePath);
		imageLoader.display(holder.photo, item.thumbnailPath, item.imagePath, imageCallback);

		return view;
	}

	/**
	 * One instance serves every cell. A mismatch or a null result is only logged, which leaves the
	 * cell's current image in place.
	 */
	ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback()
	{
		@Override
		public void onLoadComplete(ImageView imageView, Bitmap bitmap, Object... params)
		{
			if (imageView != null && bitmap != null)
			{
				// The first extra value is cast to String, so the loader must pass the path there.
				String url = (String) params[0];
				String tag = (String) imageView.getTag();
				// 只在标签仍对应该图片时设置，避免错位
				if (url != null && url.equals(tag))
				{
					imageView.setImageBitmap(bitmap);
				} else
				{
					Log.e(logTag, "callback, bmp not match");
				}
			} else
			{
				Log.e(logTag, "callback, bmp null");
			}
		}
	};

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		private ImageView photo;
	}

}
