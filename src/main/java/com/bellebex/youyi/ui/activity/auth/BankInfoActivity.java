/*
 * Collects the bank card details for real-name verification: a card photo, the bank name, the card
 * number, the reserved phone number, a province and city, and a bank branch. Values saved earlier
 * are restored from the MerchantAddInfo and MAddInfoImage singletons, and the card image lives at
 * key 3 of the image sparse array. A photo comes from one of two paths. The ScanHelper scanner
 * (request code 103) goes through CameraCallback to onPhotoCaptured, which stores the image and
 * runs server OCR to fill in the name and number. The system camera (request code 2) writes a file
 * that is read back in onActivityResult. The area and bank pickers both return on request code
 * 101. The next button checks the form step by step and then writes it back to the singletons
 * before opening CareerActivity.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.BankType;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.OcrBankCardForServerProvider;
import com.bellebex.youyi.common.bean.SubBank;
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
import com.bellebex.youyi.ui.activity.mine.MerchantAearActivity;
import com.bellebex.youyi.ui.activity.mine.MerchantBankActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证银行卡界面
 */

public class BankInfoActivity extends BaseActivity {

    private ImageView bankCardImage;
    private TextView uploadHint;
    private EditText bankNameInput;
    private EditText cardNumberInput;
    private EditText phoneInput;
    private RelativeLayout provinceLayout;
    private RelativeLayout bankLayout;
    private TextView bankNameText;
    private TextView provinceText;
    private ImageView editImage;

    /**
     * These four selections start from the values saved in MAddInfoImage and are replaced by the
     * picker results on request code 101. Choosing a new area resets subBank and bankType.
     */
    private Area provinceBank;
    private Area cityBank;
    private SubBank subBank;
    private BankType bankType;
    /**
     * Filled by the scanner path or restored from slot 3. imageBase64 below is filled only by the
     * system camera path, and either one being non-empty counts as having a card photo.
     */
    private Bitmap cardBitmap;
    private String cardImageBase64;
    private Bitmap photoBitmap;
    /**
     * Set by whichever dialog the user confirmed just before the permission request. openCamera
     * reads it to choose between the scanner and the system camera.
     */
    private boolean useCustomCamera;
    private ScanHelper cameraHelper;
    private Uri photoUri;
    /**
     * The same path is used to write the capture in openCamera and to read it back in
     * onActivityResult.
     */
    private String photoPath = AppPaths.picDir + "bank_card.jpg";
    private String imageBase64;
    private MerchantAddInfo addInfo;
    private MAddInfoImage addInfoImage;
    private String bankName;
    private String cardNo;
    private String mobile;

    /**
     * Request code 2 is the system camera. The scanner uses 103 and both picker screens use 101.
     */
    private final int cameraRequestCode = 2;
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("实名认证银行卡");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("实名认证银行卡");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        initProgressDialog();
        initCameraHelper();
        initViews();
    }

    /**
     * Loads the saved form state from the shared singletons; no dialog is created here. Only slot
     * 3 of the image sparse array is read. The size check means an empty array skips the lookup.
     */
    private void initProgressDialog() {
        addInfo = MerchantAddInfo.getAddInfo();
        addInfoImage = MAddInfoImage.getAddInfo();
        bankName = addInfo.getBankName();
        cardNo = addInfo.getBankAccountNo();
        mobile = addInfo.getMobile();

        provinceBank = addInfoImage.getMerchantProvinceBank();
        cityBank = addInfoImage.getMerchantCityBank();
        subBank = addInfoImage.getSubBank();
        bankType = addInfoImage.getBankType();
        if (addInfoImage.getImgSparse().size() > 0) {
            if (addInfoImage.getImgSparse().get(3) != null) {
                cardBitmap = addInfoImage.getImgSparse().get(3).getBitmap();
                cardImageBase64 = addInfoImage.getImgSparse().get(3).getImg();
            }
        }

    }

    private void initCameraHelper() {
        cameraHelper = ScanHelper.getInstance();
        cameraHelper.setCallback(new CameraCallback());
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.title_layout);
        topView.setOnclick(clickListener);
        bankCardImage = (ImageView) findViewById(R.id.bank_im);
        bankCardImage.setOnClickListener(clickListener);
        uploadHint = (TextView) findViewById(R.id.tv_bank);
        bankNameInput = (EditText) findViewById(R.id.jiesuanyinhang);
        cardNumberInput = (EditText) findViewById(R.id.jiesuanka);
        phoneInput = (EditText) findViewById(R.id.phone_nu);
        provinceLayout = (RelativeLayout) findViewById(R.id.province_s);
        bankLayout = (RelativeLayout) findViewById(R.id.bank_s);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        provinceText = (TextView) findViewById(R.id.province_nam);
        if (!StringUtils.isEmpty(bankName)) {
            bankNameInput.setText(bankName);
        }
        if (!StringUtils.isEmpty(cardNo)) {
            cardNumberInput.setText(cardNo);
        }
        if (!StringUtils.isEmpty(mobile)) {
            phoneInput.setText(mobile);
        }
        if (cardBitmap != null) {
            bankCardImage.setImageBitmap(cardBitmap);
        }
        editImage = (ImageView) findViewById(R.id.image_edit);
        editImage.setOnClickListener(clickListener);
        provinceLayout.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
        findViewById(R.id.btn_suma).setOnClickListener(clickListener);
        // The province row shows the city's area name, because the city is the more specific
        // choice.
        if (cityBank != null) {
            provinceText.setText(cityBank.getAreaName());
        }
        if (subBank != null) {
            bankNameText.setText(subBank.getBankName());
        }

    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back://返回
                    onBackPressed();
                    break;
                case R.id.province_s://选择省市
                    // The area picker opens only when both the bank name and the card number are
                    // filled in.
                    if (!StringUtils.isEmpty(bankNameInput.getText().toString()) && !StringUtils.isEmpty(cardNumberInput.getText().toString())) {
                        startNextActivity(MerchantAearActivity.class, 2);
                    } else {
                        showToast("请填写银行卡号和名称");
                    }
                    break;
                case R.id.bank_s://选择银行
                    if (!StringUtils.isEmpty(bankNameInput.getText().toString()) && !StringUtils.isEmpty(cardNumberInput.getText().toString())) {
                        // The bank picker also needs a province and city, because
                        // startNextActivity passes the chosen city to it. If the name or number is
                        // empty, nothing happens.
                        if (provinceBank != null && cityBank != null) {
                            startNextActivity(MerchantBankActivity.class, 1);
                        } else {
                            showToast("请先选择省市区");
                        }

                    }
                    break;
                case R.id.btn_suma://下一步点击
                    // A photo from either path is accepted. The checks then run in a fixed order:
                    // area, bank, name, card number, phone. Only the first failure is shown; for
                    // example, a form missing both the bank and the phone only reports the bank.
                    if (!StringUtils.isEmpty(cardImageBase64) || !StringUtils.isEmpty(imageBase64)) {
                        if (provinceBank == null || cityBank == null) {
                            showToast("请先选择省市区");
                        } else {
                            if (subBank == null || bankType == null) {
                                showToast("请先选择银行");
                            } else {
                                if (StringUtils.isEmpty(bankNameInput.getText().toString())) {
                                    showToast("银行名称不能为空！");
                                } else if (StringUtils.isEmpty(cardNumberInput.getText().toString())) {
                                    showToast("银行卡号不能为空！");
                                } else if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                                    showToast("请填写预留手机号");
                                } else {
                                    startNextActivity(CareerActivity.class, 0);
                                }
                            }
                        }
                    } else {
                        showToast("请拍摄银行卡照片！");
                    }

                    break;
                case R.id.bank_im:
                    //扫描银行卡
                    DialogUtils.showCloseDialog(BankInfoActivity.this, R.mipmap.icon_bank_dialog, false, () -> onCustomCameraChosen());
                    break;
                case R.id.image_edit://修改图片 使用系统相机
                    // The system camera is offered only while there is no scanner image. After a
                    // scan, onPhotoCaptured also hides this button.
                    if (StringUtils.isEmpty(cardImageBase64)) {
                        DialogUtils.showCloseDialog(BankInfoActivity.this, R.mipmap.icon_bank_dialog, false, () -> onSystemCameraChosen());
                    }
                    break;
            }
        }

        private void onSystemCameraChosen() {
            useCustomCamera = false;
            requestCameraPermission();
        }

        private void onCustomCameraChosen() {
            useCustomCamera = true;
            requestCameraPermission();
        }
    };

    /**
     * 页面跳转
     *
     * @param clazz
     */
    private void startNextActivity(Class clazz, int type) {
        // Type 1 opens the bank picker with the selected city, and type 2 opens the area picker.
        // Both use request code 101, and onActivityResult tells them apart by the "type" extra in
        // the result. Type 0 saves the form into the singletons and starts the next screen without
        // waiting for a result, passing the four selections and isAuth=true. Any other type builds
        // the intent but starts nothing.
        Intent intent = new Intent(this, clazz);
        if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedCity", cityBank);
            intent.putExtras(bundle);
            startActivityForResult(intent, 101);
        } else if (type == 2) {
            startActivityForResult(intent, 101);
        } else if (type == 0) {
            addInfo.setBankName(bankNameInput.getText().toString());
            addInfo.setBankAccountNo(cardNumberInput.getText().toString());
            addInfo.setMobile(phoneInput.getText().toString());
            addInfoImage.setBankType(bankType);
            addInfoImage.setSubBank(subBank);
            addInfoImage.setMerchantProvinceBank(provinceBank);
            addInfoImage.setMerchantCityBank(cityBank);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchantProvinceBank", provinceBank);
            bundle.putSerializable("merchantCity", cityBank);
            bundle.putSerializable("bankType", bankType);
            bundle.putSerializable("subBank", subBank);
            bundle.putBoolean("isAuth", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 银行卡OCR识别
     */
    private void ocrBankCard() {
        // Sends the scanner image (cardImageBase64) for OCR. An analytics event with the server
        // message is logged for every response. Only a "00" code is parsed, and the fields are
        // filled only when both the bank name and the card number came back. If either is missing
        // or parsing yields null, the user is asked to type them in. Other codes change nothing on
        // screen.
        Map<String, String> params = new HashMap<>();
        params.put("accessName", "qk");
        params.put("extension", "jpg");
        params.put("image", cardImageBase64);
        NetWorks.OcrBankCardForServerProvider(params, this, new CommDataObserver<CommonData>(BankInfoActivity.this) {
            @Override
            public void onSuccess(CommonData data) {
                String code = data.getCode();
                AnalyticsTracker.trackCountEvent("appRealnameBank", data.getMessage());
                if ("00".equals(code)) {
                    // Converts the generic CommonData response into the OCR result type with
                    // GsonUtil.
                    OcrBankCardForServerProvider ocrData = GsonUtil.gsonToObject(data, OcrBankCardForServerProvider.class);
                    if (ocrData != null) {
                        if (!StringUtils.isEmpty(ocrData.getBankName()) && !StringUtils.isEmpty(ocrData.getCardNumber())) {
                            addInfo.setBankName(ocrData.getBankName());
                            addInfo.setBankAccountNo(ocrData.getCardNumber());
                            bankNameInput.setText(ocrData.getBankName());
                            cardNumberInput.setText(ocrData.getCardNumber());
                        } else {
                            showToast("请手动输入");
                        }
                    } else {
                        showToast("请手动输入");
                    }
                }
            }
        });
    }

    @TargetApi(23)
    private void requestCameraPermission() {
        String message = "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。";
        try {
            PermissionManager.getInstance(this).checkAndRequestPermissions(this, message, () -> openCamera(),
                    PermissionManager.cameraPermissions);
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void openCamera() {
        if (useCustomCamera) {
            // The scanner is started with request code 103. Its result comes back through
            // onActivityResult to ScanHelper, whose registered CameraCallback calls
            // onPhotoCaptured.
            cameraHelper.startBankCardScan(this, 103);
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = new File(photoPath);
            file.getParentFile().mkdirs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            //对焦
            intent.putExtra("autofocus", true);
            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);
            //拍照保存到这个地址
            startActivityForResult(intent, cameraRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scanner results are forwarded whatever the result code, but only when data is non-null.
        if (requestCode == 103) {
            if (data != null) {
                cameraHelper.onScanActivityResult(this, requestCode, resultCode, data);
            }
        } else if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = photoPath;
                int degree = BitmapUtils.readExifRotation(imagePath);
                photoBitmap = BitmapUtils.decodeSampledBitmap(imagePath, bankCardImage.getWidth(), bankCardImage.getHeight());
                if (photoBitmap != null) {
                    // When EXIF reports a rotation, the bitmap is rotated before it is shown,
                    // encoded and stored.
                    if (degree == 0) {
                        bankCardImage.setImageBitmap(photoBitmap);
                    } else {
                        // The rotated bitmap replaces the original, so both the preview and the
                        // Base64 are upright.
                        photoBitmap = BitmapUtils.rotateBitmap(degree, photoBitmap);
                        bankCardImage.setImageBitmap(photoBitmap);
                    }
                    imageBase64 = BitmapUtils.bitmapToBase64(photoBitmap);
                    uploadHint.setText(R.string.camera_click_again);
                    // Overwrites slot 3, so a system-camera photo replaces any earlier scanner
                    // image in the shared state. cardImageBase64 is left unchanged.
                    addInfoImage.getImgSparse().put(3, new MImage(photoBitmap, imageBase64, "3"));
                } else {
                    showToast("图片获取失败，请重试");
                }
            }
        } else if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Bundle bundle = data.getExtras();
            // "1" is an area result. The bank branch, bank type and bank label are cleared because
            // the bank picker depends on the chosen city. "2" is a bank result and sets both the
            // branch and the bank type.
            if (bundle.getString("type").equals("1")) {
                provinceBank = (Area) bundle.get("selectedProvince");
                cityBank = (Area) bundle.get("selectedCity");
                provinceText.setText(cityBank.getAreaName());
                subBank = null;
                bankType = null;
                bankNameText.setText("");
            } else if (bundle.getString("type").equals("2")) {
                subBank = (SubBank) bundle.get("selectedSubBank");
                bankType = (BankType) bundle.get("selectedBankType");
                bankNameText.setText(subBank.getBankName());
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int resultCode = PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        if (resultCode == 2) {
            requestCameraPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPhotoCaptured() {
        // The scanner image is taken as a JPEG-style byte array. BitmapFactory.decodeByteArray
        // returns null for bytes it cannot decode, and in that case nothing on the screen or in
        // slot 3 changes.
        byte[] imageData = (byte[]) cameraHelper.getLastCardImage();
        cardBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (cardBitmap != null) {
            uploadHint.setText(R.string.camera_click_again);
            bankCardImage.setImageBitmap(cardBitmap);
            cardImageBase64 = BitmapUtils.bitmapToBase64(cardBitmap);
            addInfoImage.getImgSparse().put(3, new MImage(cardBitmap, cardImageBase64, "3"));
            // Hiding the edit button stops a system-camera photo from being taken after a scan.
            // OCR runs only on this scanner path.
            editImage.setVisibility(View.GONE);
            ocrBankCard();
        }
    }

    @Override
    public void onBackPressed() {
        // Copies the three inputs into the activity's fields and then closes through ActivityStack
        // instead of the default back handling.
        mobile = phoneInput.getText().toString();
        cardNo = cardNumberInput.getText().toString();
        bankName = bankNameInput.getText().toString();
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Every scan result is handled the same way, whatever the type value, by reading the last card
     * image in onPhotoCaptured.
     */
    private class CameraCallback implements ScanHelper.ScanCallback {

        @Override
        public void onScanResult(int type) {
            onPhotoCaptured();
        }
    }
}
