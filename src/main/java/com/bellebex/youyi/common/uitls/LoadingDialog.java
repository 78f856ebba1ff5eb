/*
 * Full-screen waiting dialog that inflates the loading layout as soon as it is constructed, so its
 * message text can be replaced through setMessage before or after show.
 */
package com.bellebex.youyi.common.uitls;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.bellebex.youyi.R;

/**
 * 加载等待的dialog 全屏显示
 */

public class LoadingDialog extends Dialog {
    private String defaultMessage = "请稍候...";
    private TextView messageView;
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.FullScreenDialogAct);
        initView();
    }

    public LoadingDialog(@NonNull Context context, String msg) {
        super(context, R.style.FullScreenDialogAct);
        initView();
    }

    public void setMessage(String msg) {
        // messageView stays null if the layout has no loading_text view, in which case the call
        // does nothing.
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    private void initView(){
        setContentView(R.layout.loading_dialog);
        messageView = (TextView)findViewById(R.id.loading_text);
    }
}
