/*
 * Process-wide registry of live activities: SdkBaseActivity adds each screen in onCreate and
 * removes it in onDestroy, and finish(Class) closes every registered screen of exactly that class.
 */
package com.zalnotec.android.tcsdk.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live SDK screens so that one class of them can be closed from elsewhere.
 */
public class ActivityUtils {
    private static ActivityUtils instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityUtils getInstance() {
        if (instance == null) {
            instance = new ActivityUtils();
        }
        return instance;
    }

    public void attach(Activity activity) {
        activities.add(activity);
    }

    public void detach(Activity activity) {
        activities.remove(activity);
    }

    public void finish(Class<?> cls) {
        // Iterates over a copy, so detach calls made while screens finish cannot change the list
        // being walked; comparing classes with equals leaves subclasses open.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
