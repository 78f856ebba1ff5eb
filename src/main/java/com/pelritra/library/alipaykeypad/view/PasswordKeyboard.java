/*
 * Builds a twelve-key numeric keypad for password entry and reports each pressed key as a string
 * to one OnPasswordInputListener. setupKeys creates one Button per label from buildKeyLabels, and
 * stores the label in the button's tag; onClick reads that tag and passes it through dispatchKey
 * to the listener. Only the delete key gets a touch listener: holding it starts KeyRepeatHandler,
 * which keeps sending delete with a shrinking delay until the finger lifts or the gesture is
 * cancelled. Sizes come from the screen rather than the layout: each key is a third of the screen
 * width wide and a fixed fraction of the screen height tall.
 */
package com.pelritra.library.alipaykeypad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;

import com.pelritra.utils.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 密码键盘视图
 */
public class PasswordKeyboard extends GridLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Width of each key in pixels: one third of the screen width, e.g. 1080 / 3 = 360.
     */
    private int keyWidth;

    /**
     * Height of each key and of each of the four rows: the screen height times 59 / 779 in integer
     * math, e.g. 1558 * 59 / 779 = 118.
     */
    private int keyHeight;

    private OnPasswordInputListener inputListener;

    /**
     * Full screen width, used as the measured width in onMeasure.
     */
    private int keyboardWidth;

    private Paint dividerPaint;

    /**
     * Created on the first touch of the delete key and reused for every later hold.
     */
    private KeyRepeatHandler repeatHandler;
    /**
     * Buttons in creation order; cleared together with the child views when setupKeys rebuilds the
     * keys.
     */
    private final List<Button> keyButtons = new ArrayList<>();
    private boolean keyRepeating = false;

    /**
     * All three constructors compute the same sizes from the default display before calling
     * setupKeys, which needs keyWidth and keyHeight for each button's layout params.
     */
    public PasswordKeyboard(Context context) {
        super(context);
        keyWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3;
        keyHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 59 / 779;
        keyboardWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        setupKeys();
    }

    public PasswordKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3;
        keyHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 59 / 779;
        keyboardWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        setupKeys();
    }

    public PasswordKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 3;
        keyHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 59 / 779;
        keyboardWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        setupKeys();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden: width is always the screen width and height
        // is exactly four key rows, e.g. 4 * 118 = 472.
        setMeasuredDimension(keyboardWidth, keyHeight * 4);
    }

    private void setupKeys() {
        setWillNotDraw(false);
        // Removing the old buttons first keeps a second call from adding a second set of keys.
        if (getChildCount() > 0) {
            keyButtons.clear();
            removeAllViews();
        }
        List<String> keys = buildKeyLabels(10);
        Button keyboardBtn;
        for (int i = 0; i < keys.size(); i++) {
            keyboardBtn = new Button(getContext());
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(keyWidth, keyHeight);
            keyboardBtn.setLayoutParams(param);
            keyboardBtn.setOnClickListener(this);
            keyboardBtn.setText(keys.get(i));
            keyboardBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.key_selector));
            // The delete key shows an icon instead of text, and it is the only key that gets the
            // touch listener for hold-to-repeat.
            if ("删除".equals(keys.get(i))) {
                keyboardBtn.setText("");
                keyboardBtn.setBackgroundResource(R.mipmap.sym_keyboard_del);
                keyboardBtn.setOnTouchListener(this);
            }
            // The tag keeps the label even for the delete key, whose text was cleared, so onClick
            // still dispatches "删除" for it.
            keyboardBtn.setTag(keys.get(i));
            addView(keyboardBtn);
            keyButtons.add(keyboardBtn);
        }
//        设置分割线
        if (dividerPaint == null) {
            // Built only once, so rebuilding the keys reuses the same paint.
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.parseColor("#F8F8F8"));
            dividerPaint.setStrokeWidth(15);
        }
    }

    /**
     * Draws three horizontal and two vertical dividers over the buttons to split the 3x4 grid;
     * they are drawn in dispatchDraw, after the children, so the buttons do not cover them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawLine(0, getMeasuredHeight() / 4, getMeasuredWidth(), getMeasuredHeight() / 4, dividerPaint);
        canvas.drawLine(0, getMeasuredHeight() * 2 / 4, getMeasuredWidth(), getMeasuredHeight() * 2 / 4, dividerPaint);
        canvas.drawLine(0, getMeasuredHeight() * 3 / 4, getMeasuredWidth(), getMeasuredHeight() * 3 / 4, dividerPaint);
        canvas.drawLine(getMeasuredWidth() / 3, 0, getMeasuredWidth() / 3, getMeasuredHeight(), dividerPaint);
        canvas.drawLine(getMeasuredWidth() * 2 / 3, 0, getMeasuredWidth() * 2 / 3, getMeasuredHeight(), dividerPaint);
    }


    @Override
    public void onClick(View v) {
        // Reads the tag, not the button text, because the delete key's text is empty.
        dispatchKey(v.getTag().toString());
    }

    /**
     * Without a listener, key presses are dropped. The confirm key ("确认") is passed on as "OK".
     */
    private void dispatchKey(String key) {
        if (inputListener != null) {
            if ("确认".equals(key)) {
                inputListener.onKeyInput("OK");
            } else if ("删除".equals(key)) {
                inputListener.onKeyInput("删除");
            } else {
                inputListener.onKeyInput(key);
            }
        }
    }

    private List<String> buildKeyLabels(int keyCount) {
        // 初始化按键数据
        List<String> keys = new ArrayList<>();
        // Always returns twelve labels in this order: "1" to "8", "删除", "9", "0", "确认"; each
        // indexed add lands at the current end of the list.
        for (int i = 0; i < 8; i++) {
            keys.add(String.valueOf(i + 1));
        }
        keys.add(8, "删除");
        keys.add(9, "9");
        keys.add(10, "0");
        keys.add(11, "确认");
        return keys;
    }

    /**
     * Replaces any earlier listener; with null, dispatchKey drops every key.
     */
    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(repeatHandler == null){
            repeatHandler = new KeyRepeatHandler();
        }
        if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN ) {    //按下
            // The first repeat fires 500 ms after the press; a shorter tap never reaches it.
            Message msg = repeatHandler.obtainMessage(1);
            msg.obj = this;
            repeatHandler.sendMessageDelayed(msg, 500);
        } else if (android.view.MotionEvent.ACTION_UP == motionEvent.getAction()) {//抬起
            // Up and cancel both remove the pending repeat and restore the starting delay, so the
            // next hold starts at 100 ms again.
            repeatHandler.removeMessages(1);
            repeatHandler.reset();
        } else if (android.view.MotionEvent.ACTION_CANCEL == motionEvent.getAction()) {//取消
            repeatHandler.removeMessages(1);
            repeatHandler.reset();
        }
        // Returning false lets the button handle the event as well, so a tap, and the release
        // after a hold, still produce one delete through onClick.
        return false;
    }

    /**
     * Static, so it holds no field pointing at the keyboard; each message carries the keyboard in
     * msg.obj.
     */
    private static class KeyRepeatHandler extends Handler {
        int repeatDelay = 100;
        private int repeatCount = 0;
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                final PasswordKeyboard kv = (PasswordKeyboard) msg.obj;
                kv.dispatchKey("删除");
                // Clears any queued repeat, so only one repeat message is pending at a time.
                removeMessages(1);
                msg = obtainMessage(1);
                msg.obj = kv;

                // The delay drops by the repeat count while it is above 40: 100, 99, 97, 94, 90,
                // 85, 79, 72, 64, 55, 45, then 34, where it stays until reset.
                if(repeatDelay > 40){
                    repeatDelay= repeatDelay - repeatCount ;
                }

                sendMessageDelayed(msg, repeatDelay);
                repeatCount++;
            }
        }
        public void reset(){
            repeatCount = 0;
            repeatDelay = 100;
        }
    }
    /**
     * 一个回调接口,目前暴露给外界使用,可以监听到所有的按键
     */
    public interface OnPasswordInputListener {
        /**
         * key is a digit string, "删除" for delete, or "OK" for confirm.
         */
        void onKeyInput(String key);
    }
}
