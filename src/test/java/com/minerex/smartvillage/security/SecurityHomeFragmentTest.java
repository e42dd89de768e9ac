/*
 * Tests the security tab, tab 2 of HomeActivity, through its banner and its four menu tiles. The
 * fragment is fetched from the container, and its banner pager is awaited and stopped before the
 * first page is clicked to open the notice in NewsDetailActivity. Each tile's label is checked,
 * and tapping a tile starts its screen. The first tile depends on login: it starts
 * ChooseVillageActivity while no village is known, and WatchVillageActivity with the user's
 * village after login. The third tile only asks in a dialog.
 */
package com.minerex.smartvillage.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.ChooseVillageActivity;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityHomeFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Takes the next started intent, asserts its target class and returns it for checks on its
     * extras.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = TestSupport.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bannerOpensTheNoticeAndTheTilesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        final SecurityHomeFragment tab = (SecurityHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        final ViewPager pages = tab.banner.getViewPager();
        // The banner fills asynchronously, so the test waits for its adapter and at least one page
        // view.
        TestSupport.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        // Stopping the automatic turning keeps the first notice in place for the title check and
        // the click on child 0.
        tab.banner.stopTurning();
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals("平安乡村视频监控全面上线", ((TextView) home.findViewById(R.id.tv_title_head)).getText().toString());
        pages.getChildAt(0).performClick();
        Intent notice = started(NewsDetailActivity.class);
        // The notice goes out with type 2 and its NewsInfoBean as a serializable extra.
        assertEquals(2, notice.getIntExtra("type", 0));
        assertEquals("平安乡村视频监控全面上线", ((NewsInfoBean) notice.getSerializableExtra("newsInfo")).Cms_Title);

        GridView tiles = tab.menuGrid;
        // The four cells must carry these labels in this order.
        for (int i = 0; i < 4; i++) {
            assertEquals(new String[]{"看村庄", "赏风景", "看家护院", "看服务站"}[i],
                    ((TextView) tiles.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        tap(tiles, 0); // no village yet: pick one first
        assertEquals("1", started(ChooseVillageActivity.class).getStringExtra("key"));
        tap(tiles, 1);
        assertEquals("赏风景", started(WatchSceneryActivity.class).getStringExtra("key"));
        tap(tiles, 2);
        // The third tile asks before opening, and dismissing the dialog leaves no activity
        // started.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否打开享家看家护院?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        tap(tiles, 3);
        started(WatchStationActivity.class);

        // After login the first tile knows the user's village and opens WatchVillageActivity with
        // that name as key.
        TestSupport.login("13800000001", "123456");
        tap(tiles, 0);
        assertEquals("上坊村", started(WatchVillageActivity.class).getStringExtra("key"));
    }

    /**
     * Clicks a cell through the grid's listener, then drains the main looper so any posted start
     * or dialog happens before checking.
     */
    private static void tap(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        grid.performItemClick(cell, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
