/*
 * Displays a card payment's sales slip as one block of text. If the caller passed a QueryTransInfo
 * record, it is shown at once. Otherwise the record is fetched by order number and shown only when
 * the reply code equals AppConfig.channel, so a failed query leaves the slip empty. Both paths end
 * in showSlip, which formats the same fields.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryTransInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * 签购单 of a card payment: the record comes as the "queryTransInfo" extra (transaction details)
 * or is queried by the "orderNo" extra (right after the payment's signature was accepted).
 */
public class SalesSlipActivity extends BaseActivity {
    private TextView slipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_slip);
        ((TopView) findViewById(R.id.top_view)).setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        slipText = findViewById(R.id.tv_slip);
        QueryTransInfo transInfo = (QueryTransInfo) getIntent().getSerializableExtra("queryTransInfo");
        // A passed record takes priority; orderNo is read only when no record came in.
        if (transInfo != null) {
            showSlip(transInfo);
        } else {
            queryTransInfo(getIntent().getStringExtra("orderNo"));
        }
    }

    private void queryTransInfo(String orderNo) {
        Map<String, String> params = new HashMap<>();
        // A missing orderNo extra is put into the map as null.
        params.put("orderNo", orderNo);
        NetWorks.QueryTransInfo(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if (AppConfig.channel.equals(data.getCode())) {
                    showSlip(GsonUtil.gsonToObject(data, QueryTransInfo.class));
                }
            }
        });
    }

    private void showSlip(QueryTransInfo info) {
        // The transaction type is always printed as 消费, whatever the record holds. Date and time
        // are joined with one space, and the amount is printed as returned after an RMB prefix.
        slipText.setText("商户名称：" + info.getMerchNm()
                + "\n商户编号：" + info.getMerchId()
                + "\n卡号：" + info.getCardNo()
                + "\n发卡行：" + info.getBankShortNm()
                + "\n交易类型：消费"
                + "\n订单号：" + info.getOrderNo()
                + "\n日期时间：" + info.getTransDate() + " " + info.getTransTime()
                + "\n金额：RMB " + info.getAmount());
    }
}
