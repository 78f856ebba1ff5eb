/*
 * Collects card number, phone, expiry, CVN and SMS code to sign a bank card, with two flows chosen
 * by whether the intent carries a non-empty "title" extra. Without that extra, the holder name and
 * ID come from the merchant detail and are locked; with it, the user types them and they are sent
 * with both requests. A card lookup on focus loss decides whether the CVN row is shown. The SMS
 * request must succeed first, because its MerchantSignSms result supplies the orderNo that
 * bindCard sends. The add button is enabled by a non-empty code, disabled while binding and
 * re-enabled by the failure paths.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CardBinInfo;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantSignSms;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TimeView.CalendarDay;
import com.bellebex.youyi.ui.view.TimeView.DatePickerView;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
添加签约卡
 */

public class AddUndersignCardActivity extends BaseActivity
{
    /**
     * Set only by a successful SMS response; bindCard refuses to run while it is null and sends
     * its orderNo.
     */
    private MerchantSignSms signSms;       //短信的数据
    private Button addButton;
    private EditText cardNoInput;
    private TextView expiryText;
    private EditText authCodeInput;
    /**
     * Rebuilt by showExpiryDialog whenever it is not currently showing.
     */
    private Dialog expiryDialog;
    private EditText phoneInput;
    private CountDownHelper countDownTimer;
    private Button authButton;
    private EditText cvnInput;
    /**
     * Filled once in onCreate, and each entry keeps its 年 or 月 suffix; updateExpiryText and
     * bindCard read fixed character positions of these strings.
     */
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    /**
     * Null until the expiry picker is first built; createExpiryView seeds both fields with today's
     * year and month, for example "2070年" and "07月".
     */
    private String expiryYear;
    private String expiryMonth;
    private RelativeLayout cvnLayout;
    private EditText idCardInput;
    private EditText holderNameInput;

    private OnViewClickListener clickListener = new OnViewClickListener()
    {
        @Override
        public void onViewClick(View view)
        {
            switch (view.getId())
            {
                case com.bellebex.youyi.R.id.authentication_btn:        //验证码
                {
                    if(checkPhoneValid())
                        requestSms();        //排除手机号码的因素后，可以请求验证码
                }
                break;
                case R.id.add:                   //添加
                {
                    // Disabled before the request so repeated taps cannot send a second bind; the
                    // early returns in bindCard and the bind observer's completion and error
                    // callbacks turn it back on.
                    addButton.setEnabled(false);
                    bindCard();        //绑定银行卡
                }
                break;
                case com.bellebex.youyi.R.id.bank_e_s:                //修改过期日期
                {
                    showExpiryDialog();
                }
                break;
                // Both the dialog's back button and its ok button commit the selected month and
                // year to the label before closing.
                case com.bellebex.youyi.R.id.back_add:
                case com.bellebex.youyi.R.id.ok_add:
                {
                    updateExpiryText();
                    expiryDialog.dismiss();
                }
                break;
                case com.bellebex.youyi.R.id.back:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_add_undersign_card);

        // The year and month lists must exist before the expiry dialog can be built, so they are
        // filled before any listener is wired.
        initYearMonthData();        //初始化一下
        initProgressDialog();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Page timing is paired under the same page name, started in onResume and ended here.
        AnalyticsTracker.trackPageEnd("添加支付卡");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AnalyticsTracker.trackPageStart("添加支付卡");
    }

    private void initProgressDialog()      //初始化
    {
        TopView topView = ( (TopView) findViewById(com.bellebex.youyi.R.id.top_view));
        topView.setOnclick(clickListener);

        // A non-empty "title" extra switches the screen to the other-holder flow; requestSms and
        // bindCard read the same extra again, so all three branches must agree.
        String stringExtra = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(stringExtra)){
            topView.setTitleText("添加新的银行卡");

        }else{
            topView.setTitleText("银行卡认证");

        }

        addButton = (Button) findViewById(R.id.add);
        addButton.setOnClickListener(clickListener);
        cardNoInput = (EditText) findViewById(com.bellebex.youyi.R.id.card_no);
        expiryText = (TextView) findViewById(com.bellebex.youyi.R.id.expDt);
        phoneInput = (EditText) findViewById(com.bellebex.youyi.R.id.iphone_no);
        idCardInput = (EditText) findViewById(com.bellebex.youyi.R.id.card_n_);
        holderNameInput = (EditText) findViewById(com.bellebex.youyi.R.id.card_name_);
        authCodeInput = (EditText) findViewById(com.bellebex.youyi.R.id.authentication_num);
        cvnLayout = (RelativeLayout) findViewById(com.bellebex.youyi.R.id.rl_cvn);
        cvnInput = (EditText) findViewById(com.bellebex.youyi.R.id.cvn);
        // The own-card flow fills the holder fields and locks them; the other-holder flow unlocks
        // them, clears them and moves focus to the name field.
        if (StringUtils.isEmpty(stringExtra)){
            fillHolderInfo();
            setInputsEditable(false, idCardInput,holderNameInput);
        }else {
            setInputsEditable(true, idCardInput,holderNameInput);
            idCardInput.setHint("请输入持卡人身份证号");
            holderNameInput.setHint("请输入持卡人姓名");
            holderNameInput.requestFocus();
        }

        this.findViewById(com.bellebex.youyi.R.id.bank_e_s).setOnClickListener(clickListener);

        authCodeInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The add button tracks only whether an SMS code has been typed; the other inputs
                // are not checked here.
                if(s.length() > 0)
                    addButton.setEnabled(true);
                else
                    addButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        authButton = (Button) findViewById(com.bellebex.youyi.R.id.authentication_btn);
        authButton.setOnClickListener(clickListener);

        // The card type is looked up when the card number field loses focus, not on each
        // keystroke.
        cardNoInput.setOnFocusChangeListener((v, hasFocus) -> onCardNoFocusChange(v, hasFocus));

        // Counts down 60 seconds on the bound auth button; it starts only after a successful SMS
        // response and is cancelled in onDestroy.
        countDownTimer = new CountDownHelper(60, "%sS", "获取验证码", "#E60012", "#CCCCCC");
        countDownTimer.bindButton(authButton);
    }

    /**
     * description：卡号输入框焦点变化监听事件
     **/
    private void onCardNoFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            // A blank card number is skipped, so the CVN row keeps whatever visibility it already
            // had.
            if (!StringUtils.isEmpty(cardNoInput.getText()
                    .toString()))
            {    //卡号不为空时
                Map<String, String> params = new HashMap<>();
                params.put("bankAccountNo", cardNoInput.getText().toString().trim());
                NetWorks.queryCardBinInfo(params, this, new CommDataObserver<CommonData>(this)
                {
                    @Override
                    public void onSuccess(CommonData commonData)
                    {
                        // Card types 2 and 3 show the CVN row and other types hide it; a response
                        // code other than "00" hides it, while a "00" response that parses to null
                        // leaves it unchanged.
                        if (commonData.getCode().equals("00"))
                        {
                            CardBinInfo cardBinInfo = GsonUtil.gsonToObject(commonData, CardBinInfo.class);
                            if (cardBinInfo != null)
                            {
                                cvnLayout.setVisibility(
                                        cardBinInfo.getCardType() == 2 || cardBinInfo.getCardType() == 3 ?
                                        View.VISIBLE : View.GONE);
                            }
                        }
                        else
                        {
                            cvnLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * description：设置输入框编辑状态
     *
     * @param editable 是否可以编辑
     * @param views    输入框
     **/
    private void setInputsEditable(boolean editable, EditText... views)
    {
        // Both focus flags are turned off to make a field read-only while keeping it visible; when
        // a field is made editable its prefilled text is cleared.
        for (EditText view : views)
        {
            view.setFocusable(editable);
            view.setFocusableInTouchMode(editable);
            if (editable)
            {
                view.setText("");
            }
        }
    }

    /**
     * description：更新截止期限显示数据
     **/
    private void updateExpiryText()
    {
        // Reads fixed positions of the picker strings, so expiryMonth "07月" and expiryYear "2070年"
        // give "07/70".
        expiryText.setText(expiryMonth.substring(0, 2) + "/" + expiryYear.substring(2, 4));
    }

    /**
     * description：填充持卡人姓名以及身份证号信息
     **/
    private void fillHolderInfo(){
        // Uses the cached merchant detail when present; otherwise it asks AccountApi to query the
        // detail and fills the fields in the callback.
        if (AppConfig.merchantDetail != null){
            holderNameInput.setText(AppConfig.merchantDetail.getRealName());
            idCardInput.setText(AppConfig.merchantDetail.getIdCardNoMask());
        }else {
            AccountApi.getInstance().queryMerchantDetail(this,this::fillHolderInfoFromCache);
        }


    }

    /**
     * Ignores the callback argument and reads AppConfig.merchantDetail again.
     */
    private void fillHolderInfoFromCache(Object o){
        holderNameInput.setText(AppConfig.merchantDetail.getRealName());
        idCardInput.setText(AppConfig.merchantDetail.getIdCardNoMask());
    }

    private void showExpiryDialog()
    {
        // A fresh dialog and picker view are created each time the dialog is not already showing,
        // so the pickers start again at today's year and month.
        if (expiryDialog == null || !expiryDialog.isShowing())
        {
            expiryDialog = new Dialog(this, com.bellebex.youyi.R.style.CustomDialog1);
            expiryDialog.setContentView(createExpiryView());

            Window dialogWindow = expiryDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window is anchored to the bottom and stretched to full width and height before
            // show() is called.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            expiryDialog.show();
            // Touches outside the dialog do not dismiss it; the back and ok buttons are the way
            // out, and both update the label.
            expiryDialog.setCanceledOnTouchOutside(false);
        }
    }

    private void initYearMonthData()
    {
        int year = CalendarDay.today().getYear();
        // Years run from the current year up to and including 2070, each stored as a string such
        // as "2070年".
        for (int i = year; i <= 2070; i++)
        {
            yearList.add(i + "年");
        }

        for (int i = 1; i <= 12; i++)
        {
            // Months are zero-padded to two digits, "01月" through "12月", so substring(0, 2) on any
            // entry yields the month number.
            monthList.add((i < 10 ? "0" : "") + i + "月");
        }
    }

    private View createExpiryView()
    {
        View dateAcccessRecord = LayoutInflater.from(this)
                .inflate(com.bellebex.youyi.R.layout.dialog_select_expire, null);
        DatePickerView yearPickerView = (DatePickerView) dateAcccessRecord.findViewById(com.bellebex.youyi.R.id.datepicker_year);
        DatePickerView monthPickerView = (DatePickerView) dateAcccessRecord.findViewById(com.bellebex.youyi.R.id.datepicker_month);
        DatePickerView dayPickerView = (DatePickerView) dateAcccessRecord.findViewById(com.bellebex.youyi.R.id.datepicker_day);
        // Only year and month are picked, so the day picker in the shared layout is hidden.
        dayPickerView.setVisibility(View.GONE);

        CalendarDay today = CalendarDay.today();
        expiryYear = today.getYear() + "年";
        int month = today.getMonth();
        // Seeds the selection with today's values in the same format as the list entries; this
        // also overwrites any earlier choice.
        expiryMonth = (month < 10 ? "0" : "") + month + "月";

        yearPickerView.setData(yearList);
        yearPickerView.setSelected(expiryYear);
        monthPickerView.setData(monthList);
        monthPickerView.setSelected(expiryMonth);
        // Each scroll stores the new value and refreshes the label at once, before the dialog is
        // closed.
        yearPickerView.setOnSelectListener(new DatePickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text)
            {
                expiryYear = text;
                updateExpiryText();
            }
        });

        monthPickerView.setOnSelectListener(new DatePickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text)
            {
                expiryMonth = text;
                updateExpiryText();
            }
        });

        dateAcccessRecord.findViewById(com.bellebex.youyi.R.id.back_add)
                .setOnClickListener(clickListener);
        dateAcccessRecord.findViewById(com.bellebex.youyi.R.id.ok_add)
                .setOnClickListener(clickListener);

        return dateAcccessRecord;
    }

    private void requestSms()
    {
        try
        {
            // Both branches send the phone number and the card number with spaces removed; the
            // other-holder branch also sends the typed name and ID number to a different endpoint.
            String stringExtra = getIntent().getStringExtra("title");
            if (StringUtils.isEmpty(stringExtra)){
                Map<String, String> params = new HashMap<>();
                String cardNo = StringUtils.nullToEmpty(cardNoInput.getText()
                        .toString()
                        .replaceAll(" ", ""));
                params.put("mobile", StringUtils.nullToEmpty(phoneInput.getText()
                        .toString()));
                params.put("bankAccountNo", cardNo);
                NetWorks.UndersignSMS(params, this, createSmsObserver());
            }else{
                Map<String, String> params = new HashMap<>();
                String cardNo = StringUtils.nullToEmpty(cardNoInput.getText()
                        .toString()
                        .replaceAll(" ", ""));
                params.put("mobile", StringUtils.nullToEmpty(phoneInput.getText()
                        .toString()));
                params.put("bankAccountNo", cardNo);
                params.put("bankAccountName", holderNameInput.getText().toString());
                params.put("idCardNo", idCardInput.getText().toString());
                NetWorks.merchantNonSelfSignSms(params, this, createSmsObserver());
            }
        } catch (Exception e)
        {
            // Any exception while reading the inputs or issuing the request is printed and
            // otherwise dropped.
            e.printStackTrace();
        }
    }

    private CommDataObserver<CommonData> createSmsObserver()
    {
        return new CommDataObserver<CommonData>(this)
        {
            @Override
            public void onSuccess(CommonData commonData)
            {
                // Only a response whose code equals AppConfig.channel stores the order data, shows
                // the sent toast and starts the countdown; any other code does none of these.
                if (AppConfig.channel.equals(commonData.getCode()))
                {
                    signSms = GsonUtil.gsonToObject(commonData, MerchantSignSms.class);
                    showToast("验证码已发送，请注意查收！");
                    countDownTimer.start();
                }
            }
        };
    }

    private void bindCard() {
        try {
            showProgressWithText("正在绑定银行卡...");
            Map<String, String> params = new HashMap<>();
            // Without a stored SMS result there is no orderNo to send, so the progress shown above
            // is undone and the button is re-enabled.
            if (signSms == null) {
                showToast("请重新获取短信！");
                addButton.setEnabled(true);
                dismissProgress();
                return;
            }

            // The CVN is checked only when its row is visible: a three-character value is sent as
            // cvn2, any other non-blank length stops here, and a blank value is simply not sent.
            if (cvnLayout.getVisibility() == View.VISIBLE) {
                if (!StringUtils.isEmpty(cvnInput.getText().toString().trim())) {
                    if (cvnInput.getText().toString().trim().length() == 3) {
                        params.put("cvn2", cvnInput.getText().toString()
                                .trim());
                    } else {
                        showCvnError();
                        return;
                    }
                }
            }
            params.put("orderNo", signSms.getOrderNo());
            params.put("isNeedSms", "1");
            params.put("mobile", StringUtils.nullToEmpty(phoneInput.getText()
                    .toString()));
            String cardNo = StringUtils.nullToEmpty(cardNoInput.getText()
                    .toString()
                    .replaceAll(" ", ""));
            params.put("bankAccountNo", cardNo);
            // Expiry is sent as a two-digit year followed by a two-digit month, so "2070年" and
            // "07月" become "7007"; if the picker was never opened both fields are null and an
            // empty string is sent.
            if (StringUtils.isEmpty(expiryYear) || StringUtils.isEmpty(
                    expiryMonth))
            {
                params.put("expired", "");
            }
            else
            {
                params.put("expired", expiryYear.substring(2, 4) + expiryMonth.substring(0, 2));
            }

            params.put("smsCode", authCodeInput.getText()
                    .toString());
            // The own-card flow calls Undersign; the other-holder flow adds the typed name and ID
            // and calls merchantNonSelfSign. Both use the same observer.
            String stringExtra = getIntent().getStringExtra("title");
            if (StringUtils.isEmpty(stringExtra)){
                NetWorks.Undersign(params, this, createBindObserver());
            }else {
                params.put("bankAccountName", holderNameInput.getText().toString());
                params.put("idCardNo", idCardInput.getText().toString());
                NetWorks.merchantNonSelfSign(params, this, createBindObserver());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CommDataObserver<CommonData> createBindObserver() {
        return new CommDataObserver<CommonData>(this) {
            // Completion and error both hide the progress and re-enable the add button.
            @Override
            public void onCompleted() {
                dismissProgress();
                addButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                addButton.setEnabled(true);
            }

            @Override
            public void onSuccess(CommonData commonData) {
                // The server message is recorded with the count event before the code is checked,
                // so failed attempts are counted too.
                AnalyticsTracker.trackCountEvent("appAddcardPay",
                        commonData.getMessage());
                if (AppConfig.channel.equals(
                        commonData.getCode())) {
                    MerchantSignSms signSms =
                            GsonUtil.gsonToObject(
                                    commonData,
                                    MerchantSignSms.class);
                    String signStatus =
                            signSms.getSignStatus();
                    // Sign status "2" opens the success screen and closes this one; any other
                    // status is shown in a toast followed by the response message.
                    if (signStatus.equals("2")) {
                        startActivity(new Intent(
                                AddUndersignCardActivity.this,
                                SuccessResultActivity.class));
                        finish();
                    } else {
                        showToast(signStatus
                                + signSms.getRespMsg());
                    }
                }
            }
        };
    }

    /**
     * Shared exit for the CVN check, undoing the progress and button state that bindCard set.
     */
    private void showCvnError()
    {
        showToast("请输入信用卡背面cvn三位数字！");
        addButton.setEnabled(true);
        dismissProgress();
    }

    @Override
    public void onBackPressed()
    {
        // Result code 102 is set on each back exit, including the top bar's back button, which
        // routes here.
        setResult(102);
        ActivityStack.getInstance().finishActivity(this);
    }

    /** 请求获取验证码时检查输入的是否是正确的手机号
     */
    private boolean checkPhoneValid()
    {
        // Only the trimmed length is checked, so any 11-character input passes.
        String s = phoneInput.getText().toString().trim();
        if (s.length() != 11)
        {
            showToast("请输入11位手机号码！");
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown that a successful SMS request started.
        countDownTimer.cancel();
    }
}
