/*
 * Checks the member-centre tab of HomeActivity in both login states. memberTab builds the home
 * screen, switches to tab 3 and drains the main looper. tapRow clicks a menu row through the
 * list's own item-click path, and started reads the class of the next started activity. When
 * logged in, the header shows the stored name, gender icon and avatar, four rows open their
 * screens, and the share row opens ShareActivity with the chosen picture. Confirmed logout clears
 * the stored login data and returns to LoginActivity. When logged out, the login prompt shows and
 * the same four rows lead to LoginActivity instead.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.HomeActivity;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterFragmentTest {

    /**
     * Starts the server once for the class, before any login.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The tab is switched after setup and the looper drained, so the fragment's views are attached
     * before tests look them up.
     */
    private static HomeActivity memberTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps menu row `position`. */
    private static void tapRow(HomeActivity home, int position) {
        ListView menu = home.findViewById(R.id.my_list);
        // The row view is built from the adapter with no convertView because performItemClick
        // needs a view; the position also serves as the id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    private static String started() {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void loggedInHeaderMenuShareAndLogout() {
        TestSupport.login("13800000001", "123456");
        HomeActivity home = memberTab();
        TextView name = home.findViewById(R.id.name);
        assertEquals("张小明", name.getText().toString());
        // Index 2 of the compound drawables is the right-hand one, so the gender icon sits after
        // the name.
        assertEquals(R.drawable.gender_men, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.login_tv).getVisibility());
        final ImageView avatar = home.findViewById(R.id.avatar);
        // The avatar counts as loaded once layer 1 of its TransitionDrawable is a
        // GlideBitmapDrawable.
        TestSupport.waitFor(() -> avatar.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) avatar.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);

        Class<?>[] rows = {MemberInfoActivity.class, MyWorkOrderActivity.class, MyMessageActivity.class,
                ModificationPasswordActivity.class};
        // Rows 0 to 3 map in order to the classes in rows, and each tap starts one activity, which
        // started consumes.
        for (int i = 0; i < rows.length; i++) {
            tapRow(home, i);
            assertEquals(rows[i].getName(), started());
        }
        // Row 5 opens a dialog of choices. Choosing IOS starts ShareActivity, whose picture must
        // be the ios drawable.
        tapRow(home, 5);
        TestSupport.chooseInDialog("IOS");
        Intent toShare = TestSupport.nextStarted();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        ImageView picture = share.findViewById(R.id.share);
        assertEquals(R.drawable.ios, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Logout asks first. The positive button confirms, and idling runs the posted work before
        // the stored values are read.
        TestSupport.click(home.findViewById(R.id.commit));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both keys read back as the empty default, so logout removed or emptied them.
        assertEquals("", SpUtil.get("ISLOGIN", ""));
        assertEquals("", SpUtil.get("realName", ""));
        assertEquals(LoginActivity.class.getName(), started());
        // Besides starting LoginActivity, logout finishes the home activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void loggedOutShowsTheLoginPromptAndRowsNeedingALoginOpenTheLoginScreen() {
        HomeActivity home = memberTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.name).getVisibility());
        // While logged out, each of the first four rows opens LoginActivity instead of its own
        // screen.
        for (int i = 0; i < 4; i++) {
            tapRow(home, i);
            assertEquals(LoginActivity.class.getName(), started());
        }
    }
}
