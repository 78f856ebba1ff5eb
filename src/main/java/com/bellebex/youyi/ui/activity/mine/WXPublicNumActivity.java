/*
 * Shows a screen with an image; a long press saves the screen_cut layout as a bitmap named
 * "wx_public_nu" and confirms with a toast. Back, from the top bar or the system, finishes through
 * ActivityStack.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.uitls.FileSaveUtils;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class WXPublicNumActivity extends BaseActivity {
    private LinearLayout screenCutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpublic_num);
        initProgressDialog();
    }

    private void initProgressDialog() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        screenCutLayout =  findViewById(R.id.screen_cut);
        // The long-press handler is the method reference saveScreenShot, so its return value is
        // what the view receives.
        findViewById(R.id.wx_imageview).setOnLongClickListener(this::saveScreenShot);
    }

    private boolean saveScreenShot(View v) {
        // The drawing cache must be on for getDrawingCache to return the layout's current pixels;
        // it is turned off again afterwards so the cached bitmap is released.
        screenCutLayout.setDrawingCacheEnabled(true);
        boolean result = FileSaveUtils.saveBitmap(screenCutLayout.getDrawingCache(),"wx_public_nu", WXPublicNumActivity.this);
        // A failed save shows nothing.
        if(result){
            ToastUtils.show(WXPublicNumActivity.this,"图片保存成功！");
        }
        screenCutLayout.setDrawingCacheEnabled(false);
        // Returning false reports the long press as not consumed.
        return false;
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Routed through onBackPressed so both back paths finish via ActivityStack.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }
}
