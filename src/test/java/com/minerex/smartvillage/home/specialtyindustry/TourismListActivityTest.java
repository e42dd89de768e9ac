/*
 * Robolectric test for the paged product list opened with the key "农特产品": it waits for a first
 * page of ten rows, pulls up for more, opens a row's detail and checks that its HTML embeds
 * pictures from the host's farm upload folder. It then checks that the publish button sends a
 * logged-out user to LoginActivity and a logged-in one to AddFarmProduce with the key "发布农产品".
 */
package com.minerex.smartvillage.home.specialtyindustry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.network.Urls;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TourismListActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void productsComeInPagesARowShowsItsPicturesAndPublishingAsksForALogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourismListActivity.class).putExtra("key", "农特产品");
        TourismListActivity products = Robolectric.buildActivity(TourismListActivity.class, intent).setup().get();
        ListView list = products.findViewById(R.id.can_content_view);
        // This list has no header row, so page 0 is exactly ten rows and page 1 only has to add at
        // least one.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        TestSupport.pullUp(products.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 10);

        shadowOf(list).performItemClick(0);
        Intent shown = TestSupport.nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), shown.getComponent().getClassName());
        // The started Intent is fed into a real NewsDetailActivity so that the detail screen's own
        // loading of the tapped row is checked too.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shown).setup().get();
        WebView page = detail.findViewById(R.id.show);
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Image sources must be absolute: Urls.baseUrl followed by upload/farm/.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + Urls.baseUrl + "upload/farm/"));

        TextView publish = products.findViewById(R.id.titlebar_tv_right);
        assertEquals("发布", publish.getText().toString());
        assertEquals(View.VISIBLE, publish.getVisibility());
        // Login state is read at tap time: the same button opens the login screen first and, after
        // login, the add form.
        TestSupport.click(publish);
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        TestSupport.login("13800000001", "123456");
        TestSupport.click(publish);
        Intent add = TestSupport.nextStarted();
        assertEquals(AddFarmProduce.class.getName(), add.getComponent().getClassName());
        assertEquals("发布农产品", add.getStringExtra("key"));
    }
}
