/*
 * Collects identity-card details for a merchant info-change flow, then submits them for audit.
 * Text fields are prefilled from the shared MerchantAddInfo and MAddInfoImage singletons, and
 * photos of the card front and back come from ScanHelper once camera permission is granted. When
 * both photos exist they go to an OCR endpoint, and the recognized name, number, sex, address and
 * validity fill the form. A bottom dialog of year, month and day pickers sets the validity dates.
 * Submitting validates the form, writes it back into MerchantAddInfo, fetches a token, and sends
 * everything to one of two endpoints depending on whether a request id is stored.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.PermissionManager;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.AppMerchantInfoSupply;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.OcrMatchIdentityForServerProvider;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.bean.params.MerchantImage;
import com.bellebex.youyi.common.uitls.BitmapUtils;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.ScanHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.auth.CardInfoHandActivity;
import com.bellebex.youyi.ui.view.TimeView.CalendarDay;
import com.bellebex.youyi.ui.view.TimeView.DatePickerView;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardInfoUpdateInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared ScanHelper instance; its callback is set in initProgressDialog and set again in
     * onResume after the activity has been stopped.
     */
    private ScanHelper cameraManager;

    private EditText nameEdit;
    private EditText peopleNumEdit;
    private EditText addressEdit;
    private ImageView cardFrontImage;
    private TextView cardFrontText;
    private ImageView cardBackImage;
    private TextView cardBackText;
    /**
     * Front and back card images; once both are non-null, each new photo triggers recognizeIdCard.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Read from the "action" intent extra; when true, leaving with the back button clears the
     * shared add-info data.
     */
    private boolean fromAddInfoAction;
    private ImageView editImage;
    /**
     * Base64 strings of the photos, taken from the stored MImage entries or from bitmapToBase64
     * after a scan; submitting requires both to be non-empty.
     */
    private String frontImgPath;
    private String backImgPath;
    private String idCardName;
    private String idCardNo;
    /**
     * Kept in step with the radio group and defaults to "男"; every value other than "男" shows the
     * female button.
     */
    private String gender = "男";
    /**
     * Picker labels rather than numbers: a four-digit year plus 年, a two-digit month plus 月, and a
     * two-digit day plus 日 or the entry "长期"; the OK handler slices the digits out of them.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    private Dialog expiredDialog;
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    private List<String> dayList = new ArrayList<>();
    private DatePickerView yearPicker, monthPicker, dayPicker;
    /**
     * Set before the dialog opens; it decides which text view the OK button writes and whether
     * updateDayData offers "长期".
     */
    private boolean isExpiredStart = false;
    private TextView expiredStartText;
    private TextView expiredEndText;
    private RadioGroup sexGroup;
    /**
     * Set in onStop so that onResume registers this activity's scan callback again.
     */
    private boolean needReload = false;
    /**
     * Holds 101 for the front or 102 for the back so that a repeated permission request reopens
     * the same side.
     */
    private int pendingRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_updateinfo);
        // Year and month lists must exist before any dialog builds its pickers, and loadAddInfo
        // must run before initViews because the views are filled from the fields it loads.
        initDateData();
        loadAddInfo();
        initProgressDialog();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("信息变更身份证");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("信息变更身份证");

        // Puts PhotoResultListener back on the shared ScanHelper after the activity has been
        // stopped and shown again.
        if (needReload) {
            initProgressDialog();
        }
    }

    private void initProgressDialog() {
        cameraManager = ScanHelper.getInstance();
        cameraManager.setCallback(new PhotoResultListener());
    }

    /**
     * Toggles editing of every form field; the sex group is only switched in its clickable state.
     */
    private void setFieldsEnabled(boolean enabled) {
        nameEdit.setEnabled(enabled);
        peopleNumEdit.setEnabled(enabled);
        sexGroup.setClickable(enabled);
        addressEdit.setEnabled(enabled);
        expiredStartText.setEnabled(enabled);
        expiredEndText.setEnabled(enabled);
    }

    /**
     * Copies the stored name, number and gender into fields, falling back to "男" when gender is
     * empty. Images come from slots 0 and 1 of the shared sparse array, and a missing slot leaves
     * its bitmap and path null.
     */
    private void loadAddInfo() {
        idCardName = MerchantAddInfo.getAddInfo().getIdCardName();
        idCardNo = MerchantAddInfo.getAddInfo().getIdCardNo();
        gender = MerchantAddInfo.getAddInfo().getGender();
        if (StringUtils.isEmpty(gender)) {
            gender = "男";
        }

        if (MAddInfoImage.getAddInfo().getImgSparse().get(0) != null) {
            frontBitmap = MAddInfoImage.getAddInfo().getImgSparse().get(0).getBitmap();
            frontImgPath = MAddInfoImage.getAddInfo().getImgSparse().get(0).getImg();
        }
        if (MAddInfoImage.getAddInfo().getImgSparse().get(1) != null) {
            backBitmap = MAddInfoImage.getAddInfo().getImgSparse().get(1).getBitmap();
            backImgPath = MAddInfoImage.getAddInfo().getImgSparse().get(1).getImg();
        }
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(this);
        // Defaults to false when the extra is absent.
        fromAddInfoAction = getIntent().getBooleanExtra("action", false);
        cardFrontText = (TextView) findViewById(R.id.tv_card_z);
        cardBackText = (TextView) findViewById(R.id.tv_card_f);
        editImage = (ImageView) findViewById(R.id.image_edit);
        nameEdit = (EditText) findViewById(R.id.name);
        sexGroup = (RadioGroup) findViewById(R.id.sex);
        // Maps the checked radio button to the gender string, and leaves gender unchanged for any
        // other id.
        sexGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.male: {
                    gender = "男";
                    break;
                }
                case R.id.female: {
                    gender = "女";
                    break;
                }
                default:
                    break;
            }
        });
        peopleNumEdit = (EditText) findViewById(R.id.people_num);
        cardFrontImage = (ImageView) findViewById(R.id.card_z);
        cardBackImage = (ImageView) findViewById(R.id.card_f);
        addressEdit = (EditText) findViewById(R.id.et_address);
        expiredStartText = (TextView) findViewById(R.id.idcard_expired_start);
        expiredEndText = (TextView) findViewById(R.id.idcard_expired_end);
        expiredStartText.setOnClickListener(this);
        expiredEndText.setOnClickListener(this);
        cardFrontImage.setOnClickListener(this);
        cardBackImage.setOnClickListener(this);
        if (!StringUtils.isEmpty(idCardName)) {
            nameEdit.setText(idCardName);
        }
        // Any gender other than "男" checks the female button.
        if (gender.equals("男")) {
            sexGroup.check(R.id.male);
        } else {
            sexGroup.check(R.id.female);
        }
        if (!StringUtils.isEmpty(idCardNo)) {
            peopleNumEdit.setText(idCardNo);
        }

        if (frontBitmap != null) {
            cardFrontImage.setImageBitmap(frontBitmap);
        }
        if (backBitmap != null) {
            cardBackImage.setImageBitmap(backBitmap);
        }

        // A stored validity such as "start-end" is split on '-', and the two views are filled only
        // when at least two parts result; this is the same form the submit branch builds.
        if (!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getIdCardNoValidTime())) {
            String[] strings = MerchantAddInfo.getAddInfo().getIdCardNoValidTime().split("[-]");
            if (strings.length > 1) {
                expiredStartText.setText(strings[0]);
                expiredEndText.setText(strings[1]);
            }
        }
        // The general address wins over the address read from the card when both are present.
        if (!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getAddress())) {
            addressEdit.setText(MerchantAddInfo.getAddInfo().getAddress());
        } else if (!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getIdCardNoAddress())) {
            addressEdit.setText(MerchantAddInfo.getAddInfo().getIdCardNoAddress());
        }
        // Fields always start editable, so the image_edit handler can only re-enable them.
        setFieldsEnabled(true);
        cardFrontText.setOnClickListener(this);
        cardBackText.setOnClickListener(this);
        findViewById(R.id.click_2).setOnClickListener(this);

        editImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A repeated tap on the same view id within ClickUtils' interval is ignored.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.card_f:
            case R.id.tv_card_f: {
                // Shows a guide image for the card side; the photo request starts only from the
                // dialog's callback.
                DialogUtils.showCloseDialog(this, R.mipmap.icon_idcard_back_dialog, false, this::requestBackPhoto);
                break;
            }
            case R.id.card_z:
            case R.id.tv_card_z: {
                DialogUtils.showCloseDialog(this, R.mipmap.icon_idcard_front_dialog, false, this::requestFrontPhoto);
                break;
            }
            case R.id.idcard_expired_start: {
                isExpiredStart = true;
                showExpiredDialog();
                break;
            }
            case R.id.idcard_expired_end: {
                isExpiredStart = false;
                showExpiredDialog();
                break;
            }
            // back_add and ok_add are buttons inside the expiry dialog view, so expiredDialog is
            // set whenever they fire.
            case R.id.back_add: {
                expiredDialog.dismiss();
                break;
            }
            case R.id.ok_add: {
                // Builds an eight-digit date by keeping the first four characters of the year
                // label and the first two of the month and day labels; for example a month label
                // "03月" contributes "03".
                if (isExpiredStart) {
                    expiredStartText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                } else {
                    // Choosing the "长期" entry stores that word instead of a date, and only the end
                    // date ever offers it.
                    if (selectedDay.contains("长期")) {
                        expiredEndText.setText("长期");
                    } else {
                        expiredEndText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    }
                }
                expiredDialog.dismiss();
                break;
            }
            case R.id.image_edit:
                // Re-enables the fields only when both name and ID number already hold text.
                if (!StringUtils.isEmpty(nameEdit.getText().toString()) && !StringUtils.isEmpty(peopleNumEdit.getText().toString())) {
                    setFieldsEnabled(true);
                }
                break;
            case R.id.click_2:
                // Photos are checked before text fields, so a form missing both shows only the
                // photo message.
                if (StringUtils.isEmpty(backImgPath) || StringUtils.isEmpty(frontImgPath)) {
                    ToastUtils.show(CardInfoUpdateInfoActivity.this, "请拍摄身份证照片！");
                } else if (StringUtils.isEmpty(nameEdit.getText().toString())
                        || StringUtils.isEmpty(peopleNumEdit.getText().toString())
                        || StringUtils.isEmpty(expiredStartText.getText().toString())
                        || StringUtils.isEmpty(expiredEndText.getText().toString())
                        || StringUtils.isEmpty(addressEdit.getText().toString())) {
                    ToastUtils.show(CardInfoUpdateInfoActivity.this, "信息未填写完毕！");
                } else {
                    // The name cleaned by toSafeName is used only in the company name and
                    // abbreviation; the raw text is saved as the card name.
                    String realName = StringUtils.toSafeName(nameEdit.getText().toString());
                    MerchantAddInfo.getAddInfo().setIdCardName(nameEdit.getText().toString());
                    MerchantAddInfo.getAddInfo().setIdCardNo(peopleNumEdit.getText().toString());
                    MerchantAddInfo.getAddInfo().setGender(gender);
                    // Stored as start, '-', end, the same form initViews splits back into the two
                    // views.
                    MerchantAddInfo.getAddInfo().setIdCardNoValidTime(expiredStartText.getText().toString()
                            + "-"
                            + expiredEndText.getText().toString());
                    MerchantAddInfo.getAddInfo().setIdCardNoAddress(addressEdit.getText().toString());
                    MerchantAddInfo.getAddInfo().setCompanyName("商户_" + realName);
                    MerchantAddInfo.getAddInfo().setCompanyAbbr("商户_" + realName);
                    submitInfo();
                }

                break;
            default:
                break;
        }
    }


    private void requestFrontPhoto() {
        // Code 101 marks the front side; PhotoResultListener and onActivityResult route on this
        // value.
        pendingRequestCode = 101;
        requestCameraPermission(pendingRequestCode);
    }

    private void requestBackPhoto() {
        // Code 102 marks the back side.
        pendingRequestCode = 102;
        requestCameraPermission(pendingRequestCode);
    }

    /**
     * 展示证件有效期选择框
     */
    private void showExpiredDialog() {
        // A second tap while the dialog is showing does nothing, which also keeps isExpiredStart
        // as set for the open dialog.
        if (expiredDialog != null && expiredDialog.isShowing()) {
            return;
        }
        // A fresh dialog and picker view are built on each opening, so the selection always starts
        // again from today.
        expiredDialog = new Dialog(CardInfoUpdateInfoActivity.this, R.style.CustomDialog1);
        View vv = createExpiredDialogView();
        expiredDialog.setContentView(vv);

        /**
         * 获取对话框当前的参数值
         */
        final Window win = expiredDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //对话框宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; //对话框高度
        win.setAttributes(lp);
        // The window fills the screen and sits at the bottom, and touches outside it do not cancel
        // it.
        expiredDialog.show();
        expiredDialog.setCanceledOnTouchOutside(false);
    }

    private void initDateData() {

        CalendarDay today = CalendarDay.today();
        // Years span from thirty years before the current year to forty after, inclusive, giving
        // 71 entries. Day labels depend on the chosen year and month, so they are built later in
        // updateDayData.
        int yearFrom = today.getYear() - 30;
        int yearTo = today.getYear() + 40;
        for (int i = yearFrom; i <= yearTo; i++) {
            yearList.add(i + "年");
        }
        for (int i = 1; i <= 12; i++) {
            // Months are zero-padded, "01月" through "12月", so that the substring(0, 2) calls
            // always read two digits.
            monthList.add((i < 10 ? "0" : "") + i + "月");
        }

    }

    private View createExpiredDialogView() {

        View vv = LayoutInflater.from(CardInfoUpdateInfoActivity.this).inflate(R.layout.dialog_select_expire, null);
        yearPicker = vv.findViewById(R.id.datepicker_year);
        monthPicker = vv.findViewById(R.id.datepicker_month);
        dayPicker = vv.findViewById(R.id.datepicker_day);
        vv.findViewById(R.id.back_add).setOnClickListener(this);
        vv.findViewById(R.id.ok_add).setOnClickListener(this);

        // Today's values are padded into the same label format as the lists so that setSelected
        // can match them.
        CalendarDay today = CalendarDay.today();
        selectedYear = today.getYear() + "年";
        selectedMonth = (today.getMonth() < 10 ? "0" : "") + today.getMonth() + "月";
        selectedDay = (today.getDay() < 10 ? "0" : "") + today.getDay() + "日";

        yearPicker.setData(yearList);
        yearPicker.setSelected(selectedYear);
        monthPicker.setData(monthList);
        monthPicker.setSelected(selectedMonth);
        // Must run after selectedYear and selectedMonth are set, because it parses both.
        updateDayData();

        // A change of year or month rebuilds the day list, since the number of days depends on
        // both.
        yearPicker.setOnSelectListener(text -> {
            selectedYear = text;
            updateDayData();
        });

        monthPicker.setOnSelectListener(text -> {
            selectedMonth = text;
            updateDayData();
        });

        return vv;
    }

    private void updateDayData() {

        // Parses the leading digits of the labels, four for the year and two for the month.
        int selYear = Integer.parseInt(selectedYear.substring(0, 4));
        int selMonth = Integer.parseInt(selectedMonth.substring(0, 2));
        // Empties the list in place, so the same list object is handed to dayPicker again.
        dayList.removeAll(dayList);
        // "长期" is offered first, and only when picking the end date.
        if (!isExpiredStart) {
            dayList.add("长期");
        }
        // Computes the month length: the date is set to day 1 of the chosen month, then rolling
        // DATE back by one wraps within that month to its last day without changing the month.
        // February of a leap year gives 29, and April gives 30.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, selYear);
        cal.set(Calendar.MONTH, selMonth - 1);
        cal.set(Calendar.DATE, 1);
        cal.roll(Calendar.DATE, -1);
        int maxDate = cal.get(Calendar.DATE);
        for (int i = 1; i <= maxDate; i++) {
            String day = (i < 10 ? "0" : "") + i;
            dayList.add(day + "日");
        }
        dayPicker.setData(dayList);
        // For the end date, every rebuild resets the selection to "长期", even after the user has
        // moved the year or month.
        if (!isExpiredStart) {
            selectedDay = "长期";
            dayPicker.setSelected(selectedDay);
        } else if (!dayList.contains(selectedDay)) {
            // A start day the new month lacks, as with 31日 after moving to April, moves to that
            // month's last day.
            selectedDay = dayList.get(dayList.size() - 1);
            dayPicker.setSelected(selectedDay);
        }
        // The listener is attached again on each rebuild and only records the chosen label.
        dayPicker.setOnSelectListener(text -> {
            selectedDay = text;
        });
    }

    private void requestCameraPermission(int requestCode) {
        // When the camera permissions are held or granted, the manager runs the callback, which
        // opens the scanner with the same request code.
        PermissionManager.getInstance(this)
                .checkAndRequestPermissions(this,
                        "为了您正常使用拍照功能，请您允许示例应用使用手机拍照权限。",
                        ()->openCamera(requestCode), PermissionManager.cameraPermissions);
    }

    private void openCamera(int requestCode) {
        // The result comes back through onActivityResult and then PhotoResultListener.
        cameraManager.startIdCardScan(this, requestCode);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result = PermissionManager.getInstance(this)
                .onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // A result of 2 from the manager repeats the permission request for the side stored in
        // pendingRequestCode.
        if (result == 2) {
            requestCameraPermission(pendingRequestCode);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void recognizeIdCard() {
        showProgress();
        // Sends both Base64 card images and the image in slot 6 of the shared array as "photo", so
        // slot 6 must already be filled when this runs.
        Map<String, String> map = new HashMap<>();
        map.put("accessName", "qk");
        map.put("extension", "jpg");
        map.put("idCardFront", frontImgPath);
        map.put("idCardReverse", backImgPath);
        map.put("photo", MAddInfoImage.getAddInfo().getImgSparse().get(6).getImg());

        NetWorks.OcrMatchIdentityForServerProvider(map, this, new CommDataObserver<CommonData>(this) {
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
                String code = commonData.getCode();
                AnalyticsTracker.trackCountEvent("appUpdateInfoCard", commonData.getMessage());
                // Only a code of "00" is parsed; any other code is just recorded by the analytics
                // event, and the form stays as it is.
                if ("00".equals(code)) {
                    OcrMatchIdentityForServerProvider identityForServerProvider =
                            GsonUtil.gsonToObject(commonData, OcrMatchIdentityForServerProvider.class);
                    if (identityForServerProvider != null) {
                        // If any of name, sex or ID number is missing, the form is left for manual
                        // entry with a prompt.
                        if (StringUtils.isEmpty(identityForServerProvider.getUserName())
                                || StringUtils.isEmpty(identityForServerProvider.getSex())
                                || StringUtils.isEmpty(identityForServerProvider.getIdNumber())) {
                            setFieldsEnabled(true);
                            showToast("请手动输入");
                        } else {
                            nameEdit.setText(identityForServerProvider.getUserName());
                            peopleNumEdit.setText(identityForServerProvider.getIdNumber());
                            // "男".contains(sex) is true only for "男" here, since an empty sex was
                            // excluded above; every other value is treated as female.
                            if ("男".contains(identityForServerProvider.getSex())) {
                                sexGroup.check(R.id.male);
                                gender = "男";
                            } else {
                                sexGroup.check(R.id.female);
                                gender = "女";
                            }
                            addressEdit.setText(identityForServerProvider.getAddress());
                            if (!StringUtils.isEmpty(identityForServerProvider.getValidPeriod())) {
                                try {
                                    // Dots are removed before splitting, so a period such as
                                    // "YYYY.MM.DD-YYYY.MM.DD" becomes "YYYYMMDD-YYYYMMDD". A value
                                    // without '-' makes strings[1] throw, and the catch re-enables
                                    // the fields instead.
                                    String str = identityForServerProvider.getValidPeriod().replace(".", "");
                                    String[] strings = str.split("[-]");
                                    expiredStartText.setText(strings[0]);
                                    expiredEndText.setText(strings[1]);
                                    MerchantAddInfo.getAddInfo().setIdCardNoValidTime(str);
                                } catch (Exception e) {
                                    setFieldsEnabled(true);
                                }
                            }
                            // The recognized values are copied into the shared MerchantAddInfo at
                            // once, before the user submits; the validity is stored only when its
                            // parse succeeded.
                            MerchantAddInfo.getAddInfo().setIdCardNoAddress(identityForServerProvider.getAddress());
                            MerchantAddInfo.getAddInfo().setIdCardName(identityForServerProvider.getUserName());
                            MerchantAddInfo.getAddInfo().setIdCardNo(identityForServerProvider.getIdNumber());
                            MerchantAddInfo.getAddInfo().setGender(gender);
                        }
                    } else {
                        setFieldsEnabled(true);
                        showToast("请手动输入");
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two scan codes are forwarded to ScanHelper, which then calls onScanResult with
        // the same code.
        if (requestCode == 101
                || requestCode == 102) {
            cameraManager.onScanActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void submitInfo() {
        showProgress();
        // The progress indicator stays up until onTokenReceived dismisses it.
        AccountApi.getInstance().getToken(this, "49",
                this::onTokenReceived);
    }

    private void onTokenReceived(Token token) {
        dismissProgress();
        String tk = token.getToken();
        // Submission starts only after a token arrives, and submitCardInfo shows progress again.
        submitCardInfo(tk);
    }

    private void submitCardInfo(String token) {
        showProgress();
        // Attaches four images from slots 0, 1, 5 and 6, each tagged with its slot number as a
        // string; all four slots must be present, since each entry's getImg is called directly.
        List<MerchantImage> imageList = new ArrayList<>();
        SparseArray<MImage> imagesInfo = MAddInfoImage.getAddInfo().getImgSparse();
        imageList.add(new MerchantImage(imagesInfo.get(0).getImg(), "0"));
        imageList.add(new MerchantImage(imagesInfo.get(1).getImg(), "1"));
        imageList.add(new MerchantImage(imagesInfo.get(5).getImg(), "5"));
        imageList.add(new MerchantImage(imagesInfo.get(6).getImg(), "6"));

        // A stored request id selects the modify endpoint; without one, the manual-supply endpoint
        // is used. Both receive the same image list and token.
        if (!StringUtils.isEmpty(MerchantAddInfo.getAddInfo().getRequestId())) {
            MerchantAddInfo.getAddInfo().setImgList(imageList);
            NetWorks.AppMerchantIdCardExpiredModify(MerchantAddInfo.getAddInfo(),
                    token, this, new CommDataObserver<CommonData>(this) {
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
                            AnalyticsTracker.trackCountEvent("appUpdateInfo",
                                    commonData.getMessage());
                            if ("00".equals(commonData.getCode())) {
                                AppMerchantInfoSupply merchantInfoSupply =
                                        GsonUtil.gsonToObject(commonData, AppMerchantInfoSupply.class);
                                // On success, the shared draft is cleared and any
                                // CardInfoHandActivity is closed before the audit result screen
                                // opens.
                                MerchantAddInfo.getAddInfo().clearAddinfoData();
                                ActivityStack.getInstance().finishActivity(CardInfoHandActivity.class);
                                // Statuses 1, 2 and 3 open the result screen with the in-review,
                                // approved or rejected message; any other status opens nothing,
                                // but this screen still closes.
                                switch (merchantInfoSupply.getCheckStatus()) {
                                    case 1:
                                        showAuditResult("审核中！");
                                        break;
                                    case 2:
                                        showAuditResult("审核成功！");
                                        break;
                                    case 3:
                                        showAuditResult("审核失败！");
                                        break;
                                    default:
                                        break;
                                }

                                ActivityStack.getInstance().finishActivity(CardInfoUpdateInfoActivity.this);
                            }
                        }
                    });
        } else {
            MerchantAddInfo.getAddInfo().setImgList(imageList);
            NetWorks.appMerchantIdCardExpiredManualSupply(MerchantAddInfo.getAddInfo(), token,
                    this, new CommDataObserver<CommonData>(this) {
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
                            AnalyticsTracker.trackCountEvent("appUpdateInfo",
                                    commonData.getMessage());
                            if ("00".equals(commonData.getCode())) {
                                // Same success handling as the modify branch: the draft is
                                // cleared, the earlier screen is closed, and the result is shown
                                // for statuses 1 to 3.
                                AppMerchantInfoSupply merchantInfoSupply =
                                        GsonUtil.gsonToObject(commonData, AppMerchantInfoSupply.class);
                                MerchantAddInfo.getAddInfo().clearAddinfoData();
                                ActivityStack.getInstance().finishActivity(CardInfoHandActivity.class);
                                switch (merchantInfoSupply.getCheckStatus()) {
                                    case 1:
                                        showAuditResult("审核中！");
                                        break;
                                    case 2:
                                        showAuditResult("审核成功！");
                                        break;
                                    case 3:
                                        showAuditResult("审核失败！");
                                        break;
                                    default:
                                        break;
                                }
                                ActivityStack.getInstance().finishActivity(CardInfoUpdateInfoActivity.this);
                            }
                        }
                    });
        }

    }

    private void showAuditResult(String s) {
        // The message is passed in the "msg" extra.
        Intent intent = new Intent(CardInfoUpdateInfoActivity.this, SuccessResultActivity.class);
        intent.putExtra("msg", s);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells onResume to register the scan callback again.
        needReload = true;
    }

    private void onFrontPhotoTaken() {
        // Decodes the JPEG bytes from ScanHelper, then keeps the Base64 copy both locally and in
        // slot 0 of the shared array. Recognition runs only once the back bitmap also exists, so
        // retaking either side sends both again.
        byte[] data = (byte[]) cameraManager.getCardImage();
        frontBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        cardFrontImage.setImageBitmap(frontBitmap);
        cardFrontText.setText(R.string.camera_click_again);
        frontImgPath = BitmapUtils.bitmapToBase64(frontBitmap);
        MAddInfoImage.getAddInfo().getImgSparse().put(0, new MImage(frontBitmap, frontImgPath, "0"));
        if (frontBitmap != null && backBitmap != null) {
            recognizeIdCard();
        }
    }

    private void onBackPhotoTaken() {
        // Mirrors the front handler for slot 1, and also triggers recognition once both sides
        // exist.
        byte[] data = (byte[]) cameraManager.getCardImage();
        backBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        cardBackImage.setImageBitmap(backBitmap);
        cardBackText.setText(R.string.camera_click_again);
        backImgPath = BitmapUtils.bitmapToBase64(backBitmap);
        MAddInfoImage.getAddInfo().getImgSparse().put(1, new MImage(backBitmap, backImgPath, "1"));
        if (frontBitmap != null && backBitmap != null) {
            recognizeIdCard();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a screen opened with the "action" extra discards the shared draft; either way this
        // activity is closed through ActivityStack.
        if (fromAddInfoAction) {
            MerchantAddInfo.getAddInfo().clearAddinfoData();
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    private class PhotoResultListener implements ScanHelper.ScanCallback {
        @Override
        public void onScanResult(int requestCode) {
            // Code 101 is the front side; any other code is handled as the back.
            if (requestCode == 101) {
                onFrontPhotoTaken();
            } else {
                onBackPhotoTaken();
            }
        }
    }
}
