/*
 * Robolectric tests for the screen that shows one news item chosen by the "key" extra: 1 gives the
 * village committee title and 2 the government service title. open builds the activity with that
 * extra, and page waits until the WebView has been given HTML through loadDataWithBaseURL, then
 * returns that HTML. The test checks that the first item's title, source, time and body are
 * rendered, then that another org ID, or a reply without a data array, brings up the no-data text
 * instead.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VillagePartyActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static VillagePartyActivity open(int key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VillagePartyActivity.class).putExtra("key", key);
        return Robolectric.buildActivity(VillagePartyActivity.class, intent).setup().get();
    }

    /** The page the screen's WebView was given, once it has one. */
    static String page(final WebView web) {
        // The HTML only arrives after the request completes, so it is polled rather than read
        // straight after setup; data is the HTML string, not the base URL.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void committeeAndServiceShowTheirFirstItemOrNoData() {
        TestSupport.login("13800000001", "123456");
        VillagePartyActivity committee = open(1);
        assertEquals("村支两委", ((TextView) committee.findViewById(R.id.titlebar_tv_title)).getText().toString());
        String html = page((WebView) committee.findViewById(R.id.show));
        assertTrue(html, html.contains("上坊村村支两委班子成员") && html.contains("来源：上坊村村委会")
                && html.contains("2024-05-28 08:00:00") && html.contains("<p>上坊村简讯</p>"));

        VillagePartyActivity service = open(2);
        assertEquals("政务服务", ((TextView) service.findViewById(R.id.titlebar_tv_title)).getText().toString());
        assertTrue(page((WebView) service.findViewById(R.id.show)).contains("会同县政务服务中心简介"));

        // 林城镇 itself has no committee
        SpUtil.put("MyOrgID", "f4c25a1820ce579500fc3a1d43e38a");
        final VillagePartyActivity none = open(1);
        TestSupport.waitFor(() -> none.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", ((TextView) none.findViewById(R.id.nodata)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.show).getVisibility());

        // an answer without a data array is no data too
        String url = Urls.newsListUrl;
        // Pointing newsListUrl at another service call makes the screen get a reply without a data
        // array; the finally restores the static URL so later tests in the same JVM get the real
        // one.
        Urls.newsListUrl = Urls.webServiceUrl + "YZMGet?mobile=string";
        try {
            final VillagePartyActivity empty = open(2);
            TestSupport.waitFor(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
            assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.nodata)).getText().toString());
        } finally {
            Urls.newsListUrl = url;
        }
    }
}
