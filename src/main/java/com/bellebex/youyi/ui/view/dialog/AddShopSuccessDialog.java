/*
 * Wraps a platform Dialog that shows the add-shop-success layout centred at 90% of screen width
 * and 33% of screen height. It has an image button on the left and a text button on the right. The
 * constructor builds the whole dialog once, so show, dismiss and the setters all act on that one
 * Dialog. A click on either button first calls the matching method of the two-method listener,
 * then the one-method listener for that side, then dismisses. Listeners are read at click time, so
 * they may be set before or after show.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;

/**
 * 添加店铺成功
 */

public class AddShopSuccessDialog {

    private Context context;
    private Dialog dialog;

    private ImageView noButton;
    private TextView okButton;

    private OnDialogClickListener dialogListener;

    /**
     * Left listeners are tied to the image button and right listeners to the text button; both
     * fields are public as well as settable.
     */
    public SimpleClickListener rightListener;
    public SimpleClickListener leftListener;

    public AddShopSuccessDialog(Context context) {
        this.context = context;
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_addshop_suc, null);
        noButton = (ImageView) viewContent.findViewById(R.id.no_set);
        okButton = (TextView) viewContent.findViewById(R.id.ok_set);

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        // The dialog can't be cancelled by the back key or by outside touches, so only the two
        // buttons or a caller's dismiss close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //自定义宽高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        int screenWidth = d.widthPixels; // 屏幕宽度（像素）
        int screenHeight = d.heightPixels;
        // The int cast cuts toward zero: on a 1080 by 1920 screen the window is 972 wide and 633
        // tall (1920 × 0.33 = 633.6).
        layoutParams.width = (int) (screenWidth * 0.9);
        layoutParams.height = (int) (screenHeight * 0.33);
        //应用窗口属性
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);

        //设置监听器
        bindListeners();
    }

    private void bindListeners() {
        // Visibility is checked once, against the inflated layout; a button that is hidden at this
        // point gets no handler even if it is shown later.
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
        if(leftListener!=null){
            leftListener.onClick();
        }
        // Dismiss comes after both callbacks, so a listener set through setOndismissListener sees
        // the close only after the click callbacks have run.
        dismiss();
    }

    private void onRightClick(View view) {
        if (dialogListener != null) {
            dialogListener.onRightClick();
        }
        if(rightListener!=null){
            rightListener.onClick();
        }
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
        // The isShowing check makes a repeated show a no-op while the dialog is already on screen.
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
        // The dialog exists from construction, so this can be called at any time; it also fires
        // when a button click closes the dialog.
        this.dialog.setOnDismissListener(listener);
    }

    public interface SimpleClickListener {

        void onClick();
    }

    public interface OnDialogClickListener {

        void onLeftClick();

        void onRightClick();
    }
}
