package com.bellebex.youyi.ui.view.TimeView;

/**
 * Called when a range of days is picked: its first and last day and the number of days in it,
 * both ends included.
 */
public interface RangeSelectedListener {
    void onRangeSelected(CalendarDay first, CalendarDay last, int count);
}
