/*
 * An EditText whose own text is hidden and replaced by six drawn boxes: the next box to fill is
 * outlined in red and each filled box shows its digit. The constructors set nothing, so init must
 * be called before use. It limits input to six digits and installs the watcher that passes the
 * code to the complete listener whenever the text reaches six characters.
 */
package com.bellebex.youyi.ui.view.msgkeypad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Input of a six-digit SMS code, drawn as six boxes with one digit each. When the sixth digit is
 * typed the complete listener gets the code.
 */
public class MsgCodeView extends AppCompatEditText {

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    private static final int CODE_LENGTH = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener completeListener;

    public MsgCodeView(Context context) {
        super(context);
    }

    public MsgCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Digits only, at most six, and the boxes instead of the plain text. */
    public void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setTextColor(Color.TRANSPARENT);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters, so setting a six-digit text
                // from code calls the listener too; shorter text never does.
                if (s.length() == CODE_LENGTH && completeListener != null) {
                    completeListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        // The box side is the smaller of the width share and the height less 2dp: at density 2,
        // with width 600 and height 100, it is min((600 - 80) / 6, 96) = 86.7px.
        float box = Math.min((getWidth() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH, getHeight() - 2 * density);
        // Centres the row of boxes; in that example boxes and gaps fill all 600px, so left is 0.
        float left = (getWidth() - box * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        float top = (getHeight() - box) / 2;
        CharSequence code = getText();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(box / 2);
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (box + gap);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            // The box at the index of the text length is the next to fill; with six digits no box
            // is red.
            paint.setColor(Color.parseColor(i == (code == null ? 0 : code.length()) ? "#E60012" : "#CCCCCC"));
            canvas.drawRect(x, top, x + box, top + box, paint);
            if (code != null && i < code.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#333333"));
                canvas.drawText(code.subSequence(i, i + 1).toString(), x + box / 2, top + box * 0.65f, paint);
            }
        }
    }
}
