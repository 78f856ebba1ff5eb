/*
 * Shows the details of one NFC sticker application. onCreate inflates the layout and binds the
 * views. One request, keyed by the "applyno" intent extra, then fills in the receiver, address,
 * status, logistics and store list. Two helpers turn the pair of codes (apply status and delivery
 * status) into a status label and a tip, using the same order of checks. Back navigation finishes
 * the screen through ActivityStack.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.QueryNfcBean;
import com.bellebex.youyi.common.bean.QueryOrderNfcShopBean;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NfcOrderShopAdapter;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyNfcOrderDetailsActivity extends BaseActivity {

    /**
     * Kept as a field because the response callback sets its title after loading.
     */
    TopView topView;
    private ListView shopListView;
    private NfcOrderShopAdapter shopAdapter;

    private TextView receiverName;
    private TextView receiverPhone;
    private TextView infoText;
    private TextView addressText;
    private TextView statusText;
    private TextView logisticsCompany;
    private TextView logisticsNum;
    private LinearLayout logisticsLayout;

    private QueryNfcBean orderBean;
    /**
     * The empty list the adapter is built with; the loaded stores reach the adapter later through
     * setShops and are not added to this list.
     */
    private List<QueryOrderNfcShopBean> shopList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applynfc_details);
        initProgressDialog();
    }

    /**
     * Binds every view and attaches the adapter before loadDetail runs, because the asynchronous
     * callback writes into these fields.
     */
    private void initProgressDialog() {

        logisticsLayout = findViewById(R.id.ll_success);

        receiverName = findViewById(R.id.type_);
        receiverPhone = findViewById(R.id.phone_);
        addressText = findViewById(R.id.address_);
        statusText = findViewById(R.id.status_);
        logisticsCompany = findViewById(R.id.mer_name);
        logisticsNum = findViewById(R.id.pay_t);
        infoText = findViewById(R.id.tv_info);
        shopListView = findViewById(R.id.shop_listview);
        shopAdapter = new NfcOrderShopAdapter(this, shopList);

        shopListView.setAdapter(shopAdapter);

        topView = findViewById(R.id.top_view);
        topView.setOnclick(this::onBackClick);

        loadDetail();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * A null or empty "applyno" extra shows a toast and sends no request, so the screen stays
     * unfilled; otherwise the number is sent under the key "applyNo".
     */
    private void loadDetail() {

        Map<String, String> map = new HashMap<>();
        String applyno = getIntent().getStringExtra("applyno");
        if (StringUtils.isEmpty(applyno)) {
            showToast("查询编号为空，请返回重试！");
            return;
        }
        map.put("applyNo", applyno);

        NetWorks.QueryApplyDetail(map, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {

                // The response is rendered only when its code equals AppConfig.channel; any other
                // code leaves the views unchanged.
                if (AppConfig.channel.equals(data.getCode())) {
                    orderBean = GsonUtil.gsonToObject(data, QueryNfcBean.class);
                    receiverName.setText(orderBean.getReceiveName());
                    receiverPhone.setText(orderBean.getReceiveMobile());
                    statusText.setText(getStatusText(orderBean.getApplyStatus(), orderBean.getDeliveryStatus()));

                    // Apply status "2" gets its own colour and a fixed title. Every other state
                    // uses getStatusText as the title, so the title and the status label always
                    // match.
                    if (orderBean.getApplyStatus().equals("2")) {
                        statusText.setTextColor(getResources().getColor(R.color.cc_t));
                        topView.setTitleText("已过期");
                    } else {
                        statusText.setTextColor(getResources().getColor(R.color.red_light));
                        topView.setTitleText(getStatusText(orderBean.getApplyStatus(), orderBean.getDeliveryStatus()));
                    }

                    addressText.setText(orderBean.getAddress());
                    infoText.setText(getStatusTip(orderBean.getApplyStatus(), orderBean.getDeliveryStatus()));

                    // The logistics block appears only when a company name is present; an empty
                    // company hides both the company and the tracking number.
                    if (StringUtils.isEmpty(orderBean.getLogisticsCompany())) {
                        logisticsLayout.setVisibility(View.GONE);
                    } else {
                        logisticsLayout.setVisibility(View.VISIBLE);
                        logisticsCompany.setText(orderBean.getLogisticsCompany());
                        logisticsNum.setText(orderBean.getLogisticsNum());
                    }

                    shopAdapter.setShops(orderBean.getNfcStoreList());
                }
            }
        });
    }


    /**
     * Checks run in order and the first match wins. Apply "2" means expired whatever the delivery
     * status. Delivery "0" splits on apply "0" or "1". Delivery "1" or "2" wins regardless of the
     * apply status, so apply "0" with delivery "1" reads as shipped. Unmatched pairs give "--".
     */
    private String getStatusText(String applyStatus, String deliveryStatus) {

        if (applyStatus.equals("2")) {
            return "已过期";
        } else if (applyStatus.equals("0") && deliveryStatus.equals("0")) {
            return "待处理";
        } else if (applyStatus.equals("1") && deliveryStatus.equals("0")) {
            return "待发货";
        } else if (deliveryStatus.equals("1")) {
            return "已发货";
        } else if (deliveryStatus.equals("2")) {
            return "线下送达";
        }
        return "--";
    }

    /**
     * Same order as getStatusText but with no expired check. Delivery "1" and "2" give the same
     * tip. Apply "2" with delivery "0" falls through to an empty string, which leaves the info
     * text blank.
     */
    private String getStatusTip(String applyStatus, String deliveryStatus) {

        if (applyStatus.equals("0") && deliveryStatus.equals("0")) {
            return "卡片制作中，请耐心等待！";
        } else if (applyStatus.equals("1") && deliveryStatus.equals("0")) {
            return "卡片制作完成，请耐心等待发货！";
        } else if (deliveryStatus.equals("1")) {
            return "碰一碰贴纸已发货，请注意查收！";
        } else if (deliveryStatus.equals("2")) {
            return "碰一碰贴纸已发货，请注意查收！";
        }
        return "";
    }


    /**
     * Finishes through ActivityStack instead of the default back behaviour; the top bar's back
     * click also routes here.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }

}
