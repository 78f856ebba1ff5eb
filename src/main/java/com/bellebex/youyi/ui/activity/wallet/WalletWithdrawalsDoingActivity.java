/*
 * Drives a withdrawal screen that moves a wallet balance to the merchant's settlement bank card.
 * On creation it loads the card, the wallet balances and the limits for the selected wallet code,
 * then keeps those in fields that the shared click listener and the validation step read. A
 * withdrawal runs in a fixed order: validate the amount and password locally, ask the server for a
 * fee calculation, show the fee popup, and only from that popup's continue action submit the
 * request. Picking another wallet type, either from fixed rows or from a list built from the
 * loaded balances, changes the code, the displayed balance and the limits.
 */
package com.bellebex.youyi.ui.activity.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.PayPwdStatus;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryAccountWallet;
import com.bellebex.youyi.common.bean.QueryWithdrawDepositLimit;
import com.bellebex.youyi.common.bean.WalletTypeBean;
import com.bellebex.youyi.common.bean.WithdrawalFeeCalculation;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.activity.mine.setting.ResetPayPasswordActivity;
import com.bellebex.youyi.ui.adapter.WalletTypeAdapter;
import com.bellebex.youyi.ui.view.DefineKeyboard.InputMethodHelper;
import com.bellebex.youyi.ui.view.DefineKeyboard.PasswordKeyboard;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.WithdrawalFeePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe:提现
 */
public class WalletWithdrawalsDoingActivity extends BaseActivity {
    private ImageView cardImage;
    private TextView cardNameText;
    private TextView cardNoText;
    private EditText amountEdit;
    private Button withdrawButton;

    private SelfEditText payPassEdit;
    /**
     * Wallet balances from the last successful QueryAccountWallet call; null until then, which is
     * why the wallet-type dialog refuses to open without it.
     */
    private QueryAccountWallet accountWallet;
    private TextView canUseAmountText;
    private TextView walletTypeText;

    /**
     * Balance string of the currently selected wallet type, copied into the amount field by
     * "withdraw all" and used as the first upper bound in validateWithdrawAmount.
     */
    private String selectedBalance;
    /**
     * Limits for the wallet code current when they were fetched; stays null until the first reply,
     * and keeps the previous code's values while a newer query is in flight.
     */
    private QueryWithdrawDepositLimit withdrawLimit;
    /**
     * Wallet code sent with limit, fee and withdraw requests; the default matches the code the
     * m_d0 row sets, so the first limit query in initViews uses it.
     */
    private String walletTypeCode = "200";

    /**
     * Selection markers inside the wallet-type dialog; null until createWithdrawDialogView first
     * runs, and they are only touched by click cases whose views live in that same dialog.
     */
    private View qrD0Select;
    private View qrT1Select;
    private View posD0Select;
    private View posT1Select;
    private View mposD0Select;
    private View mposT1Select;
    /**
     * Prompt shown from initProgressDialog when no payment password is set; a new dialog is built
     * on each such reply.
     */
    protected Dialog passwordDialog = null;
    /**
     * Decides whether the xian_tv link opens ResetPayPasswordActivity with type "7" (password
     * already set) or "6".
     */
    boolean payPwdSet = false;

    /**
     * Root view of the window, passed to each PasswordKeyboard as its anchor.
     */
    private View decorView;
    private Dialog withdrawDialog;

    /**
     * Replaced with a new instance on every tap of the password field, so isKeyboardShown is
     * always asked of the fresh object.
     */
    private PasswordKeyboard keyboardPopup;
    LinearLayout walletTypeLayout;
    ListView walletTypeListView;
    /**
     * Built in loadAccountWallet; when non-empty the wallet-type dialog shows it as a list instead
     * of the fixed rows.
     */
    List<WalletTypeBean> walletTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, set before the
        // layout is inflated.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_wallet_withdrawals_doing);
        // Captured once here because both password-field handlers create their keyboard against
        // it.
        decorView = getWindow().getDecorView();
        initViews();
    }

    /**
     * Binds the activity's own views to the single clickListener, installs the amount filter and
     * starts three independent requests whose replies can arrive in any order.
     */
    private void initViews() {
        TopView topView = findViewById(R.id.topview);
        topView.setOnclick(clickListener);
        amountEdit = findViewById(R.id.manoy);
        withdrawButton = findViewById(R.id.ok_tixian);
        withdrawButton.setOnClickListener(clickListener);
        findViewById(R.id.ti_all).setOnClickListener(clickListener);
        findViewById(R.id.fr_wallet_type).setOnClickListener(clickListener);
        findViewById(R.id.xian_tv).setOnClickListener(clickListener);
        findViewById(R.id.tix_lu).setOnClickListener(clickListener);
        cardImage = findViewById(R.id.card_image);
        cardNameText = findViewById(R.id.card_name);
        cardNoText = findViewById(R.id.card_no);
        canUseAmountText = findViewById(R.id.can_use_a);
        walletTypeText = findViewById(R.id.wallet_type);
        payPassEdit = findViewById(R.id.pay_pass);
        setupPayPassEdit(payPassEdit);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit, including the edits it makes itself through setText, so each
            // rewrite is re-checked on the nested call before this call continues.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //保留两位小数显示
                if (s.length() == 1 && (s.toString().equals(".") || s.toString().equals("0"))) {
                    // A lone "." or "0" becomes "0." with the cursor after the point; the nested
                    // call then sees "0.", parses it as 0 and disables the button.
                    amountEdit.setText("0.");
                    amountEdit.setSelection(2);
                    return;
                }
                if (s.toString().contains(".")) {
                    // Cuts anything past two decimals: for "12.345" the point is at index 2, 6 - 1
                    // - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34".
                    if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }
                // The withdraw button is enabled only for a non-empty amount that parses above
                // zero, so "0.00" or "0." leaves it disabled.
                if (s.length() > 0) {
                    if (Double.parseDouble(s.toString()) > 0) {
                        withdrawButton.setEnabled(true);
                    } else {
                        withdrawButton.setEnabled(false);
                    }
                } else {
                    withdrawButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The settle card, the limits for the default code and the wallet balances are requested
        // in parallel; loadAccountWallet later selects a wallet type and queries the limits again
        // for it.
        loadSettleCard();
        queryWithdrawLimit();
        loadAccountWallet();
    }

    /**
     * Makes the password field accept input only from the custom PasswordKeyboard and keeps its
     * text out of selection and the copy/paste menu.
     */
    private void setupPayPassEdit(SelfEditText editText) {
        editText.setOnClickListener(clickListener);
        editText.setTextIsSelectable(false);
        editText.setLongClickable(false);  //阻止长按复制
        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or paste menu appears.
        editText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // The touch listener returns true for every event, so touches on this field are consumed
        // here and never reach the field's own touch handling.
        editText.setOnTouchListener((view, event) -> onPayPassTouch(editText, view, event));
    }

    /**
     * Acts only when the finger lifts: hides the system input method, focuses the field and opens
     * a new PasswordKeyboard bound to it; all other actions are consumed without effect.
     */
    private boolean onPayPassTouch(SelfEditText editText, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                InputMethodHelper.INSTANCE.hideKeyboard(editText);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                keyboardPopup = new PasswordKeyboard(WalletWithdrawalsDoingActivity.this, decorView, editText, true);
                if (!keyboardPopup.isKeyboardShown()) {
                    keyboardPopup.showKeyboard();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The entered password is wiped each time the screen returns to the foreground, so it has
        // to be typed again after leaving and coming back.
        payPassEdit.setText("");
        payPassEdit.clearPasses();
        AnalyticsTracker.trackPageStart("提现");
        // Re-checks the payment password status on every resume, so the "set password" prompt can
        // reappear each time the screen is shown while none is set.
        initProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("提现");
    }

    /**
     * Safe to call before any dialog has been created; only dismisses when one exists and is
     * showing.
     */
    private void dismissWithdrawDialog() {
        if (withdrawDialog != null && withdrawDialog.isShowing()) {
            withdrawDialog.dismiss();
        }
    }

    /**
     * Builds a fresh bottom-anchored dialog on each call, so the list or rows and the selection
     * marker fields are re-created from the current walletTypes.
     */
    private void showWithdrawDialog() {
        withdrawDialog = new Dialog(this, R.style.CustomDialog);
        View view = createWithdrawDialogView();
        withdrawDialog.setContentView(view);
        withdrawDialog.show();
        withdrawDialog.setCanceledOnTouchOutside(false);
        // Window attributes are changed after show(), stretching the dialog to full width and
        // wrapping its height at the bottom of the screen.
        Window dialogWindow = withdrawDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
    }

    /**
     * One listener serves the activity views, the wallet-type dialog, the password prompt, and the
     * WithdrawalFeePopup it is handed in requestFeeCalculation, branching on the clicked view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.ti_all://全部提现
                    // Copies the selected wallet's balance into the amount field, which then
                    // passes through the text watcher's decimal and enable rules.
                    amountEdit.setText(selectedBalance);
                    break;
                case R.id.xian_tv:
                    // Both branches open ResetPayPasswordActivity; the "type" extra is "7" when a
                    // password exists and "6" when one still has to be set.
                    if (payPwdSet) {
                        startActivity(new Intent(WalletWithdrawalsDoingActivity.this, ResetPayPasswordActivity.class).putExtra("type", "7"));
                    } else {
                        startActivity(new Intent(WalletWithdrawalsDoingActivity.this, ResetPayPasswordActivity.class).putExtra("type", "6"));
                    }
                    break;
                case R.id.ok_tixian://提现
                    // Local checks come first; the fee request is sent only when
                    // validateWithdrawAmount returns true.
                    if (validateWithdrawAmount()) {
                        requestFeeCalculation();
                    }
                    break;
                case R.id.tix_lu:
                    startActivity(new Intent(WalletWithdrawalsDoingActivity.this, WalletDetailsActivity.class));
                    break;
                case R.id.no_set:
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    break;
                case R.id.ok_set:
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    // Dismisses the prompt before leaving so it is not still showing on return,
                    // then opens the set-password flow with type "6".
                    startActivity(new Intent(WalletWithdrawalsDoingActivity.this, ResetPayPasswordActivity.class).putExtra("type", "6"));
                    break;
                case R.id.jixu_withdrawals:
                    // No view in this class is bound to this id; the same listener reaches
                    // WithdrawalFeePopup, and this case is the only path to submitWithdraw.
                    submitWithdraw();
                    break;
                case R.id.back:
                    // Goes through the overridden onBackPressed, so a top-bar back tap does the
                    // same ActivityStack work as the hardware back key.
                    onBackPressed();
                    break;
                case R.id.back_manoy:
                    dismissWithdrawDialog();
                    break;
                case R.id.ok_manoy:
                    dismissWithdrawDialog();
                    break;
                case R.id.fr_wallet_type:
                    // The dialog only opens once balances have loaded, which is what makes the
                    // accountWallet checks in the row cases below hold in practice.
                    if (accountWallet != null) {
                        showWithdrawDialog();
                    }
                    break;
                // Same steps as the touch handler in onPayPassTouch, for clicks delivered to the
                // pay_pass view.
                case R.id.pay_pass:
                    InputMethodHelper.INSTANCE.hideKeyboard(payPassEdit);
                    payPassEdit.setFocusable(true);
                    payPassEdit.setFocusableInTouchMode(true);
                    payPassEdit.requestFocus();
                    keyboardPopup = new PasswordKeyboard(WalletWithdrawalsDoingActivity.this, decorView, payPassEdit, true);
                    if (!keyboardPopup.isKeyboardShown()) {
                        keyboardPopup.showKeyboard();
                    }
                    break;
                // Each of the six row cases shows its own marker, hides the other five, stores its
                // wallet code, takes the matching balance and requests the limits for the new
                // code.
                case R.id.m_d0:
                    qrD0Select.setVisibility(View.VISIBLE);
                    qrT1Select.setVisibility(View.GONE);
                    posD0Select.setVisibility(View.GONE);
                    posT1Select.setVisibility(View.GONE);
                    mposD0Select.setVisibility(View.GONE);
                    mposT1Select.setVisibility(View.GONE);
                    walletTypeCode = "200";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getQrCodeD0WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("扫码钱包(D0)");
                    queryWithdrawLimit();
                    break;
                case R.id.m_d1:
                    qrD0Select.setVisibility(View.GONE);
                    qrT1Select.setVisibility(View.VISIBLE);
                    posD0Select.setVisibility(View.GONE);
                    posT1Select.setVisibility(View.GONE);
                    mposD0Select.setVisibility(View.GONE);
                    mposT1Select.setVisibility(View.GONE);
                    walletTypeCode = "202";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getQrCodeT1WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("扫码钱包(T1)");
                    queryWithdrawLimit();
                    break;
                case R.id.mpos_d0:
                    qrD0Select.setVisibility(View.GONE);
                    qrT1Select.setVisibility(View.GONE);
                    posD0Select.setVisibility(View.GONE);
                    posT1Select.setVisibility(View.GONE);
                    mposD0Select.setVisibility(View.VISIBLE);
                    mposT1Select.setVisibility(View.GONE);
                    walletTypeCode = "100";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getPosD0WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("手机POS(D0)");
                    queryWithdrawLimit();
                    break;
                case R.id.mpos_d1:
                    qrD0Select.setVisibility(View.GONE);
                    qrT1Select.setVisibility(View.GONE);
                    posD0Select.setVisibility(View.GONE);
                    posT1Select.setVisibility(View.GONE);
                    mposD0Select.setVisibility(View.GONE);
                    mposT1Select.setVisibility(View.VISIBLE);
                    walletTypeCode = "102";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getPosT1WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("手机POS(T1)");
                    queryWithdrawLimit();
                    break;
                case R.id.pos_d0:
                    qrD0Select.setVisibility(View.GONE);
                    qrT1Select.setVisibility(View.GONE);
                    posD0Select.setVisibility(View.VISIBLE);
                    posT1Select.setVisibility(View.GONE);
                    mposD0Select.setVisibility(View.GONE);
                    mposT1Select.setVisibility(View.GONE);
                    walletTypeCode = "400";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getQuickD0WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("POS钱包(D0)");
                    queryWithdrawLimit();
                    break;
                case R.id.pos_d1:
                    qrD0Select.setVisibility(View.GONE);
                    qrT1Select.setVisibility(View.GONE);
                    posD0Select.setVisibility(View.GONE);
                    posT1Select.setVisibility(View.VISIBLE);
                    mposD0Select.setVisibility(View.GONE);
                    mposT1Select.setVisibility(View.GONE);
                    walletTypeCode = "402";
                    if (accountWallet != null) {
                        selectedBalance = accountWallet.getQuickT1WalletWithdrawBalance();
                    }
                    canUseAmountText.setText(selectedBalance + "元");
                    walletTypeText.setText("POS钱包(T1)");
                    queryWithdrawLimit();
                    break;
            }
        }
    };

    /**
     * Maps a list item name to a wallet code, balance getter and label, mirroring the fixed-row
     * cases; it dereferences accountWallet unguarded, which holds because the only callers run
     * after it has loaded.
     */
    private void selectWalletType(String walletType) {
        switch (walletType) {
            case "PD0":
                walletTypeCode = "400";
                selectedBalance = accountWallet.getQuickD0WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("POS钱包(D0)");
                queryWithdrawLimit();
                break;
            case "PD1":
                walletTypeCode = "402";
                selectedBalance = accountWallet.getQuickT1WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("POS钱包(T1)");
                queryWithdrawLimit();
                break;
            case "MD0":
                walletTypeCode = "200";
                selectedBalance = accountWallet.getQrCodeD0WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("扫码钱包(D0)");
                queryWithdrawLimit();
                break;
            case "MD1":
                walletTypeCode = "202";
                selectedBalance = accountWallet.getQrCodeT1WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("扫码钱包(T1)");
                queryWithdrawLimit();
                break;
            case "MPD0":
                walletTypeCode = "100";
                selectedBalance = accountWallet.getPosD0WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("手机POS(D0)");
                queryWithdrawLimit();
                break;
            case "MPD1":
                walletTypeCode = "102";
                selectedBalance = accountWallet.getPosT1WalletWithdrawBalance();
                canUseAmountText.setText(selectedBalance + "元");
                walletTypeText.setText("手机POS(T1)");
                queryWithdrawLimit();
                break;

        }
    }

    /**
     * Inflates the wallet-type sheet and wires its buttons and all six fixed rows to
     * clickListener, then shows either the balance list or the fixed rows.
     */
    private View createWithdrawDialogView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_moneywithdraw, null);
        view.findViewById(R.id.back_manoy).setOnClickListener(clickListener);
        view.findViewById(R.id.ok_manoy).setOnClickListener(clickListener);
        walletTypeLayout = view.findViewById(R.id.ll_walltype);
        walletTypeListView = view.findViewById(R.id.listview);

        view.findViewById(R.id.m_d0).setOnClickListener(clickListener);
        view.findViewById(R.id.m_d1).setOnClickListener(clickListener);
        view.findViewById(R.id.pos_d0).setOnClickListener(clickListener);
        view.findViewById(R.id.pos_d1).setOnClickListener(clickListener);
        view.findViewById(R.id.mpos_d0).setOnClickListener(clickListener);
        view.findViewById(R.id.mpos_d1).setOnClickListener(clickListener);

        // The list replaces the rows whenever loadAccountWallet has produced entries; otherwise
        // the six fixed rows are shown.
        if (walletTypes != null && walletTypes.size() > 0) {
            walletTypeLayout.setVisibility(View.GONE);
            walletTypeListView.setVisibility(View.VISIBLE);
            WalletTypeAdapter walletTypeAdapter = new WalletTypeAdapter(this, walletTypes);
            walletTypeListView.setAdapter(walletTypeAdapter);
            walletTypeAdapter.setOnItemClickListener(item -> {
                // Walks the list from last to first, marking only the tapped entry as selected by
                // reference identity and handing the updated list back to the adapter on each
                // pass.
                for (int i = walletTypes.size(); i > 0; i--) {
                    if (walletTypes.get(i - 1) == item) {
                        walletTypes.get(i - 1).setSelect(true);
                    } else {
                        walletTypes.get(i - 1).setSelect(false);
                    }
                    walletTypeAdapter.setWalletTypes(walletTypes);
                }
                // The selection changes wallet code, balance and labels through selectWalletType
                // using the item's name; the dialog itself stays open.
                selectWalletType(((WalletTypeBean) item).getName());
            });
        } else {
            walletTypeLayout.setVisibility(View.VISIBLE);
            walletTypeListView.setVisibility(View.GONE);
        }

        // The marker views are looked up from this dialog's view on every build, so the fields
        // always point into the dialog most recently created.
        qrD0Select = view.findViewById(R.id.m_d0_select);
        qrT1Select = view.findViewById(R.id.m_d1_select);
        posD0Select = view.findViewById(R.id.pos_d0_select);
        posT1Select = view.findViewById(R.id.pos_d1_select);
        mposD0Select = view.findViewById(R.id.mpos_d0_select);
        mposT1Select = view.findViewById(R.id.mpos_d1_select);

        return view;
    }

    /**
     * Queries the payment password status; the reply is used only when its code equals
     * AppConfig.channel, and an unset password opens the set-password prompt.
     */
    public void initProgressDialog() {
        NetWorks.QueryMerchantPayPwdStatus(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData response) {
                if (AppConfig.channel.equals(response.getCode())) {
                    TextView xianTv = findViewById(R.id.xian_tv);
                    PayPwdStatus status = GsonUtil.gsonToObject(response, PayPwdStatus.class);
                    // An isSetPayPwd of 1 counts as set; any other value relabels the link and
                    // shows a non-dismissable-by-outside-tap prompt.
                    if (status.getIsSetPayPwd() == 1) {
                        payPwdSet = true;
                        xianTv.setText("找回支付密码");
                    } else {
                        payPwdSet = false;
                        xianTv.setText("设置支付密码");
                        passwordDialog = new Dialog(WalletWithdrawalsDoingActivity.this, R.style.CustomDialog);
                        View view = createSetPasswordView();
                        passwordDialog.setContentView(view);
                        passwordDialog.show();
                        passwordDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        });

    }

    /**
     * The two buttons of the prompt feed ok_set and no_set in clickListener, which dismiss it and,
     * for ok_set, open the set-password flow.
     */
    private View createSetPasswordView() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_set_password, null);
        mView.findViewById(R.id.ok_set).setOnClickListener(clickListener);
        mView.findViewById(R.id.no_set).setOnClickListener(clickListener);
        return mView;
    }

    /**
     * On a "00" reply stores the balances, builds the four-entry wallet list and selects its first
     * entry, which also refreshes the limits for that code.
     */
    private void loadAccountWallet() {
        try {
            NetWorks.QueryAccountWallet(null, this, new CommDataObserver<CommonData>(WalletWithdrawalsDoingActivity.this) {
                @Override
                public void onSuccess(CommonData response) {
                    if (response.getCode().equals("00")) {
                        accountWallet = GsonUtil.gsonToObject(response, QueryAccountWallet.class);

                        // Only the four names MD0, MD1, MPD0 and MPD1 are added here, so PD0 and
                        // PD1 in selectWalletType are never produced by this list.
                        walletTypes = new ArrayList<>();
                        walletTypes.add(new WalletTypeBean("MD0", accountWallet.getQrCodeD0WalletWithdrawBalance()));
                        walletTypes.add(new WalletTypeBean("MD1", accountWallet.getQrCodeT1WalletWithdrawBalance()));
                        walletTypes.add(new WalletTypeBean("MPD0", accountWallet.getPosD0WalletWithdrawBalance()));
                        walletTypes.add(new WalletTypeBean("MPD1", accountWallet.getPosT1WalletWithdrawBalance()));
                        // Sorting by WalletTypeBean's natural ordering and then reversing puts the
                        // greatest entry first, and that first entry becomes the initial
                        // selection.
                        Collections.sort(walletTypes);
                        Collections.reverse(walletTypes);
                        selectWalletType(walletTypes.get(0).getName());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bank icon, bank name and the last four characters of the card number from a "00"
     * reply.
     */
    private void loadSettleCard() {
        try {
            NetWorks.QueryAccountSettleCard(null, this, new CommDataObserver<CommonData>(WalletWithdrawalsDoingActivity.this) {
                @Override
                public void onSuccess(CommonData response) {
                    if (response.getCode().equals("00")) {
                        QueryAccountSettleCard settleCard = GsonUtil.gsonToObject(response, QueryAccountSettleCard.class);
                        cardImage.setImageResource(PayUtils.getBankIcon(settleCard.getBankName()));
                        try {
                            // The icon is set before this block; for a trimmed number such as
                            // "6222001234" the shown text is "(1234)", and a number under four
                            // characters throws inside the inner try after the name is already
                            // set.
                            String cardNo = settleCard.getBankAccountNo().trim();
                            cardNameText.setText(settleCard.getBankName());
                            cardNoText.setText("(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the final request with the padded amount, the current wallet code and the keyboard's
     * collected password, with a progress dialog shown until completion or error.
     */
    private void submitWithdraw() {
        try {
            showProgressWithText("正在提现...");
            Map<String, String> params = new HashMap<>();
            String amount = amountEdit.getText().toString();
            // Pads the amount to two decimals: "12" becomes "12.00", "12." becomes "12.00" (0
            // digits after the point) and "12.5" becomes "12.50"; two digits are left as is.
            if (amount.contains(".")) {
                if ((amount.length() - 1 - amount.toString().indexOf(".")) == 1) {
                    amount = amount + "0";
                } else if ((amount.length() - 1 - amount.toString().indexOf(".")) == 0) {
                    amount = amount + "00";
                }
            } else {
                amount = amount + ".00";
            }
            params.put("amount", amount);
            params.put("walletType", walletTypeCode);
            // The password comes from getPasses, the value collected by the custom keyboard, and
            // the same value checked for emptiness in validateWithdrawAmount.
            params.put("payPwd", payPassEdit.getPasses());
            NetWorks.WithdrawDeposit(params, WalletWithdrawalsDoingActivity.this, new CommDataObserver<CommonData>(WalletWithdrawalsDoingActivity.this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData response) {
                    // On success it opens the result screen and removes this activity through
                    // ActivityStack; any other code is only recorded as an analytics event with
                    // the server message.
                    if (response.getCode().equals("00")) {
                        AnalyticsTracker.trackCountEvent("appWithdraw", "成功");
                        startActivity(new Intent(WalletWithdrawalsDoingActivity.this, SuccessResultActivity.class).putExtra("title", "提现结果").putExtra("msg", "提现成功！"));
                        ActivityStack.getInstance().finishActivity(WalletWithdrawalsDoingActivity.this);
                    } else {
                        AnalyticsTracker.trackCountEvent("appWithdraw", response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the amount the same way as submitWithdraw and asks for the fee for the current wallet
     * code; no password is sent at this step.
     */
    private void requestFeeCalculation() {
        try {
            Map<String, String> params = new HashMap<>();
            String amount = amountEdit.getText().toString();
            if (amount.contains(".")) {
                if ((amount.length() - 1 - amount.toString().indexOf(".")) == 1) {
                    amount = amount + "0";
                } else if ((amount.length() - 1 - amount.toString().indexOf(".")) == 0) {
                    amount = amount + "00";
                }
            } else {
                amount = amount + ".00";
            }
            params.put("amount", amount);
            params.put("walletType", walletTypeCode);

            NetWorks.WithdrawalFeeCalculation(params, WalletWithdrawalsDoingActivity.this, new CommDataObserver<CommonData>(WalletWithdrawalsDoingActivity.this) {
                @Override
                public void onSuccess(CommonData response) {
                    if (response.getCode().equals("00")) {
                        WithdrawalFeeCalculation feeCalculation = GsonUtil.gsonToObject(response, WithdrawalFeeCalculation.class);
                        // The popup receives clickListener, so its continue action arrives at the
                        // jixu_withdrawals case that finally calls submitWithdraw.
                        WithdrawalFeePopup withdrawalFeePopup = new WithdrawalFeePopup(WalletWithdrawalsDoingActivity.this, clickListener, feeCalculation);
                        withdrawalFeePopup.showAtLocation(withdrawButton, Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches limits for the wallet code current at call time; called on start, after each
     * wallet-type change and when validation finds no limits yet.
     */
    private void queryWithdrawLimit() {
        try {
            Map<String, String> params = new HashMap<>();
            // The code is captured so that a reply arriving after the user has switched wallet
            // types is discarded instead of overwriting the newer selection's limits.
            final String requestedCode = walletTypeCode;
            params.put("walletType", requestedCode);
            NetWorks.QueryWithdrawDepositLimit(params, WalletWithdrawalsDoingActivity.this, new CommDataObserver<CommonData>(WalletWithdrawalsDoingActivity.this) {
                @Override
                public void onSuccess(CommonData response) {
                    if (response.getCode().equals("00") && requestedCode.equals(walletTypeCode)) {
                        withdrawLimit = GsonUtil.gsonToObject(response, QueryWithdrawDepositLimit.class);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, this calls ActivityStack.exitApp and then removes this
        // activity from ActivityStack.
        super.onBackPressed();
        ActivityStack.getInstance().exitApp(WalletWithdrawalsDoingActivity.this);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    /**
     * Checks amount, password and limits in order, showing a toast and returning false at the
     * first failure; every check runs on the client before any server call.
     */
    private boolean validateWithdrawAmount() {
        String textAmount = amountEdit.getText().toString();
        if (StringUtils.isEmpty(textAmount)) {
            showToast("请输入提现金额");
            return false;
        }
        // 判断提现密码是否为空
        String payPassword = payPassEdit.getPasses();
        if (StringUtils.isEmpty(payPassword)) {
            showToast("请输入支付密码");
            return false;
        }
        //可提现金额，最大提现，最小提现金额
        if (withdrawLimit == null) {
            // Without limits it starts a fresh query and rejects this tap, so the user has to
            // press withdraw again once the reply has arrived.
            queryWithdrawLimit();
            return false;
        }
        // The amount is already limited by the text watcher to at most two decimals, and a value
        // such as "0." would have left the button disabled.
        double moneyAmount = Double.parseDouble(textAmount);
        String availableAmount = withdrawLimit.getAvailableAmount();
        String maxWithdrawDepositAmount = withdrawLimit.getMaxWithdrawDepositAmount();
        String minWithdrawDepositAmount = withdrawLimit.getMinWithdrawDepositAmount();

        // A null balance or limit counts as 0; with a null balance or maximum any positive amount
        // fails, while a null minimum accepts any amount.
        double selectedAmount = selectedBalance == null ? 0 : Double.parseDouble(selectedBalance);
        if (moneyAmount > selectedAmount) {
            showToast("提现金额大于可提现金额");
            return false;
        }
        double balanceAmount = availableAmount == null ? 0 : Double.parseDouble(availableAmount);
        if (moneyAmount > balanceAmount) {
            showToast("提现金额大于可用额度");
            return false;
        }
        // For a maximum of "5000" an amount of 5000.01 is rejected here, while exactly 5000 passes
        // since only a greater amount fails.
        double withdrawAmount = maxWithdrawDepositAmount == null ? 0 : Double.parseDouble(maxWithdrawDepositAmount);
        if (moneyAmount > withdrawAmount) {
            showToast("提现金额大于最大提现额");
            return false;
        }
        // The minimum is inclusive: an amount equal to it passes, and only a strictly smaller
        // amount is rejected.
        double retreatAmount = minWithdrawDepositAmount == null ? 0 : Double.parseDouble(minWithdrawDepositAmount);
        if (moneyAmount < retreatAmount) {
            showToast("提现金额小于最小提现额");
            return false;
        }
        // Reaching here means the amount is within the selected balance, the available amount and
        // both deposit limits.
        return true;
    }
}
