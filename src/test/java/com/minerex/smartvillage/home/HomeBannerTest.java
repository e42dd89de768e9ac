/*
 * Logs a known member in, runs StartActivity and builds HomeActivity from the intent it started,
 * then opens the notices screen from the home page. The banner's ViewPager gets its adapter only
 * once the ads have arrived, so the page count is read after waiting for it. The notices screen is
 * built from the intent the button started, and its list is awaited before the count, the titles
 * and the rendered first row are checked.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.beautifulvillage.NotifyInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's start of the app against the stand-in servers: the home banner, then their village's notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void startFillsTheBannerAndTheMemberReadsTheNoticesOfTheirVillage() {
        TestSupport.login("13800000001", "123456");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(start::isFinishing);
        // Building HomeActivity from StartActivity's intent keeps any extras StartActivity put on
        // it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, TestSupport.nextStarted()).setup().get();
        ViewPager pages = ((ConvenientBanner<?>) home.findViewById(R.id.convenientbanner)).getViewPager();
        TestSupport.waitFor(() -> pages.getAdapter() != null);
        // the county's site, then the server's four newest ads
        assertEquals(5, pages.getAdapter().getCount());

        TestSupport.click(home.findViewById(R.id.btn_beauty_4));
        Intent toNotices = TestSupport.nextStarted();
        assertEquals(NotifyInfoActivity.class.getName(), toNotices.getComponent().getClassName());
        NotifyInfoActivity notices = Robolectric.buildActivity(NotifyInfoActivity.class, toNotices).setup().get();
        ListView list = notices.findViewById(R.id.can_content_view);
        // The list is filled one page at a time, so once the count is above zero the first page is
        // all there and can be counted.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // a first page of ten, newest first, all of 张小明's village
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(((NewsInfoBean) list.getAdapter().getItem(i)).Cms_Title.startsWith("上坊村通知公告"));
        }
        // getView with a null convertView inflates a fresh row, so the title checked is the text
        // the adapter binds for item 0.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.news_title);
        assertEquals("上坊村通知公告（第12期）", first.getText().toString());
    }
}
