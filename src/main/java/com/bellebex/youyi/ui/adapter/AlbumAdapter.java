/*
 * Adapter for photo folders built on a view holder. getView reuses cells, sets the folder label
 * and clears the old cover. When the folder has images, it tags the cover view with the first
 * image's path and asks ImageLoader for that image. The shared callback draws a bitmap only if the
 * view's tag still matches.
 */
package com.bellebex.youyi.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.bean.ImageBucket;
import com.bellebex.youyi.common.bean.ImageItem;
import com.bellebex.youyi.common.uitls.ImageLoader;

import java.util.List;

/**
 * Photo folders: each cell shows the folder's first image and its name with the image count.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ImageBucket> buckets;
    /**
     * One loader per adapter is shared by every cell.
     */
    private final ImageLoader imageLoader = new ImageLoader();

    public AlbumAdapter(Activity activity, List<ImageBucket> buckets) {
        this.activity = activity;
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no cells are shown.
        return buckets == null ? 0 : buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_imageview, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_imageview);
            holder.name = (TextView) convertView.findViewById(R.id.tv_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageBucket bucket = buckets.get(position);
        // For example, a folder "Camera" with 12 images reads "Camera(12)".
        holder.name.setText(bucket.bucketName + "(" + bucket.count + ")");
        // The cover is cleared first so a recycled cell does not show the previous folder's cover
        // while the new one loads.
        holder.cover.setImageBitmap(null);
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageItem cover = bucket.imageList.get(0);
            // The tag is the cover's path, so a recycled cell ignores a late bitmap of another folder.
            holder.cover.setTag(cover.imagePath);
            imageLoader.display(holder.cover, cover.thumbnailPath, cover.imagePath, imageCallback);
        }
        return convertView;
    }

    private final ImageLoader.ImageLoadCallback imageCallback = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoadComplete(ImageView imageView, Bitmap bitmap, Object... params) {
            // A null view, null bitmap or null first argument drops the result.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    static class ViewHolder {
        ImageView cover;
        TextView name;
    }
}
