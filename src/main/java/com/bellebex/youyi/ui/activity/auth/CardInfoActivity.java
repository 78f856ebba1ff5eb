/*
 * Handles the identity card step of merchant real-name registration. The user photographs the
 * card's front and back, both pictures are sent with a face photo for server-side recognition, and
 * the recognised or typed name, number, address, validity, gender and career are written into the
 * shared object from MerchantAddInfo.getAddInfo() before BankInfoActivity opens. Photos go through
 * ScanHelper with request code 101 for the front and 102 for the back. onActivityResult hands
 * those results back to the helper, whose callback decodes the image, stores it as Base64 under
 * key 0 or 1 of the MAddInfoImage image map, and starts recognition once both sides exist.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CareerBean;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.OcrMatchIdentityForServerProvider;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.DateUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.ScanHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.SelectCareerListActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 实名认证摄影身份证界面
 */

public class CardInfoActivity extends BaseActivity {

    private ImageView frontImageView; //身份证正面图片
    private ImageView backImageView; //身份证反面照片

    /**
     * Despite the name, this holds the Base64 text of the front bitmap, taken either from the
     * shared image map or from BitmapUtils.bitmapToBase64; the submit check only tests that it is
     * non-empty.
     */
    private String frontImagePath;//身份证正面图片
    private String backImagePath; //身份证反面照片
    private String gender = "男";
    /**
     * The end of the validity period that gets saved on submit: "长期", an end date computed from
     * the start date for "10年" or "20年", or the raw end value otherwise. It stays null until an
     * end value is picked, recognised or restored.
     */
    private String validTerm;
    private TextView frontTextView;
    private TextView backTextView;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Remembers which side, 101 or 102, the last retake asked for, so a permission retry in
     * onRequestPermissionsResult reopens the scanner for the same side.
     */
    private int photoRequestCode;

    private ScanHelper cameraHelper;
    private EditText nameEdit;
    private EditText idNumberEdit;
    private EditText addressEdit;
    private TextView careerText;
    private RadioGroup genderGroup;
    private TextView startDateText;
    private TextView endDateText;

    private boolean stopped = false;
    /**
     * Kept apart from the scan codes 101 and 102, because onActivityResult routes on these values.
     */
    final int careerRequestCode = 103;
    /**
     * Read from the "action" intent extra; when true, leaving with back clears all shared merchant
     * data.
     */
    private boolean fromAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_info);
        // Restoring must come before initViews, which puts any restored bitmaps into the image
        // views.
        restoreImages();
        initCameraHelper();
        initViews();
    }

    /**
     * The camera helper is obtained through ScanHelper.getInstance(), so setting the callback here
     * decides which PhotoCallback receives scan results.
     */
    private void initCameraHelper() {
        cameraHelper = ScanHelper.getInstance();
        cameraHelper.setCallback(new PhotoCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pageName = "实名认证身份证";
        AnalyticsTracker.trackPageEnd(pageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = "实名认证身份证";
        AnalyticsTracker.trackPageStart(pageName);

        // stopped is set in onStop and never reset, so every resume after the first stop registers
        // a fresh PhotoCallback on the helper again.
        if (stopped) {
            initCameraHelper();
        }
    }

    /**
     * Only the name, number and gender inputs are toggled; address, dates and career are left
     * untouched.
     */
    private void setInputEnabled(boolean enabled) {
        nameEdit.setEnabled(enabled);
        idNumberEdit.setEnabled(enabled);
        genderGroup.setClickable(enabled);
    }

    /**
     * Keys 0 and 1 of the shared image map hold the front and back images. Each is checked for
     * null on its own, so a session with only one side captured restores just that side.
     */
    private void restoreImages() {
        if (MAddInfoImage.getAddInfo().getImgSparse().size() > 0) {
            if(MAddInfoImage.getAddInfo().getImgSparse().get(0) != null){
                frontBitmap = MAddInfoImage.getAddInfo().getImgSparse().get(0).getBitmap();
                frontImagePath = MAddInfoImage.getAddInfo().getImgSparse().get(0).getImg();
            }
            if(MAddInfoImage.getAddInfo().getImgSparse().get(1) != null){
                backBitmap = MAddInfoImage.getAddInfo().getImgSparse().get(1).getBitmap();
                backImagePath = MAddInfoImage.getAddInfo().getImgSparse().get(1).getImg();
            }
        }
    }

    private void initViews() {
        TopView topView = findViewById(R.id.app_top);
        topView.setOnclick(clickListener);
        fromAction = getIntent().getBooleanExtra("action",false);
        frontTextView = findViewById(R.id.tv_card_z);
        backTextView = findViewById(R.id.tv_card_f);
        careerText = findViewById(R.id.tv_click_career);
        startDateText = findViewById(R.id.tv_click_start);
        endDateText = findViewById(R.id.tv_click_end);
        nameEdit = findViewById(R.id.name);
        addressEdit = findViewById(R.id.et_address);
        genderGroup = findViewById(R.id.sex);
        idNumberEdit = findViewById(R.id.people_num);
        frontImageView = findViewById(R.id.card_z);
        frontImageView.setOnClickListener(clickListener);
        backImageView = findViewById(R.id.card_f);
        backImageView.setOnClickListener(clickListener);
        startDateText.setOnClickListener(clickListener);
        endDateText.setOnClickListener(clickListener);
        careerText.setOnClickListener(clickListener);

        genderGroup.setOnCheckedChangeListener((group, checkedId) -> onGenderChanged(group, checkedId));
        // Pre-fills from earlier entries. A stored gender of "男" or "1" selects male and any other
        // non-empty value selects female; an empty one falls back to "男".
        gender = MerchantAddInfo.getAddInfo().getGender();
        if (StringUtils.isEmpty(gender)) {
            gender = "男";
        }
        if (!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getIdCardName())) {
            nameEdit.setText(MerchantAddInfo.getAddInfo().getIdCardName());
        }
        if(gender.equals("男") || gender.equals("1")){
            genderGroup.check(R.id.male);
        }else {
            genderGroup.check(R.id.female);
        }

        if(!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getIdCardNo())){
            idNumberEdit.setText(MerchantAddInfo.getAddInfo().getIdCardNo());
        }
        if(!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getCareer())){
            careerText.setText(MerchantAddInfo.getAddInfo().getCareer());
        }
        if(!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getIdCardNoValidTime())){
            // The stored validity is split on the hyphen, e.g. "20200101-20300101" shows
            // "20200101" as the start and "20300101" as the end, and that end also becomes
            // validTerm.
            String[] timeList = MerchantAddInfo.getAddInfo().getIdCardNoValidTime().split("[-]");
            startDateText.setText(timeList[0]);
            endDateText.setText(timeList[1]);
            validTerm = timeList[1];
        }
        if (frontBitmap != null) {
            frontImageView.setImageBitmap(frontBitmap);
        }
        if (backBitmap != null) {
            backImageView.setImageBitmap(backBitmap);
        }
        frontTextView.setOnClickListener(clickListener);
        backTextView.setOnClickListener(clickListener);

        findViewById(R.id.click_2).setOnClickListener(clickListener);
    }

    /**
     * The selection is read from the group instead of checkedId. Ids other than the two buttons
     * leave gender unchanged.
     */
    private void onGenderChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.male:
                gender = "男";
                break;
            case R.id.female:
                gender = "女";
                break;
        }
    }

    private void showDatePicker(boolean isStart) {
        DialogUtils.showOptionDialog(this, isStart, (String date) -> onDatePicked(isStart, date));
    }

    /**
     * When the start changes, the current end text is used as the term again, so a shown "10年" is
     * recomputed from the new start date. Picking an end passes the picked value with the current
     * start.
     */
    private void onDatePicked(boolean isStart, String date) {
        if (isStart) {
            startDateText.setText(date);

            // 开始时间变更后，按已选的结束时间重新计算有效期
            if (!StringUtils.isEmpty(endDateText.getText().toString())) {
                setValidTerm(endDateText.getText().toString(), date);
            }
        } else {
            setValidTerm(date, startDateText.getText().toString());
        }
    }


    /**
     * 设置有效期
     *
     * @param term      结束日期或有效年限
     * @param startTime 开始日期
     */
    void setValidTerm(String term, String startTime) {
        // Checked in the order 长期, 20年, 10年, and the first match wins. For "10年" with start
        // "20200101", validTerm becomes DateUtils.addYears("20200101", 10) while the end view
        // shows "10年". For any other term only validTerm is replaced; the end view is left as it
        // is.
        if (term.contains("长期")) {
            validTerm = "长期";
            endDateText.setText("长期");
            return;
        }

        if (term.contains("20年")) {
            validTerm = DateUtils.addYears(startTime, 20);
            endDateText.setText("20年");
            return;
        }
        if (term.contains("10年")) {
            validTerm = DateUtils.addYears(startTime, 10);
            endDateText.setText("10年");
            return;
        }

        validTerm = term;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(int requestCode) {
        // The scanner opens only through the granted-permission callback, which passes on the same
        // request code.
        PermissionManager.getInstance(this).checkAndRequestPermissions(this,
                "为了您正常使用拍照功能，请您允许有亿使用手机拍照权限。", () -> openCamera(requestCode), PermissionManager
                .cameraPermissions);
    }

    private void openCamera(int requestCode) {
        cameraHelper.startIdCardScan(this, requestCode);
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission manager returns 2 for this result, the request is made again for the
        // side stored in photoRequestCode.
        if (PermissionManager.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions,
                grantResults) == 2) {
            requestCameraPermission(photoRequestCode);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Both card images go as their Base64 strings, and the face photo comes from key 6 of the
     * shared image map. Without the face photo the method shows a toast and returns before the
     * progress dialog appears, so no request is made.
     */
    private void uploadIdCardForOcr() {
        Map<String, String> params = new HashMap<>();

        params.put("accessName", "qk");
        params.put("extension", "jpg");

        params.put("idCardFront", frontImagePath);
        params.put("idCardReverse", backImagePath);

        if(MAddInfoImage.getAddInfo().getImgSparse().get(6) != null){
            params.put("photo", MAddInfoImage.getAddInfo().getImgSparse().get(6).getImg());
        }else{
            showToast("返回重新拍摄人脸照片");
            return;
        }

        showProgress();
        NetWorks.OcrMatchIdentityForServerProvider(params, this, new CommDataObserver<CommonData>(this) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                dismissProgress();
                String code = data.getCode();
                AnalyticsTracker.trackCountEvent("appRealnameCard", data.getMessage());
                // Only code "00" is handled; any other code is just recorded through the analytics
                // event with the server message.
                if ("00".equals(code)) {
                    OcrMatchIdentityForServerProvider result = GsonUtil.gsonToObject
                            (data, OcrMatchIdentityForServerProvider.class);
                    if (result != null) {
                        // Fields are filled only when name, sex and number were all recognised;
                        // otherwise the user is asked to type them.
                        if(!StringUtils.isEmpty(result.getUserName()) && !StringUtils.isEmpty(result.getSex()) && !StringUtils.isEmpty(result.getIdNumber())){
                            nameEdit.setText(result.getUserName());
                            idNumberEdit.setText(result.getIdNumber());
                            addressEdit.setText(result.getAddress());
                            if(!StringUtils.isEmpty(result.getValidPeriod())){
                                try{
                                    // Dots are removed before splitting, e.g.
                                    // "2020.01.01-2030.01.01" becomes "20200101-20300101", giving
                                    // start "20200101" and end "20300101", which then goes through
                                    // setValidTerm. If parsing throws, the inputs are enabled
                                    // again.
                                    String timeLine = result.getValidPeriod().replace(".","");
                                    String[] timeList = timeLine.split("[-]");
                                    startDateText.setText(timeList[0]);
                                    endDateText.setText(timeList[1]);
                                    setValidTerm(timeList[1],timeList[0]);
                                    MerchantAddInfo.getAddInfo().setIdCardNoValidTime(timeLine);
                                }catch (Exception e){
                                    setInputEnabled(true);
                                }
                            }

                            // "男".contains(sex) is true only for "男" here, since an empty sex was
                            // already rejected above; any other value is treated as female.
                            if("男".contains(result.getSex())){
                                genderGroup.check(R.id.male);
                                gender = "男";
                            }else {
                                genderGroup.check(R.id.female);
                                gender = "女";
                            }
                            MerchantAddInfo.getAddInfo().setIdCardNoAddress(result.getAddress());
                            MerchantAddInfo.getAddInfo().setIdCardName(result.getUserName());
                            MerchantAddInfo.getAddInfo().setIdCardNo(result.getIdNumber());
                            MerchantAddInfo.getAddInfo().setGender(gender);
                        }else{
                            showToast("请手动输入");
                        }
                    } else {
                        showToast("请手动输入");
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results for 101 and 102 go to the helper whatever the result code; it then calls
        // PhotoCallback. The career is shown only on RESULT_OK and is saved to the shared data
        // only on submit.
        if (requestCode == 101 || requestCode == 102) {
            cameraHelper.onScanActivityResult(this, requestCode, resultCode, data);
        }else if (resultCode == RESULT_OK && requestCode == careerRequestCode) {
            Bundle extras = data.getExtras();
            CareerBean bean = (CareerBean) extras.getSerializable("career");
            careerText.setText(bean.getCareerName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private class PhotoCallback implements ScanHelper.ScanCallback {

        @Override
        public void onScanResult(int code) {
            // 101 means the front side; every other code is treated as the back.
            if (code == 101) {
                onFrontPhotoTaken();
            } else {
                onBackPhotoTaken();
            }
        }
    }

    private void onFrontPhotoTaken() {
        // The helper's last image is cast to a JPEG-or-similar byte array and decoded. The bitmap
        // is then shown, encoded to Base64 and stored under key 0 with tag "0", so a later visit
        // can restore it.
        byte[] data = (byte[]) cameraHelper.getCardImage();
        frontBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        frontImageView.setImageBitmap(frontBitmap);
        frontTextView.setText(R.string.camera_click_again);
        frontImagePath = BitmapUtils.bitmapToBase64(frontBitmap);
        MAddInfoImage.getAddInfo().getImgSparse().put(0,new MImage(frontBitmap, frontImagePath, "0"));
        // Recognition starts only when both sides are present, so retaking either side after both
        // exist starts a new recognition request.
        if (frontBitmap != null && backBitmap != null) {
            uploadIdCardForOcr();
        }
    }

    private void onBackPhotoTaken() {
        byte[] data = (byte[]) cameraHelper.getCardImage();
        backBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        backImageView.setImageBitmap(backBitmap);
        backTextView.setText(R.string.camera_click_again);
        backImagePath = BitmapUtils.bitmapToBase64(backBitmap);

        // Key 1 with tag "1" is where restoreImages looks for the back image.
        MAddInfoImage.getAddInfo().getImgSparse().put(1,new MImage(backBitmap,backImagePath,"1"));
        if (frontBitmap != null && backBitmap != null) {
            uploadIdCardForOcr();
        }
    }

    OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.card_z:
                case R.id.tv_card_z:
                    //再次拍摄
                    DialogUtils.showCloseDialog(CardInfoActivity.this, R.mipmap.icon_idcard_front_dialog, false,() -> retakeFrontPhoto());
                    break;
                case R.id.card_f:
                case R.id.tv_card_f:
                    //再次拍摄
                    DialogUtils.showCloseDialog(CardInfoActivity.this, R.mipmap.icon_idcard_back_dialog, false,() -> retakeBackPhoto());
                    break;
                case R.id.tv_click_start:
                    showDatePicker(true);
                    break;
                case R.id.tv_click_end:
                    // An end date is refused until a start exists, because setValidTerm counts 10
                    // or 20 years from the start date.
                    if (StringUtils.isEmpty(startDateText.getText().toString())) {
                        showToast("请选择身份证有效期开始日期");
                        return;
                    }
                    showDatePicker(false);
                    break;
                case R.id.tv_click_career:
                    Intent intent = new Intent(CardInfoActivity.this, SelectCareerListActivity.class);
                    startActivityForResult(intent,careerRequestCode);
                    break;
                case R.id.click_2:
                    // Checks run in order: images, name, number, both dates, address, career. The
                    // first failure shows its toast and stops the submit.
                    if(!StringUtils.isEmpty(frontImagePath) && !StringUtils.isEmpty(backImagePath)){
                        if(StringUtils.isEmpty(nameEdit.getText().toString())){
                            showToast("请填写身份证姓名");
                            return;
                        }
                        if(StringUtils.isEmpty(idNumberEdit.getText().toString())){
                            showToast("请填写身份证证号");
                            return;
                        }
                        if(StringUtils.isEmpty(startDateText.getText().toString()) || StringUtils.isEmpty(endDateText.getText().toString())){
                            showToast("身份证有效期不能为空");
                            return;
                        }
                        if(StringUtils.isEmpty(addressEdit.getText().toString())){
                            showToast("请填写身份证地址");
                            return;
                        }
                        if(StringUtils.isEmpty(careerText.getText().toString())){
                            showToast("请选择职业");
                            return;
                        }
                        // The sanitised name from StringUtils.toSafeName is used only for the
                        // generated company name and short name; the raw text is stored as the
                        // card name.
                        String name = StringUtils.toSafeName(nameEdit.getText().toString());
                        MerchantAddInfo.getAddInfo().setIdCardName(nameEdit.getText().toString());
                        MerchantAddInfo.getAddInfo().setIdCardNo(idNumberEdit.getText().toString());
                        MerchantAddInfo.getAddInfo().setIdCardNoAddress(addressEdit.getText().toString());
                        // The stored validity is the start date, a hyphen, then validTerm, not the
                        // end text shown on screen. When "20年" or "10年" was chosen, validTerm
                        // holds the computed end date. If no end date was ever picked, recognised
                        // or restored in this session, validTerm is still null and gets written as
                        // "null".
                        MerchantAddInfo.getAddInfo().setIdCardNoValidTime(startDateText.getText().toString()+"-"+validTerm);
                        MerchantAddInfo.getAddInfo().setCompanyName("商户_" + name);
                        MerchantAddInfo.getAddInfo().setCompanyAbbr("商户_" + name);// 商家简称由姓名生成
                        MerchantAddInfo.getAddInfo().setGender(gender);
                        MerchantAddInfo.getAddInfo().setCareer(careerText.getText().toString());
                        // This screen is not finished, so going back from the bank step returns
                        // here with the entries intact.
                        startActivity(new Intent(CardInfoActivity.this, BankInfoActivity.class));
                    }else{
                        showToast("请拍摄身份证照片！");
                    }
                    break;
                default:
                    break;
            }
        }

        private void retakeFrontPhoto() {
            // The side code is stored before the permission request so that a repeated request in
            // onRequestPermissionsResult targets the same side.
            photoRequestCode = 101;
            requestCameraPermission(photoRequestCode);
        }

        private void retakeBackPhoto() {
            photoRequestCode = 102;
            requestCameraPermission(photoRequestCode);
        }

    };

    @Override
    public void onBackPressed() {
        // Entering with the "action" extra means leaving discards everything collected in the
        // shared merchant data. The activity is closed through ActivityStack instead of the
        // default back handling.
        if(fromAction){
            MerchantAddInfo.getAddInfo().clearAddinfoData();
        }
        ActivityStack.getInstance().finishActivity(this);
    }

}
