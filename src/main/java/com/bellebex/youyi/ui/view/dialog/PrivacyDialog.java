/*
 * Builds and shows a fixed-width, non-cancelable dialog asking for privacy consent, inflated once
 * in the constructor and bound from the four strings passed in. An empty title or content string
 * hides that view, while each button keeps its layout visibility unless text is given for it.
 * Tapping the policy phrase in the content calls onPolicyClick on the PrivacyListener. Each button
 * calls that listener, then its DoneCallback, then dismisses. Listeners are read at click time, so
 * they can be set any time after construction.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.pelritra.library.color.DensityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyDialog {

    /**
     * Read only by bindData, which runs once from the constructor, so these strings fix the
     * dialog's text for its whole life.
     */
    private String title, content, cancelText, affirmText;
    private PrivacyListener listener;
    /**
     * Public and also settable through the setters; each callback runs after the PrivacyListener
     * method for its button.
     */
    public DoneCallback rightListener;
    public DoneCallback leftListener;
    private Context context;
    private Dialog dialog;
    private TextView titleView, contentView, agreeView;
    private Button cancelButton, affirmButton;
    private View lineView;

    public PrivacyDialog(Context context, String title, String content, String cancelText, String affirmText){
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.affirmText = affirmText;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        final View v = inflater.inflate(R.layout.dialog_yinsi, null);
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_dialog_info);
        v.setBackground(drawable);
        titleView = v.findViewById(R.id.title);
        lineView = v.findViewById(R.id.line_middle);
        contentView = v.findViewById(R.id.content);
        agreeView = v.findViewById(R.id.content_agree);
        cancelButton = v.findViewById(R.id.cancel);
        affirmButton = v.findViewById(R.id.affirm);
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(v);
        int screenWidth = contentView.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dp2px(context, 270.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        bindData();
    }

    private void bindData() {
        if(!TextUtils.isEmpty(title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.VISIBLE);
            // The span builder wraps the same string the matcher scans, so matcher offsets map
            // directly onto span positions.
            SpannableStringBuilder span = new SpannableStringBuilder(content);
            // Make every mention of the privacy policy in the content clickable
            Pattern pattern = Pattern.compile("《有亿隐私政策》");
            Matcher matcher = pattern.matcher(content);
            // Each occurrence gets its own span, so content that mentions the phrase twice yields
            // two clickable ranges. The agree view becomes visible only when at least one match is
            // found; otherwise it keeps its layout visibility.
            while (matcher.find()) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null)
                            listener.onPolicyClick();
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreeView.setVisibility(View.VISIBLE);
            }
            contentView.setText(span);
            // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }else contentView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
        // The handler is attached only if the button is visible at this point, either from its
        // text above or from the layout default; a button made visible later gets no click
        // handler.
        if(cancelButton.getVisibility() == View.VISIBLE){
            cancelButton.setOnClickListener(this::onCancelClick);
        }
        if (!TextUtils.isEmpty(affirmText)) {
            affirmButton.setVisibility(View.VISIBLE);
            affirmButton.setText(affirmText);
        }
        if(affirmButton.getVisibility() == View.VISIBLE) {
            affirmButton.setOnClickListener(this::onAffirmClick);
        }
    }

    /**
     * PrivacyListener runs first, then the right callback, then dismiss, so both run while the
     * dialog is still showing and any dismiss listener fires after them.
     */
    private void onAffirmClick(View v) {
        if(listener != null)
            listener.onAffirm();
        if(rightListener != null)
            rightListener.onDone();
        dismiss();
    }

    /**
     * Same order as the affirm path, using onCancel and the left callback.
     */
    private void onCancelClick(View v) {
        if(listener != null)
            listener.onCancel();
        if(leftListener != null)
            leftListener.onDone();
        dismiss();
    }


    public void setOnClickListener(PrivacyListener listener){
        this.listener = listener;

    }

    public void setOnRightClickListener(DoneCallback listener){
        this.rightListener = listener;
    }

    public void setOnLeftClickListener(DoneCallback listener){
        this.leftListener = listener;
    }

    /**
     * The isShowing check keeps a second call from re-showing a dialog already on screen.
     */
    public void show(){
        if(dialog != null && !dialog.isShowing()) dialog.show();
    }

    public void dismiss(){
        if(dialog != null) dialog.dismiss();
    }

    /**
     * The dialog is created in the constructor, so this can be called right after construction.
     */
    public void setOndismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Only onAffirm must be implemented; the cancel and policy hooks default to doing nothing.
     */
    public interface PrivacyListener {
        void onAffirm();
        default void onCancel() {
        }
        default void onPolicyClick() {
        }
    }
}
