/*
 * Reads every picture from the media store, newest first, groups them by folder name into buckets,
 * and caches the list on the shared instance. init must run before the first loadBuckets, because
 * the query uses the stored context. Folders appear in the order of their newest picture, and
 * pictures keep the newest-first order inside each folder.
 */
package com.bellebex.youyi.common.uitls;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bellebex.youyi.common.bean.ImageBucket;
import com.bellebex.youyi.common.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's pictures grouped by folder, read from the media store.
 */
public class AlbumLoader {
    private static final AlbumLoader instance = new AlbumLoader();
    private Context context;
    private List<ImageBucket> buckets;

    private AlbumLoader() {
    }

    public static AlbumLoader getInstance() {
        return instance;
    }

    /**
     * Keeps the application context so that the long-lived loader does not hold on to an activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The folders with their pictures, newest first; loaded once unless refresh is set.
     */
    public List<ImageBucket> loadBuckets(boolean refresh) {
        if (buckets != null && !refresh) {
            return buckets;
        }
        Map<String, ImageBucket> byName = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    // Indexes 0 to 2 follow the order of the columns array: id, file path, folder
                    // name.
                    item.imageId = cursor.getString(0);
                    item.imagePath = cursor.getString(1);
                    String name = cursor.getString(2);
                    ImageBucket bucket = byName.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<>();
                        byName.put(name, bucket);
                    }
                    bucket.imageList.add(item);
                    // count is rewritten after each add, so it always equals the size of the
                    // folder's list.
                    bucket.count = bucket.imageList.size();
                }
            } finally {
                cursor.close();
            }
        }
        // A failed query (null cursor) leaves an empty list, which is cached like any other result
        // until a refresh.
        buckets = new ArrayList<>(byName.values());
        return buckets;
    }
}
