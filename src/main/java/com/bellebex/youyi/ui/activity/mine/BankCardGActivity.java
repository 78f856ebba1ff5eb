/*
 * Shows the merchant's settlement bank card and links to screens for adding a new card and for
 * viewing card change records. Each time the activity resumes, it requests the settlement card. On
 * a "00" response it fills in the bank icon, the bank name and the tail of the account number,
 * then asks AccountApi for the supply status, which decides whether the change-record entry is
 * visible. One click listener serves the top bar and both entries, and it dispatches on the view
 * id.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class BankCardGActivity extends BaseActivity {

    private ImageView cardImage;
    private TextView cardName;
    private TextView cardNo;

    /**
     * The top bar and the two entry views all share this listener. A new clickable view needs both
     * a case here and a setOnClickListener call in initProgressDialog.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(BankCardGActivity.this);
                    break;
                case R.id.new_bank_card: {
                    Intent intent = new Intent(BankCardGActivity.this, BankCardNewActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.bank_change_order: {
                    Intent intent = new Intent(BankCardGActivity.this, BankCardChangeRecordActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_g);
        initProgressDialog();
    }

    /**
     * Looks up the card views and wires the click listener. It must run after setContentView, or
     * findViewById finds nothing.
     */
    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);

        cardImage = (ImageView) findViewById(R.id.card_image);
        cardName = (TextView) findViewById(R.id.card_name);
        cardNo = (TextView) findViewById(R.id.card_no);
        findViewById(R.id.new_bank_card).setOnClickListener(clickListener);

        findViewById(R.id.bank_change_order).setOnClickListener(clickListener);

    }

    /**
     * Runs on every resume, so a card added or changed on another screen shows once the user
     * returns. A response code other than "00" leaves the previous display untouched.
     */
    private void loadBankCard() {
        try {
            NetWorks.QueryAccountSettleCard(null,this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        QueryAccountSettleCard accountSettleCard = (QueryAccountSettleCard)
                                GsonUtil.gsonToObject(data, QueryAccountSettleCard.class);
                        cardImage.setImageResource(PayUtils.getBankIcon(accountSettleCard.getBankName()));
                        String bkNo = accountSettleCard.getBankAccountNo().trim();
                        cardName.setText(accountSettleCard.getBankName());
                        // Shows only the last four characters of the trimmed number in
                        // parentheses. For example, "6222000011112222" is displayed as "(2222)".
                        cardNo.setText("(" + bkNo.substring(bkNo.length() - 4, bkNo.length()) + ")");

                        // The supply status is requested only after the card loads successfully.
                        // Until then the change-record entry keeps whatever visibility it already
                        // had.
                        subscribeSupplyStatus();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while issuing the request are printed and swallowed, so the page
            // stays open with its current contents.
            e.printStackTrace();
        }

    }

    private void subscribeSupplyStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(this, this::updateChangeOrderVisibility);
    }

    /**
     * The callback delivers its result as Object, so it is cast here. Auth status "2" shows the
     * change-record entry; any other value hides it with GONE, so it takes no space.
     */
    private void updateChangeOrderVisibility(Object o) {
        QueryNeedSupplyStatus status = (QueryNeedSupplyStatus) o;
        if (status.getCompanyUserAuthStatus().equals("2")) {
            findViewById(R.id.bank_change_order).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bank_change_order).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends page timing under the same title that onResume starts, so each visit is measured as
        // one start/end pair.
        AnalyticsTracker.trackPageEnd("结算卡管理");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("结算卡管理");
        loadBankCard();
    }
}
