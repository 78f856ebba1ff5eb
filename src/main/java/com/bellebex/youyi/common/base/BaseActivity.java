/*
 * Screen base class: each instance is in ActivityStack from onCreate to onDestroy and keeps one
 * loading dialog reference, which the show calls reuse and dismissProgress or onDestroy close.
 */
package com.bellebex.youyi.common.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bellebex.youyi.common.uitls.LoadingDialog;
import com.bellebex.youyi.common.uitls.ToastUtils;

/**
 * Base of every screen: registers it in ActivityStack while it lives, and gives it toasts and the
 * full-screen loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Closed before the screen goes away, since a dialog left on a destroyed activity leaks
        // its window.
        dismissProgress();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public void showProgress() {
        showProgressWithText(null);
    }

    public void showProgressWithText(String message) {
        if (isFinishing()) {
            return;
        }
        // A dialog already showing is reused, so repeated calls stack no dialogs and only update
        // the text.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
        if (message != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared in every case, so the next show builds a fresh dialog.
        loadingDialog = null;
    }

    public void showError(Throwable e) {
        showToast(e.getMessage());
    }
}
