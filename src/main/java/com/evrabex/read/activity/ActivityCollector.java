package com.evrabex.read.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens now open, so one can be found and closed from another.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static boolean isActivityExist(Class<?> clazz) {
        return getActivity(clazz) != null;
    }

    /** The open screen of that class, or null. */
    public static <T> T getActivity(Class<T> clazz) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(clazz)) {
                return clazz.cast(activity);
            }
        }
        return null;
    }
}
