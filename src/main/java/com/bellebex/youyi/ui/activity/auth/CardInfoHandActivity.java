/*
 * Collects two photos for the identity flow, a face photo and a hand-held photo, each taken with
 * the system camera. A tap on either photo area records which photo is wanted in the requestCode
 * field, asks for camera permission through PermissionManager, and opens the camera only from that
 * step. The camera writes into one file under AppPaths.picDir. onActivityResult decodes that file,
 * shows it, keeps its Base64 text and puts an MImage into the shared MAddInfoImage map for later
 * pages. The next button moves on only after both photos exist, to CardInfoUpdateInfoActivity or
 * CardInfoActivity depending on the isrealname extra read in onResume.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.activity.mine.CardInfoUpdateInfoActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;

/**
 * @类 描 述: 实名认证生活照/变更生活照上传页面
 */
public class CardInfoHandActivity extends BaseActivity {

    private TextView handholdText;
    private ImageView handholdImage;
    private TextView faceText;
    private ImageView faceImage;

    /**
     * Decoded bitmap of the latest face photo, already rotated by its EXIF value; replaced on each
     * successful capture.
     */
    private Bitmap faceBitmap;
    private Bitmap handholdBitmap;
    /**
     * facePath and handholdImagePath hold the Base64 text made by bitmapToBase64, not file paths;
     * while either is empty, the next button stops with a toast.
     */
    private String facePath;
    private String handholdImagePath;
    private EditText companyNameInput;
    private EditText companyAbbrInput;

    /**
     * Both photos are written to this one file name, so each capture overwrites the last one, and
     * onActivityResult must read the file before another capture starts.
     */
    private String photoFileName;
    /**
     * Content or file Uri handed to the camera as EXTRA_OUTPUT; rebuilt on every openCamera call.
     */
    Uri photoUri;

    /**
     * Which photo the pending capture is for. The click handler sets it before the permission
     * check, and openCamera passes it to startActivityForResult, so it comes back as the result
     * code.
     */
    private int requestCode;

    /**
     * REQUEST_FACE and REQUEST_HANDHOLD must differ, because onActivityResult picks the face or
     * hand-held branch by comparing the returned code with them.
     */
    private final int REQUEST_FACE = 1;
    private final int REQUEST_HANDHOLD = 2;
    //为true时是信息变更页面
    private boolean isRealName = false;

    /**
     * Sets the shared capture file name before onCreate runs; openCamera and onActivityResult both
     * build their path from it.
     */
    public CardInfoHandActivity() {
        photoFileName = "face_card.jpg";
    }

    /**
     * Views are bound right after setContentView, since findViewById needs the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info_hand);
        initProgressDialog();
    }

    /**
     * Ends the analytics page that onResume started; the page name follows isRealName, which
     * onResume has already set from the intent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRealName) {
            AnalyticsTracker.trackPageEnd("信息变更生活照页面");
        } else {
            AnalyticsTracker.trackPageEnd("实名认证生活照页面");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume, before any click can run, so the next button and
        // onPause see the intent's value; it is false when the extra is absent.
        isRealName = getIntent().getBooleanExtra("isrealname", false);
        if (isRealName) {
            AnalyticsTracker.trackPageStart("信息变更生活照页面");
        } else {
            AnalyticsTracker.trackPageStart("实名认证生活照页面");
        }
    }

    /**
     * Binds the views and routes the top bar, both photo areas (image and label each) and the next
     * button to the single clickListener.
     */
    private void initProgressDialog() {
        ((TopView) findViewById(R.id.topview)).setOnclick(clickListener);
        handholdText = (TextView) findViewById(R.id.tv_card_hand);
        handholdImage = (ImageView) findViewById(R.id.image_handhold);
        handholdImage.setOnClickListener(clickListener);
        handholdText.setOnClickListener(clickListener);
        faceText = (TextView) findViewById(R.id.tv_card_face);
        faceImage = (ImageView) findViewById(R.id.image_people);
        faceImage.setOnClickListener(clickListener);
        faceText.setOnClickListener(clickListener);
        companyNameInput = (EditText) findViewById(R.id.companyName);
        companyAbbrInput = (EditText) findViewById(R.id.companyAbbr);
        findViewById(R.id.click_next).setOnClickListener(clickListener);
    }

    /**
     * One listener for all clickable views; it dispatches on the view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                // The face photo starts the permission check at once, while the hand-held photo
                // first shows a dialog and starts it from the dialog's callback.
                case R.id.tv_card_face:
                case R.id.image_people:
                    //人脸照片拍照
                    requestCode = REQUEST_FACE;
                    requestCameraPermission();
                    break;
                case R.id.tv_card_hand:
                case R.id.image_handhold:
                    // The capture begins only in captureHandhold, which is the callback passed to
                    // the dialog.
                    DialogUtils.showCloseDialog(CardInfoHandActivity.this, R.mipmap.icon_idcard_handhold_dialog,
                            false, () -> captureHandhold());
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.click_next:
                    // The face check runs first, so with neither photo taken only the face toast
                    // appears. After both pass, startActivity is called without finish, so this
                    // page stays below the next one.
                    if (StringUtils.isEmpty(facePath)) {
                        showToast("人脸照片拍摄后继续操作...");
                        return;
                    }
                    if (StringUtils.isEmpty(handholdImagePath)) {
                        showToast("手持照片拍摄后继续操作...");
                        return;
                    }
                    if (isRealName) { //信息变更
                        startActivity(new Intent(CardInfoHandActivity.this, CardInfoUpdateInfoActivity.class));
                    } else {
                        startActivity(new Intent(CardInfoHandActivity.this, CardInfoActivity.class));
                    }
                    break;
            }
        }

        // Same steps as the face branch: set the code, then ask for permission; openCamera reads
        // the code later.
        private void captureHandhold() {
            //手持照片拍照
            requestCode = REQUEST_HANDHOLD;
            requestCameraPermission();
        }
    };

    /**
     * openCamera is handed to PermissionManager as the action for the camera permissions, together
     * with the prompt text. An exception from the check ends in a toast and no capture.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(){
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(CardInfoHandActivity.this
                    , "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。"
                    , () -> openCamera()
                    , PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write a full-size image to the shared file instead of
     * returning a thumbnail in the result.
     */
    private void openCamera() {
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File catFile = new File(AppPaths.picDir + photoFileName);
        // Creates picDir if needed so the camera app can write the file.
        catFile.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", catFile);
            intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(catFile);
        }
        // Only EXTRA_OUTPUT is a MediaStore extra; the other keys below are plain strings that the
        // camera app may read or ignore.
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intentPhoto.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intentPhoto.putExtra("autofocus", true); // 自动对焦
        intentPhoto.putExtra("fullScreen", false); // 不全屏
        intentPhoto.putExtra("showActionIcons", false);
        // requestCode is the field set by the last click, so the result arrives as REQUEST_FACE or
        // REQUEST_HANDHOLD.
        startActivityForResult(intentPhoto, requestCode);
    }

    /**
     * The requestCode parameter here is the permission request code, not the photo field.
     * PermissionManager handles the result first; when it returns 2, the request is made again
     * while the photo field keeps its value.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int permissionErr = PermissionManager.getInstance(CardInfoHandActivity.this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (permissionErr == 2) {
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Any result other than RESULT_OK leaves the current photos untouched. The parameter
     * requestCode shadows the field and carries the code given to startActivityForResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FACE) {
                //读取拍照保存的图片
                String path = AppPaths.picDir + photoFileName;
                // EXIF rotation is read from the file before decoding; a value of 0 shows the
                // bitmap as decoded, any other value rotates it first.
                int orientation = BitmapUtils.readExifRotation(path);
                // Decoded with the face ImageView's current width and height as the target size.
                faceBitmap = BitmapUtils.decodeSampledBitmap(path,
                        faceImage.getWidth(), faceImage.getHeight());
                // A null bitmap only shows a toast; facePath keeps its old value, so an earlier
                // face photo still counts for the next button.
                if (faceBitmap != null) {
                    if (orientation == 0) {
                        faceImage.setImageBitmap(faceBitmap);
                    } else {
                        faceBitmap = BitmapUtils.rotateBitmap(orientation,
                                faceBitmap);
                        faceImage.setImageBitmap(faceBitmap);
                    }
                    // The Base64 text is made from the rotated bitmap, so the stored copy matches
                    // what is on screen.
                    facePath = BitmapUtils.bitmapToBase64(faceBitmap);
                    faceText.setText(R.string.camera_click_again);
                    // Key 6, with the same number as its tag, is where this page leaves the face
                    // photo for later pages.
                    MAddInfoImage.getAddInfo().getImgSparse().put(6, new MImage(
                            faceBitmap, facePath, "6"));
                } else {
                    showToast("图片获取失败，请重试");
                }
            } else if (requestCode == REQUEST_HANDHOLD) {
                //读取拍照保存的图片
                String path = AppPaths.picDir + photoFileName;
                // Same steps as the face branch, against the hand-held view, bitmap and Base64
                // field.
                int orientation = BitmapUtils.readExifRotation(path);
                handholdBitmap = BitmapUtils.decodeSampledBitmap(path,
                        handholdImage.getWidth(), handholdImage.getHeight());
                if (handholdBitmap != null) {
                    if (orientation == 0) {
                        handholdImage.setImageBitmap(handholdBitmap);
                    } else {
                        handholdBitmap = BitmapUtils.rotateBitmap(orientation,
                                handholdBitmap);
                        handholdImage.setImageBitmap(handholdBitmap);
                    }
                    handholdImagePath = BitmapUtils.bitmapToBase64(handholdBitmap);
                    handholdText.setText(R.string.camera_click_again);
                    // The hand-held photo goes under key 5 with tag "5".
                    MAddInfoImage.getAddInfo().getImgSparse().put(5, new MImage(
                            handholdBitmap, handholdImagePath, "5"));
                } else {
                    showToast("图片获取失败，请重试");
                }
            }
        }
    }

    /**
     * Replaces the default back handling: the shared MerchantAddInfo data is cleared and the page
     * is finished through ActivityStack. The top bar's back view also lands here.
     */
    @Override
    public void onBackPressed() {
        MerchantAddInfo.getAddInfo().clearAddinfoData();
        ActivityStack.getInstance().finishActivity(this);
    }
}
