/*
 * Fragment base class: toasts and one loading dialog shown over the host activity, all skipped
 * while the fragment has no activity.
 */
package com.bellebex.youyi.common.base;

import android.support.v4.app.Fragment;

import com.bellebex.youyi.common.uitls.LoadingDialog;
import com.bellebex.youyi.common.uitls.ToastUtils;

/**
 * Base of the tab fragments: toasts and the full-screen loading dialog over the host activity.
 */
public abstract class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;

    public void showToast(String message) {
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), message);
        }
    }

    public void showProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Reuses a dialog already showing; unlike BaseActivity there is no message text.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }

    public void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onDestroy() {
        // Closes the dialog before the fragment is destroyed so it does not outlive its screen.
        dismissProgress();
        super.onDestroy();
    }
}
