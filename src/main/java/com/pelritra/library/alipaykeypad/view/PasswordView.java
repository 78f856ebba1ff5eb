/*
 * Draws a row of passwordCount rounded boxes and one filled dot per entered character, so progress
 * is shown without the characters themselves. Sizes and colors come from the inputBox styled
 * attributes, with defaults, and the paints are built once in the constructor. Callers push the
 * current text through setPassword, which stores it and requests a redraw; onDraw reads only the
 * stored text and the count.
 */
package com.pelritra.library.alipaykeypad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelritra.utils.R;

@SuppressWarnings("unused")
public class PasswordView extends View {

    // 密码输入框的个数
    private int passwordCount;
    // 外框的颜色,线条的颜色
    private int strokeColor;
    // 内线条的颜色
    private int innerStrokeColor;
    // 圆点的颜色
    private int symbolColor;
    // 圆点的半径
    private float symbolRadius;
    // 边框和内线条的宽度
    private float strokeWidth;

    //外线条画笔
    private Paint outerPaint;
    //内线条画笔
    private Paint innerPaint;
    //中间圆点画笔
    private Paint symbolPaint;

    //已经输入的密码
    private StringBuffer password;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This constructor reads attributes and creates the paints; the other two delegate to it.
        TypedArray passwordBox = context.obtainStyledAttributes(attrs, R.styleable.inputBox);

        // Six boxes unless the attribute says otherwise.
        passwordCount = passwordBox.getInteger(R.styleable.inputBox_passwordCount, 6);
        strokeColor = passwordBox.getColor(R.styleable.inputBox_stokeColor, Color.parseColor("#E5E5E5"));
        innerStrokeColor = passwordBox.getColor(R.styleable.inputBox_stokeColor, Color.WHITE);
        symbolColor = passwordBox.getColor(R.styleable.inputBox_symbolColor, Color.BLACK);
        // Dimension defaults are raw pixels: a 12 px dot radius and a 1 px stroke.
        symbolRadius = passwordBox.getDimension(R.styleable.inputBox_symbolRadius, 12);
        strokeWidth = passwordBox.getDimension(R.styleable.inputBox_inputBoxStroke, 1);
        passwordBox.recycle();

        if (outerPaint == null) {
            outerPaint = new Paint();
            outerPaint.setColor(strokeColor);
            outerPaint.setStrokeWidth(strokeWidth);
        }

        if (innerPaint == null) {
            innerPaint = new Paint();
            innerPaint.setColor(innerStrokeColor);
            innerPaint.setStrokeWidth(strokeWidth);
        }
        if (symbolPaint == null) {
            symbolPaint = new Paint();
            symbolPaint.setColor(symbolColor);
            symbolPaint.setStyle(Paint.Style.FILL);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width of one box cell, so passwordCount must be non-zero; e.g. 600 / 6 = 100.
        int width = getMeasuredWidth() / passwordCount;
        int height = getMeasuredHeight();

        //绘制输入框外边框
        for (int i = 0; i < passwordCount; i++) {
            int start_x = i * width;
            // The outer box is inset 15 px inside its cell, and its bottom edge uses width, so
            // each box is square whatever the view height. The inner box is inset 3 px more and
            // painted over it, leaving a 3 px ring in the outer color.
            RectF outerRectangle = new RectF(start_x + 15, 15, start_x + width - 15, width - 15);
            RectF innerRectangle = new RectF(start_x + 15 + 3, 15 + 3, start_x + width - 15 - 3, width - 15 - 3);
            canvas.drawRoundRect(outerRectangle, 10, 10, outerPaint);
            canvas.drawRoundRect(innerRectangle, 7, 7, innerPaint);
        }
        //输入了几位密码，画几个圆点
        if (password != null) {
            // Never draws more dots than there are boxes.
            int len = (password.length() > passwordCount ? passwordCount : password.length());
            for (int i = 1; i <= len; i++) {
                // Dot i is centered in cell i - 1: with a cell width of 100, dots fall at x = 50,
                // 150, 250, and y is half the view height.
                canvas.drawCircle((i * width) - width / 2, height / 2, symbolRadius, symbolPaint);
            }
        }
    }

    public int getPasswordCount() {
        return passwordCount;
    }

    public void setPasswordCount(int passwordCount) {
        // Only stores the value; the boxes change at the next redraw.
        this.passwordCount = passwordCount;
    }

    /**
     * 设置密码
     *
     * @param password 密码
     */
    public void setPassword(CharSequence password) {
        // A StringBuffer argument is kept as the same object, so later changes by the caller show
        // here; any other CharSequence is copied.
        this.password = password instanceof StringBuffer ? (StringBuffer) password : new StringBuffer(password);
        // Text longer than passwordCount loses its last character from the stored buffer and no
        // redraw is requested, e.g. 7 characters with a count of 6 leaves 6.
        if (password.length() > passwordCount) {
            this.password.delete(this.password.length() - 1, this.password.length());
        } else {
            postInvalidate();
        }
    }

    /**
     * Returns the stored buffer itself, or null before the first setPassword.
     */
    public CharSequence getPassword() {
        return password;
    }
}
