/*
 * Shows the details of one transaction chosen in the order list. onCreate binds the views, then
 * loadTransInfo reads the QueryTransRecord passed under "transInfo", requests full details by its
 * order number, and fills the text fields when the response code equals AppConfig.channel. The
 * loaded QueryTransInfo is kept in transInfo, and the top bar's submit button forwards it to a
 * slip screen for type 1000 or to another detail screen otherwise. Two helpers turn status and
 * type codes into Chinese labels, and the type helper also hides the fee and settlement rows for
 * one type.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryTransInfo;
import com.bellebex.youyi.common.bean.QueryTransRecord;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mpos.SalesSlipActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsCodeActivity extends BaseActivity {
    /**
     * Null until a successful detail response; the submit handler ignores taps while it is null.
     */
    private QueryTransInfo transInfo;

    private TextView merchantNameText1;
    private TextView merchantNameText;
    private TextView merchantMoneyText;
    private TextView payTimeText;
    private TextView feeText;
    private TextView orderNoText;
    private TextView cardNoText;
    private TextView jiesuanCodeText;
    private TextView settleFeeText;
    private TextView settleTypeText;
    private TextView settleStatusText;
    private TextView payTimeDetailText;
    private TextView orderTimeText;
    private FrameLayout feeLayout;
    private FrameLayout jiesuanLayout;
    private TextView merchantLabelText;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_order_details_code);

        initViews();
    }

    private void initViews() {
        merchantNameText1 = (TextView) findViewById(R.id.merchant_name1);
        merchantLabelText = (TextView) findViewById(R.id.tv_mer_name);
        merchantNameText = (TextView) findViewById(R.id.mer_name);
        merchantMoneyText = (TextView) findViewById(R.id.merchant_manoy);
        feeLayout = (FrameLayout) findViewById(R.id.layout_feeid);
        jiesuanLayout = (FrameLayout) findViewById(R.id.layout_jiesuanid);
        payTimeText = (TextView) findViewById(R.id.pay_t);
        feeText = (TextView) findViewById(R.id.fee_pay);
        orderNoText = (TextView) findViewById(R.id.order_n);
        cardNoText = (TextView) findViewById(R.id.card_n);
        jiesuanCodeText = (TextView) findViewById(R.id.jiesuan_ma);
        settleFeeText = (TextView) findViewById(R.id.jiesuan_shouxufei);
        settleTypeText = (TextView) findViewById(R.id.daozhang_type);
        settleStatusText = (TextView) findViewById(R.id.jiesuan_jd);
        payTimeDetailText = (TextView) findViewById(R.id.pay_time);
        orderTimeText = (TextView) findViewById(R.id.order_time);

        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        // Back and submit share one listener, which tells them apart by view id.
        topView.setOkSubmitOnclick(clickListener);
        loadTransInfo();
    }

    private void loadTransInfo() {
        Intent intent = getIntent();
        // Expects the starting intent to carry extras holding a QueryTransRecord under
        // "transInfo", as the list screen sets.
        QueryTransRecord transRecord = (QueryTransRecord) intent.getExtras().get("transInfo");
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", transRecord.getOrderNo());
        NetWorks.QueryTransInfo(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // Success is judged by comparing the response code with AppConfig.channel, not
                // with a literal.
                if (AppConfig.channel.equals(data.getCode())) {
                    transInfo = GsonUtil.gsonToObject(data, QueryTransInfo.class);
                    // With no NFC shop name the row shows the merchant name under 商户名称; otherwise
                    // it shows the shop name under 店铺名称.
                    if (StringUtils.isEmpty(transInfo.getNfcShopName())) {
                        merchantLabelText.setText("商户名称");
                        merchantNameText.setText(transInfo.getMerchNm());
                    } else {
                        merchantLabelText.setText("店铺名称");
                        merchantNameText.setText(transInfo.getNfcShopName());
                    }
                    merchantNameText1.setText(transInfo.getMerchNm());
                    // An empty amount is shown as 0.00.
                    merchantMoneyText.setText(StringUtils.isEmpty(transInfo.getAmount())?"0.00":transInfo.getAmount());
                    payTimeText.setText(transInfo.getPayDate() + " " + transInfo.getPayTime());
                    feeText.setText(StringUtils.isEmpty(transInfo.getFee())?"0.00":transInfo.getFee());

                    // describeTransType can hide rows as a side effect, so it runs only after the
                    // details load.
                    settleTypeText.setText(describeTransType(transInfo.getTransType()));
                    // The same fee value fills both the fee row and the settlement fee row.
                    settleFeeText.setText(StringUtils.isEmpty(transInfo.getFee())?"0.00":transInfo.getFee());
                    orderNoText.setText(transInfo.getOrderNo());
                    cardNoText.setText(transInfo.getCardNo());
                    jiesuanCodeText.setText(transInfo.getFactAmount());

                    settleStatusText.setText(describeStatus(transInfo.getTransStatus()));
                    payTimeDetailText.setText("交易成功  " + transInfo.getPayDate() + " " + transInfo.getPayTime());
                    orderTimeText.setText("交易时间  " + transInfo.getTransDate() + " " + transInfo.getTransTime());

                }
            }
        });
    }

    /**
     * Maps status codes 0, 1, 2 and 4 to labels; any other code gives an empty string, and a null
     * code throws NullPointerException because a switch on a String dereferences it.
     */
    private String describeStatus(String status) {
        String string = "";
        switch (status) {
            case "0":
                string = "待支付";
                break;
            case "1":
                string = "处理中";
                break;
            case "2":
                string = "支付成功";
                break;
            case "4":
                string = "支付已受理";
                break;
            default:
                break;
        }
        return string;
    }

    /**
     * Maps type codes to channel labels and returns an empty string for unknown codes. For 1219 it
     * also hides the settlement and fee rows, and no code in this screen shows them again.
     */
    private String describeTransType(String type) {
        String string = "";
        switch (type) {
            case "1000":
                string = "POS消费";
                break;
            case "1202":
                string = "支付宝主扫";
                break;
            case "1203":
                string = "支付宝被扫";
                break;
            case "1205":
                string = "微信主扫";
                break;
            case "1206":
                string = "微信被扫";
                break;
            case "1217":
                string = "银联主扫";
                break;
            case "1218":
                string = "银联被扫";
                break;
            case "1219":
                string = "银联付款码";
                jiesuanLayout.setVisibility(View.GONE);
                feeLayout.setVisibility(View.GONE);
                break;
            case "1223":
                string = "碰一碰";
                break;
            case "1500":
                string = "Pos支付";
                break;
            default:
                break;
        }
        return string;
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    ActivityStack.getInstance().finishActivity(OrderDetailsCodeActivity.this);
                    break;
                case R.id.ok_submit:
                    if (transInfo == null) {
                        return;
                    }
                    Intent intent;
                    // Type 1000 opens the sales slip; every other type opens
                    // OrderDetailsPActivity.
                    if (transInfo.getTransType().equals("1000")) {
                        intent = new Intent(OrderDetailsCodeActivity.this, SalesSlipActivity.class);
                    } else {
                        intent = new Intent(OrderDetailsCodeActivity.this, OrderDetailsPActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    // Both targets receive the full QueryTransInfo as a Serializable under
                    // "queryTransInfo".
                    bundle.putSerializable("queryTransInfo", transInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

}
