package com.bellebex.youyi.common.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens: BaseActivity adds each one in onCreate and removes it in onDestroy.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Kept in creation order, so the last entry is the newest screen.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The screen opened last, or null.
     */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed at once, so currentActivity stops returning it while it finishes. The remove
            // in onDestroy then finds nothing.
            activities.remove(activity);
            // An activity already finishing is not finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Closes every open instance of the class.
     */
    public void finishActivity(Class<?> cls) {
        // Walks a copy because finishActivity removes from the list; walking the live list would
        // throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match, so subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Closes every open screen. A screen started just before is not created yet, so it stays.
     */
    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    public void exitApp(Context context) {
        finishAll();
    }
}
