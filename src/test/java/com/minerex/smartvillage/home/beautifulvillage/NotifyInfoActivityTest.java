/*
 * Checks NotifyInfoActivity, whose "key" extra selects a channel. Each of the four channels loads
 * a first page of 10 rows. The row views show a subtitle or a hint, and a tap opens
 * VideoPlayActivity for a row with a video, or NewsDetailActivity with the row's bean otherwise.
 * The second test walks paging: a failed load-more, a short second page, a further pull that asks
 * for nothing, and a pull-down that reloads page one. The open helper is package-private so
 * NewsDetailActivityTest can reuse it.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.video.VideoPlayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyInfoActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    static NotifyInfoActivity open(String channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyInfoActivity.class).putExtra("key", channel);
        return Robolectric.buildActivity(NotifyInfoActivity.class, intent).setup().get();
    }

    private static String title(ListView list, int row) {
        return ((NewsInfoBean) list.getAdapter().getItem(row)).Cms_Title;
    }

    @Test
    public void channelListsOpenThePlayerForAVideoAndTheDetailOtherwise() {
        TestSupport.login("13800000001", "123456");
        // Each pair is a channel key and the title its first row must carry.
        String[][] channels = {{"通知公告", "上坊村通知公告（第12期）"}, {"乡村风采", "上坊村风采展示（第12期）"},
                {"广告列表", "会同县第二届侗乡美食节开幕"}, {"平安乡村广告", "平安乡村视频监控全面上线"}};
        ListView list = null;
        for (String[] channel : channels) {
            final ListView rows = open(channel[0]).findViewById(R.id.can_content_view);
            TestSupport.waitFor(() -> rows.getAdapter().getCount() == 10);
            assertEquals(channel[1], title(rows, 0));
            // The scenery channel's list is kept for the row and tap checks below, because its row
            // 0 carries a video.
            if (channel[0].equals("乡村风采")) {
                list = rows;
            }
        }
        // a row's second line is its subtitle, or a hint when it has none
        for (int row = 1; row <= 2; row++) {
            List<String> texts = new ArrayList<>();
            TestSupport.collectTexts(list.getAdapter().getView(row, null, list), texts);
            assertEquals(row == 1 ? "上坊村简讯" : "点击查看详情", texts.get(1));
        }
        // Row 0 has a video, so the tap starts the player with the row's relative path prefixed by
        // Urls.baseUrl and the row title as its name.
        list.performItemClick(null, 0, 0);
        Intent video = TestSupport.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Urls.baseUrl + "upload/video/scenery.mp4", video.getStringExtra("videoUrl"));
        assertEquals("上坊村风采展示（第12期）", video.getStringExtra("videoName"));
        // Row 1 has no video, so the tap starts the detail screen with the row's bean passed as a
        // Serializable extra.
        list.performItemClick(null, 1, 1);
        Intent detail = TestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(title(list, 1), ((NewsInfoBean) detail.getSerializableExtra("newsInfo")).Cms_Title);
    }

    @Test
    public void loadMoreAsksForTheNextPageOnlyAfterAFullPageAndRefreshStartsAgain() {
        TestSupport.login("13800000001", "123456");
        NotifyInfoActivity notices = open("通知公告");
        final ListView list = notices.findViewById(R.id.can_content_view);
        View refresh = notices.findViewById(R.id.refresh_layout);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        // a load-more that fails (the network drops) gives its page back
        String url = Urls.newsListUrl;
        // While the address points at a closed port, the pull fails and its footer spinner is
        // hidden. The next pull below still fetches page two, so the failure did not advance the
        // page.
        Urls.newsListUrl = "http://127.0.0.1:1/";
        try {
            TestSupport.pullUp(refresh);
            View spinner = notices.findViewById(R.id.can_refresh_footer).findViewById(R.id.progressbar);
            TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE);
        } finally {
            Urls.newsListUrl = url;
        }
        TestSupport.pullUp(refresh);
        // The channel holds 12 notices, newest first: page one holds issues 12 to 3, and page two
        // the last 2, so row 11 is issue 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("上坊村通知公告（第1期）", title(list, 11));
        // a short last page: no further page is asked for
        TestSupport.pullUp(refresh);
        assertEquals(View.INVISIBLE, notices.findViewById(R.id.can_refresh_footer).getVisibility());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        // Pulling down starts again from page one, so the list shrinks back to its first 10 rows
        // with the newest notice on top.
        TestSupport.pullDown(refresh);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("上坊村通知公告（第12期）", title(list, 0));
    }
}
