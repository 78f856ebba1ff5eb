/*
 * Builds a centred, non-cancelable Dialog that lists up to two contact phone numbers passed to the
 * constructor. The first number always fills the creator line. The second number shows the
 * team-leader row only when it is present and not empty. Three buttons are wired: a close button
 * that only dismisses, and two action buttons that map to left and right. Each action button calls
 * the two-method listener, then the one-method listener for its side, then dismisses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.uitls.StringUtils;

/**
 * 联系人电话统一显示
 */

public class CallPhonesDialog {

    private Context context;
    private Dialog dialog;

    private TextView noButton;
    private TextView okButton1;
    private TextView okButton2;

    private TextView creatorText;
    private TextView teamLeaderText;

    /**
     * Phone numbers as given: index 0 is the creator's and index 1, if any, is the team leader's;
     * extra entries are ignored.
     */
    private String[] phones;

    private OnDialogClickListener dialogListener;
    /**
     * The row holding the team-leader number; it is shown or hidden once, at construction.
     */
    private RelativeLayout teamLayout;

    public SimpleClickListener rightListener;
    public SimpleClickListener leftListener;

    /**
     * The array is kept as passed, and initView reads it right away, so the numbers must be
     * supplied here; there is no setter to change them later.
     */
    public CallPhonesDialog(Context context, String... phones) {
        this.context = context;
        this.phones = phones;
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_call_phones, null);
        noButton = (TextView) viewContent.findViewById(R.id.no_set);
        okButton1 = (TextView) viewContent.findViewById(R.id.ok_set1);
        okButton2 = (TextView) viewContent.findViewById(R.id.ok_set2);

        teamLayout = (RelativeLayout) viewContent.findViewById(R.id.ll_layout2);

        creatorText = (TextView) viewContent.findViewById(R.id.phones);
        teamLeaderText = (TextView) viewContent.findViewById(R.id.phones_team);

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //应用窗口属性
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // The first number is shown with the creator prefix no matter how many numbers were given.
        creatorText.setText("我的创客：" + phones[0]);
        // Three cases are handled: two or more numbers with a non-empty second one show the team
        // row; an empty second number, or only one number, hide it with GONE so it takes no space.
        if (phones != null && phones.length > 1) {
            if (!StringUtils.isEmpty(phones[1])) {
                teamLayout.setVisibility(View.VISIBLE);
                teamLeaderText.setText("我的团队长：" + phones[1]);
            } else {
                teamLayout.setVisibility(View.GONE);
            }
        } else {
            teamLayout.setVisibility(View.GONE);
        }
        //设置监听器
        bindListeners();
    }

    private void bindListeners() {
        if (noButton.getVisibility() == View.VISIBLE) {
            // The close button runs no callbacks, only dismiss.
            noButton.setOnClickListener(view -> onCloseClick(view));
        }

        if (okButton1.getVisibility() == View.VISIBLE) {
            // The first action button maps to the left callbacks and the second to the right; each
            // is bound only if visible in the inflated layout.
            okButton1.setOnClickListener(view -> onLeftClick(view));
        }

        if (okButton2.getVisibility() == View.VISIBLE) {
            okButton2.setOnClickListener(view -> onRightClick(view));
        }
    }

    private void onCloseClick(View view) {
        // Closes without telling any click listener; a dismiss listener still fires.
        dismiss();
    }

    private void onLeftClick(View view) {
        if (dialogListener != null) {
            dialogListener.onLeftClick();
        }
        if (leftListener != null) {
            leftListener.onClick();
        }
        // Dismiss runs last, after the two-method and one-method listeners have been called.
        dismiss();
    }

    private void onRightClick(View view) {
        if (dialogListener != null) {
            dialogListener.onRightClick();
        }
        if (rightListener != null) {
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
        // Showing twice while already visible is a no-op.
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
        // The dialog is created in the constructor, so this can be set at any point after it.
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
