/*
 * Builds the 我的 menu as one TextView row per title and routes each click through open. TITLES and
 * SCREENS are parallel arrays of 16 entries, so row i opens SCREENS[i]. The two null screens
 * belong to the scan and voice rows, which open handles by title before it reaches SCREENS. A scan
 * result first goes to walletOf: a recognised payment code opens ReceivablesWalletActivity with
 * its wallet type, and anything else goes to pay, which asks the server about the code and opens
 * PayWalletActivity.
 */
package com.bellebex.youyi.ui.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryScanCode;
import com.bellebex.youyi.common.scan.ScanActivity;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.auth.FaceActivity;
import com.bellebex.youyi.ui.activity.homepage.PayWalletActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesWalletActivity;
import com.bellebex.youyi.ui.activity.mine.AboutActivity;
import com.bellebex.youyi.ui.activity.mine.CreditAuthentAct;
import com.bellebex.youyi.ui.activity.mine.MemberBuyRecordActivity;
import com.bellebex.youyi.ui.activity.mine.MerchantInfoActivity;
import com.bellebex.youyi.ui.activity.mine.NoticesActivity;
import com.bellebex.youyi.ui.activity.mine.PayCardManageAct;
import com.bellebex.youyi.ui.activity.mine.SetActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyChangeMposOrderActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyMposActivity;
import com.bellebex.youyi.ui.activity.mpos.ApplyMposOrderActivity;
import com.bellebex.youyi.ui.activity.mpos69.CompanyAuthActivity;
import com.bellebex.youyi.ui.activity.wallet.WalletDetailsActivity2;
import com.bellebex.youyi.ui.activity.wallet.WalletWithdrawalsDoingActivity;
import com.bellebex.youyi.ui.view.AudioSetDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的: one row per screen that no other page opens. Rows of an onboarded merchant's screens are
 * gated as the home page gates its entries; 扫一扫 collects from a customer's payment code or pays
 * the merchant whose code it reads.
 */
public class MineFragment extends BaseFragment {

    /**
     * This request code is matched in onActivityResult to pick out the scan result.
     */
    private static final int SCAN = 1;
    /**
     * Order matters, because open and the gate range below use these indexes.
     */
    private static final String[] TITLES = {"实名认证", "企业认证", "商户信息", "提现", "钱包明细", "支付银行卡",
            "信用认证", "购买记录", "申请设备", "申请记录", "换机记录", "扫一扫", "消息", "语音播报", "设置", "关于"};
    /** The screen of each row; null where the row does more than open one. */
    private static final Class[] SCREENS = {FaceActivity.class, CompanyAuthActivity.class, MerchantInfoActivity.class,
            WalletWithdrawalsDoingActivity.class, WalletDetailsActivity2.class, PayCardManageAct.class,
            CreditAuthentAct.class, MemberBuyRecordActivity.class, ApplyMposActivity.class, ApplyMposOrderActivity.class,
            ApplyChangeMposOrderActivity.class, null, NoticesActivity.class, null, SetActivity.class, AboutActivity.class};
    /** Rows from 企业认证 to 扫一扫 need an onboarded merchant. */
    private static final int FIRST_GATED = 1, LAST_GATED = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        LinearLayout entries = view.findViewById(R.id.mine_entries);
        // 16dp converted to pixels; at a density of 2.0 this is 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            // A final copy of the loop index is needed for the anonymous listener to capture it.
            final int index = i;
            TextView row = new TextView(getActivity());
            row.setText(TITLES[i]);
            row.setTextSize(16);
            row.setTextColor(getResources().getColor(R.color.text_black333));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(index);
                }
            });
            entries.addView(row);
        }
        return view;
    }

    private void open(int index) {
        // When HomePageFragment.isAuthorized returns false, the click does nothing further here.
        // For example, 提现 at index 3 is checked, while 设置 at 14 is not.
        if (index >= FIRST_GATED && index <= LAST_GATED && !HomePageFragment.isAuthorized(this)) {
            return;
        }
        // Rows are matched by title here. These are the rows whose SCREENS entry is null, so they
        // must be caught before SCREENS is read.
        if (TITLES[index].equals("扫一扫")) {
            startActivityForResult(new Intent(getActivity(), ScanActivity.class), SCAN);
        } else if (TITLES[index].equals("语音播报")) {
            new AudioSetDialog().show(getFragmentManager(), "audio");
        } else {
            startActivity(new Intent(getActivity(), SCREENS[index]));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, another request code or a missing Intent leaves the page as it is.
        if (requestCode != SCAN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String code = data.getStringExtra("barCode");
        // A customer payment code is collected from, and any other text is treated as a merchant's
        // collection code.
        String payType = walletOf(code);
        if (payType != null) {
            startActivity(new Intent(getActivity(), ReceivablesWalletActivity.class)
                    .putExtra("msg", code).putExtra("paytype", payType));
        } else {
            pay(code);
        }
    }

    /**
     * The wallet a customer's payment code is from, by the payment networks' prefixes of its 16 to
     * 24 digits: "2" 云闪付 (62), "3" 微信 (10-15), "4" 支付宝 (25-30); null for any other text.
     */
    static String walletOf(String code) {
        // The digit check also guarantees at least two digits, so parsing the prefix cannot fail.
        if (code == null || !code.matches("\\d{16,24}")) {
            return null;
        }
        // For example, "6212345678901234" gives 62 and wallet "2", "134…" gives 13 and "3", "280…"
        // gives 28 and "4", and a code starting "05" gives 5 and null.
        int prefix = Integer.parseInt(code.substring(0, 2));
        if (prefix == 62) {
            return "2";
        } else if (prefix >= 10 && prefix <= 15) {
            return "3";
        } else if (prefix >= 25 && prefix <= 30) {
            return "4";
        }
        return null;
    }

    /** A merchant's collection code: asks what it is for, then pays it from the wallet. */
    private void pay(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("trxQrNo", code);
        // The scanned text is sent as trxQrNo, and only a "00" reply continues.
        NetWorks.QueryScanCode(params, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                // getActivity() is checked because the reply may arrive after the fragment has
                // left its activity, when there is nothing to start the screen from.
                if ("00".equals(data.getCode()) && getActivity() != null) {
                    QueryScanCode scanned = GsonUtil.gsonToObject(data, QueryScanCode.class);
                    // Keys msg1 to msg5 carry, in order, the group code, the merchant id, the
                    // amount, the merchant name and a fixed label.
                    startActivity(new Intent(getActivity(), PayWalletActivity.class)
                            .putExtra("msg1", scanned.getTransMerchGroupCode())
                            .putExtra("msg2", scanned.getTransMerchId())
                            .putExtra("msg3", scanned.getAmount())
                            .putExtra("msg4", scanned.getMerchNm())
                            .putExtra("msg5", "扫码支付"));
                }
            }
        });
    }
}
