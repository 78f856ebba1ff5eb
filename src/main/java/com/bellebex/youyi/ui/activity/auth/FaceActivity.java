/*
 * Runs a two-photo identity step: a liveness check that yields a face image, and a camera shot of
 * the user holding their ID card. Tapping the face area asks for camera permission and launches
 * LivenessActivity with request code 104. onActivityResult hands that result to
 * handleLivenessResult, which Base64-encodes the video, protobuf and first image on a worker
 * thread, shows the preview, and then uploadLiveness posts them to the server. The handheld shot
 * goes through the system camera to a fixed file, then is decoded, rotated, encoded and stored in
 * onActivityResult. Both images go into the shared MAddInfoImage sparse map under keys 6 and 5,
 * and the next screen opens only when a face result, a handheld image and a passed server check
 * are all present.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvarex.LFLivenessSDK;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.pb.LFProtoBufManager;
import cn.welvarex.liveness.ui.LivenessActivity;
import cn.welvarex.liveness.util.LFReturnResult;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.LivenessForMerch;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.ScanHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.CardInfoUpdateInfoActivity;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.OnViewClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 人脸识别
 * 6 人像照片
 * 5 手拿身份证照片
 */

public class FaceActivity extends BaseActivity {
    /**
     * Read from the "isrealname" extra; true selects the info-change flow
     * (CardInfoUpdateInfoActivity and its analytics names), false the real-name flow
     * (CardInfoActivity).
     */
    private boolean isRealname = false;
    //响应码
    private final int captureRequestCode = 2;
    //人脸识别组件
    private TextView faceTipText, companyNameText, companyAbbrText;
    private ImageView peopleImage;
    /**
     * Preview of the first liveness image; it is written on the worker thread in
     * handleLivenessResult and stored under key 6.
     */
    private Bitmap faceBitmap;

    // 手拿身份照组件
    private TextView handTipText;
    private ImageView handholdImage;

    /**
     * Fixed file name under AppPaths.picDir; openCamera tells the camera to write here and
     * onActivityResult reads the same path back, so each new shot overwrites the last one.
     */
    private String imageFileName = "face_card.jpg";
    private Bitmap handholdBitmap;

    /**
     * Base64 of the liveness video file and of the protobuf built from the images and video; both
     * are set by the worker thread and sent by uploadLiveness.
     */
    private String liveFileBase64, protobufBase64;
    private String faceImageBase64;
    /**
     * Stays empty until a handheld photo decodes; both the next button and a successful upload
     * check it before moving on.
     */
    private String handholdImageBase64;
    /**
     * Set only when the server reports a passed check; startNextActivity copies it into
     * MerchantAddInfo for the screens that follow.
     */
    private String requestId;
    /**
     * Path of the recorded liveness video; uploadLiveness refuses to send anything while it is
     * empty.
     */
    private String videoPath = "";
    /**
     * Becomes true only after a passed server check; it is reset before each upload and when
     * liveness is cancelled or fails.
     */
    private boolean faceVerified = false;

    //图片Uri
    Uri photoUri;

    /**
     * Set at the end of the worker thread in handleLivenessResult; the next button refuses to
     * continue while it is false.
     */
    private boolean faceDetected = false;

    /**
     * Ends the analytics page timer under the same name that onResume started, chosen by
     * isRealname.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRealname) {
            AnalyticsTracker.trackPageEnd("信息变更人脸识别");
        } else {
            AnalyticsTracker.trackPageEnd("实名认证人脸识别");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRealname) {
            AnalyticsTracker.trackPageStart("信息变更人脸识别");
        } else {
            AnalyticsTracker.trackPageStart("实名认证人脸识别");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);

        // Read before anything uses isRealname; onResume runs after onCreate, so analytics gets
        // the right page name.
        isRealname = getIntent().getBooleanExtra("isrealname", false);
        initProgressDialog();
        initViews();
    }

    protected Dialog loadingDialog = null;

    private void initProgressDialog() {
        // Only turns on debug mode in the liveness SDK singleton; no dialog is created here.
        LFLivenessSDK.getInstance(this).DEBUG(true);
    }


    private void initViews() {
        TopView toolbar = findViewById(R.id.toolbar);
        toolbar.setOnclick(clickListener);
        faceTipText = findViewById(R.id.tv_card_face);
        companyNameText = findViewById(R.id.companyName);
        companyAbbrText = findViewById(R.id.companyAbbr);
        peopleImage = findViewById(R.id.image_people);
        handTipText = findViewById(R.id.tv_card_hand);
        handholdImage = findViewById(R.id.image_handhold);
        handholdImage.setOnClickListener(clickListener);
        handTipText.setOnClickListener(clickListener);
        peopleImage.setOnClickListener(clickListener);
        faceTipText.setOnClickListener(clickListener);
        findViewById(R.id.click_next).setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener serves the toolbar back button, the next button and both image/label pairs;
     * each pair routes to the same action.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.click_next:
                    // 检查是否完成上传证件操作
                    if (!faceDetected) {
                        showToast("人脸识别后继续操作...");
                        return;
                    }
                    if (StringUtils.isEmpty(handholdImageBase64)) {
                        showToast("手持照片拍摄后继续操作...");
                        return;
                    }
                    if (faceVerified) {
                        if (isRealname) {
                            startNextActivity(CardInfoUpdateInfoActivity.class);
                        } else {
                            startNextActivity(CardInfoActivity.class);
                        }
                    } else {
                        showRecognitionFailDialog();
                    }
                    break;
                case R.id.image_handhold:
                case R.id.tv_card_hand:
                    // Shows a sample handheld-ID image first; the camera flow starts only when the
                    // dialog's callback runs.
                    DialogUtils.showCloseDialog(FaceActivity.this, R.mipmap.icon_idcard_handhold_dialog, false,
                            () -> openHandholdCamera());
                    break;
                case R.id.image_people:
                case R.id.tv_card_face:
                    requestLivenessPermission();
                    break;
            }
        }

        private void openHandholdCamera() {
            requestCameraPermission();
        }
    };

    private void handleResultCode(int resultCode) {
        // 0 is RESULT_CANCELED, which gets a toast; any other non-OK code ends silently.
        if (resultCode == 0) {
            showToast("扫描被取消");
        }
    }

    /***
     * 开始下一步
     */
    private void startNextActivity(Class startActivityClass) {
        // requestId must be stored before leaving because this activity finishes right after
        // starting the next screen.
        MerchantAddInfo.getAddInfo().setRequestId(requestId);
        startActivity(new Intent(this, startActivityClass).putExtra("action", true).putExtra("isrealname", isRealname));
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                    "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。",
                    () -> openCamera(), PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        File file = new File(AppPaths.picDir + imageFileName);
        // Creates picDir if needed so the camera app has somewhere to write the photo.
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            photoUri = FileProvider.getUriForFile(FaceActivity.this,
                    ChanJetApplication.getInstance().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // These extras are hints for the front camera, autofocus and camera UI; camera apps are
        // free to ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        // The result comes back to onActivityResult under captureRequestCode (2).
        startActivityForResult(intent, captureRequestCode);
    }

    @TargetApi(23)
    private void requestLivenessPermission() {
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                    "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。",
                    () -> startLivenessDetect(), PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void startLivenessDetect() {
        Bundle bundle = new Bundle();

        // NO_POSE is inserted at index 0 ahead of the motions from ScanHelper, so for example
        // [BLINK, NOD] becomes [NO_POSE, BLINK, NOD].
        ArrayList<LFLivenessMotion> motions = ScanHelper.getLivenessMotions();
        motions.add(0, LFLivenessMotion.NO_POSE);
        bundle.putSerializable("cn.welvarex.liveness.motion", motions);

        bundle.putSerializable("complexity", LFLivenessComplexity.NORMAL);
        // MULTI_IMAGE output, with video return and protobuf saving switched on, supplies the
        // images, video path and result object that handleLivenessResult reads back.
        bundle.putSerializable("outType", LFLivenessOutputType.MULTI_IMAGE);
        bundle.putSerializable("return_video_switch", true);
        bundle.putBoolean("music_tip_switch", true);
        bundle.putBoolean("save_proto_buffer", true);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        intent.setClass(this, LivenessActivity.class);
        // 104 is the request code that onActivityResult matches for liveness results.
        startActivityForResult(intent, 104);
    }

    private void uploadLiveness() {
        // With no video there is nothing to upload, so the progress shown by handleLivenessResult
        // is dismissed here.
        if (StringUtils.isEmpty(videoPath)) {
            dismissProgress();
            showToast("请重新人脸识别");
            return;
        }
        // Clears the previous pass so a failed retry cannot reuse an old requestId.
        faceVerified = false;
        requestId = "";
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("motions", "BLINK MOUTH NOD YAW");
        params.put("complexity", "0");
        params.put("file", liveFileBase64);
        params.put("protobuf", protobufBase64);
        params.put("image", faceImageBase64);
        NetWorks.SaveLivenessForMerch(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgress();
                showRecognitionFailDialog();
            }

            @Override
            public void onSuccess(CommonData data) {
                dismissProgress();
                if (isRealname) {
                    AnalyticsTracker.trackCountEvent("appUpdateInfoFace", data.getMessage());
                } else {
                    AnalyticsTracker.trackCountEvent("appRealnameFace", data.getMessage());
                }

                // Code "00" plus isPassed() is the only path to a pass; any other code, a failed
                // check or a network error opens the failure dialog.
                if ("00".equals(data.getCode())) {
                    LivenessForMerch liveness = GsonUtil.gsonToObject(data, LivenessForMerch.class);
                    if (liveness.isPassed()) {
                        requestId = liveness.getRequestId();
                        faceVerified = true;
                        showToast("认证成功");
                        // On a pass, the user moves on at once if the handheld photo is already
                        // taken; otherwise they are told to take it and then continue with the
                        // next button.
                        if (StringUtils.isEmpty(handholdImageBase64)) {
                            showToast("手持照片拍摄后继续操作...");
                        } else {
                            if (isRealname) {
                                startNextActivity(CardInfoUpdateInfoActivity.class);
                            } else {
                                startNextActivity(CardInfoActivity.class);
                            }
                        }
                    } else {
                        showRecognitionFailDialog();
                    }
                } else {
                    showRecognitionFailDialog();
                }
            }
        });
    }

    private void showRecognitionFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您的识别未成功\n1.拍摄人脸照片,继续操作\n2.重新识别,继续操作");
        // The positive button skips to CardInfoHandActivity and finishes this screen; the negative
        // button runs the liveness check again after a permission check.
        builder.setPositiveButton("拍摄人脸照片", (dialog, which) -> goToHandCapture(dialog, which));
        builder.setNegativeButton("重新识别", (dialog, which) -> retryLiveness(dialog, which));
        builder.show();
    }

    private void goToHandCapture(DialogInterface dialog, int which) {
        startNextActivity(CardInfoHandActivity.class);
    }

    private void retryLiveness(DialogInterface dialog, int which) {
        requestLivenessPermission();
    }

    private void handleLivenessResult(Intent intent) {
        // A null result intent means there is nothing to read, so no state changes and
        // faceDetected keeps its earlier value.
        if (intent == null) {
            return;
        }
        showProgress();
        // Decoding and Base64-encoding the video, protobuf and image run off the UI thread; the
        // progress shown just before stays up until uploadLiveness dismisses it, or until no
        // image comes back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LFReturnResult returnResult;
                returnResult = (LFReturnResult) intent
                        .getSerializableExtra("key_detect_result");
                videoPath = intent.getStringExtra("key_detect_video_result");
                liveFileBase64 = BitmapUtils.fileToBase64(videoPath);
                LFLivenessImageResult[] imageResults = returnResult.getImageResults();
                // The protobuf is built from all returned images plus the video at videoPath under
                // the "normal" tag. It is then Base64-encoded with DEFAULT flags, which insert
                // line breaks.
                byte[] data = LFProtoBufManager.generateProtobuf("normal", imageResults, videoPath);
                protobufBase64 = Base64.encodeToString(data, Base64.DEFAULT);
                Bitmap bitmapPreview = null;
                if (imageResults != null) {
                    if (imageResults.length > 0) {
                        // Only the first image is used, for the preview, the upload field and key
                        // 6.
                        LFLivenessImageResult imageResult = imageResults[0];
                        bitmapPreview = BitmapFactory.decodeByteArray(imageResult.getImage(), 0,
                                imageResult.getImage().length);
                        faceImageBase64 = Base64.encodeToString(imageResult.getImage(), Base64.DEFAULT);
                        faceBitmap = bitmapPreview;
                        final Bitmap finalBitmap = bitmapPreview;
                        // View updates and the upload must run on the UI thread, so showPreview is
                        // posted there; as a result, the upload only starts when at least one
                        // image exists.
                        runOnUiThread(() -> showPreview(finalBitmap));
                    }
                    // Key 6 holds the portrait image; it is stored whenever the image array is
                    // non-null.
                    MAddInfoImage.getAddInfo().getImgSparse()
                            .put(6, new MImage(faceBitmap, faceImageBase64, "6"));
                }
                // No image means no preview and no upload, so the progress is dismissed here and
                // the user is asked to try again.
                if (imageResults == null || imageResults.length == 0) {
                    runOnUiThread(() -> {
                        dismissProgress();
                        showToast("请重新人脸识别");
                    });
                }
                faceDetected = true;
            }

            private void showPreview(Bitmap bitmap) {
                peopleImage.setImageBitmap(bitmap);
                faceTipText.setText(R.string.camera_click_again);
                // The server check starts only after the preview and tip text are set.
                uploadLiveness();
            }
        }).start();
    }

    // 申请权限回调
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the results to PermissionManager, which issued the requests in
        // requestCameraPermission and requestLivenessPermission.
        PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                handleLivenessResult(intent);
            } else {
                // Any non-OK liveness result clears an earlier pass, so the next button falls back
                // to the failure dialog.
                faceVerified = false;
                handleResultCode(resultCode);
            }
        } else {
            if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
                // 进行拍照并成功
                // 将拍摄的照片显示出来
                String imagePath = AppPaths.picDir + imageFileName;
                // The EXIF rotation is read from the file before decoding. A value of 90, for
                // example, makes rotateBitmap turn the decoded bitmap before display, while 0
                // shows it as is.
                int rotation = BitmapUtils.readExifRotation(imagePath);
                // Decoding is sampled to the ImageView's current width and height to keep the
                // bitmap small.
                handholdBitmap = BitmapUtils.decodeSampledBitmap(imagePath,
                        handholdImage.getWidth(), handholdImage.getHeight());
                if (handholdBitmap != null) {
                    if (rotation == 0) {
                        handholdImage.setImageBitmap(handholdBitmap);
                    } else {
                        handholdBitmap = BitmapUtils.rotateBitmap(rotation, handholdBitmap);
                        handholdImage.setImageBitmap(handholdBitmap);
                    }
                    // The Base64 is taken from the rotated, downsampled bitmap, so the image
                    // stored under key 5 matches the one shown.
                    handholdImageBase64 = BitmapUtils.bitmapToBase64(handholdBitmap);
                    handTipText.setText(R.string.camera_click_again);
                    MAddInfoImage.getAddInfo().getImgSparse()
                            .put(5, new MImage(handholdBitmap, handholdImageBase64, "5"));
                } else {
                    showToast("图片获取失败，请重试");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears the shared MerchantAddInfo data and finishes this activity through
        // ActivityStack instead of calling super.
        MerchantAddInfo.getAddInfo().clearAddinfoData();
        ActivityStack.getInstance().finishActivity(this);
    }

}
