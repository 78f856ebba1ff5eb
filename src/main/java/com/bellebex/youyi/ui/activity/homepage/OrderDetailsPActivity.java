/*
 * Shows the details of one transaction that the caller passes as a serialized QueryTransInfo under
 * the "queryTransInfo" extra. onCreate inflates the layout and then fills each text view from that
 * object, and both the top bar and the back key close the screen through ActivityStack.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.QueryTransInfo;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class OrderDetailsPActivity extends BaseActivity {

    private TextView merName, merNameLabel,merchantAmount, merNumber, payTime, bankName, orderNo, cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_p);
        initProgressDialog();
    }

    private void initProgressDialog() {
        Bundle bundle = getIntent().getExtras();
        QueryTransInfo queryTransInfo = (QueryTransInfo) bundle.getSerializable("queryTransInfo");
        merName = (TextView) findViewById(R.id.mer_name);
        merNameLabel = (TextView) findViewById(R.id.tvmer_name);
        merchantAmount = (TextView) findViewById(R.id.merchant_manoy);
        merNumber = (TextView) findViewById(R.id.mer_nu);
        payTime = (TextView) findViewById(R.id.pay_t);
        bankName = (TextView) findViewById(R.id.bank_name);
        orderNo = (TextView) findViewById(R.id.order_n);
        cardNo = (TextView) findViewById(R.id.card_n);
        TopView top=(TopView)findViewById(R.id.topview);
        top.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                ActivityStack.getInstance().finishActivity(OrderDetailsPActivity.this);
            }
        });
        // With no transaction object, every view keeps the text from the layout.
        if (null != queryTransInfo) {
            // The label and the value switch together. An empty NFC shop name shows the
            // merchant-name label with getMerchNm; otherwise the shop-name label is shown with the
            // shop name.
            if(StringUtils.isEmpty(queryTransInfo.getNfcShopName())){
                merNameLabel.setText("商户名称");
                merName.setText(queryTransInfo.getMerchNm().trim());
            }else{
                merNameLabel.setText("店铺名称");
                merName.setText(queryTransInfo.getNfcShopName().trim());
            }

            merNumber.setText(queryTransInfo.getMerchId().trim());
            // An empty amount shows "0.00"; any other amount is shown trimmed, as received, with
            // no reformatting.
            merchantAmount.setText(StringUtils.isEmpty(queryTransInfo.getAmount())?"0.00":queryTransInfo.getAmount().trim());
            // The trimmed date and time are joined by one space into a single line.
            payTime.setText(queryTransInfo.getPayDate().trim() + " " + queryTransInfo.getPayTime().trim());
            // Bank name and card number are optional: when empty, their views keep the layout text
            // instead of being blanked.
            if (!StringUtils.isEmpty(queryTransInfo.getBankShortNm())) {
                bankName.setText(queryTransInfo.getBankShortNm());
            }
            orderNo.setText(queryTransInfo.getOrderNo().trim());
            if (!StringUtils.isEmpty(queryTransInfo.getCardNo())) {
                cardNo.setText(queryTransInfo.getCardNo().trim());
            }
        }
    }


    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }
}
