/*
 * Shows a centered, non-cancelable two-choice dialog from a fixed layout, with no text passed in.
 * A tap on the cancel or next view calls the matching StepListener method, then the matching
 * ClickCallback, and then dismisses. Each listener is read at click time, so it can be set after
 * construction.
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
import android.widget.TextView;

import com.bellebex.youyi.R;

public class UpdateInfoDialog {

    private StepListener listener;
    public ClickCallback rightListener;
    public ClickCallback leftListener;
    private Context context;
    private Dialog dialog;
    private TextView cancelView, nextView;

    public UpdateInfoDialog(Context context){
        this.context = context;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        final View v = inflater.inflate(R.layout.dialog_updateinfo, null);
        cancelView = v.findViewById(R.id.updateinfo_cancel);
        nextView = v.findViewById(R.id.updateinfo_gonext);
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Unlike the other dialogs, no width is set here, so the layout and style decide the size;
        // gravity only centres the window.
        dialog.getWindow().setGravity(Gravity.CENTER);
        bindClicks();
    }

    /**
     * Click handlers are attached only to views visible in the inflated layout; a view hidden
     * there never responds, even if shown later.
     */
    private void bindClicks() {
        if(cancelView.getVisibility() == View.VISIBLE){
            cancelView.setOnClickListener(this::onCancelClick);
        }
        if(nextView.getVisibility() == View.VISIBLE){
            nextView.setOnClickListener(this::onNextClick);
        }
    }

    /**
     * Both listeners run before dismiss, so they see the dialog still showing, and any dismiss
     * listener fires after them.
     */
    private void onNextClick(View v) {
        if(listener != null)
            listener.onNext();
        if(rightListener != null)
            rightListener.onClick();
        dismiss();
    }

    private void onCancelClick(View v) {
        if(listener != null)
            listener.onCancel();
        if(leftListener != null)
            leftListener.onClick();
        dismiss();
    }


    public void setOnClickListener(StepListener listener){
        this.listener = listener;

    }

    public void setOnRightClickListener(ClickCallback listener){
        this.rightListener = listener;
    }

    public void setOnLeftClickListener(ClickCallback listener){
        this.leftListener = listener;
    }

    public void show(){
        if(dialog != null && !dialog.isShowing()) dialog.show();
    }

    public void dismiss(){
        if(dialog != null) dialog.dismiss();
    }

    public void setOndismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public interface ClickCallback {
        void onClick();
    }

    /**
     * Both methods are abstract, so an implementation must handle cancel as well as next.
     */
    public interface StepListener {
        void onCancel();
        void onNext();
    }
}
