package com.bellebex.youyi.ui.view.TimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of texts: the selected one is drawn large in the middle, its neighbours smaller and paler
 * above and below. A vertical drag turns the wheel; when the finger lifts on another text than
 * before, the listener gets it. setSelected picks a text without calling the listener.
 */
public class DatePickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private final List<String> data = new ArrayList<>();
    private int selected;
    /** Drag distance not yet turned into a step of the wheel. */
    private float offset;
    private float lastY;
    private int selectedAtDown;
    private final float itemHeight;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setSelected(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                selectedAtDown = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the texts above into the middle.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (selected != selectedAtDown && listener != null) {
                    listener.onSelect(data.get(selected));
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selected) * itemHeight + offset;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Size and opacity fall off with the distance from the middle.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f + itemHeight));
            paint.setTextSize((13 + 7 * scale) * density);
            paint.setColor(COLOR_TEXT);
            paint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(data.get(i), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }
}
