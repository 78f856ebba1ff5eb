/*
 * Collects a settlement bank card for the merchant and posts it to the server. Card details can be
 * typed in or filled by scanning the card: ScanHelper returns image bytes, which are shown,
 * Base64-encoded into encodedImage and sent for OCR, and the OCR reply fills the bank name and
 * card number fields. Region and bank branch are picked in separate screens launched for result,
 * and their picks come back through onActivityResult into province, city, bankType and subBank.
 * Picking a new region clears the bank choice. Submitting validates the fields, fetches a token,
 * and only then posts the card form.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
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
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.SubBank;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.ScanHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BankCardNewActivity extends BaseActivity {

    /**
     * Sent as bankAccountType in submitBankCard and changed only by onAccountTypeChanged.
     */
    private String accountType = "2"; //2-个人1-公司
    private TextView nameText;
    private TextView idCardText;
    private ImageView bankImage;
    private TextView bankHintText;
    private EditText settleBankInput;
    private EditText cardNumberInput;
    private EditText phoneInput;
    private TextView provinceText;
    private TextView bankNameText;
    private ImageView editInfoIcon;
    private RelativeLayout provinceLayout;
    private RelativeLayout bankLayout;
    private RelativeLayout bankTypeLayout;
    private RadioGroup accountTypeGroup;
    private Button submitButton;

    /**
     * Fixed output path for the system camera, so each photo overwrites the previous one;
     * onActivityResult reads it back under request code 2.
     */
    private String photoPath = AppPaths.picDir + "bank_card.jpg";
    private Bitmap bitmap;
    /**
     * province and city are set together from the region screen's result, and bankType and subBank
     * together from the bank screen's result; submitBankCard dereferences all four.
     */
    public Area province;
    public Area city;
    public BankType bankType;
    public SubBank subBank;

    private ScanHelper cameraHelper;
    private Uri imageUri;
    /**
     * Chooses the capture path in openCamera: true runs the ScanHelper card scan, false launches
     * the system camera writing to photoPath. Both click helpers set it to true before asking for
     * permission.
     */
    private boolean needCameraPermission;

    private final int defaultType = 2;

    /**
     * Base64 of the last scanned card image, set in showCapturedPhoto and sent as the OCR image.
     * While it is empty, tapping the edit icon offers the scan dialog.
     */
    public String encodedImage;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.edit_info:
                    // The dialog is offered only until a scanned image exists; showCapturedPhoto
                    // also hides this icon once it has one.
                    if (StringUtils.isEmpty(encodedImage)) {
                        DialogUtils.showCloseDialog(BankCardNewActivity.this, R.mipmap.icon_bank_dialog, false, () -> requestCameraFromEdit());
                    }
                    break;
                case R.id.bank_im:
                    DialogUtils.showCloseDialog(BankCardNewActivity.this, R.mipmap.icon_bank_dialog, false, () -> requestCameraFromBank());
                    break;
                case R.id.province_s:
                    // The region screen opens only after both the bank name and the card number
                    // have been filled in.
                    if (StringUtils.isEmpty(settleBankInput.getText().toString()) || StringUtils.isEmpty(cardNumberInput.getText().toString())) {
                        showToast("请输入银行卡信息");
                        return;
                    }
                    // Type 2 passes no extras. The pick comes back under request code 101 and is
                    // told apart by its "type" extra.
                    startSelectActivity(MerchantAearActivity.class, 2);
                    break;
                case R.id.bank_s:
                    if (StringUtils.isEmpty(settleBankInput.getText().toString()) || StringUtils.isEmpty(cardNumberInput.getText().toString())) {
                        showToast("请输入银行卡信息");
                        return;
                    }

                    // A region must be picked before the bank screen opens, because that screen is
                    // handed the chosen city.
                    if (city == null || city == null) {
                        showToast("请先选择省市区");
                        return;
                    }

                    // Type 1 puts the current city into the intent as "selectedCity".
                    startSelectActivity(MerchantBankActivity.class, 1);

                    break;
                case R.id.btn_sum:
                    // Both region and bank are checked before the text fields, so the toasts
                    // follow that order.
                    if (city == null || city == null) {
                        showToast("请先选择省市区");
                        return;
                    }
                    if (subBank == null || bankType == null) {
                        showToast("请先选择银行");
                        return;
                    }

                    if (StringUtils.isEmpty(settleBankInput.getText().toString())
                            || StringUtils.isEmpty(cardNumberInput.getText().toString())
                            || StringUtils.isEmpty(phoneInput.getText().toString())) {
                        showToast("信息未填写完毕！");
                        return;
                    }
                    // Only the length is checked, after trimming spaces, while the untrimmed text
                    // is what gets sent.
                    if (phoneInput.getText().toString().trim().length() != 11) {
                        showToast("请输入11位手机号码！");
                        return;
                    }
                    // Submission continues asynchronously: the token callback calls
                    // submitBankCard.
                    requestToken();

                    break;
            }
        }

        // Both helpers do the same thing; the scan branch of openCamera runs once permission is
        // granted.
        private void requestCameraFromEdit() {
            needCameraPermission = true;
            requestCameraPermission();
        }

        private void requestCameraFromBank() {
            needCameraPermission = true;
            requestCameraPermission();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initProgressDialog registers the scan callback before any scan can start, and initViews
        // must run before loadUserInfo and loadSupplyStatus because their callbacks write into the
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_new);
        initProgressDialog();
        initViews();
        loadUserInfo();
        loadSupplyStatus();

    }

    /**
     * Gets the shared ScanHelper and registers CaptureListener, which calls showCapturedPhoto when
     * a scan finishes.
     */
    private void initProgressDialog() {
        cameraHelper = ScanHelper.getInstance();
        cameraHelper.setCallback(new CaptureListener());
    }


    private void loadUserInfo() {
        try {
            // Uses the cached merchant detail when present and otherwise queries it. Any exception
            // is printed and the name fields stay as laid out.
            if (AppConfig.merchantDetail != null) {
                this.nameText.setText(AppConfig.merchantDetail.getRealName());
                this.idCardText.setText(AppConfig.merchantDetail.getIdCardNoMask());
            } else {
                AccountApi.getInstance().queryMerchantDetail(this, result -> {
                    fillUserInfo(result);
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillUserInfo(Object data) {
        // Reads AppConfig.merchantDetail rather than the data argument passed by the query
        // callback.
        this.nameText.setText(AppConfig.merchantDetail.getRealName());
        this.idCardText.setText(AppConfig.merchantDetail.getIdCardNoMask());
    }

    private void initViews() {
        ((TopView) findViewById(R.id.lv_top)).setOnclick(clickListener);
        this.bankImage = findViewById(R.id.bank_im);
        this.bankImage.setOnClickListener(clickListener);
        this.bankHintText = findViewById(R.id.tv_bank);
        this.settleBankInput = findViewById(R.id.jiesuanyinhang);
        this.cardNumberInput = findViewById(R.id.jiesuanka);
        this.phoneInput = findViewById(R.id.phone_nu);
        this.provinceLayout = findViewById(R.id.province_s);
        this.bankLayout = findViewById(R.id.bank_s);
        this.bankTypeLayout = findViewById(R.id.rl_banktype);
        this.bankNameText = findViewById(R.id.bank_name);
        this.provinceText = findViewById(R.id.province_nam);
        this.nameText = findViewById(R.id.name);
        this.idCardText = findViewById(R.id.shen_card);
        this.accountTypeGroup = findViewById(R.id.bank_type);
        this.editInfoIcon = findViewById(R.id.edit_info);
        this.editInfoIcon.setOnClickListener(clickListener);

        this.provinceLayout.setOnClickListener(clickListener);
        this.bankLayout.setOnClickListener(clickListener);
        this.submitButton = (Button) findViewById(R.id.btn_sum);
        this.submitButton.setOnClickListener(clickListener);

        // Shows any region or bank already held in the fields when the views are built.
        if (city != null) {
            provinceText.setText(city.getAreaName());
        }

        if (subBank != null) {
            bankNameText.setText(subBank.getBankName());
        }

        this.accountTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onAccountTypeChanged(group, checkedId));

    }

    private void onAccountTypeChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group rather than the checkedId argument. Ids other than
        // these two leave accountType unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.personal:
                this.accountType = "2";
                break;
            case R.id.public_:
                this.accountType = "1";
                break;
        }
    }

    private void loadSupplyStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(this, result -> updateBankTypeVisibility(result));
    }

    private void updateBankTypeVisibility(Object data) {
        QueryNeedSupplyStatus status = (QueryNeedSupplyStatus) data;
        // The account type row is shown only when companyUserAuthStatus equals "2" and is hidden
        // for any other value.
        if (status.getCompanyUserAuthStatus().equals("2")) {
            this.bankTypeLayout.setVisibility(View.VISIBLE);
        } else {
            this.bankTypeLayout.setVisibility(View.GONE);
        }

    }

    private void submitBankCard(String token) {
        // The progress shown here is dismissed only in onSuccess.
        showProgress();
        Map<String, String> map = new HashMap();
        map.put("bankCardNo", this.cardNumberInput.getText().toString().trim());
        map.put("bankCode", bankType.getTypeCode());
        // Names and codes come from the picks returned by the two selection screens, for example
        // city.getAreaName() for bankCity and city.getAreaCode() for cityCode.
        map.put("bankProvince", province.getAreaName());
        map.put("bankCity", city.getAreaName());
        map.put("bankName", bankType.getTypeName());
        map.put("bankSubName", subBank.getBankName());
        map.put("bankChannelNo", subBank.getBankChannelNo());
        map.put("cityCode", city.getAreaCode());
        map.put("provinceCode", province.getAreaCode());
        map.put("bankReserveMobile", phoneInput.getText().toString());
        map.put("bankAccountType", accountType);
        map.put("token", token);

        NetWorks.AppMerchantSettlementCardEdit(map, this, new CommDataObserver<CommonData>(BankCardNewActivity.this) {
            @Override
            public void onSuccess(CommonData data) {
                dismissProgress();
                // A code of "00" opens the success screen and then closes this one. Any other code
                // is only logged to analytics with the server message.
                if (data.getCode().equals("00")) {
                    AnalyticsTracker.trackCountEvent("appAddcardJS", "成功");
                    // Type 2 means the success screen gets no city extra.
                    startSelectActivity(SuccessResultActivity.class, 2);
                    onBackPressed();
                } else {
                    AnalyticsTracker.trackCountEvent("appAddcardJS", data.getMessage());
                }
            }
        });


    }

    private void requestToken() {
        // The progress shown here is dismissed in onTokenReceived, and submitBankCard then shows
        // it again for the card post.
        showProgress();
        AccountApi.getInstance().getToken(this, "44", token -> onTokenReceived(token));
    }

    private void onTokenReceived(Token token) {
        dismissProgress();
        submitBankCard(token.getToken());
    }

    private void startSelectActivity(Class<?> clazz, int type) {
        // Every screen is launched with request code 101, which falls into the final branch of
        // onActivityResult.
        Intent intent = new Intent(this, clazz);
        if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedCity", city);
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, 101);

    }

    /**
     * Runs without a progress dialog. On "00" the reply is converted by GsonUtil and overwrites
     * both input fields; any other code leaves them as they are.
     */
    private void recognizeBankCard() {
        Map<String, String> map = new HashMap();

        map.put("accessName", "qk");
        map.put("extension", "jpg");
        map.put("image", encodedImage);

        NetWorks.OcrBankCardForServerProvider(map, BankCardNewActivity.this, new CommDataObserver<CommonData>(BankCardNewActivity.this) {
            @Override
            public void onSuccess(CommonData data) {

                if ("00".equals(data.getCode())) {

                    OcrBankCardForServerProvider card = GsonUtil.gsonToObject(data, OcrBankCardForServerProvider.class);
                    settleBankInput.setText(card.getBankName());
                    cardNumberInput.setText(card.getCardNumber());
                }
            }
        });

    }

    private void requestCameraPermission() {
        try {
            // Once the camera permissions are held, PermissionManager runs openCamera. An
            // exception thrown here only shows a toast asking the user to allow camera access.
            PermissionManager.getInstance(this).checkAndRequestPermissions(this, "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。", () -> openCamera(), PermissionManager.cameraPermissions);

        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }

    private void openCamera() {

        // The scan reply comes back under request code 103.
        if (needCameraPermission) {
            cameraHelper.startBankCardScan(this, 103);

            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(photoPath);
        // Creates the picture directory if it does not exist yet, so the camera app can write the
        // file.
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(this, ChanJetApplication.getInstance().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            imageUri = Uri.fromFile(file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 全屏
        intent.putExtra("showActionIcons", false);
        // Request code 2 sends the reply to the photo branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] perStatus, int[] per) {
        int status = PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, perStatus, per);
        // A status of 2 from PermissionManager starts the permission request again.
        if (status == 2) {
            requestCameraPermission();
        }

        super.onRequestPermissionsResult(requestCode, perStatus, per);
    }

    private void showCapturedPhoto() {
        // Takes the last image bytes from ScanHelper. If decodeByteArray returns null, nothing on
        // screen changes and no OCR runs.
        byte[] bytes = (byte[]) cameraHelper.getLastCardImage();

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (bitmap != null) {
            bankHintText.setText(R.string.camera_click_again);
            bankImage.setImageBitmap(bitmap);

            // Must be set before recognizeBankCard, which sends this field as the image.
            encodedImage = BitmapUtils.bitmapToBase64(bitmap);
            editInfoIcon.setVisibility(View.GONE);
            recognizeBankCard();
        }
    }

    // 扫描、拍照或选择页面返回后
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Replies are routed by request code: 103 goes to ScanHelper, 2 is the system camera
        // photo, and all others are the selection screens.
        if (requestCode == 103) {
            cameraHelper.onScanActivityResult(this, requestCode, resultCode, data);
            return;
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                String realPath = photoPath;

                // The photo is decoded at roughly the image view's size and rotated by its EXIF
                // angle when that angle is non-zero. This path does not set encodedImage or run
                // OCR.
                int degree = BitmapUtils.readExifRotation(realPath);
                bitmap = BitmapUtils.decodeSampledBitmap(realPath, bankImage.getWidth(), bankImage.getHeight());
                if (bitmap != null) {
                    if (degree == 0) {
                        bankImage.setImageBitmap(bitmap);
                    } else {
                        Bitmap retbitmap = BitmapUtils.rotateBitmap(degree, bitmap);
                        bankImage.setImageBitmap(retbitmap);
                    }

                    bankHintText.setText(R.string.camera_click_again);
                } else {
                    showToast("图片获取失败，请重试");
                }

            }

        } else {
            // Only RESULT_OK is handled. The "type" extra tells the two screens apart: "1" for
            // region and "2" for bank.
            switch (resultCode) {
                case RESULT_OK:
                    Bundle bundle = data.getExtras();
                    String type = bundle.getString("type");
                    if (type.equals("1")) {
                        province = (Area) bundle.get("selectedProvince");
                        city = (Area) bundle.get("selectedCity");
                        provinceText.setText(city.getAreaName());

                        // The bank pick is cleared, so it must be made again for the new region
                        // before submitting.
                        subBank = null;
                        bankType = null;
                        bankNameText.setText("");
                    } else if (type.equals("2")) {
                        subBank = (SubBank) bundle.get("selectedSubBank");
                        bankType = (BankType) bundle.get("selectedBankType");
                        bankNameText.setText(subBank.getBankName());
                    }
                    break;

                default:

                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Finishes through ActivityStack instead of the default back handling.
        ActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Ignores the scan resultCode and always tries to show the captured image.
     */
    private class CaptureListener implements ScanHelper.ScanCallback {

        @Override
        public void onScanResult(int resultCode) {
            showCapturedPhoto();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end here and page start in onResume use the same page name, so each visible period
        // is tracked as a pair.
        AnalyticsTracker.trackPageEnd("添加结算卡");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("添加结算卡");
    }
}
