/*
 * Robolectric test of VideoPlayActivity, built with a full video URL under Urls.baseUrl and a
 * display name in the intent extras. ShadowMediaPlayer is given media info for one URL only, so
 * that URL plays and a second URL cannot. This lets one test check both the playing path (title,
 * playback, loading view gone) and the error view.
 */
package com.minerex.smartvillage.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.video.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static VideoPlayActivity play(String path) {
        // The name extra is what the title bar is expected to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUrl", Urls.baseUrl + path).putExtra("videoName", "侗寨鼓楼");
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoItIsGivenOrSaysItCannot() {
        // the host's player knows the stand-in server's video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.baseUrl + "upload/video/scenery.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 10));
        // The registered MediaInfo (60000 ms long, with a preparation delay of 10) lets the shadow
        // player prepare and start this URL.
        final VideoPlayActivity player = play("upload/video/scenery.mp4");
        assertEquals("侗寨鼓楼", ((TextView) player.findViewById(R.id.titlebar_tv_title)).getText().toString());
        final VideoView video = player.findViewById(R.id.video_play_view);
        // Playback starts only after asynchronous preparation, so the test waits for isPlaying
        // before checking that the loading view is gone.
        TestSupport.waitFor(video::isPlaying);
        assertEquals(View.GONE, player.findViewById(R.id.video_play_loading).getVisibility());

        // No media info is registered for this URL, so the shadow player cannot play it and the
        // error view must show.
        VideoPlayActivity missing = play("upload/video/none.mp4");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.video_play_error).getVisibility());
        assertTrue(!((VideoView) missing.findViewById(R.id.video_play_view)).isPlaying());
    }
}
