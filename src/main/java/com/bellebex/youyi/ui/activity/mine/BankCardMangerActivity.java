/*
 * Lists the merchant's bank cards and lets the user refresh, add, unbind or re-sign them, or pick
 * one to return to the calling screen. Every reload goes through refreshCards, which empties the
 * shared card list and requests one page from the server. On success the list is replaced and a
 * placeholder row for adding a card is appended. Unbinding goes through a confirmation dialog that
 * records selectedIndex. Re-signing opens an SMS code keypad that records signIndex, requests a
 * code (storing the order in signSms), then submits the entered code together with that order
 * number.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantSignSms;
import com.bellebex.youyi.common.bean.UndersignCardPack;
import com.bellebex.youyi.common.bean.UndersignCardPackList;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.UndersignCardAdapter;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypad;
import com.bellebex.youyi.ui.view.msgkeypad.MsgCodeKeypadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardMangerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        UndersignCardAdapter.OnItemClickListener, UndersignCardAdapter.OnItemDeleteClickListener, UndersignCardAdapter.OnItemSignClickListener {

    /**
     * Rebuilt on each delete click. The ok and cancel buttons close it through clickListener.
     */
    protected Dialog cardDialog = null;
    private RefreshLayout refreshLayout;
    private UndersignCardAdapter adapter;
    /**
     * The adapter holds this same list through setCards. onSuccess swaps in a new list, so read
     * this field each time rather than keeping an older reference.
     */
    private List<UndersignCardPack> cards = new ArrayList<UndersignCardPack>();
    /**
     * Row chosen for unbinding. onDeleteClick sets it, and the dialog's ok button reads it.
     */
    private int selectedIndex = -1;
    /**
     * Row chosen for re-signing. Both the SMS request and the re-sign submission read the card at
     * this index.
     */
    private int signIndex = -1;
    private MsgCodeKeypad codeKeypad;
    /**
     * Result of the last accepted SMS request. Its order number must accompany the code sent by
     * resignCard.
     */
    private MerchantSignSms signSms;
    /**
     * Taken from the "is_back" extra. When true, tapping a card returns it to the caller;
     * otherwise tapping a card does nothing.
     */
    private boolean isBackMode = false;

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.ok_:
                    UndersignCardPack ucp = cards.get(selectedIndex);
                    unbindCard(ucp.getBankCardUuid());
                    cardDialog.cancel();
                    break;
                case R.id.cancel_:
                    cardDialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_manger);
        initList();
        initProgressDialog();
    }

    private void initProgressDialog() {
        codeKeypad = new MsgCodeKeypad();
        codeKeypad.setListener(new MsgCodeKeypadListener() {
            @Override
            public void onCodeEntered(CharSequence pwd) {
                String txt = pwd.toString().trim();
                // Accepts exactly six characters after trimming, so "12345" is rejected. The
                // keypad stays open for another try.
                if (StringUtils.isEmpty(txt) || txt.length() != 6) {
                    showToast(getString(R.string.please_input_auth_code));
                    return;
                }
                resignCard(txt);
            }

            @Override
            public void onSendRequested(CountDownHelper helper) {
                // Resending from the keypad issues the same SMS request for the card at signIndex.
                requestSignSms();
            }
        });
    }


    private void resignCard(String txt) {

        // Without a stored SMS order there is no orderNo to send, so submission stops here.
        if (signSms == null) {
            showToast("验证码获取成功后操作");
            return;
        }

        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("bankCardUuid", cards.get(signIndex).getBankCardUuid());
        map.put("orderNo", signSms.getOrderNo());
        map.put("smsCode", txt);
        map.put("isNeedSms", "1");
        NetWorks.MerchantReSign(map, this, new CommDataObserver<CommonData>(this) {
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
                // Logs the server message for every response, successful or not, before checking
                // the code.
                AnalyticsTracker.trackCountEvent("appResignCard", data.getMessage());
                if ("00".equals(data.getCode())) {
                    showToast("操作成功");
                    // Dismisses only while the keypad fragment is still attached and shown, so a
                    // keypad the user already closed is not dismissed again.
                    if (codeKeypad.isAdded() && codeKeypad.isVisible()) {
                        codeKeypad.dismiss();
                    }
                    refreshCards();
                }
            }
        });

    }

    @Override
    public void onSignClick(int index) {
        signIndex = index;
        showCodeKeypad();
    }

    /**
     * Showing a DialogFragment that is already added would add it a second time, so the keypad
     * opens only when it is not already up. It then shows the card's masked mobile number and
     * requests a code right away.
     */
    private void showCodeKeypad() {
        if (!codeKeypad.isAdded() || !codeKeypad.isVisible()) {
            codeKeypad.setMessage(cards.get(signIndex).getMobileMask());
            codeKeypad.show(getSupportFragmentManager(), "PasswordKeypad");
            requestSignSms();
        }
    }

    private void requestSignSms() {
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("bankCardUuid", cards.get(signIndex).getBankCardUuid());
        NetWorks.MerchantReSignSms(map, this, new CommDataObserver<CommonData>(this) {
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
                // The order is stored and the countdown started only when the response code equals
                // AppConfig.channel. Otherwise signSms keeps its previous value.
                if (AppConfig.channel.equals(data.getCode())) {
                    signSms = GsonUtil.gsonToObject(data, MerchantSignSms.class);
                    showToast("验证码已发送，请注意查收！");
                    codeKeypad.startCountdown();
                }
            }
        });
    }

    /**
     * Reads the back-mode flag and wires the top bar, pull-to-refresh and the adapter. onCreate
     * runs this before the keypad is set up.
     */
    private void initList() {
        isBackMode = getIntent().getBooleanExtra("is_back", false);

        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);

        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        ListView listView = (ListView) findViewById(R.id.list_items);
        adapter = new UndersignCardAdapter(this, cards);

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemDeleteClickListener(this);
        adapter.setOnItemSignClickListener(this);
    }

    private void loadCardList() {
        Map<String, String> map = new HashMap<>();
        // Requests a single page, so at most 100 cards are fetched and no later page is asked for.
        map.put("pageNo", "1");
        map.put("pageSize", "100");
        NetWorks.GetUndersignCardPack(map, this, createCardListObserver());
    }

    private CommDataObserver<CommonData> createCardListObserver() {
        return new CommDataObserver<CommonData>(this) {

            // A request ends in either completion or error, so both paths clear the refresh and
            // load indicators. Without this, the spinner started in onResume would keep turning.
            @Override
            public void onCompleted() {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading()) refreshLayout.setLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading()) refreshLayout.setLoading(false);
            }

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    UndersignCardPackList bindCardList = GsonUtil.gsonToObject(data, UndersignCardPackList.class);
                    cards = bindCardList.getList();
                    // A missing list becomes empty so the add row still appears. An account with
                    // no cards therefore shows one row.
                    if (cards == null)
                        cards = new ArrayList<>();
                    // trailing entry that opens the add-card screen
                    UndersignCardPack addItem = new UndersignCardPack();
                    addItem.setViewType(1);
                    cards.add(addItem);

                    adapter.setCards(cards);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("卡包和支付卡管理");
        // Reloads on every resume, so cards added in AddUndersignCardActivity appear on return.
        // The spinner is turned on here and turned off by the list observer.
        refreshCards();
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("卡包和支付卡管理");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on any result, whatever the request or result code.
        refreshCards();
    }

    @Override
    public void onBackPressed() {
        // A caller that started this screen for a result receives 102 when the user leaves without
        // picking. This is distinct from the RESULT_OK sent when a card is picked.
        setResult(102);
        ActivityStack.getInstance().finishActivity(BankCardMangerActivity.this);
    }

    private void unbindCard(String bankCardUuid) {
        Map<String, String> map = new HashMap<>();
        map.put("bankCardUuid", bankCardUuid);

        // No progress indicator is shown. On "00" the list reloads and a toast confirms; other
        // codes are only logged with the server message.
        NetWorks.MerchantUnSignCard(map, this, new CommDataObserver<CommonData>(this) {

            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    AnalyticsTracker.trackCountEvent("appDeletecardPay", "解绑成功");
                    refreshCards();
                    showToast("成功解绑银行卡！");
                } else {
                    AnalyticsTracker.trackCountEvent("appDeletecardPay", data.getMessage());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshCards();
    }

    /**
     * Empties the current list before loading, so the adapter shows no rows during the request. A
     * failed request leaves the list empty until the next refresh.
     */
    private void refreshCards() {
        cards.clear();
        adapter.setCards(cards);
        loadCardList();
    }

    @Override
    public void onItemClick(int position) {
        // The last position is the add row appended after each load. For example, with two cards
        // the list has three rows, and position 2 opens the add screen.
        if (position == cards.size() - 1) {
            Intent addIntent = new Intent(BankCardMangerActivity.this, AddUndersignCardActivity.class);
            startActivity(addIntent);
        } else if (isBackMode) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("undersignCardPacks", cards.get(position));
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            ActivityStack.getInstance().finishActivity(BankCardMangerActivity.this);
        }
    }

    @Override
    public void onDeleteClick(int index) {
        cardDialog = new Dialog(BankCardMangerActivity.this, R.style.CustomDialog);
        cardDialog.setContentView(initView());
        cardDialog.show();
        // Touching outside does not dismiss the dialog; only ok or cancel closes it.
        cardDialog.setCanceledOnTouchOutside(false);
        selectedIndex = index;
    }

    private View initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_selcet, null);

        view.findViewById(R.id.ok_).setOnClickListener(clickListener);
        view.findViewById(R.id.cancel_).setOnClickListener(clickListener);
        return view;
    }
}
