/*
 * Collects enterprise merchant details and submits them for company authentication. The
 * province/city/county come back from MerchantAearMoreActivity under request code 101, and the
 * business-license photo comes from the system camera under 102. That photo is decoded, rotated by
 * its EXIF angle and kept as Base64 in imageBase64. Submit checks every field in order, then asks
 * AccountApi for a token and sends a CompanyAuthAddInfo from onTokenReceived through
 * NetWorks.CompanyUserAuth. The screen finishes only when the response code equals
 * AppConfig.channel.
 */
package com.bellebex.youyi.ui.activity.mpos69;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.params.CompanyAuthAddInfo;
import com.bellebex.youyi.common.bean.params.MerchantImage;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.nfc.MerchantAearMoreActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.io.File;

// 企业商户认证界面
public class CompanyAuthActivity extends BaseActivity{
    private TopView titleBar;
    private EditText companyName, companyNickname, companyRange,
            licenseNo, companyWebsite, detailAddress;
    private TextView provinceText, licenseLabel;
    /**
     * Set together from the area picker result. Submit refuses to continue while any of the three
     * is null.
     */
    private Area selectedProvince, selectedCity, selectedCounty;
    private ImageView licensePic;
    private Button submitButton;
    /**
     * Points at the fixed capture file; it is a content URI on Android 7.0 and later, a file URI
     * before that.
     */
    private Uri photoUri;//该变量存放当前图片的路径
    /**
     * Empty until a captured photo decodes, and replaced by each later successful capture; submit
     * blocks while it is empty.
     */
    private String imageBase64; // 照片的Base64

    /**
     * One listener shared by the title bar, province text, submit button and both license views.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case com.bellebex.youyi.R.id.back:
                    finish();
                    break;
                case com.bellebex.youyi.R.id.tv_province:
                    // Opens the full-address picker; the chosen areas arrive in onActivityResult
                    // under 101.
                    startActivityForResult(new Intent(CompanyAuthActivity.this,
                            MerchantAearMoreActivity.class).putExtra("isAllAddress", true),
                            101);
                    break;
                case R.id.add:
                    submit();
                    break;
                case com.bellebex.youyi.R.id.iv_pic_license:
                // Tapping either the license image or its label starts a capture.
                case com.bellebex.youyi.R.id.tv_pic_license:
                    takePhoto();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_company_auth);
        initProgressDialog();
    }

    /**
     * Binds all form views and attaches clickListener to the title bar, submit, province and
     * license views.
     */
    private void initProgressDialog() {
        titleBar = (TopView) findViewById(com.bellebex.youyi.R.id.topView);
        titleBar.setOnclick(clickListener);
        companyName = (EditText) findViewById(com.bellebex.youyi.R.id.company_name_);
        companyNickname = (EditText) findViewById(com.bellebex.youyi.R.id.company_nickname_);
        companyRange = (EditText) findViewById(com.bellebex.youyi.R.id.company_range_);
        licenseNo = (EditText) findViewById(com.bellebex.youyi.R.id.company_licenseno_);
        companyWebsite = (EditText) findViewById(com.bellebex.youyi.R.id.company_net_);
        provinceText = (TextView) findViewById(com.bellebex.youyi.R.id.tv_province);
        detailAddress = (EditText) findViewById(com.bellebex.youyi.R.id.et_address);
        licensePic = (ImageView) findViewById(com.bellebex.youyi.R.id.iv_pic_license);
        licenseLabel = (TextView) findViewById(com.bellebex.youyi.R.id.tv_pic_license);
        submitButton = (Button) findViewById(R.id.add);
        submitButton.setOnClickListener(clickListener);
        licensePic.setOnClickListener(clickListener);
        licenseLabel.setOnClickListener(clickListener);
        provinceText.setOnClickListener(clickListener);

    }

    /**
     * Checks run in screen order, and the first failure shows its toast and returns. The progress
     * dialog is shown before the token request because the token arrives asynchronously through
     * onTokenReceived.
     */
    private void submit() {
        if (StringUtils.isEmpty(companyName.getText().toString())) {
            showToast("请输入企业名称！");
            return;
        }
        if (StringUtils.isEmpty(companyNickname.getText().toString())) {
            showToast("请输入企业简称！");
            return;
        }
        if (StringUtils.isEmpty(companyRange.getText().toString())) {
            showToast("请输入经营范围！");
            return;
        }
        if (StringUtils.isEmpty(licenseNo.getText().toString())) {
            showToast("请输入营业执照号！");
            return;
        }
        // The website is optional, but when filled it must match Patterns.WEB_URL to be
        // accepted.
        if (!StringUtils.isEmpty(companyWebsite.getText().toString()) &&
                !Patterns.WEB_URL.matcher(companyWebsite.getText().toString()).matches()) {
            showToast("公司官网格式有误！");
            return;
        }
        if (selectedProvince == null || selectedCity == null || selectedCounty == null) {
            showToast("请选择城市！");
            return;
        }
        if (StringUtils.isEmpty(detailAddress.getText().toString())) {
            showToast("请填写详细地址！");
            return;
        }
        if (StringUtils.isEmpty(imageBase64)) {
            showToast("请拍摄营业执照！");
            return;
        }
        showProgress();
        AccountApi.getInstance().getToken(this, "57", this::onTokenReceived);
    }

    private void onTokenReceived(Token token) {
        // Unwraps the token string; the form is read again in submitAuth, so edits made while
        // waiting are sent.
        submitAuth(token.getToken());
    }

    // 提交认证信息
    private void submitAuth(String token) {
        showProgress();
        CompanyAuthAddInfo info = new CompanyAuthAddInfo();
        info.setCompanyName(companyName.getText().toString());
        info.setCompanyAbbr(companyNickname.getText().toString());
        info.setDetailAddress(detailAddress.getText().toString());
        // Builds the request from the current field values and the three selected areas.
        info.setCompanyProvince(selectedProvince.getAreaName());
        info.setCompanyProvinceCode(selectedProvince.getAreaCode());
        info.setCompanyCity(selectedCity.getAreaName());
        info.setCompanyCityCode(selectedCity.getAreaCode());
        // The county values come from the area extracted under "selectedStreet" in
        // onActivityResult.
        info.setCompanyCountyName(selectedCounty.getAreaName());
        info.setCompanyCountyCode(selectedCounty.getAreaCode());
        info.setManagementRange(companyRange.getText().toString());
        info.setBusinessNo(licenseNo.getText().toString());
        info.setComSiteweb(companyWebsite.getText().toString());
        info.setToken(token);
        info.setImgInfo(new MerchantImage(imageBase64, "12"));
        NetWorks.CompanyUserAuth(info, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                AnalyticsTracker.trackCountEvent("appCompanyAuth",data.getMessage());
                // Only a code equal to AppConfig.channel shows the message and closes the screen;
                // other codes leave the form filled.
                if (AppConfig.channel.equals(data.getCode())) {
                    showToast(data.getMessage());
                    finish();
                }
            }
        });
    }
    @TargetApi(23)
    private void takePhoto() {
        // Runs startCamera once camera permission is available. If the permission check throws, a
        // toast asks the user to allow camera access.
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                    "为了您正常使用拍照功能，请您允许安捷使用手机拍照权限。", this::startCamera, PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    // 打开系统相机
    private void startCamera() {
        // Every capture writes to the same companyauth.jpg under AppPaths.picDir, so a new photo
        // overwrites the last one.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File outputImage = new File(AppPaths.picDir +"companyauth.jpg");
        // Creates the picture directory so the camera has somewhere to write the file.
        outputImage.getParentFile().mkdirs();
        // From Android 7.0 a file URI cannot be handed to another app, so a FileProvider content
        // URI is used and read access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", outputImage);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(outputImage);
        }
        // With EXTRA_OUTPUT the camera writes the full image to the file, which is why
        // onActivityResult reads the path instead of the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        startActivityForResult(intent, 102);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int r =PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // When the manager returns 2, the photo flow and its permission request run again.
        if(r == 2){
            takePhoto();
        }
        super.onRequestPermissionsResult(requestCode, permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The picker returns three Serializable Area objects; the county is read from
                    // the "selectedStreet" key.
                    selectedProvince = (Area) bundle.getSerializable("selectedProvince");
                    selectedCity = (Area) bundle.getSerializable("selectedCity");
                    selectedCounty = (Area) bundle.getSerializable("selectedStreet");
                    // Shows the picked names joined with no separator, for example province, city
                    // and county names run together.
                    provinceText.setText(selectedProvince.getAreaName() + selectedCity.getAreaName() + selectedCounty.getAreaName());
                }
            } else if (requestCode == 102) {
                // 获取照片路径
                String filePath = AppPaths.picDir +"companyauth.jpg";
                if (!StringUtils.isEmpty(filePath)) {
                    loadPhoto(requestCode, filePath);
                } else {
                    showToast("图片路径获取失败");
                }
            }
        }
    }
    // 加载照片
    private void loadPhoto(int requestCode, String filePath) {

        // The EXIF angle is read from the file before decoding, because the decoded Bitmap has no
        // orientation data.
        int degree = BitmapUtils.readExifRotation(filePath);
        // Decoded at a sample size fitted to the image view's current width and height, which
        // keeps the bitmap and its Base64 small.
        Bitmap bp = BitmapUtils.decodeSampledBitmap(filePath, licensePic.getWidth(), licensePic.getHeight());

        if (degree != 0) {
            bp = BitmapUtils.rotateBitmap(degree, bp);
        }

        // If decoding fails, the previous imageBase64 and preview stay unchanged and a retry toast
        // is shown.
        if (bp != null) {
            String base64 = BitmapUtils.bitmapToBase64(bp);
            this.imageBase64 = base64;
            licensePic.setImageBitmap(bp);
            // Changes the hint so the user knows tapping again retakes the photo.
            licenseLabel.setText(com.bellebex.youyi.R.string.camera_click_again); // 修改文字为再拍摄一张
        } else {
            showToast("图片转换失败，请重试");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with trackPageStart in onResume under the same page name.
        AnalyticsTracker.trackPageEnd("企业商户认证");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("企业商户认证");
    }
}
