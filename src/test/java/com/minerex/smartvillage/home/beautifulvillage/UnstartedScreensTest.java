/*
 * Checks list screens whose 6 rows are present as soon as setup returns, with no server wait. Each
 * screen must show its title, and a tap on a row must open the expected page titled by keyTag. For
 * FarmProduceListActivity, a recycled row view must also hide a picture it showed before. The test
 * then walks ChoosePlaceActivity's five levels: it refuses the last level before the earlier ones
 * are chosen and finishes after the fifth pick.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.ChoosePlaceActivity;
import com.minerex.smartvillage.home.specialtyindustry.FarmProduceListActivity;
import com.minerex.smartvillage.membercenter.ShowWebUrlDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void placeholderListsOpenTheirPagesAndThePlacePickerGoesDownToAHamlet() {
        Intent honor = new Intent(RuntimeEnvironment.getApplication(), ShowHonorActivity.class).putExtra("key", "村级荣誉");
        // Each entry holds the screen class, its start intent (null for none), the expected title,
        // and the activity a row tap must start.
        Object[][] screens = {{HelpPoorActivity.class, null, "精准扶贫", ShowWebUrlDetailActivity.class},
                {CreaterDocumentActivity.class, null, "创业文件", ShowWebUrlDetailActivity.class},
                {ShowHonorActivity.class, honor, "村级荣誉", ShowWebUrlDetailActivity.class},
                {FarmProduceListActivity.class, null, "农家产品", NewsDetailActivity.class}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) s[0], (Intent) s[1]).setup().get();
            assertEquals(s[2], text(screen, R.id.titlebar_tv_title));
            ListView list = screen.findViewById(R.id.can_content_view);
            // The count is read without waiting, so these rows must be filled during setup.
            assertEquals(6, list.getAdapter().getCount());
            if (s[0] == FarmProduceListActivity.class) { // a row without a picture hides the one it showed before
                ((NewsInfoBean) list.getAdapter().getItem(0)).PicUrl = "upload/farm/1.jpg";
                View row = list.getAdapter().getView(0, null, list);
                assertEquals(View.GONE, list.getAdapter().getView(1, row, list).findViewById(R.id.news_image).getVisibility());
            }
            // Tapping row 2 must start the screen's target activity, with "详情" passed under keyTag
            // in every case.
            list.performItemClick(null, 2, 2);
            Intent opened = TestSupport.nextStarted();
            assertEquals(((Class<?>) s[3]).getName(), opened.getComponent().getClassName());
            assertEquals("详情", opened.getStringExtra(MyApplication.keyTag));
        }

        ChoosePlaceActivity place = Robolectric.buildActivity(ChoosePlaceActivity.class).setup().get();
        // Tapping the hamlet level before any township is chosen only shows a toast asking for the
        // township first.
        TestSupport.click(place.findViewById(R.id.choose_hamlet));
        assertEquals("请先选择乡", ShadowToast.getTextOfLatestToast());
        // levels[i] pairs with picks[i] by index: choose_towm gets the city pick and
        // choose_village the township pick, in this click order.
        int[] levels = {R.id.choose_province, R.id.choose_towm, R.id.choose_county, R.id.choose_village, R.id.choose_hamlet};
        String[] picks = {"省2", "市2", "县2", "乡2", "村2"};
        for (int i = 0; i < levels.length; i++) {
            // The screen must stay open before every pick; it finishes only after the hamlet, the
            // fifth level, is chosen.
            assertFalse(place.isFinishing());
            TestSupport.click(place.findViewById(levels[i]));
            TestSupport.chooseInDialog(picks[i]);
            assertEquals(picks[i], text(place, levels[i]));
        }
        assertTrue(place.isFinishing());
    }
}
