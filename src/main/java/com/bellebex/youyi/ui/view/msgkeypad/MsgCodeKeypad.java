/*
 * A dialog fragment showing a message, a code input box and a send button bound to a countdown.
 * The listener comes from the host activity in onAttach or from setListener. Pressing the send
 * button passes the countdown helper to onSendRequested, and a fully entered code goes to
 * onCodeEntered. setMessage has to be called before the view is created for its text to appear,
 * and dismissing the dialog cancels the countdown.
 */
package com.bellebex.youyi.ui.view.msgkeypad;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.CountDownHelper;
import com.bellebex.youyi.ui.view.msgkeypad.view.MsgCodeView;

public class MsgCodeKeypad extends DialogFragment implements View.OnClickListener {

    private Button sendButton;
    private MsgCodeView codeView;
    private MsgCodeKeypadListener listener;
    private CountDownHelper countdown;

    private String message;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener is taken only from an activity that implements the interface; that case
        // replaces any listener given earlier through setListener, and otherwise the earlier one
        // is kept.
        if (activity instanceof MsgCodeKeypadListener) {
            this.listener = (MsgCodeKeypadListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msgcode_keypad, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets the fragment pick the default theme for this style, and the no-title style
        // drops the dialog title bar.
        final int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists by onStart, so it is sized here: the width is the screen width
        // minus 100 pixels and the current height is kept.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(dm.widthPixels - 100, window.getAttributes().height);
        window.setWindowAnimations(R.style.bottomShowStyle);
        window.setGravity(Gravity.CENTER);

        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new helper is built on each view creation; startCountdown, onClick and onDismiss use
        // this field, so they depend on onViewCreated having run.
        countdown = new CountDownHelper(60, "%sS", "获取验证码", "#FFFFFF", "#222222");

        TextView content = (TextView) view.findViewById(R.id.content);
        // A null or empty message leaves the layout's own text in place.
        if (!StringUtils.isEmpty(message)) {
            content.setText(message);
        }
        codeView = (MsgCodeView) view.findViewById(R.id.password_inputBox);

        sendButton = (Button) view.findViewById(R.id.btn_msg);
        sendButton.setOnClickListener(this);
        countdown.bindButton(sendButton);
        codeView.init();
        // The input box reports the whole code once it is complete, and that code is forwarded to
        // the listener.
        codeView.setOnCompleteListener((code) -> {
            notifyComplete(code);
        });
    }

    private void notifyComplete(String vCode) {
        listener.onCodeEntered(vCode);
    }

    /**
     * Starts the countdown that bindButton tied to the send button.
     */
    public void startCountdown() {
        countdown.start();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(MsgCodeKeypadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_msg:
                // The helper itself is passed so that the listener decides whether and when to
                // start it.
                listener.onSendRequested(countdown);
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling here stops the countdown when the dialog goes away.
        countdown.cancel();
    }
}
