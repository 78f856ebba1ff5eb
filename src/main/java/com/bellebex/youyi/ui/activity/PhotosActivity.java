/*
 * Loads image buckets through AlbumLoader, shows them in a grid and passes the tapped bucket's
 * image list to ImageGridActivity. When that screen returns RESULT_OK, the file named by its
 * "path_value" extra is copied to AppPaths.picDir + savePath. The same result intent is then
 * passed back before this activity closes through ActivityStack.
 */
package com.bellebex.youyi.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.ImageBucket;
import com.bellebex.youyi.common.uitls.AlbumLoader;
import com.bellebex.youyi.common.uitls.FileUtils;
import com.bellebex.youyi.ui.adapter.AlbumAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Lets the user pick an album and then an image, which is copied under AppPaths.picDir using the
 * name given in "save_path".
 */
public class PhotosActivity extends BaseActivity {

    /**
     * Request code for ImageGridActivity, checked in onActivityResult.
     */
    public static int imageRequestCode = 100;
    private List<ImageBucket> buckets;
    /**
     * Decoded again in initData each time this activity is created. Being static, it stays set
     * after the activity is gone.
     */
    public static Bitmap addPicBitmap;
    private String savePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        initData();
        initView();
    }
    private void initData() {
        savePath = getIntent().getStringExtra("save_path");
        AlbumLoader albumLoader = AlbumLoader.getInstance();
        albumLoader.init(getApplicationContext());
        // Loaded once here; grid positions in onItemClick index straight into this list.
        buckets = albumLoader.loadBuckets(false);
        addPicBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_addpic_unfocused);
    }

    private void initView() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                PhotosActivity.this.onBackPressed();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new AlbumAdapter(PhotosActivity.this, buckets));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PhotosActivity.this, ImageGridActivity.class);
                // The list is cast to Serializable for the extra, so each bucket's imageList must
                // be of a serializable list type.
                intent.putExtra("imagelist", (Serializable) buckets.get(i).imageList);
                startActivityForResult(intent, imageRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == imageRequestCode) {
            try {
                String tempFilePath = AppPaths.picDir;
                File cacheDir = new File(tempFilePath);
                // The directory is created first so that the copy has a place to write.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                FileUtils.copyFile(data.getStringExtra("path_value"), tempFilePath + savePath);
                // ImageGridActivity's intent is returned as it is, so the caller receives the same
                // extras, "path_value" included.
                this.setResult(RESULT_OK, data);
                ActivityStack.getInstance().finishActivity(this);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set before closing here, unlike the successful pick path.
        ActivityStack.getInstance().finishActivity(this);
    }
}
