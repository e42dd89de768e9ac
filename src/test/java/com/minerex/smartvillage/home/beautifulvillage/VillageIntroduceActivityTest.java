/*
 * Robolectric tests for two village introduction screens, each a paged news list whose header row
 * carries a video. hostPlays gives the shadow media player a 60 000 ms duration and a 10 ms
 * preparation delay for the video's URL, and network replaces the active connection that the play
 * button consults. Each test logs in, builds the activity, waits for page 0, pages with pull
 * gestures, and checks that paging leaves the playing header video running. The server is started
 * once per class, before any test.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.video.widget.VideoView;
import com.universalvideoview.UniversalVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VillageIntroduceActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The host's player knows the village video (and only it). */
    static void hostPlays(String path) {
        // The data source key must equal the URL the screen builds from Urls.baseUrl plus this
        // path, or the entry never matches; MediaInfo(60000, 10) means a one-minute clip that is
        // prepared 10 ms after preparation starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.baseUrl + path), new ShadowMediaPlayer.MediaInfo(60000, 10));
    }

    /**
     * A null type clears the active network, so the screen sees no connection; any other value
     * installs a CONNECTED NetworkInfo of that type (e.g. TYPE_MOBILE), with subtype 0 and marked
     * available.
     */
    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void villageNewsInPagesWithTheVideoAsHeader() {
        hostPlays("upload/video/intro.mp4");
        TestSupport.login("13800000001", "123456");
        VillageIntroduceActivity intro = Robolectric.buildActivity(VillageIntroduceActivity.class).setup().get();
        final ListView list = intro.findViewById(R.id.can_content_view);
        // page 0: ten items, the two with a video or picture feed the header
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 8);
        // Position 1 is the first news row after the header, so this click opens its detail; the
        // bean travels to NewsDetailActivity as the "newsInfo" serializable extra.
        list.performItemClick(null, 1, 1);
        Intent detail = TestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("上坊村历史沿革", ((NewsInfoBean) detail.getSerializableExtra("newsInfo")).Cms_Title);

        // pullUp loads page 1, which adds two rows (1 + 8 becomes 1 + 10); pullDown reloads page 0
        // alone, so the count drops back to 1 + 8 instead of growing.
        TestSupport.pullUp(intro.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
        TestSupport.pullDown(intro.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 8);

        View play = intro.findViewById(R.id.video_pause_image);
        UniversalVideoView video = intro.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, play.getVisibility());
        // With no active network the tap only shows the not-connected toast and starts nothing.
        network(null);
        play.performClick();
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // On a mobile connection the tap first asks for confirmation in a dialog, so the video
        // stays stopped until the positive button is pressed.
        network(ConnectivityManager.TYPE_MOBILE);
        play.performClick();
        assertFalse(video.isPlaying());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper for 100 ms lets the 10 ms preparation delay pass, so the player
        // has reached the playing state when it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        intro.findViewById(R.id.start).performClick();
        List<String> texts = new ArrayList<>();
        // The assertion message prints every collected text, which shows what the controller did
        // display if the title is missing.
        TestSupport.collectTexts(intro.findViewById(R.id.media_controller), texts);
        assertTrue(texts.toString(), texts.contains("上坊村村情概况"));
        // the next page leaves the playing video alone; leaving fullscreen brings the bars back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The position is taken after five seconds of play, so a reset to zero during paging would
        // fail the check below.
        long at = video.getCurrentPosition();
        TestSupport.pullUp(intro.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 10);
        list.setSelection(0); // back up to the header
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(video.getCurrentPosition() >= at);
        // Going into fullscreen and back out must show the bottom bar again and clear
        // FLAG_FULLSCREEN; the mask makes the value 0 only when the flag is absent.
        video.setFullscreen(true);
        video.setFullscreen(false);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(0, intro.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void secondFormPlaysTheVideoThroughVitamioAndPages() {
        hostPlays("upload/video/intro.mp4");
        TestSupport.login("13800000001", "123456");
        VillageIntroduceActivity2 intro = Robolectric.buildActivity(VillageIntroduceActivity2.class).setup().get();
        final ListView list = intro.findViewById(R.id.can_content_view);
        // page 0: ten items, the one with a video is the header's
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 9);
        final VideoView video = intro.findViewById(R.id.surface_view);
        // The control is looked up again on each poll because it may not be in the view tree yet;
        // a positive duration shows that the video has been prepared before play is tapped.
        TestSupport.waitFor(() -> intro.findViewById(R.id.mediacontroller_play_pause) != null
                && video.getDuration() > 0);
        intro.findViewById(R.id.mediacontroller_play_pause).performClick();
        assertTrue(video.isPlaying());
        // Calling onBufferingUpdate directly with 50 percent, as a playing stream would, must not
        // bring the loading indicator back.
        intro.onBufferingUpdate(null, 50); // a stream goes on reporting progress while it plays
        assertEquals(View.GONE, intro.findViewById(R.id.video_loading).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long at = video.getCurrentPosition();
        TestSupport.pullUp(intro.findViewById(R.id.refresh_layout));
        // Page 1 adds two rows to the 1 + 9 of page 0, giving 1 + 11.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 11);
        assertTrue(video.getCurrentPosition() >= at); // the next page leaves the header video alone
        // Position 0 is the header row, so the click must start nothing and nextStarted returns
        // null.
        list.performItemClick(null, 0, 0); // the header row
        assertNull(TestSupport.nextStarted());
    }
}
