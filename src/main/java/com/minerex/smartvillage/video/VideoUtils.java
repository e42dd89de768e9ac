package com.minerex.smartvillage.video;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Helpers for the video screens.
 */
public class VideoUtils {

    /**
     * Hides the status bar (full screen) or shows it again.
     */
    public static void setFullScreen(boolean fullScreen, Activity activity) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; an unknown (negative) time is 00:00.
     */
    public static String formatTime(long millis) {
        long totalSeconds = millis < 0 ? 0 : millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
