/*
 * Wraps an Android Dialog built from a layout with a title, a content text and two buttons.
 * builder() must run first, because it inflates the view, finds the title, content and buttons,
 * and creates the dialog. Every other method uses the fields it fills and throws
 * NullPointerException before it runs. The button setters return this so they can be chained after
 * builder().
 */
package cn.welvarex.liveness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.welvarex.liveness.R;

/**
 * 检测失败、超时或中断时的对话框：退出或重试。
 */
public class WelvarexDetectFailDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitleView;
    private TextView mContentView;
    private View mCancelButton;
    private View mOkButton;

    public WelvarexDetectFailDialog(Context context) {
        mContext = context;
    }

    public WelvarexDetectFailDialog builder() {
        // Inflated with no parent; the view is attached to the dialog afterwards through
        // setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.welvarex_dialog_liveness_detct_fail, null);
        mTitleView = (TextView) view.findViewById(R.id.dialog_title);
        mContentView = (TextView) view.findViewById(R.id.dialog_content);
        mCancelButton = view.findViewById(R.id.dialog_cancel);
        mOkButton = view.findViewById(R.id.dialog_ok);
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        // 只能通过按钮退出或重试
        mDialog.setCancelable(false);
        return this;
    }

    /** 退出按钮 */
    public WelvarexDetectFailDialog setNegativeButtonClickListener(View.OnClickListener listener) {
        // The listener is set on a plain view, so a click does not dismiss the dialog; the
        // listener must call dismiss() itself if the dialog should close.
        mCancelButton.setOnClickListener(listener);
        return this;
    }

    /** 重试按钮 */
    public WelvarexDetectFailDialog setPositiveButtonClickListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
        return this;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * @param content 为 null 时保留默认的帮助提示
     */
    public void setContent(String content) {
        if (content != null) {
            mContentView.setText(content);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Reflects the wrapped Dialog, so it is false again after dismiss().
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
