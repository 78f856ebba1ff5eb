/*
 * Drives an on-screen keyboard for password entry. The key listener stores each typed character in
 * a SelfEditText as an encrypted entry and puts a '*' in the visible text, so the entries and the
 * text stay aligned by position. The constructor loads three keyboard layouts and finds the
 * keyboard widgets either in the activity or in a given view. It then shows a shuffled letter
 * layout with mode radio buttons or, in digits-only mode, the digit layout alone. Letter and digit
 * keys are reshuffled each time their layout is chosen, and showKeyboard and hideKeyboard animate
 * the container while keeping the system soft input hidden.
 */
package com.bellebex.youyi.ui.view.DefineKeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.text.Editable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bellebex.youyi.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class PasswordKeyboard {
    private boolean keyboardShown;
    private Activity activity;
    private RelativeLayout keyboardLayout;
    private KeyboardView keyboardView;
    private Keyboard qwertyKeyboard;
    private Keyboard digitKeyboard;
    private Keyboard symbolKeyboard;
    /**
     * True while the digit layout was chosen through the mode key or the digit radio button; the
     * mode-change key reads it to flip between letters and digits.
     */
    public boolean symbolMode = false;
    /**
     * Shared by toggleShift and randomizeLetterKeys: it decides whether shuffled letter codes
     * start at 'a' (97) or 'A' (65).
     */
    public boolean uppercase = false;
    private SelfEditText editText;

    private RadioGroup keyboardModeGroup;
    private RadioButton digitRadio;
    private RadioButton letterRadio;
    private RadioButton symbolRadio;

    private Resources resources;
    /**
     * In digits-only mode only digit characters are accepted, at most six of them, and the mode
     * radio group gets no listener.
     */
    private boolean digitsOnly;
    /**
     * Upper bound on stored characters; only the constructor taking an int limit changes it from
     * 30.
     */
    private int maxLength = 30;


    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {


        @Override
        public void onKey(int i, int[] ints) {
            Editable e = editText.getText();
            // The caret position also serves as the index into SelfEditText's stored entries,
            // since every visible character is a single '*'.
            int start = editText.getSelectionStart();

            if (i == Keyboard.KEYCODE_DONE) {

                hideKeyboard();
            } else if (i == Keyboard.KEYCODE_DELETE) {
                if (e != null && e.length() > 0) {
                    if (start > 0) {
                        // Deletes the '*' before the caret and the stored entry at the same index,
                        // keeping text and entries aligned; with the caret at 0 nothing is
                        // deleted.
                        e.delete(start - 1, start);
                        editText.removePass(start - 1);

                    }
                }
            } else if (i == Keyboard.KEYCODE_SHIFT) {
                toggleShift();
                // Setting the layout again makes the view redraw the labels that toggleShift
                // changed.
                keyboardView.setKeyboard(qwertyKeyboard);
            } else if (i == Keyboard.KEYCODE_MODE_CHANGE) {
                // Each switch reshuffles the target layout, so key positions differ on every
                // visit.
                if (symbolMode) {
                    symbolMode = false;
                    randomizeLetterKeys();
                    keyboardView.setKeyboard(qwertyKeyboard);
                } else {
                    symbolMode = true;
                    randomizeDigitKeys();
                    keyboardView.setKeyboard(digitKeyboard);
                }
            } else if (i == 57419) {
                // go left
                if (start > 0) {
                    editText.setSelection(start - 1);
                }
            } else if (i == 57421) {
                // go right
                if (start < editText.length()) {
                    editText.setSelection(start + 1);
                }
            } else if (i == 32) {
                // space is ignored
            } else {
                // Any other code is treated as a character; for example code 97 becomes "a".
                String inputKey = Character.toString((char) i);
                // In digits-only mode a non-digit, or a seventh digit, is dropped; in every mode
                // input stops once maxLength characters are stored.
                if (digitsOnly && (!Character.isDigit(inputKey.charAt(0)) || editText.getPasses().length() >= 6)) {
                    return;
                }
                if (editText.getPasses().length() >= maxLength) {
                    return;
                }
                // The real character is stored encrypted at the caret index, and only '*' goes
                // into the visible text.
                editText.insertPass(start, inputKey.toString());
                e.insert(start, "*");
            }
        }

        @Override
        public void onPress(int primaryCode) {
            // Every press gives a 20 ms vibration.
            vibrate2(20);
            // Key preview popups are turned off for the function keys, space and the digits '0' to
            // '9' (codes 48 to 57), and turned on for every other key.
            if (primaryCode == Keyboard.KEYCODE_DELETE
                    || primaryCode == Keyboard.KEYCODE_SHIFT
                    || primaryCode == Keyboard.KEYCODE_DONE
                    || primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                    || primaryCode == 32
                    || (primaryCode >= 48 && primaryCode <= 57)) {
                keyboardView.setPreviewEnabled(false);
            } else {
                keyboardView.setPreviewEnabled(true);
            }
        }

        @Override
        public void onRelease(int primaryCode) {
        }


        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void onText(CharSequence text) {
        }
    };

    /**
     * Builds a full keyboard, not digits-only, with a custom length limit; maxLength is set after
     * the delegated constructor has finished.
     */
    public PasswordKeyboard(Activity activity, View myview, SelfEditText et, int maxLength) {
        this(activity, myview, et, false);
        this.maxLength = maxLength;
    }

    /**
     * When myView is null the keyboard widgets are looked up in the activity's layout, otherwise
     * inside myView; either one must contain the same ids.
     */
    public PasswordKeyboard(Activity a, View myView, SelfEditText et, boolean digitsOnly) {
        this.activity = a;
        this.editText = et;
        this.digitsOnly = digitsOnly;
        resources = a.getResources();
        qwertyKeyboard = new Keyboard(a, R.xml.qwerty);
        digitKeyboard = new Keyboard(a, R.xml.digit);
        symbolKeyboard = new Keyboard(a, R.xml.symbol);
        if (myView == null) {
            keyboardView = (KeyboardView) a.findViewById(R.id.keyboard_view);
            keyboardLayout = (RelativeLayout) a.findViewById(R.id.rl_keyboard);
            keyboardModeGroup = (RadioGroup) a.findViewById(R.id.rgChangeKeyboard);
            digitRadio = (RadioButton) a.findViewById(R.id.rb_digit);
            letterRadio = (RadioButton) a.findViewById(R.id.rb_letter);
            symbolRadio = (RadioButton) a.findViewById(R.id.rb_symbol);
        } else {
            keyboardView = (KeyboardView) myView.findViewById(R.id.keyboard_view);
            keyboardLayout = (RelativeLayout) myView.findViewById(R.id.rl_keyboard);
            keyboardModeGroup = (RadioGroup) myView.findViewById(R.id.rgChangeKeyboard);
            digitRadio = (RadioButton) myView.findViewById(R.id.rb_digit);
            letterRadio = (RadioButton) myView.findViewById(R.id.rb_letter);
            symbolRadio = (RadioButton) myView.findViewById(R.id.rb_symbol);
        }

        if (!digitsOnly) {
            randomizeLetterKeys();
            // Only the full keyboard reacts to the radio group; digits-only mode keeps the digit
            // layout set below without shuffling it.
            keyboardModeGroup.setOnCheckedChangeListener((group, checkedId) -> onKeyboardModeChanged(group, checkedId));
        } else {
            keyboardView.setKeyboard(digitKeyboard);
        }
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyListener);

    }

    /**
     * The digit and letter choices reshuffle their layout before showing it; the symbol choice
     * shows the symbol layout as defined and leaves symbolMode unchanged.
     */
    private void onKeyboardModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_digit) {
            symbolMode = true;
            randomizeDigitKeys();
            keyboardView.setKeyboard(digitKeyboard);
        } else if (checkedId == R.id.rb_letter) {
            symbolMode = false;
            randomizeLetterKeys();
            keyboardView.setKeyboard(qwertyKeyboard);
        } else if (checkedId == R.id.rb_symbol) {
            keyboardView.setKeyboard(symbolKeyboard);
        }
    }

    /**
     * Shuffles letters over the qwerty keys by drawing without replacement. Keys whose label
     * starts with a letter are collected, one consecutive code per key is generated from 'a' or
     * 'A' depending on uppercase, and each draw removes a random remaining entry. For example,
     * with 26 letter keys in lowercase, codes 97 to 122 are dealt out so that each letter appears
     * once.
     */
    private void randomizeLetterKeys() {
        List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
        List<Keyboard.Key> updateKeys = new ArrayList<Keyboard.Key>();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).label != null
                    && isLetterLabel(keys.get(i).label.toString())) {
                updateKeys.add(keys.get(i));
            }
        }
        int digitNum = updateKeys.size();
        int start;
        if (!uppercase) {
            start = 97;
        } else {
            start = 65;
        }

        List<KeyCodeLabel> digits = new ArrayList<KeyCodeLabel>();
        LinkedList<KeyCodeLabel> digits2 = new LinkedList<KeyCodeLabel>();
        for (int i = 0; i < digitNum; i++) {
            digits2.add(new KeyCodeLabel(start + i, ((char) (start + i)) + ""));
        }
        Random random = new Random();

        for (int i = 0; i < digitNum; i++) {
            // The bound digitNum - i equals the shrinking list size, so each remaining entry has
            // the same chance of being drawn.
            int index = random.nextInt(digitNum - i);
            digits.add(new KeyCodeLabel(digits2.get(index).getCode(), digits2.get(index).getLabel()));
            digits2.remove(index);
        }

        for (int i = 0; i < updateKeys.size(); i++) {
            // Keys are changed in place; the label and the primary code are both replaced so the
            // typed character matches the shown one.
            updateKeys.get(i).label = digits.get(i).getLabel();
            updateKeys.get(i).codes[0] = digits.get(i).getCode();
        }
        keyboardView.setKeyboard(qwertyKeyboard);
    }


    /**
     * True when the first character is an ASCII letter; the label must be non-empty.
     */
    private boolean isLetterLabel(String s) {
        if ((s.charAt(0) >= 'a' && s.charAt(0) <= 'z') || (s.charAt(0) >= 'A' && s.charAt(0) <= 'Z')) {
            return true;
        }
        return false;
    }


    /**
     * Applies the same draw-without-replacement shuffle to the digit layout: the collected keys
     * receive codes from 48 upward with labels "0", "1" and so on. With ten matching keys, '0' to
     * '9' each land on exactly one key.
     */
    private void randomizeDigitKeys() {
        List<Keyboard.Key> keys = digitKeyboard.getKeys();
        List<Keyboard.Key> updateKeys = new ArrayList<Keyboard.Key>();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).label != null
                    && isDigitLabel(keys.get(i).label.toString())) {
                updateKeys.add(keys.get(i));
            }
        }
        int digitNum = updateKeys.size();
        List<KeyCodeLabel> digits = new ArrayList<KeyCodeLabel>();
        LinkedList<KeyCodeLabel> digits2 = new LinkedList<KeyCodeLabel>();
        for (int i = 0; i < digitNum; i++) {
            digits2.add(new KeyCodeLabel(48 + i, i + ""));
        }
        Random random = new Random();

        for (int i = 0; i < digitNum; i++) {
            int index = random.nextInt(digitNum - i);
            digits.add(new KeyCodeLabel(digits2.get(index).getCode(), digits2.get(index).getLabel()));
            digits2.remove(index);
        }

        for (int i = 0; i < updateKeys.size(); i++) {
            updateKeys.get(i).label = digits.get(i).getLabel();
            updateKeys.get(i).codes[0] = digits.get(i).getCode();
        }
        keyboardView.setKeyboard(digitKeyboard);
    }

    /**
     * Matches when the whole label is a substring of "0123456789.,", so single digits, '.' and ','
     * qualify.
     */
    private boolean isDigitLabel(String s) {
        if ("0123456789.,".contains(s)) {
            return true;
        }
        return false;
    }

    /**
     * Flips uppercase and moves each alphabetic key's code by 32, the ASCII gap between the cases
     * (for example 'a' 97 to 'A' 65). The sticky shift key's icon switches between its normal and
     * pressed drawables.
     */
    private void toggleShift() {
        List<Keyboard.Key> keys = qwertyKeyboard.getKeys();
        if (uppercase) {
            uppercase = false;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isAlphaKey(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else {
                    if (key.sticky && key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                        key.icon = resources.getDrawable(R.drawable.sym_keyboard_shift_normal);
                    }
                }
            }
        } else {
            uppercase = true;
            for (Keyboard.Key key : keys) {
                if (key.label != null && isAlphaKey(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                } else {
                    if (key.sticky && key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                        key.icon = resources.getDrawable(R.drawable.sym_keyboard_shift_press);
                    }
                }
            }
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * The steps run in order: the focused soft input is hidden first, then the container is shown
     * with an animation only if it was not visible, and finally the soft input tied to editText is
     * hidden again.
     */
    public void showKeyboard() {
        keyboardShown = true;
        editText.setFocusable(true);
        hideFocusedSoftInput();
        if (!digitsOnly) {
            // Checking the letter button resets the full keyboard to letters; if that changes the
            // checked button, the group listener reshuffles the letters.
            letterRadio.setChecked(true);
        }

        int visibility = keyboardLayout.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardLayout.setVisibility(View.VISIBLE);
            keyboardLayout.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.show_keyboard));
        }
        hideSoftInput(editText);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the container keeps its space; showKeyboard accepts
     * either state.
     */
    public void hideKeyboard() {
        keyboardShown = false;
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            keyboardLayout.setVisibility(View.INVISIBLE);
            keyboardLayout.startAnimation(AnimationUtils.loadAnimation(activity,
                    R.anim.hide_keyboard));
        }
    }

    /**
     * Case-insensitive: true when the lowercased label occurs in the alphabet string followed by
     * '@'.
     */
    private boolean isAlphaKey(String text) {
        return "abcdefghijklmnopqrstuvwxyz@".indexOf(text.toLowerCase()) > -1 ? true
                : false;
    }

    /**
     * Hide soft input method.
     */
    protected void hideFocusedSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft input only when an input method is active and some view has focus.
        if (imm.isActive()) {
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hide soft input methods.
     *
     * @param edit Edit text.
     */
    public void hideSoftInput(View edit) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * The pattern {0, ticks} starts at once and vibrates for ticks milliseconds; repeat index -1
     * plays it once.
     */
    protected void vibrate2(long ticks) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, ticks};
        vibrator.vibrate(pattern, -1);
    }


}
