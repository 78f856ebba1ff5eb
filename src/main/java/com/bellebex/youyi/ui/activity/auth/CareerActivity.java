/*
 * Collects the business-site details for the identity flow: email, city, street address, MCC and
 * three camera photos. initProgressDialog binds the views and fills them from the shared
 * MerchantAddInfo data and MAddInfoImage map, so a return visit shows earlier entries. A tap
 * either opens a picker (area or MCC) with result code 105 or 106, or sets requestCode to 102, 103
 * or 104, asks for camera permission and launches the camera. onActivityResult tells the two kinds
 * apart by code and writes picks and photos back into the shared objects. Submit runs
 * validateInput and, only when it passes, opens MerchantAddNetActivity with four extras forwarded
 * from this page's intent.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.BankType;
import com.bellebex.youyi.common.bean.MerchantMCC;
import com.bellebex.youyi.common.bean.SubBank;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.EmailUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.activity.homepage.SelectPosMccActivity;
import com.bellebex.youyi.ui.activity.nfc.MerchantAearMoreActivity;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;

/**
 * @类 描 述: 入住照片页面
 */
public class CareerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Uri handed to the camera as EXTRA_OUTPUT; rebuilt for every capture.
     */
    private Uri photoUri;

    /**
     * Extras of the starting intent, kept from onCreate so navigateWithAreas can forward four of
     * them.
     */
    private Bundle extras;

    private TopView topView;
    //租赁协议
    private ImageView leaseImage;
    //场地照片
    private ImageView venueImage;
    //产权证明
    private ImageView propertyImage;

    private TextView leaseText;
    private TextView venueText;
    private TextView propertyText;

    //经营地址
    private EditText addressInput;
    //联系邮箱
    private EditText emailInput;
    //所属城市
    private TextView provinceText;
    //MCC信息
    private TextView mccText;
    //提交
    private Button submitButton;
    /**
     * Last MCC pick; its code and short name are copied into MerchantAddInfo as soon as it
     * arrives.
     */
    private MerchantMCC merchantMcc;
    /*选中的省市*/
    private Area selectedProvince;
    /**
     * selectedProvince, selectedCity and selectedStreet are set together from one area-picker
     * result, and their names are joined into the city text.
     */
    private Area selectedCity;
    private Area selectedStreet;

    /**
     * These request codes are also used as photo file names. For example, 103 is saved as picDir +
     * "103.jpg". The photo codes 102 to 104 must stay different from the picker codes 105 and 106,
     * because onActivityResult tells the two kinds apart by the returned request code.
     */
    final int REQUEST_VENUE = 105;  //经营地址
    final int REQUEST_LEASE = 106;  //MCC
    final int REQUEST_PROPERTY_BASE = 102;//租赁协议
    final int REQUEST_VENUE_IMAGE = 103;//场地照片
    final int REQUEST_PROPERTY_IMAGE = 104;//产权证明
    /**
     * Photo code of the pending capture. A click sets it before the permission check, and
     * openCamera uses it both as the result code and inside the file name.
     */
    private int requestCode;
    //经营场所照片
    private String leasePath = "";
    //门头照照片
    private String venuePath = "";

    /**
     * The intent extras are kept before the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        setContentView(R.layout.activity_career);
        initProgressDialog();
    }

    /**
     * Page-end analytics pairs with the page-start call in onResume under the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("实名认证资料补全反洗钱");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("实名认证资料补全反洗钱");
    }

    /**
     * Besides binding views, this restores the page from shared state. It runs once per onCreate,
     * so the fields change later only through clicks and results.
     */
    private void initProgressDialog() {
        topView = (TopView) findViewById(R.id.topview);
        topView.setOnclick(this);
        leaseImage = (ImageView) findViewById(R.id.iv_zulin);
        leaseText = (TextView) findViewById(R.id.tv_zulin);
        venueImage = (ImageView) findViewById(R.id.iv_changdi);
        venueText = (TextView) findViewById(R.id.tv_changdi);
        propertyImage = (ImageView) findViewById(R.id.iv_chanquan);
        propertyText = (TextView) findViewById(R.id.tv_chanquan);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        leaseImage.setOnClickListener(this);
        leaseText.setOnClickListener(this);
        venueImage.setOnClickListener(this);
        venueText.setOnClickListener(this);
        propertyImage.setOnClickListener(this);
        propertyText.setOnClickListener(this);
        addressInput = (EditText) findViewById(R.id.et_address);
        emailInput = (EditText) findViewById(R.id.et_email);
        provinceText = (TextView) findViewById(R.id.tv_province);
        mccText = (TextView) findViewById(R.id.tv_mcc);
        provinceText.setOnClickListener(this);
        mccText.setOnClickListener(this);

        // When the user comes back to this page, photos already stored under keys 8, 10 and 11
        // are shown again, and the Base64 of 8 and 11 is restored, so validation passes without
        // taking them again.
        if (MAddInfoImage.getAddInfo().getImgSparse().size() > 0) {
            // Each key is read only when its entry exists, so a map that holds only other pages'
            // entries, such as keys 5 and 6 from the photo page, restores nothing here.
            if (MAddInfoImage.getAddInfo().getImgSparse().get(8) != null) {
                leaseImage.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(8)).getBitmap());
                leasePath = ((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(8)).getImg();
            }
            if (MAddInfoImage.getAddInfo().getImgSparse().get(11) != null) {
                venueImage.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(11)).getBitmap());
                venuePath = ((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(11)).getImg();
            }
            if (MAddInfoImage.getAddInfo().getImgSparse().get(10) != null) {
                propertyImage.setImageBitmap(((MImage) MAddInfoImage.getAddInfo().getImgSparse().get(10)).getBitmap());
            }
        }

        // Text fields are refilled from MerchantAddInfo. Email and address are written back there
        // only when validateInput passes, while the city and MCC text are written back as soon as
        // a pick arrives.
        addressInput.setText(MerchantAddInfo.getAddInfo().getAddressDetail());
        emailInput.setText(MerchantAddInfo.getAddInfo().getEmail());
        provinceText.setText(MerchantAddInfo.getAddInfo().getMccAreaName());
        mccText.setText(MerchantAddInfo.getAddInfo().getMccname());
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: email present,
     * email format, city, address, MCC, then the photos under keys 8 and 11. The photo under key
     * 10 is not required. City and MCC are checked by their shown text, so values restored from
     * MerchantAddInfo count.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(emailInput.getText().toString().trim())) {
            showToast("请填写邮箱！");
            return false;
        }
        if (!EmailUtils.isValidEmail(emailInput.getText().toString().trim())) {
            showToast("邮箱格式不正确！");
            return false;
        }
        if (StringUtils.isEmpty(provinceText.getText().toString().trim())) {
            showToast("请选择城市！");
            return false;
        }
        if (StringUtils.isEmpty(addressInput.getText().toString().trim())) {
            showToast("请填写详细地址！");
            return false;
        }
        if (StringUtils.isEmpty(mccText.getText().toString().trim())) {
            showToast("请选择MCC！");
            return false;
        }
        if (StringUtils.isEmpty(leasePath)) {
            showToast("请拍摄租赁协议照片/场地照片/产权证明照片！");
            return false;
        }
        if (StringUtils.isEmpty(venuePath)) {
            showToast("请拍摄门头照照片！");
            return false;
        }
        // Reached only when every check passes; the trimmed email and address are then saved for
        // later pages.
        MerchantAddInfo.getAddInfo().setEmail(emailInput.getText().toString().trim());
        MerchantAddInfo.getAddInfo().setAddressDetail(addressInput.getText().toString().trim());
        return true;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick reports for this view id are dropped before any branch
        // runs.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // Picker results return through onActivityResult, under REQUEST_VENUE (105) for the
            // area and REQUEST_LEASE (106) for the MCC.
            case R.id.tv_province:
                Intent enterAddress = new Intent(this, MerchantAearMoreActivity.class).putExtra("isAllAddress", false);
                startActivityForResult(enterAddress, REQUEST_VENUE);
                break;
            case R.id.tv_mcc:
                Intent enterMcc = new Intent(this, SelectPosMccActivity.class);
                startActivityForResult(enterMcc, REQUEST_LEASE);
                break;
            // Each photo pair (image and label) sets its own code, then asks for permission;
            // openCamera saves to picDir plus the code plus ".jpg", so iv_zulin gives picDir +
            // "102.jpg".
            case R.id.iv_zulin:
            case R.id.tv_zulin:
                //拍照
                requestCode = REQUEST_PROPERTY_BASE;
                requestCameraPermission();
                break;
            case R.id.iv_changdi:
            case R.id.tv_changdi:
                requestCode = REQUEST_VENUE_IMAGE;
                requestCameraPermission();
                break;
            case R.id.iv_chanquan:
            case R.id.tv_chanquan:
                requestCode = REQUEST_PROPERTY_IMAGE;
                requestCameraPermission();
                break;
            // A valid page only moves on to MerchantAddNetActivity; this page is not finished.
            case R.id.btn_submit:
                if (validateInput()) {
                    navigateWithAreas(MerchantAddNetActivity.class);
                }
                break;
        }
    }

    /**
     * Copies four values from the starting intent into a new Bundle under the same keys:
     * merchantProvinceBank, merchantCity, bankType and subBank. Each cast needs the stored value
     * to be of that type or absent, and an absent key is passed on as null.
     */
    private void navigateWithAreas(Class clazz) {
        Intent intent = new Intent(this, clazz);
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchantProvinceBank", (Area) extras.get("merchantProvinceBank"));
        bundle.putSerializable("merchantCity", (Area) extras.get("merchantCity"));
        bundle.putSerializable("bankType", (BankType) extras.get("bankType"));
        bundle.putSerializable("subBank", (SubBank) extras.get("subBank"));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * openCamera is given to PermissionManager as the action for the camera permissions; an
     * exception from the check ends in a toast and no capture.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(){
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(CareerActivity.this
                    , "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。"
                    , () -> openCamera()
                    , PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    /**
     * Each capture writes a full-size image to a file named after the pending code, so the three
     * photos never overwrite each other.
     */
    private void openCamera() {
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File catFile = new File(AppPaths.picDir + requestCode + ".jpg");
        // Creates picDir if it does not yet exist so the camera app can write there.
        catFile.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", catFile);
            intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(catFile);
        }
        // EXTRA_OUTPUT is the MediaStore extra; the other keys are plain strings the camera app
        // may read or ignore.
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intentPhoto.putExtra("autofocus", true); // 自动对焦
        intentPhoto.putExtra("fullScreen", false); // 不全屏
        intentPhoto.putExtra("showActionIcons", false);
        // The photo code becomes the result code, which onActivityResult uses to rebuild the same
        // file path.
        startActivityForResult(intentPhoto, requestCode);
    }

    /**
     * PermissionManager handles the result first; a return of 2 repeats the request with the
     * requestCode field unchanged. The parameter named requestCode here is the permission request
     * code.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int permissionErr = PermissionManager.getInstance(CareerActivity.this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (permissionErr == 2) {
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker changes nothing. Any code other
     * than 102 to 104 is treated as a picker result and reads its extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // A photo result arrives with one of the photo codes 102 to 104. Picker results
            // arrive with 105 or 106.
            if (requestCode == REQUEST_PROPERTY_BASE || requestCode == REQUEST_VENUE_IMAGE
                    || requestCode == REQUEST_PROPERTY_IMAGE) {// 拍照的情况
                //读取拍照保存的图片
                String imgPath = AppPaths.picDir + requestCode + ".jpg";
                if (!StringUtils.isEmpty(imgPath)){
                    loadPhoto(requestCode, imgPath);
                }else {
                    showToast("图片路径获取失败");
                }
            } else {
                // For 106 the bundle carries a MerchantMCC under merchantMcc; for 105 it carries
                // three Area values.
                Bundle bundle = intent.getExtras();
                if (requestCode == REQUEST_LEASE) {
                    // The MCC code goes to setMcc, and its short name goes both to setMccname and
                    // to the label.
                    merchantMcc = (MerchantMCC) bundle.getSerializable("merchantMcc");
                    MerchantAddInfo.getAddInfo().setMcc(merchantMcc.getCode());
                    MerchantAddInfo.getAddInfo().setMccname(merchantMcc.getShortName());
                    mccText.setText(merchantMcc.getShortName());
                } else if (requestCode == REQUEST_VENUE) {
                    // All three areas are used below, so the picker result must hold
                    // selectedProvince, selectedCity and selectedStreet.
                    selectedProvince = (Area) bundle.getSerializable("selectedProvince");
                    selectedCity = (Area) bundle.getSerializable("selectedCity");
                    selectedStreet = (Area) bundle.getSerializable("selectedStreet");
                    // Province, city and street names are joined with no separator, so "A" + "B" +
                    // "C" gives "ABC"; the street's area code is saved as the county code.
                    String province = selectedProvince.getAreaName() + selectedCity.getAreaName() + selectedStreet.getAreaName();//省+市+街道
                    provinceText.setText(province);
                    MerchantAddInfo.getAddInfo().setMccAreaName(province);
                    MerchantAddInfo.getAddInfo().setCountyCode(selectedStreet.getAreaCode());
                }
            }
        }
    }

    /**
     * Turns the saved camera file into a shown bitmap, its Base64 text and a map entry, picking
     * the target by the photo code.
     */
    private void loadPhoto(int requestCode, String imgPath) {
        int orientation = BitmapUtils.readExifRotation(imgPath);
        // All three photos are decoded against venueImage's width and height, not the size of
        // their own views.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imgPath, venueImage.getWidth(), venueImage.getHeight());
        // A non-zero EXIF rotation is applied before the Base64 text is made, so the stored copy
        // matches the shown one.
        if (orientation != 0) {
            bitmap = BitmapUtils.rotateBitmap(orientation, bitmap);
        }
        // When no bitmap results, only a toast is shown and the earlier photo data stay as they
        // were.
        if (bitmap != null) {
            String imgBase64 = BitmapUtils.bitmapToBase64(bitmap);
            // REQUEST_PROPERTY_BASE (102) is stored under key 8, REQUEST_VENUE_IMAGE (103) under
            // key 11 and REQUEST_PROPERTY_IMAGE (104) under key 10. The keys must match the ones
            // read back in initProgressDialog.
            if (requestCode == REQUEST_PROPERTY_BASE) {
                MAddInfoImage.getAddInfo().getImgSparse().put(8,
                        new MImage(bitmap,
                                imgBase64,
                                "8"));
                leasePath = imgBase64;
                leaseImage.setImageBitmap(bitmap);
                leaseText.setText(R.string.camera_click_again);
            } else if (requestCode == REQUEST_VENUE_IMAGE) {
                MAddInfoImage.getAddInfo().getImgSparse().put(11,
                        new MImage(bitmap,
                                imgBase64,
                                "11"));
                venuePath = imgBase64;
                venueImage.setImageBitmap(bitmap);
                venueText.setText(R.string.camera_click_again);
            } else if (requestCode == REQUEST_PROPERTY_IMAGE) {
                MAddInfoImage.getAddInfo().getImgSparse().put(10,
                        new MImage(bitmap,
                                imgBase64,
                                "10"));
                // Photo 104 is only stored and shown; no field keeps its Base64 text, and
                // validateInput does not check it.
                propertyImage.setImageBitmap(bitmap);
                propertyText.setText(R.string.camera_click_again);
            }
        } else {
            showToast("图片转换失败，请重试");
        }
    }
}
