/*
 * Shows a full image, from a bitmap field or a drawable resource id, in a styled Dialog that
 * closes on a tap. A constructor flag picks the closing gesture. When the flag is set, the close
 * icon is forced visible and tapping the image does nothing. Otherwise the image itself closes the
 * dialog, and the close icon keeps whatever visibility the layout gives it. Either way the close
 * listener runs before dismiss.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.youyi.R;

public class ImagePreviewDialog {

    private Context context;
    private Dialog dialog;

    private ImageView closeButton;

    private ImageView imageView;

    /**
     * A value of 0 means no resource; the image view then keeps whatever the layout sets.
     */
    private int imageResId;
    public OnCloseClickListener closeListener;

    /**
     * Decides whether the close icon or a tap on the image closes the dialog.
     */
    private boolean closeButtonMode = false;

    private Bitmap bitmap;

    public ImagePreviewDialog(Context context, int imageResId, boolean closeButtonMode) {
        this.context = context;
        this.imageResId = imageResId;
        this.closeButtonMode = closeButtonMode;
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_pic_layout, null);
        imageView = (ImageView) viewContent.findViewById(R.id.image);
        closeButton = (ImageView) viewContent.findViewById(R.id.iv_close);
        // Only forces the icon visible; when the flag is off, the icon's layout visibility is left
        // unchanged.
        if (closeButtonMode) {
            closeButton.setVisibility(View.VISIBLE);
        }

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        // Outside touches don't close it, but cancel isn't disabled, so the back key can close it
        // without calling closeListener.
        dialog.setCanceledOnTouchOutside(false);

        //设置监听器
        bindListeners();
    }

    private void bindListeners() {

        // A non-null bitmap takes precedence; only when it is null is the resource id used, and
        // only if it is non-zero.
        if(bitmap != null){
            imageView.setImageBitmap(bitmap);
        }else {
            if (imageResId != 0) {
                imageView.setImageResource(imageResId);
            }
        }

        // Binding depends on visibility at construction time; this check runs after the forced
        // VISIBLE above.
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.setOnClickListener(view -> onCloseClick(view));
        }

        // In close-button mode the image gets no click handler, so only the icon can close the
        // dialog.
        if (imageView.getVisibility() == View.VISIBLE && !this.closeButtonMode) {
            imageView.setOnClickListener(view -> onImageClick(view));
        }
    }

    private void onCloseClick(View view) {
        if (closeListener != null) {
            closeListener.onClick();
        }
        dismiss();
    }

    private void onImageClick(View view) {
        // Behaves like the close icon: the listener is notified first, then the dialog is
        // dismissed.
        if (closeListener != null) {
            closeListener.onClick();
        }
        dismiss();
    }

    /**
     * 设置事件监听器
     */
    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.closeListener = listener;
    }

    public void show() {
        // Calling show again while the dialog is visible has no effect.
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
        // Unlike closeListener, this also fires when the dialog closes through a back-key cancel.
        this.dialog.setOnDismissListener(listener);
    }

    public interface OnCloseClickListener {

        void onClick();
    }
}
