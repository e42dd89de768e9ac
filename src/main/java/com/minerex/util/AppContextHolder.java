/*
 * Holds the application context in a static field that is set when an instance is constructed;
 * getContext returns null until then.
 */
package com.minerex.util;

import android.content.Context;

/**
 * Application Context 包装类：保存全局 Context
 */
public class AppContextHolder {
    private static Context context;

    public AppContextHolder(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
