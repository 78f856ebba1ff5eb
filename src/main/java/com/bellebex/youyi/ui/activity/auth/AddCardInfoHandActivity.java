/*
 * Lets the user photograph themselves holding an ID card and upload that photo. Tapping the image
 * or the hint opens a dialog. Confirming the dialog asks for camera permission through
 * PermissionManager, and the system camera then writes to a fixed file under AppPaths.picDir.
 * onActivityResult reads that file back, turns it upright, previews it and stores it as Base64.
 * Only after that does the next button send the image with NetWorks.HoldIdCardImgSupply, and a
 * "00" reply closes the screen.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;
import java.util.HashMap;

/**
 * 补充手持身份证照片界面
 */

public class AddCardInfoHandActivity extends BaseActivity {

    /**
     * Set on every openCamera call and handed to the camera as EXTRA_OUTPUT. It is a FileProvider
     * content URI on Android N and later, and a plain file URI before that.
     */
    Uri photoUri;
    private Bitmap photoBitmap;

    /**
     * Request code for the system camera. onActivityResult checks for the same value, 2, before
     * reading the photo file.
     */
    private final int cameraRequestCode = 2;
    private ImageView handImage;
    private TextView handHint;
    /**
     * Stays null until a capture decodes successfully. The next button checks it, so no upload can
     * start without a photo.
     */
    private String imageBase64;

    /**
     * Joined to AppPaths.picDir in both openCamera and onActivityResult, so the result is read
     * from the path the camera wrote to. Each new capture overwrites the same file.
     */
    private String fileName = "face_card.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_info_hand);
        initProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("补充手持身份证照片");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("补充手持身份证照片");
    }

    /**
     * Only binds the title bar, hint, image and next button to the shared click listener; no
     * progress dialog is created here.
     */
    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.title_layout);
        topView.setOnclick(clickListener);
        handHint = (TextView) findViewById(R.id.tv_card_hand);
        handImage = (ImageView) findViewById(R.id.image_handhold);
        handImage.setOnClickListener(clickListener);
        handHint.setOnClickListener(clickListener);
        findViewById(R.id.click_next).setOnClickListener(clickListener);
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.image_handhold:
                case R.id.tv_card_hand:
                    // The image and the hint lead to the same flow: a dialog first, then the
                    // permission request on confirm, then the camera.
                    DialogUtils.showCloseDialog(AddCardInfoHandActivity.this, R.mipmap.icon_idcard_handhold_dialog, false, () -> onCameraRationaleConfirmed());
                    break;
                case R.id.click_next:
                    if (StringUtils.isEmpty(imageBase64)){
                        showToast("手持照片拍摄后继续操作...");
                    }else {
                        uploadImage();
                    }
                    break;
            }
        }

        private void onCameraRationaleConfirmed() {
            requestCameraPermission();
        }
    };

    /**
     * Sends the photo as Base64 with the suffix "jpg". The progress indicator is dismissed on any
     * successful callback. Only a "00" code shows the server message and finishes the activity;
     * any other code leaves the user on this screen so they can try again.
     */
    private void uploadImage() {
        showProgress();
        HashMap<String,String> map = new HashMap<>();
        map.put("imgSuffix", "jpg");
        map.put("img",imageBase64);
        NetWorks.HoldIdCardImgSupply(map, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData bankData) {
                dismissProgress();
                if (bankData.getCode().equals("00")) {
                    showToast(bankData.getMessage());
                    finish();
                }

            }
        });
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        String message = "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。";
        try {
            // openCamera is the callback passed to PermissionManager. If the call throws, the user
            // gets a toast asking them to grant camera access.
            PermissionManager.getInstance(this).checkAndRequestPermissions(this, message, () -> openCamera(),
                    PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void openCamera() {
        Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(AppPaths.picDir + fileName);
        // Creates picDir if it is missing, so the camera app has a directory to write into.
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", file);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(file);
        }
        intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        //对焦
        intent1.putExtra("autofocus", true);
        intent1.putExtra("fullScreen", false);
        intent1.putExtra("showActionIcons", false);
        //拍照保存到这个地址
        startActivityForResult(intent1, cameraRequestCode);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int resultCode = PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // When PermissionManager returns 2, the permission request is made again.
        if (resultCode == 2) {
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture returns here, and any earlier photo and its Base64 are
        // kept.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == cameraRequestCode) {
            String imagePath = AppPaths.picDir + fileName;
            // The EXIF rotation is read from the file on disk, then the image is decoded at a size
            // sampled to the ImageView's current width and height. For example, a degree of 90
            // leads to one rotateBitmap call before encoding.
            int degree = BitmapUtils.readExifRotation(imagePath);
            photoBitmap = BitmapUtils.decodeSampledBitmap(imagePath, handImage.getWidth(), handImage.getHeight());
            if (photoBitmap != null) {
                // The bitmap is rotated first so the Base64 and the preview share the same orientation.
                if (degree != 0) {
                    photoBitmap = BitmapUtils.rotateBitmap(degree, photoBitmap);
                }
                imageBase64 = BitmapUtils.bitmapToBase64(photoBitmap);
                handImage.setImageBitmap(photoBitmap);
                handHint.setText(R.string.camera_click_again);
            } else {
                showToast("图片获取失败，请重试");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared MerchantAddInfo data and then closes this screen through ActivityStack
        // instead of the default back handling.
        MerchantAddInfo.getAddInfo().clearAddinfoData();
        ActivityStack.getInstance().finishActivity(this);
    }
}
