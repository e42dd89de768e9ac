/*
 * Keeps a process-wide list of weak references to registered activities. Each registration first
 * prunes entries whose activity was garbage-collected or is finishing, and drops an earlier entry
 * for the same instance, so the list never holds one activity twice.
 */
package com.minerex.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开着的 Activity（弱引用，已结束的自动剔除）
 */
public class ActivityUtil {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    /**
     * Synchronized on the class because the list is static and is both pruned and appended in one
     * call.
     */
    public static synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing() || a == activity) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 页面创建时登记
     */
    public static void init(Activity activity) {
        addActivity(activity);
    }
}
