/*
 * Shows a bottom-aligned, full-width dialog with three wheel pickers, used in one of two modes
 * fixed at construction. In date mode the year, month and day wheels pick a date, and the day list
 * is rebuilt whenever the year or month changes. In term mode the year and day wheels are hidden
 * and the month wheel instead offers three term choices, defaulting to 20年. The options are loaded
 * first, then the views are inflated, and then bindListeners fills the wheels, so the selected
 * strings exist before any wheel is set. Both buttons report the current pick, either as an
 * eight-digit year-month-day string or as the term text, and then dismiss.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ui.view.TimeView.CalendarDay;
import com.bellebex.youyi.ui.view.TimeView.DatePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择有效期
 */

public class ExpireDatePickerDialog {

    private Context context;
    private Dialog dialog;

    private ImageView backButton;
    private TextView okButton;

    private DatePickerView yearPicker;
    private DatePickerView monthPicker;
    private DatePickerView dayPicker;

    /**
     * Selected values keep their picker text with suffixes (年, 月, 日). Results are built from their
     * leading digits, so year must start with four digits and month and day with two.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;
    /**
     * In term mode the month wheel's selection is stored here rather than in selectedMonth.
     */
    private String selectedTerm;

    private OnDateSelectListener dialogListener;

    public OnDateConfirmListener rightListener;
    public OnDateConfirmListener leftListener;

    /**
     * The day options are rebuilt in place for each year or month change; the year and month lists
     * are filled once.
     */
    private List<String> termOptions = new ArrayList<>();
    private List<String> yearOptions = new ArrayList<>();
    private List<String> monthOptions = new ArrayList<>();
    private List<String> dayOptions = new ArrayList<>();

    /**
     * Fixed at construction. True selects date mode and false selects term mode.
     */
    private boolean pickDate = false;

    public ExpireDatePickerDialog(Context context, boolean pickDate) {
        // Set before initView so a term is already chosen even if the wheel is never moved.
        this.selectedTerm = "20年";
        this.context = context;
        this.pickDate = pickDate;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        // Must run before the wheels are bound, since bindListeners reads both the option lists
        // and the initial selections.
        loadOptions();
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;

        //设置布局
        View viewContent = inflater.inflate(R.layout.dialog_select_expire, null);
        yearPicker = (DatePickerView) viewContent.findViewById(R.id.datepicker_year);
        monthPicker = (DatePickerView) viewContent.findViewById(R.id.datepicker_month);
        dayPicker = (DatePickerView) viewContent.findViewById(R.id.datepicker_day);
        backButton = (ImageView) viewContent.findViewById(R.id.back_add);
        okButton = (TextView) viewContent.findViewById(R.id.ok_add);

        //设置Dialog
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(viewContent);
        // Outside touches don't close it, but setCancelable isn't turned off here, so the back key
        // can still cancel without any click callback.
        dialog.setCanceledOnTouchOutside(false);

        //自定义宽高
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // -1 is the platform's MATCH_PARENT, so the window spans the full screen width; with
        // bottom gravity it sits like a bottom sheet.
        layoutParams.width = -1;
        //应用窗口属性
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);

        //设置监听器
        bindListeners();
    }

    private void loadOptions() {
        termOptions.add("10年");
        termOptions.add("20年");
        termOptions.add("长期");

        CalendarDay day = CalendarDay.today();
        // Covers the current year and the 50 years before it, 51 entries in all, so no future year
        // can be picked.
        for (int i = day.getYear() - 50; i <= day.getYear(); i++) {
            yearOptions.add(i + "年");
        }
        for (int i = 1; i <= 12; i++) {
            // Months are zero-padded to two digits, so 3 becomes 03月 and the two-character
            // substring later parses as 3.
            monthOptions.add((i < 10 ? "0" : "") + i + "月");
        }

        selectedYear = day.getYear() + "年";
        // Uses the same padding as the options so that setSelected can match an existing entry.
        selectedMonth = (day.getMonth() < 10 ? "0" : "") + day.getMonth() + "月";
        selectedDay = (day.getDay() < 10 ? "0" : "") + day.getDay() + "日";
    }

    private void bindListeners() {
        yearPicker.setData(yearOptions);
        yearPicker.setSelected(selectedYear);
        monthPicker.setData(monthOptions);
        monthPicker.setSelected(selectedMonth);

        // This must follow the year and month setup: in date mode it reads both to size the day
        // list, and in term mode it swaps the month wheel to the term options.
        refreshDayOptions();

        yearPicker.setOnSelectListener(text -> setSelectedYear(text));
        monthPicker.setOnSelectListener(text -> setSelectedMonth(text));
        if (backButton.getVisibility() == View.VISIBLE) {
            backButton.setOnClickListener(view -> onLeftClick(view));
        }

        if (okButton.getVisibility() == View.VISIBLE) {
            okButton.setOnClickListener(view -> onRightClick(view));
        }

    }

    private void setSelectedYear(String text) {
        selectedYear = text;
        refreshDayOptions();
    }

    private void setSelectedMonth(String text) {
        // In term mode the month wheel carries terms, so the text goes to selectedTerm and no day
        // refresh is needed.
        if (pickDate) {
            selectedMonth = text;
            refreshDayOptions();
        } else {
            selectedTerm = text;
        }
    }

    private void onLeftClick(View view) {
        if (dialogListener != null) {
            dialogListener.onBack();
        }
        if (leftListener != null) {
            if (pickDate) {
                // Builds yyyyMMdd from the leading digits: a four-digit year, 03月 and 07日 give the
                // four year digits followed by 0307.
                String date = selectedYear.substring(0, 4)
                        + selectedMonth.substring(0, 2)
                        + selectedDay.substring(0, 2);
                leftListener.onClick(date);
            } else {
                // In term mode the left listener gets the term text (10年, 20年 or 长期) instead of a
                // date.
                leftListener.onClick(selectedTerm);
            }
        }
        dismiss();
    }

    private void onRightClick(View view) {
        if (dialogListener != null) {
            if (pickDate) {
                String date = selectedYear.substring(0, 4)
                        + selectedMonth.substring(0, 2)
                        + selectedDay.substring(0, 2);
                // The two-method listener hears about confirm through onDateSelected and about
                // back through onBack; in either mode the same string goes to both confirm
                // listeners.
                dialogListener.onDateSelected(date);
            } else {
                dialogListener.onDateSelected(selectedTerm);
            }
        }
        if (rightListener != null) {
            if (pickDate) {
                String date = selectedYear.substring(0, 4)
                        + selectedMonth.substring(0, 2)
                        + selectedDay.substring(0, 2);
                rightListener.onClick(date);
            } else {
                rightListener.onClick(selectedTerm);
            }
        }
        dismiss();
    }

    /**
     * 刷新日期选项
     */
    private void refreshDayOptions() {
        // In term mode this replaces the month options with the terms and resets the selection to
        // 20年, overriding whatever was picked before.
        if (!pickDate) {
            yearPicker.setVisibility(View.GONE);
            dayPicker.setVisibility(View.GONE);
            monthPicker.setData(termOptions);
            monthPicker.setSelected("20年");
            selectedTerm = "20年";
        } else {
            //根据年月刷新天数
            int y = Integer.parseInt(selectedYear.substring(0, 4));
            int m = Integer.parseInt(selectedMonth.substring(0, 2));
            // Clears the list in place so the same list object is handed to the day wheel again.
            dayOptions.removeAll(dayOptions);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m - 1);
            calendar.set(Calendar.DATE, 1);
            // The day is set to 1 and then rolled back one day, which wraps within the same month
            // to its last day: April gives 30, and 02月 gives 29 in a leap year and 28 otherwise.
            calendar.roll(Calendar.DATE, -1);
            int maxday = calendar.get(Calendar.DATE);
            for (int i = 1; i <= maxday; i++) {
                dayOptions.add((i < 10 ? "0" : "") + i + "日");
            }
            dayPicker.setData(dayOptions);
            // If the earlier day does not exist in the new month, as with 31日 after moving to
            // April, selectedDay is moved to the last day of the new month.
            if (!dayOptions.contains(selectedDay)) {
                selectedDay = dayOptions.get(dayOptions.size() - 1);
            }
            dayPicker.setSelected(selectedDay);
            // The select listener is bound again on each refresh, after setData, so day picks keep
            // updating selectedDay.
            dayPicker.setOnSelectListener(text -> setSelectedDay(text));
        }
    }

    private void setSelectedDay(String text) {
        selectedDay = text;
    }

    /**
     * 设置事件监听器
     */
    public void setOnClickListener(OnDateSelectListener listener) {
        this.dialogListener = listener;
    }

    public void setOnRightClickListener(OnDateConfirmListener listener) {
        this.rightListener = listener;
    }

    public void setOnLeftClickListener(OnDateConfirmListener listener) {
        this.leftListener = listener;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置Dialog消失的回调函数
     */
    public void setOndismissListener(DialogInterface.OnDismissListener listener) {
        this.dialog.setOnDismissListener(listener);
    }

    public interface OnDateConfirmListener {

        void onClick(String date);
    }

    public interface OnDateSelectListener {

        void onBack();

        void onDateSelected(String date);
    }
}
