/*
 * Checks NotifyInfoActivity2, opened from the home screen's btn_beauty_5. For the user's own
 * village it shows two tabs, each a fragment list (village-only with 3 rows, public with 10), plus
 * a party button that asks for confirmation before starting a view intent. With isSelf false and
 * another key, the tab bar collapses and only one list loads. A final build against an unreachable
 * list address must toast the load failure.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.smartvillage.home.HomeFragmentTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyInfoActivity2Test {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The list of each NewsListFragment shown, by its "Type" (1: village only, 0: public), once loaded. */
    private static List<ListView> lists(NotifyInfoActivity2 screen, int... sizes) {
        // Collects the list in each fragment, in the fragment manager's order. It checks there is
        // one expected size per fragment, then waits until every list holds exactly its size.
        List<ListView> lists = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            lists.add((ListView) fragment.getView().findViewById(R.id.can_content_view));
        }
        assertEquals(sizes.length, lists.size());
        for (int i = 0; i < sizes.length; i++) {
            final ListView list = lists.get(i);
            final int size = sizes[i];
            // The wait matches the exact count, so a list with more or fewer rows than expected
            // never satisfies it.
            TestSupport.waitFor(() -> list.getAdapter().getCount() == size);
        }
        return lists;
    }

    private static String title(ListView list, int row) {
        return ((NewsInfoBean) list.getAdapter().getItem(row)).Cms_Title;
    }

    @Test
    public void ownVillageGetsVillageAndPublicTabsOthersOneListAndThePartyDialog() {
        TestSupport.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home.findViewById(R.id.btn_beauty_5));
        Intent own = TestSupport.nextStarted();
        NotifyInfoActivity2 poverty = Robolectric.buildActivity(NotifyInfoActivity2.class, own).setup().get();
        TabLayout tabs = poverty.findViewById(R.id.top_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("村内公开", tabs.getTabAt(0).getText().toString());
        // The village-only list loads 3 rows and the public one a full 10, in that tab order.
        List<ListView> lists = lists(poverty, 3, 10);
        assertEquals("上坊村村民内部通报（1）", title(lists.get(0), 0));
        assertEquals("上坊村精准扶贫工作动态（第12期）", title(lists.get(1), 0));
        lists.get(0).performItemClick(null, 0, 0);
        assertEquals(NewsDetailActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        TestSupport.click(poverty.findViewById(R.id.go_to_party));
        // confirm answers the dialog and returns the started intent, whose data is the party
        // platform's address.
        assertEquals("http://www.12371.cn", HomeFragmentTest.confirm("是否打开党员教育平台?").getDataString());

        // The same intent is reused with isSelf false and a different key, so this build gets a
        // single list.
        own.putExtra("isSelf", false).putExtra("key", "创业文件");
        NotifyInfoActivity2 other = Robolectric.buildActivity(NotifyInfoActivity2.class, own).setup().get();
        // The tab bar is kept but given zero height, and the single list loads 10 rows.
        assertEquals(0, ((TabLayout) other.findViewById(R.id.top_tab)).getLayoutParams().height);
        assertTrue(title(lists(other, 10).get(0), 0).startsWith("上坊村创业政策文件"));

        // a list that fails to load says so (the network drops)
        String url = Urls.newsListUrl;
        // Urls.newsListUrl is static, so it points at a closed loopback port only inside this try,
        // and finally restores it for later tests in the same process.
        Urls.newsListUrl = "http://127.0.0.1:1/";
        try {
            Robolectric.buildActivity(NotifyInfoActivity2.class, own).setup();
            TestSupport.waitFor(() -> "数据请求失败,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Urls.newsListUrl = url;
        }
    }
}
