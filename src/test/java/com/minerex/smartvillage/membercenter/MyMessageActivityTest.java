/*
 * Checks MyMessageActivity's paged list and the detail screen it opens for a logged-in user. The
 * list loads ten messages, and pulling up adds the remaining two. A further pull-up changes
 * nothing, and pulling down reloads the first page of ten. Tapping the first row starts
 * MyMessageDetailActivity, whose WebView must receive HTML carrying the message title twice.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.beans.MyMessageBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void messagesComeInPagesAndARowOpensItsTitledDetail() {
        TestSupport.login("13800000001", "123456");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.can_content_view);
        // 10 is the first page, so reaching 12 after pulling up means the second page held two
        // messages.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        TestSupport.pullUp(messages.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        TestSupport.pullUp(messages.findViewById(R.id.refresh_layout)); // no more: the list stays, and so can refresh
        // Pulling down replaces the list with page 1, so the count drops back to 10 instead of
        // growing.
        TestSupport.pullDown(messages.findViewById(R.id.refresh_layout));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);

        // Row 0 is kept before the click so its title can be looked for in the detail HTML.
        MyMessageBean.DataEntity first = (MyMessageBean.DataEntity) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        Intent intent = TestSupport.nextStarted();
        MyMessageDetailActivity detail = Robolectric.buildActivity(MyMessageDetailActivity.class, intent).setup().get();
        assertEquals("详情", ((TextView) detail.findViewById(R.id.titlebar_tv_title)).getText().toString());
        WebView page = detail.findViewById(R.id.show);
        // The WebView is filled asynchronously, so the test waits until loadDataWithBaseURL has
        // been called.
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The title must appear both as text closing a div and as a whole paragraph.
        assertTrue(html.contains(first.Cms_Title + "</div>"));
        assertTrue(html.contains("<p>" + first.Cms_Title + "</p>"));
    }
}
