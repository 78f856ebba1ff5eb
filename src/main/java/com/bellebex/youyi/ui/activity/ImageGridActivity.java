/*
 * Shows one album's images in a grid, passed in as a serialized list, and hands the tapped image's
 * file path back to the caller as the activity result. The top bar closes the screen with no
 * result.
 */
package com.bellebex.youyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.ImageItem;
import com.bellebex.youyi.ui.adapter.ImageGridAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.List;

/**
 * The images of one album ("imagelist"); a tap returns that image's file path as "path_value".
 */
public class ImageGridActivity extends BaseActivity {

    /**
     * The same list the adapter shows, so a grid position indexes it directly.
     */
    private List<ImageItem> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        images = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new ImageGridAdapter(this, images));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position n returns images.get(n).imagePath under RESULT_OK, so tapping the third
                // cell returns the path of the item at index 2.
                setResult(RESULT_OK, new Intent().putExtra("path_value", images.get(position).imagePath));
                finish();
            }
        });
    }
}
