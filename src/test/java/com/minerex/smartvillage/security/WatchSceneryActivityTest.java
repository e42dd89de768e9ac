/*
 * Tests WatchSceneryActivity's list of scenery items against the server. The list starts with a
 * header row that plays the first item's video, followed by the remaining items, paged by pulling
 * up. The test registers the video's address with ShadowMediaPlayer, confirms the mobile-data
 * warning, waits for playback and checks that the header keeps the item's title. Taps on rows open
 * NewsDetailActivity for an item with no video or VideoPlayActivity with the video's address and
 * name, and the header row starts nothing.
 */
package com.minerex.smartvillage.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.smartvillage.video.VideoPlayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchSceneryActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void sceneryPagesItsVideosUnderTheHeaderVideoAndRowsOpenPlayerOrDetail() {
        // the host's player knows the stand-in server's video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.baseUrl + "upload/video/scenery.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 10));
        // The key extra is the tile label the security tab passes when it opens this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchSceneryActivity.class).putExtra("key", "赏风景");
        final WatchSceneryActivity screen = Robolectric.buildActivity(WatchSceneryActivity.class, intent).setup().get();
        final ListView list = screen.findViewById(R.id.can_content_view);
        // the header row plus the first page of ten less the item the header plays
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 9);
        View header = list.getChildAt(0);
        header.findViewById(R.id.video_pause_image).performClick(); // the header plays the first item
        AlertDialog notWifi = (AlertDialog) ShadowDialog.getLatestDialog(); // the host's network is mobile data
        assertEquals("现在不是WiFi状态下，是否继续播放,可能会消耗你的流量", shadowOf(notWifi).getMessage().toString());
        // Confirming continues playback, which starts only after preparation, so isPlaying is
        // polled.
        notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(screen.videoView::isPlaying);
        // Collects every text shown in the header; the first item's title must be among them.
        List<String> texts = new ArrayList<>();
        TestSupport.collectTexts(header, texts);
        assertTrue(texts.toString(), texts.contains("高椅古村全景"));
        header.findViewById(R.id.start).performClick(); // 播放 keeps the item's title
        texts.clear();
        TestSupport.collectTexts(header, texts);
        assertTrue(texts.toString(), texts.contains("高椅古村全景"));

        TestSupport.pullUp(screen.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 + 12); // page 2: the last three
        TestSupport.pullUp(screen.findViewById(R.id.refresh_layout)); // not a full page: nothing more
        // When no further page comes, the footer turns invisible and the count stays at 13.
        assertEquals(View.INVISIBLE, screen.footerView.getVisibility());
        assertEquals(1 + 12, list.getAdapter().getCount());
        // Position 12 is the last of the 13 entries, the final item from page 2.
        assertEquals("萤火虫之夜", ((NewsInfoBean) list.getAdapter().getItem(12)).Cms_Title);

        list.performItemClick(null, 0, 0); // the header row
        assertNull(TestSupport.nextStarted());
        list.performItemClick(null, 1, 1); // 风雨桥晨雾 has no video
        Intent detail = TestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("风雨桥晨雾", ((NewsInfoBean) detail.getSerializableExtra("newsInfo")).Cms_Title);
        // Position 2 has a video, so it opens the player with that video's address and name.
        list.performItemClick(null, 2, 2);
        Intent player = TestSupport.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Urls.baseUrl + "upload/video/scenery.mp4", player.getStringExtra("videoUrl"));
        assertEquals("竹海航拍", player.getStringExtra("videoName"));
    }
}
