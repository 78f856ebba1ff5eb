/*
 * Collects the supplementary merchant details (ID validity dates, ID address, career and up to
 * three photos) and then either uploads them or hands them to the next step. All clicks go through
 * onClick. A photo tap records pendingPhotoCode and passes the camera permission check before
 * opening the camera. The returned photo is decoded, Base64-encoded and stored both in the
 * *ImagePath fields and in MAddInfoImage's sparse array under keys 8, 9 and 10. In normal mode,
 * submit fetches a token and posts addInfo via NetWorks.MerInfoSupply; in isAuth mode the values
 * stay in addInfo and MerchantAddNetActivity is opened instead.
 */
package com.bellebex.youyi.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.AppMerchantInfoSupply;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.BankType;
import com.bellebex.youyi.common.bean.CareerBean;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.SubBank;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.bean.params.MerchantImage;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DateUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.auth.MerchantAddNetActivity;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;

public class MerchantCareerActivity extends BaseActivity implements View.OnClickListener {

    private TopView topView;
    private TextView startDateView, endDateView;
    private TextView careerView;
    private ImageView zulinImageView, changdiImageView, chanquanImageView;
    private TextView zulinTextView, changdiTextView, chanquanTextView;
    private Button submitButton;
    private EditText addressEdit;

    /**
     * Content URI given to the camera as its output target. It is kept in the saved state so it
     * survives the activity being recreated while the camera app is in front.
     */
    Uri photoUri;

    /**
     * Request codes for startActivityForResult. The three photo codes also name the temp file, so
     * 102 writes AppPaths.picDir + "102.jpg".
     */
    final int careerRequestCode = 101;
    final int zulinRequestCode = 102;
    final int changdiRequestCode = 103;
    final int chanquanRequestCode = 104;
    /**
     * The end date actually sent to the server, which can differ from the endDateView label: for
     * "20年" the label stays "20年" while this holds the start date plus 20 years.
     */
    private String expiryValue;
    /**
     * Photo slot the current camera run is for. It is set before the permission check and compared
     * with requestCode in onActivityResult.
     */
    private int pendingPhotoCode;

    /**
     * Despite the names, these hold each photo's Base64 text (set by handlePhoto or copied from
     * MAddInfoImage), not file paths; an empty string means that slot has no photo.
     */
    private String zulinImagePath = "";
    private String changdiImagePath = "";
    private String chanquanImagePath = "";

    /**
     * Form object shared with the other steps. In isAuth mode its fields pre-fill this screen, and
     * gotoNextStep writes the career back into it.
     */
    private MerchantAddInfo addInfo = MerchantAddInfo.getAddInfo();
    private boolean isAuth = false;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending slot is restored before any camera result arrives; without this, a recreated
        // activity would have pendingPhotoCode 0 and the photo would match no slot.
        if (savedInstanceState != null) {
            pendingPhotoCode = savedInstanceState.getInt("pendingPhotoCode");
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        extras = getIntent().getExtras();
        // getExtras() must return a bundle here, since it is dereferenced at once and read again
        // in gotoNextStep.
        isAuth = extras.getBoolean("isAuth", false);//是否是认证进入
        setContentView(R.layout.activity_careerinfo);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingPhotoCode", pendingPhotoCode);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name depends on the mode, and onResume picks the same one, so each page start
        // has a matching end.
        if (isAuth) {
            AnalyticsTracker.trackPageEnd("实名认证资料补全反洗钱");
        } else {
            AnalyticsTracker.trackPageEnd("资料补全反洗钱");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAuth) {
            AnalyticsTracker.trackPageStart("实名认证资料补全反洗钱");
        } else {
            AnalyticsTracker.trackPageStart("资料补全反洗钱");
        }
    }

    private void initView() {
        topView = findViewById(R.id.top_view);
        topView.setOnclick(this);
        startDateView = (TextView) findViewById(R.id.tv_click_start);
        endDateView = (TextView) findViewById(R.id.tv_click_end);
        careerView = (TextView) findViewById(R.id.tv_click_career);
        zulinImageView = (ImageView) findViewById(R.id.iv_zulin);
        zulinTextView = (TextView) findViewById(R.id.tv_zulin);
        changdiImageView = (ImageView) findViewById(R.id.iv_changdi);
        changdiTextView = (TextView) findViewById(R.id.tv_changdi);
        chanquanImageView = (ImageView) findViewById(R.id.iv_chanquan);
        chanquanTextView = (TextView) findViewById(R.id.tv_chanquan);
        submitButton = (Button) findViewById(R.id.btn_submit);
        addressEdit = (EditText) findViewById(R.id.et_address);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        careerView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        zulinImageView.setOnClickListener(this);
        zulinTextView.setOnClickListener(this);
        changdiImageView.setOnClickListener(this);
        changdiTextView.setOnClickListener(this);
        chanquanImageView.setOnClickListener(this);
        chanquanTextView.setOnClickListener(this);
        // In isAuth mode the expiry and address rows are hidden and filled from addInfo instead,
        // which is why checkInput skips those fields in that mode.
        if (!isAuth) {
            submitButton.setText("提交");
        } else {
            findViewById(R.id.ll_expire).setVisibility(View.GONE);
            findViewById(R.id.ll_address).setVisibility(View.GONE);
            if(!StringUtils.isEmpty(addInfo.getIdCardNoValidTime())){
                // The stored validity is expected in the form "start-end". The end part is fed
                // through updateExpiry against the start so that expiryValue and the label are set
                // as if the user had picked them.
                String[] ylist = addInfo.getIdCardNoValidTime().split("[-]");
                startDateView.setText(ylist[0]);
                endDateView.setText(ylist[1]);
                updateExpiry(endDateView.getText().toString(),ylist[0]);
            }

            addressEdit.setText(addInfo.getIdCardNoAddress());
            careerView.setText(addInfo.getStaff());
            addressEdit.setText(addInfo.getIdCardNoAddress());
            // Photos taken earlier are restored from the shared sparse array, under the same keys
            // 8, 9 and 10 that handlePhoto writes, so the user does not have to retake them.
            if(MAddInfoImage.getAddInfo().getImgSparse().size()>0){
                if(MAddInfoImage.getAddInfo().getImgSparse().get(8)!=null){
                    zulinImageView.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(8)).getBitmap());
                    zulinImagePath = ((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(8)).getImg();
                }
                if(MAddInfoImage.getAddInfo().getImgSparse().get(9)!=null){
                    changdiImageView.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(9)).getBitmap());
                    changdiImagePath = ((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(9)).getImg();
                }
                if(MAddInfoImage.getAddInfo().getImgSparse().get(10)!=null){
                    chanquanImageView.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(10)).getBitmap());
                    chanquanImagePath = ((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(10)).getImg();
                }
            }
        }
    }

    /**
     * Checks in this order: at least one of the three photos (not all three), then, outside isAuth
     * mode, start date, end date and ID address, then career. The first failure shows a toast and
     * returns false.
     */
    private boolean checkInput() {
        if (StringUtils.isEmpty(zulinImagePath) && StringUtils.isEmpty(chanquanImagePath) && StringUtils.isEmpty(changdiImagePath)) {
            showToast("请拍摄照片！");
            return false;
        }
        if (!isAuth) {
            if (StringUtils.isEmpty(startDateView.getText().toString())) {
                showToast("请选择身份证有效期开始日期");
                return false;
            }
            if (StringUtils.isEmpty(endDateView.getText().toString())) {
                showToast("请选择身份证有效期结束日期");
                return false;
            }
            if (StringUtils.isEmpty(addressEdit.getText().toString())) {
                showToast("请填写身份证地址");
                return false;
            }
        }

        if (StringUtils.isEmpty(careerView.getText().toString())) {
            showToast("请选择职业");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_zulin:
            case R.id.tv_zulin:
                // The slot is recorded before asking for permission because the permission
                // callback and the camera result both arrive later and read pendingPhotoCode.
                pendingPhotoCode = zulinRequestCode;
                requestCameraPermission();
                break;
            case R.id.iv_changdi:
            case R.id.tv_changdi:
                pendingPhotoCode = changdiRequestCode;
                requestCameraPermission();
                break;
            case R.id.iv_chanquan:
            case R.id.tv_chanquan:
                pendingPhotoCode = chanquanRequestCode;
                requestCameraPermission();
                break;
            case R.id.tv_click_start:
                pickDate(true);
                break;
            case R.id.tv_click_end:
                // An end date needs a start date first, because updateExpiry derives the "10年" and
                // "20年" end values from the start.
                if (StringUtils.isEmpty(startDateView.getText().toString())) {
                    showToast("请选择身份证有效期开始日期");
                    return;
                }
                pickDate(false);
                break;
            case R.id.tv_click_career:
                startActivityForResult(new Intent(this, SelectCareerListActivity.class), careerRequestCode);
                break;
            case R.id.btn_submit:
                if (checkInput()) {
                    if (!isAuth) {
                        submit();
                    } else {
                        // In isAuth mode nothing is uploaded here; the data stays in addInfo and
                        // the flow moves on to MerchantAddNetActivity.
                        gotoNextStep(MerchantAddNetActivity.class);
                    }
                }
                break;
        }
    }

    private void pickDate(final boolean isStart) {
        // The dialog returns its value later through the lambda. isStart is captured so one
        // callback serves both date fields.
        DialogUtils.showOptionDialog(MerchantCareerActivity.this, isStart, (value) -> onDatePicked(isStart, value));
    }

    private void onDatePicked(boolean isStart, String value) {
        if (isStart) {
            startDateView.setText(value);
            // Changing the start after an end is set recomputes expiryValue. For example, with end
            // label "10年", a new start S gives DateUtils.addYears(S, 10).
            if (!StringUtils.isEmpty(endDateView.getText().toString())) {
                updateExpiry(endDateView.getText().toString(),value);
            }
        } else {
            updateExpiry(value,startDateView.getText().toString());
        }
    }

    /**
     * value is the chosen end or its label; startDate is the start text. "长期" is stored as is, and
     * "20年" or "10年" store startDate plus that many years and set the label. Any other value is
     * stored unchanged as expiryValue, and the label is not touched here.
     */
    void updateExpiry(String value,String startDate){
        if (value.contains("长期")) {
            expiryValue = "长期";
            endDateView.setText("长期");
        } else if (value.contains("20年")) {
            expiryValue = DateUtils.addYears(startDate, 20);
            endDateView.setText("20年");
        } else if (value.contains("10年")) {
            expiryValue = DateUtils.addYears(startDate, 10);
            endDateView.setText("10年");
        } else {
            expiryValue = value;
        }
    }

    /**
     * Besides writing the career into addInfo, this forwards the four bank and region extras this
     * activity received; an extra that is absent is forwarded as null.
     */
    private void gotoNextStep(Class clazz) {
        Intent intent = new Intent(this, clazz);
        addInfo.setStaff(careerView.getText().toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchantProvinceBank", (Area) extras.get("merchantProvinceBank"));
        bundle.putSerializable("merchantCity", (Area) extras.get("merchantCity"));
        bundle.putSerializable("bankType", (BankType) extras.get("bankType"));
        bundle.putSerializable("subBank", (SubBank) extras.get("subBank"));
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void submit() {
        showProgress();
        // The token request runs first, and its callback onTokenReceived starts the upload. Each
        // stage shows and dismisses its own progress dialog.
        AccountApi.getInstance().getToken(this, "48", (token) -> onTokenReceived(token));

    }

    private void onTokenReceived(Token token) {
        dismissProgress();
        submitInfo(token.getToken());
    }

    private void submitInfo(String token) {
        showProgress();
        // Builds the end part of idCardExpired. "长期" stays literal, a "20年" or "10年" label is
        // replaced by the computed expiryValue, and anything else is sent as displayed. For
        // example, start S with label "10年" gives "S-" + addYears(S, 10).
        String et = endDateView.getText().toString().contains("长期") ? "长期" :
                endDateView.getText().toString().contains("20年") || endDateView.getText().toString().contains("10年") ?
                        expiryValue : endDateView.getText().toString();
        addInfo.setStaff(careerView.getText().toString());
        addInfo.setAddress(addressEdit.getText().toString());
        addInfo.setIdCardExpired(startDateView.getText().toString() + "-" + et);
        // Only one image is sent, picked in the order zulin (type "8"), changdi ("9"), chanquan
        // ("10"). checkInput guarantees at least one is set.
        if (StringUtils.isEmpty(zulinImagePath)) {
            if (StringUtils.isEmpty(changdiImagePath)) {
                if (!StringUtils.isEmpty(chanquanImagePath)) {
                    addInfo.setImage(new MerchantImage(chanquanImagePath, "10"));
                }
            } else {
                addInfo.setImage(new MerchantImage(changdiImagePath, "9"));
            }
        } else {
            addInfo.setImage(new MerchantImage(zulinImagePath, "8"));
        }
        NetWorks.MerInfoSupply(addInfo, token, this, new CommDataObserver<CommonData>(this) {

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData commonData) {
                // Only code "00" counts as success. checkStatus 1, 2 or 3 then opens the matching
                // result screen, other values open nothing, and the shared addInfo is cleared in
                // every success case. Any other code is only logged to analytics with the server
                // message.
                if ("00".equals(commonData.getCode())) {
                    AnalyticsTracker.trackCountEvent("appMerCareer","成功");
                    AppMerchantInfoSupply bean = GsonUtil.gsonToObject(commonData, AppMerchantInfoSupply.class);
                    switch (bean.getCheckStatus()) {
                        case 1:
                            showResult("审核中！");
                            break;
                        case 2:
                            showResult("审核成功！");
                            break;
                        case 3:
                            showResult("审核失败！");
                            break;
                    }
                    addInfo.clearAddinfoData();
                } else {
                    AnalyticsTracker.trackCountEvent("appMerCareer",commonData.getMessage());
                }
            }
        });
    }

    private void showResult(String msg) {
        Intent intent = new Intent(this, SuccessResultActivity.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        // Finishing removes this form, so pressing back on the result screen does not return to
        // it.
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        try {
            // launchCamera runs only once the permission is granted, and an exception thrown by
            // the check is shown as a toast.
            PermissionManager.getInstance(this).checkAndRequestPermissions(this, "为了您正常使用拍照功能，请您允许示例使用手机拍照权限。", () -> launchCamera(), PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = new File(AppPaths.picDir + pendingPhotoCode + ".jpg");
        tempFile.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = ChanJetApplication.getInstance().getPackageName() + ".fileProvider";
            photoUri = FileProvider.getUriForFile(this, authority, tempFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);
        // The slot code doubles as the request code, so onActivityResult can tell which slot the
        // photo belongs to.
        startActivityForResult(intent, pendingPhotoCode);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        int result = PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResult);
        // When PermissionManager returns 2, the permission request is started again.
        if (result == 2) {
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or career pick leaves the form unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == careerRequestCode) {
            CareerBean careerBean = (CareerBean) data.getExtras().getSerializable("career");
            careerView.setText(careerBean.getCareerName());
        } else if (requestCode == pendingPhotoCode) {
            // The camera result carries no path, so the file is found by rebuilding the same name
            // launchCamera used.
            String tempFilePath = AppPaths.picDir + pendingPhotoCode + ".jpg";
            if (!StringUtils.isEmpty(tempFilePath)) {
                handlePhoto(requestCode, tempFilePath);
            } else {
                showToast("图片路径获取失败");
            }
        }
    }

    private void handlePhoto(int reqCode, String path) {
        // The EXIF rotation is read from the file before decoding, since the decoded bitmap does
        // not carry it. The changdi view's size is the sampling target for all three slots.
        int rotation = BitmapUtils.readExifRotation(path);
        Bitmap bm = BitmapUtils.decodeSampledBitmap(path, changdiImageView.getWidth(), changdiImageView.getHeight());
        if (rotation != 0) {
            bm = BitmapUtils.rotateBitmap(rotation, bm);
        }
        if (bm != null) {
            // The same Base64 string goes into the sparse array, where isAuth mode restores it
            // from, and into the slot field, which checkInput and submitInfo read.
            String s = BitmapUtils.bitmapToBase64(bm);
            if (reqCode == zulinRequestCode) {
                MAddInfoImage.getAddInfo().getImgSparse().put(8, new MImage(bm, s, "8"));
                zulinImagePath = s;
                zulinImageView.setImageBitmap(bm);
                zulinTextView.setText(R.string.camera_click_again);
            } else if (reqCode == changdiRequestCode) {
                MAddInfoImage.getAddInfo().getImgSparse().put(9, new MImage(bm, s, "9"));
                changdiImagePath = s;
                changdiImageView.setImageBitmap(bm);
                changdiTextView.setText(R.string.camera_click_again);
            } else if (reqCode == chanquanRequestCode) {
                MAddInfoImage.getAddInfo().getImgSparse().put(10, new MImage(bm, s, "10"));
                chanquanImagePath = s;
                chanquanImageView.setImageBitmap(bm);
                chanquanTextView.setText(R.string.camera_click_again);
            }
        } else {
            showToast("图片转换失败，请重试");
        }
    }
}
