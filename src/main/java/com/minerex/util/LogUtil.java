/*
 * Thin wrappers over android.util.Log at debug, info, verbose and error levels. Each passes msg
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.minerex.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void put(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
