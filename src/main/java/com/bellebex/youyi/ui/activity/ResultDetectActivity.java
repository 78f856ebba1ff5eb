/*
 * Shows the outcome of checking the device with serial "sn". With no "msg" extra, the "tag" bean's
 * isNeedDeposit chooses between the fee-waived text ("0") and a fee text built from its deposit
 * amount, target amount and target days ("1"). With a message, the reason is shown in red, the ok
 * button is hidden and cancel is restyled. Ok returns RESULT_OK with the serial under "ksn"; back
 * and cancel only finish.
 */
package com.bellebex.youyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.MposDetectBean;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

public class ResultDetectActivity extends BaseActivity {

    private TopView topView;
    private ImageView resultImage;
    private TextView infoView;
    private TextView reasonView;
    private Button okButton;
    private Button cancelButton;
    /**
     * The "" default lasts only until onCreate, where getStringExtra returns null if the extra is
     * absent.
     */
    private String sn = "";
    private String msg = "";
    /**
     * Read only when msg is empty, so a caller that sends no message must supply "tag".
     */
    MposDetectBean detectBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        sn = getIntent().getStringExtra("sn");
        msg = getIntent().getStringExtra("msg");
        detectBean = (MposDetectBean)getIntent().getSerializableExtra("tag");
        initView();
        showResult();
    }

    private void initView(){
        topView = findViewById(R.id.top_view);
        topView.init(this, true);

        resultImage = findViewById(R.id.iv_);
        infoView = findViewById(R.id.tv_info);
        reasonView = findViewById(R.id.tv_reson);
        okButton = findViewById(R.id.ok_);
        okButton.setOnClickListener(clickListener);
        cancelButton = findViewById(R.id.cancel_);
        cancelButton.setOnClickListener(clickListener);
    }

    private void showResult(){
        if(StringUtils.isEmpty(msg)) {
            // isNeedDeposit must be non-null here. Values other than "0" and "1" leave the
            // layout's default text in place.
            if(detectBean.getIsNeedDeposit().equals("0")) {
                infoView.setText("SN："+sn+"\n减免服务费");
                reasonView.setVisibility(View.GONE);
            }else if(detectBean.getIsNeedDeposit().equals("1")) {
                infoView.setText("设备序列号SN："+sn+"\n该设备需收取商户服务费"+detectBean.getDepositAmount() +"元"+"\n "+
                "首次刷卡系统将自动扣减"+detectBean.getDepositAmount()+"元"+"\n设备开通后"+detectBean.getActivateTargetCumulateExpiryDate()+"天内交易满"+
                        detectBean.getActivateTargetCumulateAmount()+"元,可减免服务费");
                reasonView.setVisibility(View.GONE);
            }
        }else{
            // On failure the cancel button becomes the main action, relabelled to continue
            // searching, and ok is hidden so this device cannot be returned.
            infoView.setText("SN："+sn+"\n不支持绑定原因："+msg);
            infoView.setTextColor(getResources().getColor(R.color.red_light));
            cancelButton.setText("继续搜索");
            cancelButton.setTextColor(getResources().getColor(R.color.white));
            cancelButton.setBackgroundResource(R.drawable.receivables_ok_bg_color);
            okButton.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves back, cancel and ok. Only ok sets a result, carrying sn under "ksn".
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()){
                case R.id.back:
                case R.id.cancel_:
                    finish();
                    break;
                case R.id.ok_:
                    setResult(RESULT_OK,new Intent().putExtra("ksn",sn));
                    finish();
                    break;
            }
        }
    };
}
