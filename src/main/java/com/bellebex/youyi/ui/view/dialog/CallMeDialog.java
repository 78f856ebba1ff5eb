/*
 * Wraps a platform Dialog, centred at its layout's own size, that shows a contact layout with a
 * settable phone text and two text buttons. The constructor inflates and wires everything at once.
 * A button click calls the two-method listener, then the one-method listener for that side, then
 * dismisses. The dialog can't be cancelled by back or outside touch, so the buttons or a caller's
 * dismiss are the only ways to close it.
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
 * 联系我们
 */

public class CallMeDialog {

    private Context context;
    private Dialog dialog;

    private TextView noButton;
    private TextView okButton;

    /**
     * Bound to the phons view; its content comes from the layout until setPhoneText replaces it.
     */
    private TextView phoneText;

    private OnDialogClickListener dialogListener;

    public SimpleClickListener rightListener;
    public SimpleClickListener leftListener;

    public CallMeDialog(Context context) {
        this.context = context;
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_call_me, null);
        noButton = (TextView) viewContent.findViewById(R.id.no_set);
        okButton = (TextView) viewContent.findViewById(R.id.ok_set);
        phoneText = (TextView) viewContent.findViewById(R.id.phons);

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        // Together with the next line, this leaves only the buttons or an explicit dismiss able to
        // close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //应用窗口属性
        Window window = dialog.getWindow();
        // No width or height is set here, unlike the add-shop dialog, so the window keeps the size
        // its layout and style give it.
        window.setGravity(Gravity.CENTER);

        //设置监听器
        bindListeners();
    }

    private void bindListeners() {
        // Handlers are bound only to buttons visible in the freshly inflated layout; a button made
        // visible later stays without one.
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
        // Dismiss follows the callbacks, so both listeners run while the dialog is still showing.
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
     * The text view exists from construction, so this works before or after show; the given string
     * replaces whatever the layout had.
     */
    public void setPhoneText(String text){
        phoneText.setText(text);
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
        // Guarded so a second show while visible does nothing.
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
        // Also fires after a button click, since each click handler ends with dismiss.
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
