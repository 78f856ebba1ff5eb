/*
 * Builds a modal dialog from a layout with an optional title, image and message plus cancel and
 * affirm buttons, and wraps the Android Dialog behind show and dismiss. The constructor stores the
 * strings, then inflates the views, sizes the window and calls refreshViews, which shows or hides
 * each part by whether its value is empty and wires the button clicks. A button click notifies the
 * DialogActionListener, then the left or right ClickListener, then closes the dialog. Setters such
 * as showSingleButton or consumeBackKey act on views already built, so they work any time after
 * construction.
 */
package com.pelritra.library.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritra.library.color.DensityUtil;
import com.pelritra.utils.R;

/**
 * 提示对话框
 */
public class InfoDialog {
    private Context context;

    private TextView titleView;

    private View middleLine;

    private TextView contentView;

    private Button cancelButton;

    private Button affirmButton;

    /**
     * Read once by refreshViews during construction; nothing rereads them afterwards.
     */
    private String title;

    private String content;

    private String cancelText;

    private String affirmText;

    /**
     * Receives both button outcomes; when null, that step is skipped.
     */
    private DialogActionListener actionListener;

    private Dialog dialog;

    /**
     * Called after actionListener when the affirm button is pressed; public, so it can be assigned
     * directly as well as through setOnRightClickListener.
     */
    public ClickListener rightClickListener;

    public ClickListener leftClickListener;

    private ImageView imageView;

    /**
     * Zero means no image, and refreshViews then hides the image view.
     */
    private int imageResId;

    /**
     * An empty or null string hides the matching title or message, or leaves the matching button
     * at its layout visibility.
     */
    public InfoDialog(Context context, String title, String content, String cancelText, String affirmText) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.affirmText = affirmText;

        // Must come after the fields are set, since initView ends in refreshViews, which reads
        // them.
        initView(context);
    }

    @TargetApi(16)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        // Inflated with no parent, so the size comes from the window parameters set below.
        View dialogView = inflater.inflate(R.layout.dialog_info, null);
        dialogView.setBackground(context.getResources().getDrawable(R.drawable.bg_dialog_info));
        titleView = (TextView) dialogView.findViewById(R.id.title);
        middleLine = dialogView.findViewById(R.id.line_middle);
        contentView = (TextView) dialogView.findViewById(R.id.content);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        affirmButton = (Button) dialogView.findViewById(R.id.affirm);
        imageView = (ImageView) dialogView.findViewById(R.id.imageview);

        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(dialogView);

        int width = contentView.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Fixed width of 270 dp converted to pixels for the screen density; height follows the
        // content.
        layoutParams.width = DensityUtil.dp2px(context, 270.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Touching outside does not close the dialog; the buttons, dismiss or the back key still
        // do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(layoutParams);

        refreshViews();
    }

    private void refreshViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if(imageResId!=0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResId);
        }else{
            imageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        } else {
            contentView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }

        // The handler is attached only when the button ended up visible, so a button left hidden
        // by the layout gets none.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.setOnClickListener(view -> InfoDialog.this.onCancelClick(view));
        }

        if (!TextUtils.isEmpty(affirmText)) {
            affirmButton.setVisibility(View.VISIBLE);
            affirmButton.setText(affirmText);
        }

        if (affirmButton.getVisibility() == View.VISIBLE)
            affirmButton.setOnClickListener(view -> InfoDialog.this.onAffirmClick(view));
    }

    /**
     * The action listener is notified before the click listener, and the dialog is dismissed even
     * if neither is set.
     */
    private void onCancelClick(View view) {
        if (actionListener != null) {
            actionListener.onCancel();
        }

        if (leftClickListener != null) {
            leftClickListener.onClick();
        }

        dismiss();
    }

    private void onAffirmClick(View view) {
        if (actionListener != null) {
            actionListener.onConfirm();
        }

        if (rightClickListener != null) {
            rightClickListener.onClick();
        }

        dismiss();
    }

    public void setAffirmTextColor(int color) {
        affirmButton.setTextColor(color);
    }

    /**
     * Hides the cancel button and divider and gives affirm a background for a lone bottom button;
     * an empty btnText keeps the text set earlier.
     */
    public void showSingleButton(String btnText) {
        cancelButton.setVisibility(View.GONE);
        middleLine.setVisibility(View.GONE);
        affirmButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_single_radus));
        if (!TextUtils.isEmpty(btnText))
            affirmButton.setText(btnText);
    }

    public void setOnClickListener(DialogActionListener listener) {
        actionListener = listener;
    }

    public void setOnRightClickListener(ClickListener clickListener) {
        rightClickListener = clickListener;
    }

    public void setOnLeftClickListener(ClickListener clickListener) {
        leftClickListener = clickListener;
    }

    /**
     * Skipped when already showing, so repeated calls do not show it twice.
     */
    public void show() {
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
     * Replaces any earlier dismiss listener; it also fires after button clicks, since those end in
     * dismiss.
     */
    public void setOndismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

    public interface DialogActionListener {
        void onConfirm();

        void onCancel();
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * Returning true from the key listener marks the back key as handled, so it no longer cancels
     * the dialog; other keys get default handling.
     */
    public void consumeBackKey() {
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> InfoDialog.isBackKey(dialogInterface, keyCode, keyEvent));
    }

    /**
     * Checks only the key code, so both press and release of back are consumed.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }
}
