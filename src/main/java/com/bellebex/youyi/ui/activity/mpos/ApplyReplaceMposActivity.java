/*
 * Submits a device replacement request for an existing terminal. The old body number, the
 * requested model id and the model name arrive as the intent extras TAG1, TAG2 and TAG3. The page
 * shows the model name and collects a remark. The submit button posts all three values to the
 * replace-apply endpoint, and an accepted code opens the success screen and closes this page.
 * Page-view analytics are started in onResume and ended in onPause under the same name.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;
import com.yzy.voice.R;

import java.util.HashMap;
import java.util.Map;

public class ApplyReplaceMposActivity extends BaseActivity {
    private TopView topView;
    private EditText remarkEdit;
    private TextView modelNameText;
    private String oriBodyNo;
    private String applyModelId;
    private String modelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellebex.youyi.R.layout.activity_apply_replacempos);
        // getStringExtra gives null for a missing extra, and these values are sent as they are in
        // submitApply.
        oriBodyNo = getIntent().getStringExtra("TAG1");
        applyModelId = getIntent().getStringExtra("TAG2");
        modelName = getIntent().getStringExtra("TAG3");
        initViews();
    }

    private void initViews() {
        topView = (TopView) findViewById(com.bellebex.youyi.R.id.top);
        topView.setOnclick(clickListener);
        remarkEdit = (EditText) findViewById(com.bellebex.youyi.R.id.et_address);
        modelNameText = findViewById(com.bellebex.youyi.R.id.modelname_);
        modelNameText.setText(modelName);
        // This submit button id comes from com.yzy.voice.R, which is imported here as R, while the
        // other ids are qualified with the app's own R class.
        findViewById(R.id.add).setOnClickListener(clickListener);
    }

    /**
     * One listener serves both the top bar back control and the submit button, and it dispatches
     * on the view id.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case com.bellebex.youyi.R.id.back:
                    onBackPressed();
                    break;
                case R.id.add:
                    submitApply();
                    break;
            }
        }
    };

    private void submitApply() {
        // The progress dialog is dismissed in both onCompleted and onError, so it closes whether
        // the call ends normally or fails.
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("oriBodyNo",oriBodyNo);
        // The remark is trimmed, so a remark of only spaces is sent as an empty string.
        map.put("remark",remarkEdit.getText().toString().trim());
        map.put("applyModelId",applyModelId);
        NetWorks.ReplaceApply(map, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }
            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }
            @Override
            public void onSuccess(CommonData commonData) {
                // The event is tracked with the server message on every response that reaches
                // onSuccess, before the code is checked. Only a code equal to AppConfig.channel
                // counts as accepted; any other code leaves this page open.
                AnalyticsTracker.trackCountEvent("appApplyChangeMpos",commonData.getMessage());
                if (AppConfig.channel.equals(commonData.getCode())) {
                    showToast(commonData.getMessage());
                    startActivity(new Intent(ApplyReplaceMposActivity.this, SuccessResultActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("换机申请");
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("换机申请");
    }


}
