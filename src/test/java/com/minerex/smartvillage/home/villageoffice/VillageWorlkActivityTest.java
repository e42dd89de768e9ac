/*
 * Robolectric tests for the office service list and its detail screen. The first goes from the
 * home screen's office button to a list of three services, checks row reuse in the adapter, opens
 * the first service's detail, and checks that applying needs a login first and afterwards opens
 * ApplyActivity for a new application. The second starts the list with a service key that has no
 * entries and expects the no-data text to begin with that key.
 */
package com.minerex.smartvillage.home.villageoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.smartvillage.home.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VillageWorlkActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void officeButtonListsServicesAndDetailAsksLoginThenOpensApply() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.click(home.findViewById(R.id.btn_office_1));
        Intent intent = TestSupport.nextStarted();
        assertEquals(VillageWorlkActivity.class.getName(), intent.getComponent().getClassName());

        VillageWorlkActivity list = Robolectric.buildActivity(VillageWorlkActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.lv_btn);
        // The adapter is only set once the services have loaded, so the count cannot be read
        // before this wait ends.
        TestSupport.waitFor(() -> listView.getAdapter() != null);
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("出生登记", listView.getAdapter().getItem(0));
        View first = listView.getAdapter().getView(0, null, listView);
        View second = listView.getAdapter().getView(1, null, listView);
        // Passing first as convertView for position 2 must rewrite its text to item 2, while
        // second keeps item 1, so a reused row never shows the text of the row it replaced.
        listView.getAdapter().getView(2, first, listView); // a row scrolled out comes back for the third
        assertEquals(listView.getAdapter().getItem(2), ((TextView) first.findViewById(R.id.btn_tv)).getText().toString());
        assertEquals(listView.getAdapter().getItem(1), ((TextView) second.findViewById(R.id.btn_tv)).getText().toString());
        shadowOf(listView).performItemClick(0);

        intent = TestSupport.nextStarted();
        ActivityController<VillageWorlkDetailActivity> shown = Robolectric.buildActivity(VillageWorlkDetailActivity.class, intent).setup();
        VillageWorlkDetailActivity detail = shown.get();
        assertTrue(((TextView) detail.findViewById(R.id.tv_view)).getText().toString().startsWith("办理材料：出生医学证明"));
        assertEquals("出生登记", ((TextView) detail.findViewById(R.id.titlebar_tv_title)).getText().toString());
        // Logged out, commit_unclick is the visible apply button; it opens LoginActivity with key
        // "1".
        TestSupport.click(detail.findViewById(R.id.commit_unclick));
        intent = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("key"));

        // The detail is paused and stopped as it would be under the login screen; restarting and
        // resuming it must pick up the new login, so commit_unclick is hidden and commit takes
        // over.
        shown.pause().stop();
        TestSupport.login("13800000001", "123456"); // on the login screen as started, which then closes
        assertNull(TestSupport.nextStarted());
        shown.restart().resume();
        assertEquals(View.GONE, detail.findViewById(R.id.commit_unclick).getVisibility());
        TestSupport.click(detail.findViewById(R.id.commit));
        intent = TestSupport.nextStarted();
        assertEquals(ApplyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("出生登记", intent.getStringExtra("key"));
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(intent.getBooleanExtra("isModification", true));
    }

    @Test
    public void serviceWithoutEntriesShowsItsTitleAndNoData() {
        // The Intent has no component, only the keyTag extra, because buildActivity supplies the
        // class itself.
        Intent intent = new Intent().putExtra(MyApplication.keyTag, "无此业务");
        VillageWorlkActivity list = Robolectric.buildActivity(VillageWorlkActivity.class, intent).setup().get();
        TextView empty = list.findViewById(R.id.tv_text);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(empty.getText().toString().startsWith("无此业务"));
    }
}
