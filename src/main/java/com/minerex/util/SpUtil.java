/*
 * Wraps one static SharedPreferences file that init opens. get picks the typed getter from the
 * runtime type of the default value, and put picks the typed setter from the value, with strings
 * as the fallback in both. init must run before any other call, because sp stays null until then.
 */
package com.minerex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，值的类型由默认值（读）或所存的值（写）决定
 */
public class SpUtil {
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        // Uses the application context so that the static field does not hold an Activity.
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 读取：String、Integer、Long、Boolean、Float 按默认值的类型取，没有存过则返回默认值
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default, or a default of any other type, is read as a string. For example, a
        // Double default of 1.5 is passed as the text 1.5, and a String is returned.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * 写入：null 删除该项（之后读到默认值），其余按值的类型存
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types other than Integer, Long, Boolean and Float are stored through toString, so
            // they must be read back with a String default.
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }

    /**
     * 清空全部
     */
    public static void clear() {
        sp.edit().clear().apply();
    }
}
