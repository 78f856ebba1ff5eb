/*
 * Shows the details of one device application order passed in through the launching Intent. It
 * fills the receiver, address, model and status texts, and chooses which logistics section and
 * which timestamp to show. onCreate inflates the layout and calls initProgressDialog, which binds
 * every view and then calls showOrderDetails, so all views are bound before any text is set. The
 * two status helpers map the same applyStatus code to a short label and to a longer hint.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.QuerMPOSBean;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.TopView;

import java.io.Serializable;

public class ApplyMposOrderDetailsActivity extends BaseActivity {
    TopView topView;
    private LinearLayout successLayout;
    private LinearLayout offlineLayout;
    private TextView logisticsCompanyText;
    private TextView logisticsNumText;
    private QuerMPOSBean orderBean;
    private TextView receiveNameText;
    private TextView receiveMobileText;
    private TextView addressText;
    private TextView statusText;
    private TextView timeText;
    private TextView infoText;
    private TextView modelNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applympos_details);
        initProgressDialog();
    }

    private void initProgressDialog() {
        successLayout = findViewById(R.id.ll_success);
        offlineLayout = findViewById(R.id.ll_success_offline);
        receiveNameText = findViewById(R.id.type_);
        receiveMobileText = findViewById(R.id.phone_);
        addressText = findViewById(R.id.address_);
        statusText = findViewById(R.id.status_);
        timeText = findViewById(R.id.time_);
        modelNameText = findViewById(R.id.modelname_);//设备型号
        logisticsCompanyText = findViewById(R.id.mer_name);
        logisticsNumText = findViewById(R.id.pay_t);
        infoText = findViewById(R.id.tv_info);
        topView = findViewById(R.id.top);
        // The top bar's click goes to onBackPressed, which closes this page through ActivityStack
        // instead of the default back handling.
        topView.setOnclick(v -> onBackPressed());
        showOrderDetails();
    }

    private void showOrderDetails() {
        // The "applyno" extra carries the whole QuerMPOSBean as a Serializable, not just an
        // application number, and the cast assumes the caller put that type.
        Serializable serific =  getIntent().getSerializableExtra("applyno");
        orderBean =(QuerMPOSBean) serific;
        receiveNameText.setText(orderBean.getReceiveName());
        receiveMobileText.setText(orderBean.getReceiveMobile());
        statusText.setText(getStatusText(orderBean.getApplyStatus()));
        addressText.setText(orderBean.getAddress());
        // An empty model description falls back to the fixed MF60N label.
        if(StringUtils.isEmpty(orderBean.getApplyTypeDesc())){
            modelNameText.setText("设备类型：MF60N");
        }else{
            modelNameText.setText("设备类型：" + orderBean.getApplyTypeDesc());
        }
        infoText.setText(getStatusHint(orderBean.getApplyStatus()));
        // There are three display cases. An offline order ("1") hides the logistics block, shows
        // the offline block and uses the handle time. An order with no logistics company hides the
        // logistics block and shows the creation time. Any other order shows the company and
        // tracking number with the handle time.
        if(!StringUtils.isEmpty(orderBean.getIsOffline()) && orderBean.getIsOffline().equals("1")){
            successLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            timeText.setText(orderBean.getHandleTime());
        }else{
            if(StringUtils.isEmpty(orderBean.getLogisticsCompany())){
                successLayout.setVisibility(View.GONE);
                timeText.setText(orderBean.getCreateTime());
            }else{
                successLayout.setVisibility(View.VISIBLE);
                logisticsCompanyText.setText(orderBean.getLogisticsCompany());
                logisticsNumText.setText(orderBean.getLogisticsNum());
                timeText.setText(orderBean.getHandleTime());
            }
        }

    }

    /**
     * Maps applyStatus "0" to awaiting shipment and "1" to shipped, and shows "--" for any other
     * code.
     */
    private String  getStatusText(String stu) {
        if (stu.equals("0")) {
            return "待发货";
        } else if (stu.equals("1")) {
            return "已发货";
        } else {
            return "--";
        }
    }
    /**
     * Uses the same codes as getStatusText but returns the longer hint text; unknown codes give an
     * empty hint.
     */
    private String  getStatusHint(String stu) {
        if (stu.equals("0")) {
            return "创客正在紧急备货\n请耐心等待！";
        } else if (stu.equals("1")) {
            return "碰一碰设备已发货，请注意查收！";
        } else   {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        ActivityStack.getInstance().finishActivity(this);
    }
}
