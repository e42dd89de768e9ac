/*
 * Checks the village name in HomeActivity's title bar. When logged in, it starts at the user's own
 * village. Choosing another through the picker and then pausing and resuming shows the new village
 * and stores its org id and phone. A second tap on the title asks a yes-or-no question whose
 * positive button restores the user's own village. When logged out, the title shows the county and
 * a tap starts ChooseVillageActivity.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The village in the home title bar: switched through the village picker, and back to the user's own. */
@RunWith(RobolectricTestRunner.class)
public class VillageSwitchTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void switchToAnotherVillageThenBackToMine() {
        // Logging in before the activity is built lets HomeActivity read the user's village when
        // it is created.
        TestSupport.login("13800000001", "123456");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView village = home.findViewById(R.id.titlebar_tv_right_with_drawable);
        assertEquals("上坊村", village.getText().toString());

        TestSupport.click(village);
        TestSupport.chooseVillage(home, "坪村镇", "岩头村");
        // The test pauses and resumes the activity so the title and stored values are read again
        // after the pick, as happens when the picker closes.
        controller.pause().resume();
        assertEquals("岩头村", village.getText().toString());
        assertEquals("6e38fa4f9b0e040f7966d3c669d29d", SpUtil.get("MyOrgID", ""));
        assertEquals("13807450011", SpUtil.get("MYVILLAGETEL", ""));

        // With another village chosen, a tap opens a dialog rather than the picker; confirming it
        // brings back the user's own org id and village phone.
        TestSupport.click(village);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything the positive button posted to the main looper run before the title
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上坊村", village.getText().toString());
        assertEquals("dcdbaef469bd14d8120748059db769", SpUtil.get("MyOrgID", ""));
        assertEquals("13807450001", SpUtil.get("MYVILLAGETEL", ""));
    }

    @Test
    public void loggedOutTitleShowsTheCountyAndOpensThePicker() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView village = home.findViewById(R.id.titlebar_tv_right_with_drawable);
        assertEquals("会同县", village.getText().toString());
        TestSupport.click(village);
        assertEquals(ChooseVillageActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
