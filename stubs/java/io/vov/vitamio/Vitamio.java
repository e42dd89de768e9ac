// Stand-in for the Vitamio library: its playback is handed on to android.media.MediaPlayer, which needs
// no decoder libraries unpacked, so initializing only records that the player may be used.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    private static volatile boolean initialized;

    public static boolean initialize(Context ctx) {
        initialized = true;
        return true;
    }

    public static boolean isInitialized(Context ctx) {
        return initialized;
    }
}
