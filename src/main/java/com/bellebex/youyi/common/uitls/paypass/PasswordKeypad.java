/*
 * Shows a bottom-anchored password dialog that collects up to six digits from a library keyboard.
 * Each digit is kept encrypted, with the device id as key, and only stars are shown. onKeyInput
 * adds or removes entries in encryptedPasswords and mirrors them in maskBuffer, whose stars
 * PasswordView displays. Arguments can pre-fill digits that are already encrypted and can hide the
 * forget-password link. The confirm button decrypts and joins the digits for the PasswordCallback
 * before dismissing, and onDismiss wipes both the digit list and the stars.
 */
package com.bellebex.youyi.common.uitls.paypass;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.CryptoUtil;
import com.pelritra.library.alipaykeypad.PasswordCallback;
import com.pelritra.library.alipaykeypad.view.MDProgressBar;
import com.pelritra.library.alipaykeypad.view.PasswordKeyboard;
import com.pelritra.library.alipaykeypad.view.PasswordView;

import java.util.ArrayList;

/**
 * Alipay keyboard dialogfragment
 */
public class PasswordKeypad extends DialogFragment implements View.OnClickListener,
        MDProgressBar.OnPasswordCorrectlyListener, PasswordKeyboard.OnPasswordInputListener {

    private MDProgressBar progressBar;
    private RelativeLayout contentLayout;
    private PasswordView passwordView;
    private TextView errorMsg;
    PasswordKeyboard keyboard;
    private PasswordCallback listener;
    /**
     * Stays 0 unless setPasswordCount runs before the view is created. At 0 the PasswordView keeps
     * its own count.
     */
    private int passwordCount;
    /**
     * A digit key clears a shown error message only when this flag is false.
     */
    private boolean autoClearError = true;
    private boolean hideForget;
    /**
     * Holds one '*' per entered digit. Its length, not the list size, caps input at six digits.
     */
    private StringBuffer maskBuffer = new StringBuffer();

    /**
     * Each entry is a single digit encrypted on its own with CryptoUtil and the device id.
     */
    private ArrayList<String> encryptedPasswords = new ArrayList<String>();

    public PasswordKeypad() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.password_keypad, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "oldPass" entries are copied as they are, without re-encrypting. getPassword later
        // decrypts them with the device id, the same way it decrypts typed digits.
        if(getArguments() != null){
            hideForget = getArguments().getBoolean("hideForget");
            ArrayList<String> passList =getArguments().getStringArrayList("oldPass");
            if (passList != null){
                encryptedPasswords.addAll(passList);
            }

        }
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        // Gives the dialog a white background and the full display width while keeping its current
        // height, and pins it to the bottom of the screen.
        window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(R.style.bottomShowStyle);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorMsg = (TextView) view.findViewById(R.id.error_msg);
        TextView mforgetPwTextView = (TextView) view.findViewById(R.id.forget_password);
        if(hideForget){
            mforgetPwTextView.setVisibility(View.GONE);
        }else {
            mforgetPwTextView.setVisibility(View.VISIBLE);
        }
        TextView closeView = (TextView) view.findViewById(R.id.cancel_dialog);
        TextView confirmBtn = (TextView)view.findViewById(R.id.confirm_password);
        // The same flag that hides the link also changes the button label from confirm payment to
        // plain confirm.
        if(hideForget){
            confirmBtn.setText("确认");
        }else {
            confirmBtn.setText("确认付款");
        }
        contentLayout = (RelativeLayout) view.findViewById(R.id.password_content);
        progressBar = (MDProgressBar) view.findViewById(R.id.password_progressBar);
        progressBar.setOnPasswordCorrectlyListener(this);
        passwordView = (PasswordView) view.findViewById(R.id.password_inputBox);
        // Only a positive count set beforehand replaces the view's default.
        if (passwordCount > 0) {
            passwordView.setPasswordCount(passwordCount);
        }
        keyboard = (PasswordKeyboard) view.findViewById(R.id.password_keyboard);

        keyboard.setOnPasswordInputListener(this);

        closeView.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        mforgetPwTextView.setOnClickListener(this);

        // Pre-filled digits get one star each, so three entries show "***" and the display matches
        // the list.
        if (encryptedPasswords != null && encryptedPasswords.size() > 0) {
            while (maskBuffer.length() < encryptedPasswords.size()) {
                maskBuffer.append("*");
            }
            passwordView.setPassword(maskBuffer);
            }
    }

    public void setPasswordCount(int count) {
        this.passwordCount = count;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Cancel always closes the dialog. Confirm and forget close it only when a callback is
        // set.
        if (R.id.cancel_dialog == resId) {
            dismiss();
        }else if(R.id.confirm_password == resId){
            if (listener != null) {
                // Decrypt and hand over the digits before dismiss(), because onDismiss empties
                // encryptedPasswords; the listener receives its own copy of the list.
                listener.onPasswordConfirmed(getPassword());
                listener.onPasswordItemsConfirmed(new ArrayList<String>(encryptedPasswords));
                dismiss();
            }
        }
        else if (R.id.forget_password == resId) {
            if (listener != null) {
                listener.onForgetPassword();
                dismiss();
            }
        }
    }

    /**
     * 设置密码回调
     *
     * @param listener 密码回调
     */
    public void setOnPasswordListener(PasswordCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPasswordCorrectly() {
        if (listener != null) {
            listener.onPasswordCorrectly();
        }
    }



    @Override
    public void onKeyInput(String keyCode) {

        // Removes the last encrypted digit and its star together, and only when both exist, so
        // delete on empty input changes nothing.
        if ("删除".equals(keyCode)) {
            if(encryptedPasswords.size() > 0 && maskBuffer.length() > 0){
                removeDigit(encryptedPasswords.size()-1);
                maskBuffer.deleteCharAt(maskBuffer.length() - 1);
            }
        } else if ("OK".equals(keyCode)) {
            // Closes without reporting the digits, and onDismiss then clears them.
            dismiss();
        } else {
            if (autoClearError == false && !TextUtils.isEmpty(errorMsg.getText())) {
                errorMsg.setText("");
            }
            // Blank keys are ignored, and so is input beyond six stars. With six stars shown, a
            // seventh digit returns before anything is added or redrawn.
            if (keyCode.equals("空格") || keyCode.equals("") || maskBuffer.length() >= 6) {
                return;
            }
            addDigit(keyCode);
            maskBuffer.append("*");
        }
        // Redraws the stars after each delete or accepted digit.
        passwordView.setPassword(maskBuffer);
    }

    /**
     * Decrypts the entries in order and concatenates them. An entry that fails to decrypt is left
     * out, so three entries with one failure give a two-digit string.
     */
    public String getPassword(){
        String fullPassword = "";
        for (String item : encryptedPasswords){
            try {
                String passItem = CryptoUtil.decrypt(item,AppConfig.getDeviceId());
                fullPassword+=passItem;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return fullPassword;
    }
    public void addDigit( String digit) {
        try {
            String encodeDigit = CryptoUtil.encrypt(digit,AppConfig.getDeviceId());
            encryptedPasswords.add(encodeDigit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * An index outside the list is caught and printed, and the list stays as it was.
     */
    public void removeDigit(int position){
        try {
            encryptedPasswords.remove(position);
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    public void clearPassword(){
        // Removing all of the list's own elements from itself leaves it empty.
        encryptedPasswords.removeAll(encryptedPasswords);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        clearPassword();
        // delete(0, length) empties maskBuffer and returns that same buffer, so the view is given
        // an empty buffer and shows no stars.
        passwordView.setPassword(maskBuffer.delete(0,maskBuffer.length()));
    }
}
