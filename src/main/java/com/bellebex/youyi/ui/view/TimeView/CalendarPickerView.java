/*
 * Shows one row per month from the month of the min date to that of the max date; each row is a
 * MonthView that draws its own grid and turns a tap into a day. Taps go to onDayClicked, which
 * updates the shared rangeStart and rangeEnd and repaints every row, and the rows read those
 * fields when drawing. init must run first, since it sets the bounds and the adapter;
 * withSelectedDates can then preset a range.
 */
package com.bellebex.youyi.ui.view.TimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Scrolling list of months between two dates for picking a range of days: the first tap picks the
 * first day, the second tap the last day (a tap before the first day starts again from there),
 * and the range goes to the RangeSelectedListener. Days outside the two dates can't be picked.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        RANGE
    }

    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#E60012");
    private static final int COLOR_IN_RANGE = Color.parseColor("#FDE6E8");
    /**
     * Week-day headers from Sunday, matching the grid, whose column 0 is Sunday.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private CalendarDay minDay;
    private CalendarDay maxDay;
    /** Year and month (0-based) of the first month shown. */
    private int firstYear, firstMonth;
    private int monthCount;
    /**
     * rangeStart alone means the first tap was made; both set means a complete range, and the next
     * tap starts a new one.
     */
    private CalendarDay rangeStart, rangeEnd;
    private RangeSelectedListener rangeListener;
    private final float density;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setDivider(null);
    }

    /** The cells take no decorators; the screens pass an empty list. */
    public void setDecorators(List<?> decorators) {
    }

    public void setOnRangeSelectedListener(RangeSelectedListener listener) {
        this.rangeListener = listener;
    }

    /**
     * Shows the months from min to max, both days selectable, and scrolls to the last month.
     */
    public FluentInitializer init(Date min, Date max) {
        minDay = CalendarDay.from(min);
        maxDay = CalendarDay.from(max);
        firstYear = minDay.getYear();
        firstMonth = minDay.getMonth() - 1;
        // Months from the first to the last month, both included: with min in month 3 of one year
        // and max in month 2 of the next, firstMonth is 2 and the count is 12 + 2 - 1 - 2 + 1 =
        // 12.
        monthCount = (maxDay.getYear() - firstYear) * 12 + maxDay.getMonth() - 1 - firstMonth + 1;
        rangeStart = null;
        rangeEnd = null;
        setAdapter(new MonthAdapter());
        setSelection(monthCount - 1);
        return new FluentInitializer();
    }

    public class FluentInitializer {

        /**
         * RANGE is the only mode, so the argument changes nothing.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        /**
         * Marks the range from the first to the last given date; the listener is not called.
         */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            for (Date date : dates) {
                CalendarDay day = CalendarDay.from(date);
                // Only the earliest and latest dates count, whatever the order of the collection;
                // the dates between them don't matter.
                if (rangeStart == null || day.dayNumber() < rangeStart.dayNumber()) {
                    rangeStart = day;
                }
                if (rangeEnd == null || day.dayNumber() > rangeEnd.dayNumber()) {
                    rangeEnd = day;
                }
            }
            invalidateViews();
            return this;
        }
    }

    private boolean selectable(CalendarDay day) {
        long n = day.dayNumber();
        // Both bounds are included, and day numbers ignore the time of day of min and max.
        return n >= minDay.dayNumber() && n <= maxDay.dayNumber();
    }

    private void onDayClicked(CalendarDay day) {
        if (!selectable(day)) {
            return;
        }
        // A new range starts on the first tap, after a complete range, or on a tap before the
        // current start; otherwise the tap closes the range, possibly on the start day itself for
        // a one-day range.
        if (rangeStart == null || rangeEnd != null || day.dayNumber() < rangeStart.dayNumber()) {
            rangeStart = day;
            rangeEnd = null;
        } else {
            rangeEnd = day;
            if (rangeListener != null) {
                // Both ends count: a start at day number 100 and an end at 104 give 5.
                int count = (int) (rangeEnd.dayNumber() - rangeStart.dayNumber()) + 1;
                rangeListener.onRangeSelected(rangeStart, rangeEnd, count);
            }
        }
        invalidateViews();
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return monthCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView != null ? (MonthView) convertView : new MonthView(getContext());
            int months = firstMonth + position;
            // With firstMonth 10 and position 3, months is 13, so the row shows month 1 (February)
            // of the next year.
            view.setMonth(firstYear + months / 12, months % 12);
            return view;
        }
    }

    /** One month: its title, the week-day row and the day grid, Sunday first. */
    private class MonthView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float titleHeight = 44 * density;
        private final float weekHeight = 28 * density;
        private final float rowHeight = 44 * density;
        private int year, month;
        /** Column of the 1st, and the number of days. */
        private int firstColumn, days;
        private float downX, downY;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setMonth(int year, int month) {
            this.year = year;
            this.month = month;
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, 1);
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on Sunday gets
            // column 0 and one starting on Saturday column 6.
            firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The number of rows differs between months, so the height is measured again.
            requestLayout();
            invalidate();
        }

        private int rows() {
            // Cells up to the last day, rounded up to whole weeks: firstColumn 6 and 31 days give
            // (6 + 31 + 6) / 7 = 6 rows; firstColumn 0 and 28 days give 4.
            return (firstColumn + days + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = (int) (titleHeight + weekHeight + rows() * rowHeight);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellWidth = getWidth() / 7f;
            paint.setTextSize(16 * density);
            paint.setColor(COLOR_TEXT);
            canvas.drawText(String.format("%d年%02d月", year, month + 1), getWidth() / 2f,
                    titleHeight / 2 + 6 * density, paint);
            paint.setTextSize(13 * density);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth, titleHeight + weekHeight / 2 + 5 * density, paint);
            }

            paint.setTextSize(15 * density);
            for (int d = 1; d <= days; d++) {
                CalendarDay day = new CalendarDay(year, month + 1, d);
                // Cell index from the top left; the day's column is cell % 7 and its row cell / 7.
                int cell = firstColumn + d - 1;
                float cx = (cell % 7 + 0.5f) * cellWidth;
                float top = titleHeight + weekHeight + (cell / 7) * rowHeight;
                float cy = top + rowHeight / 2;
                long n = day.dayNumber();
                boolean isStart = rangeStart != null && n == rangeStart.dayNumber();
                boolean isEnd = rangeEnd != null && n == rangeEnd.dayNumber();
                boolean inRange = rangeStart != null && rangeEnd != null
                        && n > rangeStart.dayNumber() && n < rangeEnd.dayNumber();
                // A start or end day is drawn white on the red circle; a day inside the range
                // keeps its normal or grey text over the pale band.
                int textColor = selectable(day) ? COLOR_TEXT : COLOR_DISABLED;
                if (isStart || isEnd) {
                    paint.setColor(COLOR_SELECTED);
                    canvas.drawCircle(cx, cy, rowHeight * 0.4f, paint);
                    textColor = Color.WHITE;
                } else if (inRange) {
                    paint.setColor(COLOR_IN_RANGE);
                    canvas.drawRect(cx - cellWidth / 2, top + rowHeight * 0.1f, cx + cellWidth / 2,
                            top + rowHeight * 0.9f, paint);
                }
                paint.setColor(textColor);
                canvas.drawText(String.valueOf(d), cx, cy + 5 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    float top = titleHeight + weekHeight;
                    // A vertical move of more than half a row counts as a scroll of the list, and
                    // a press in the title or week-day area hits no day; both are ignored but
                    // consumed.
                    if (Math.abs(event.getY() - downY) > rowHeight / 2 || downY < top) {
                        return true;
                    }
                    // Clamped so a press at the right edge, where downX / cellWidth can reach 7,
                    // stays in column 6.
                    int column = Math.min(6, (int) (downX / (getWidth() / 7f)));
                    int row = (int) ((downY - top) / rowHeight);
                    // With firstColumn 3, a tap in row 0, column 5 is day 3; column 1 gives -1, an
                    // empty cell before the 1st, which the range check drops.
                    int d = row * 7 + column - firstColumn + 1;
                    if (d >= 1 && d <= days) {
                        onDayClicked(new CalendarDay(year, month + 1, d));
                    }
                    return true;
                default:
                    // Every event is consumed, so the view keeps receiving the gesture up to
                    // ACTION_UP.
                    return true;
            }
        }
    }
}
