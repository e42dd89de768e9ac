/*
 * Robolectric tests of VideoActivity2, opened with a camera Id and the ddnsHost property as
 * ServerUrl. For an online camera, a new frame is detected when FrameCapture.captureBitmap() gives
 * a different object from the one captured before the screen opened. After the back arrow and a
 * destroy, the captured bitmap must stop changing. An offline camera must toast and finish the
 * screen by itself.
 */
package com.seldeno.homeca.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.selvenex.ipcam.media.FrameCapture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoActivity2Test {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static ActivityController<VideoActivity2> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity2.class)
                .putExtra("Id", id).putExtra("ServerUrl", System.getProperty("smartvillage.ddnsHost"));
        return Robolectric.buildActivity(VideoActivity2.class, intent).setup();
    }

    @Test
    public void onlineCameraShowsItsPictureUntilTheScreenIsLeft() throws Exception {
        // Captured before the screen opens, so that a different Bitmap object later shows a frame
        // has arrived.
        final Bitmap before = FrameCapture.captureBitmap();
        ActivityController<VideoActivity2> controller = open("SFC000002"); // H.264 through CameraSession
        final VideoActivity2 screen = controller.get();
        assertEquals("看服务站", ((TextView) screen.findViewById(R.id.titlebar_tv_title)).getText().toString());
        // Both conditions depend on the session's own thread, so the test polls rather than
        // asserting at once.
        TestSupport.waitFor(() -> screen.isMonitoring && FrameCapture.captureBitmap() != before);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.window).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());

        TestSupport.click(screen.findViewById(R.id.titlebar_iv_left)); // the back arrow closes the screen
        assertTrue(screen.isFinishing());
        // Under Robolectric, finish() only marks the activity; the controller must drive pause,
        // stop and destroy for the screen to release its session.
        controller.pause().stop().destroy();
        Bitmap last = FrameCapture.captureBitmap();
        Thread.sleep(300); // three frames' time
        // assertSame checks identity: once the session is released, no new Bitmap object replaces
        // the last one.
        assertSame(last, FrameCapture.captureBitmap());
    }

    @Test
    public void offlineCameraToastsAndCloses() {
        final VideoActivity2 screen = open("FMC000002").get();
        // The offline status is learned asynchronously, so the test waits until the screen
        // finishes itself.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());
    }
}
