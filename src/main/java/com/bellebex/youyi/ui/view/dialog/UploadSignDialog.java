/*
 * Wraps a centred, non-cancelable platform Dialog that shows the signing layout with two text
 * buttons. The constructor inflates and wires the dialog at once, so the setters and show or
 * dismiss act on that one instance. Each button calls the two-method listener, then the one-method
 * listener for its side, then dismisses. The two-method listener gives onLeftClick an empty
 * default, so a caller may implement only onRightClick, for example as a lambda.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bellebex.youyi.R;

/**
 * 签约
 */

public class UploadSignDialog {

    private Context context;
    private Dialog dialog;

    private TextView noButton;
    private TextView okButton;

    private OnDialogClickListener dialogListener;

    public SimpleClickListener rightListener;
    public SimpleClickListener leftListener;

    public UploadSignDialog(Context context) {
        this.context = context;
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_upload_sign, null);
        noButton = (TextView) viewContent.findViewById(R.id.no_set);
        okButton = (TextView) viewContent.findViewById(R.id.ok_set);

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        // Back-key cancel and outside-touch cancel are both off, so only the buttons or an
        // explicit dismiss close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //应用窗口属性
        Window window = dialog.getWindow();
        // Only the gravity is set; size comes from the layout and the CircularDialog style.
        window.setGravity(Gravity.CENTER);

        //设置监听器
        bindListeners();
    }

    private void bindListeners() {
        // Each button is bound only if the inflated layout shows it; visibility changes made later
        // don't add a handler.
        if (noButton.getVisibility() == View.VISIBLE) {
            noButton.setOnClickListener(view -> onLeftClick(view));
        }

        if (okButton.getVisibility() == View.VISIBLE) {
            okButton.setOnClickListener(view -> onRightClick(view));
        }
    }

    private void onLeftClick(View view) {
        if (dialogListener != null) {
            dialogListener.onLeftClick();
        }
        if (leftListener != null) {
            leftListener.onClick();
        }
        // Dismiss is the last step, so both listeners run before the dialog goes away.
        dismiss();
    }

    private void onRightClick(View view) {
        if (dialogListener != null) {
            dialogListener.onRightClick();
        }
        if (rightListener != null) {
            rightListener.onClick();
        }
        // A right click always ends in dismiss, even when no listener is set.
        dismiss();
    }

    /**
     * 设置事件监听器
     */
    public void setOnClickListener(OnDialogClickListener listener) {
        this.dialogListener = listener;
    }

    public void setOnRightClickListener(SimpleClickListener listener) {
        this.rightListener = listener;
    }

    public void setOnLeftClickListener(SimpleClickListener listener) {
        this.leftListener = listener;
    }

    public void show() {
        // Prevents a second show while the dialog is already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置Dialog消失的回调函数
     */
    public void setOndismissListener(DialogInterface.OnDismissListener listener) {
        // Also runs after each button click, since both handlers end by dismissing.
        this.dialog.setOnDismissListener(listener);
    }

    public interface SimpleClickListener {

        void onClick();
    }

    /**
     * Only onRightClick is abstract, which makes this a functional interface usable as a lambda.
     */
    public interface OnDialogClickListener {

        default void onLeftClick() {
        }

        void onRightClick();
    }
}
