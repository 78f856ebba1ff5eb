/*
 * Shows the card picture held in LFGlobalVar.sCardBitmap and lets the user accept it or take
 * another. The back icon simply finishes, re-capture goes through onBackPressed, and "use" posts a
 * ConfirmPictureEvent on the default EventBus before finishing. initView must run before initData,
 * because initData draws into the view that initView looks up.
 */
package com.welvarex.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvarex.base.LFGlobalVar;
import com.welvarex.event.ConfirmPictureEvent;
import com.welvarex.view.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

public class ConfirmPictureActivity extends Activity {
    private ImageView mIvBack;
    private RoundedImageView mRivConfirmPicture;
    private TextView mTvReCapture;
    private TextView mTvUse;
    private Bitmap mBitmap;
    private static final String TAG = "ConfirmPictureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_picture);
        initView();
        initData();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.id_iv_back);
        mRivConfirmPicture = (RoundedImageView) findViewById(R.id.id_riv_confirm_picture);
        mTvReCapture = (TextView) findViewById(R.id.tv_recapture);
        mTvUse = (TextView) findViewById(R.id.tv_use);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvReCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries no data; the picture itself stays in the shared static field.
                EventBus.getDefault().post(new ConfirmPictureEvent());
                finish();
            }
        });
    }

    private void initData() {
        // The bitmap is read, not copied, from the shared static field.
        mBitmap = LFGlobalVar.sCardBitmap;
        mRivConfirmPicture.setImageBitmap(mBitmap);
    }
}
