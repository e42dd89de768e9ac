/*
 * Opens the first row of two server-backed lists and checks the HTML that NewsDetailActivity
 * builds for it. The lists are a notice channel opened through NotifyInfoActivityTest.open and
 * TourismListActivity's farm-product list. A notice page must carry its title, author, source,
 * time and body. A product page must carry its title, a publisher line and a picture path under
 * Urls.baseUrl.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.specialtyindustry.TourismListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** Taps the first row of a loaded list and opens the detail it asks for: the page shown. */
    private static String firstDetail(final ListView list, String[] title) {
        // Rows arrive after an asynchronous request, so the wait needs both an adapter and at
        // least one row before row 0 is read.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row's title goes back through the one-element array because the return value is
        // already the page; callers look for that title inside the page.
        title[0] = ((NewsInfoBean) list.getAdapter().getItem(0)).Cms_Title;
        list.performItemClick(null, 0, 0);
        Intent intent = TestSupport.nextStarted();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("详情", ((TextView) detail.findViewById(R.id.titlebar_tv_title)).getText().toString());
        // The page text comes from VillagePartyActivityTest.page, so both tests read the WebView
        // content the same way.
        return VillagePartyActivityTest.page((WebView) detail.findViewById(R.id.show));
    }

    @Test
    public void newsShowItsContentAndFarmProductsTheirTextAndPictures() {
        // Logging in first makes the notice channel load the user's village rows that the expected
        // source and body refer to.
        TestSupport.login("13800000001", "123456");
        String[] title = new String[1];
        String news = firstDetail((ListView) NotifyInfoActivityTest.open("通知公告").findViewById(R.id.can_content_view), title);
        // The page itself is the assertion message, so a failure prints the whole HTML that was
        // built.
        assertTrue(news, news.contains(title[0] + "</div>") && news.contains("作者：管理员")
                && news.contains("来源：上坊村村委会") && news.contains("2024-05-28 08:00:00")
                && news.contains("<p>" + title[0] + "</p><p>上坊村简讯</p>"));

        Intent products = new Intent(RuntimeEnvironment.getApplication(), TourismListActivity.class).putExtra("key", "农特产品");
        TourismListActivity list = Robolectric.buildActivity(TourismListActivity.class, products).setup().get();
        String farm = firstDetail((ListView) list.findViewById(R.id.can_content_view), title);
        assertTrue(farm, farm.contains(title[0] + "</div>") && farm.contains("发布者：")
                && farm.contains("<img src=\"" + Urls.baseUrl + "upload/farm/"));
    }
}
