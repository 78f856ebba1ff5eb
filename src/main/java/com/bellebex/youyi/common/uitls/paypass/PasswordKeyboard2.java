/*
 * Builds a numeric password keypad as a grid of Button children and reports each key press as a
 * string to one OnPasswordInputListener. initKeys turns the list from generateKeys into buttons
 * whose tag holds the key text. onClick reads that tag, and dispatchKey forwards it. Holding the
 * delete key starts DeleteRepeatHandler, which keeps sending the delete string through dispatchKey
 * at a shrinking interval until the finger lifts. Key sizes come from the display, onMeasure fixes
 * the grid at screen width and four key rows, and dispatchDraw paints separators over the keys.
 */
package com.bellebex.youyi.common.uitls.paypass;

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

import com.bellebex.youyi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 自定义数字键盘布局 支付宝的样子
 */

public class PasswordKeyboard2 extends GridLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Field initializers run after the GridLayout constructor returns and before initKeys, so
     * getContext() is already usable here. Each key is a third of the display width.
     */
    private int keyWidth = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getWidth() / 3;
    /**
     * Key height scales with display height. For a 1558-pixel-high display it is 1558*59/779 =
     * 118, which gives a 472-pixel keyboard in onMeasure.
     */
    private int keyHeight = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getHeight() *59/779;
    private int screenWidth = ((WindowManager)getContext().getSystemService("window")).getDefaultDisplay().getWidth();
    private final List<Button> keyButtons = new ArrayList<>();

    /**
     * Stays null until setOnPasswordInputListener is called, and dispatchKey drops key presses
     * while it is null.
     */
    private OnPasswordInputListener passwordListener;
    /**
     * Created on the first touch of the delete key and reused for every later hold.
     */
    private DeleteRepeatHandler deleteHandler;

    private boolean randomOrder = false;  // 数字键盘是否乱序

    private Paint linePaint;

    /**
     * 密码输入监听事件
     */
    public interface OnPasswordInputListener {

        void onPasswordInput(String inputCode);

    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PasswordKeyboard2(Context context) {
        super(context);
        initKeys();
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public PasswordKeyboard2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeys();
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    属性
     * @param defStyle 风格
     */
    public PasswordKeyboard2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKeys();
    }

    /**
     * 设置数字键盘是否乱序
     *
     * @param random 是否乱序
     */
    public void setRandom(boolean random) {
        this.randomOrder = random;
        initKeys();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs do not decide the final size: width is always the display
        // width and height is exactly four key heights.
        setMeasuredDimension(screenWidth, keyHeight*4);
    }

    /**
     * 初始化键盘
     */
    private void initKeys() {
        setWillNotDraw(false);
        // When setRandom rebuilds the keys, the old buttons and list entries are removed first, so
        // the grid never holds two sets of keys.
        if (getChildCount() > 0) {
            keyButtons.clear();
            this.removeAllViews();
        }
        // randomOrder is read only here, and initKeys() runs from the constructors and setRandom(). Ordered
        // mode yields 12 entries and random mode yields 11.
        List<String> keys = generateKeys(10);


        for (int i = 0; i < keys.size(); i++){
            Button key = new Button(getContext());
            key.setLayoutParams(new ViewGroup.LayoutParams(keyWidth,keyHeight));
            // Every key, including the blank cell of the ordered layout, gets the click listener,
            // so tapping the blank cell sends an empty string.
            key.setOnClickListener(this);
            Button button;
            button = key;
            button.setText(keys.get(i));
            key.setBackgroundDrawable(getResources().getDrawable(R.drawable.key_selector));
            // The delete key shows an icon instead of its text but keeps the text as its tag, so
            // dispatchKey still receives it. Only this key gets the touch listener that drives
            // repeated deletion.
            if ("删除".equals(keys.get(i))) {
                button.setText("");
                button.setBackgroundResource(R.mipmap.sym_keyboard_del);
                button.setOnTouchListener(this);
            }
            // onClick reads the key value from this tag, not from the button text, which is empty
            // for the delete key.
            key.setTag(keys.get(i));
            this.addView(key);
            keyButtons.add(key);
        }

        // The paint is created once and survives later key rebuilds.
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#F8F8F8"));
            linePaint.setStrokeWidth(15);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the keys, whose own background would otherwise cover them.
        // The separators match the 4x3 key grid. For example, at height 472 the horizontal lines
        // fall at 118, 236 and 354.
        canvas.drawLine(0, getMeasuredHeight() / 4, getMeasuredWidth(), getMeasuredHeight() / 4, linePaint);
        canvas.drawLine(0, getMeasuredHeight() * 2 / 4, getMeasuredWidth(), getMeasuredHeight() * 2 / 4, linePaint);
        canvas.drawLine(0, getMeasuredHeight() * 3 / 4, getMeasuredWidth(), getMeasuredHeight() * 3 / 4, linePaint);

        canvas.drawLine(getMeasuredWidth() / 3, 0, getMeasuredWidth() / 3, getMeasuredHeight() , linePaint);
        canvas.drawLine(getMeasuredWidth() * 2 / 3, 0, getMeasuredWidth() * 2 / 3, getMeasuredHeight() , linePaint);
    }

    @Override
    public void onClick(View v) {
        String keyCode = v.getTag().toString();
        dispatchKey(keyCode);
    }

    /**
     * 处理按键事件
     *
     * @param keyCode 键盘编码
     */
    private void dispatchKey(String keyCode) {
        // Every branch passes on the string the key carried, so digits, the blank value and the
        // delete text all reach the listener unchanged.
        if (passwordListener != null) {
            if ("OK".equals(keyCode)) {
                passwordListener.onPasswordInput("OK");
            } else if ("删除".equals(keyCode)) {
                passwordListener.onPasswordInput("删除");
            } else {
                passwordListener.onPasswordInput(keyCode);
            }
        }
    }

    /**
     * 生成键盘上值
     *
     * @param digitCount 乱序时的数字个数
     * @return 键盘上的值
     */
    private List<String> generateKeys(int digitCount) {
        List<String> maps = new ArrayList<>();
        if (randomOrder) {
            // 乱序生成
            int[] numbers = new int[digitCount];

            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = i;
            }

            Random random = new Random();
            // Each position is swapped with a randomly chosen one, and a swap never adds or drops
            // a value. The result is therefore a permutation of 0 to digitCount-1, with each digit
            // appearing exactly once.
            for (int j = 0; j < numbers.length; j++) {
                int index = random.nextInt(digitCount);
                int temp = numbers[j];
                numbers[j] = numbers[index];
                numbers[index] = temp;
            }

            for (int i : numbers) {
                maps.add(String.valueOf(i));
            }
        } else {
            // 有序生成
            for (int d = 1; d <= 9; d++) {
                maps.add(String.valueOf(d));
            }
            // The ordered layout holds 1 to 9, then a blank at index 9 and 0 at index 10. With
            // three keys per row, as the separators assume, 0 sits between the blank and delete on
            // the bottom row.
            maps.add(9, "");
            maps.add(10, "0");
        }
        // Delete is the last key in both layouts.
        maps.add("删除");
        return maps;

    }

    /**
     * 设置密码输入监听
     *
     * @param listener 输入监听事件
     */
    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.passwordListener = listener;
    }

    /**
     * Holds the repeat-delete loop. Each message deletes once and schedules the next message,
     * until onTouch removes the pending one.
     */
    private static class DeleteRepeatHandler extends Handler {

        /**
         * repeatCount counts the deletes in the current hold. currentDelay is the pause in
         * milliseconds before the next delete.
         */
        private int repeatCount = 0;//已连续删除的次数
        int currentDelay = 100;//100毫秒之后再次执行

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 1) {
                return;
            }
            // The keyboard travels in msg.obj, so this static handler keeps no field pointing at
            // the view.
            PasswordKeyboard2 del = (PasswordKeyboard2) msg.obj;
            del.dispatchKey("删除");
            // Drops any message still pending, so only one chain of repeats runs at a time.
            this.removeMessages(1);
            Message message = obtainMessage(1);
            message.obj = del;
            // The delay shrinks by the repeat count only while it is above 40. It runs 100, 99,
            // 97, 94, 90 … 55, 45, then 34, and stays at 34 for the rest of the hold.
            if (currentDelay > 40) {
                currentDelay = currentDelay - repeatCount;
            }
            this.sendMessageDelayed(message, currentDelay);
            repeatCount++;
        }

        /**
         * Called when the finger lifts, so the next hold starts again at a 100 ms step.
         */
        public void reset() {
            repeatCount = 0;
            currentDelay = 100;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (deleteHandler == null) {
            deleteHandler = new DeleteRepeatHandler();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按住后开始连续删除
            Message message = deleteHandler.obtainMessage(1);
            message.obj = this;
            // The first repeat fires only after a 500 ms hold. A shorter tap reaches ACTION_UP
            // first, which cancels it and leaves only the single delete from onClick.
            deleteHandler.sendMessageDelayed(message, 500);//长按时间
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            deleteHandler.removeMessages(1);//移除消息
            deleteHandler.reset();
        } else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
            deleteHandler.removeMessages(1);//移除消息
            deleteHandler.reset();
        }

        // Returning false lets the button go on handling the touch, so its normal click still
        // delivers one delete.
        return false;
    }
}
