/*
 * Tests MemberInfoActivity and its edit screen, MemberInfoModificationActivity. The first test
 * logs in and checks the fields the info screen shows, then opens the edit screen from the title
 * bar and changes name, politics and birthday before submitting. It then resumes the info screen
 * and logs in afresh to confirm the server kept the changes and left an unedited field as it was.
 * The second test, with no login, feeds invalid name, id number and native-place combinations into
 * the edit screen, then checks each error toast and that the screen stays open.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

/** Member info and its edit, on user 3 (王建国, 大坪村), whom only these account tests change. */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Returns a TextView's shown text as a plain String for assertions.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field directly, without any key events or focus changes.
     */
    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    @Test
    public void infoShowsTheStoredDataAndTheEditUpdatesServerAndScreen() {
        TestSupport.login("13800000003", "test_888");
        ActivityController<MemberInfoActivity> controller = Robolectric.buildActivity(MemberInfoActivity.class).setup();
        MemberInfoActivity info = controller.get();
        assertEquals("13800000003", text(info, R.id.person_info_phone));
        assertEquals("大坪村", text(info, R.id.person_info_village));
        assertEquals("431225197211200035", text(info, R.id.person_info_id));

        // The title bar's right button opens the edit screen; its intent is taken and used to
        // build that activity.
        TestSupport.click(info.findViewById(R.id.titlebar_tv_right));
        Intent toEdit = TestSupport.nextStarted();
        MemberInfoModificationActivity edit = Robolectric.buildActivity(MemberInfoModificationActivity.class, toEdit).setup().get();
        // The edit screen starts filled in with the name the info screen shows.
        assertEquals(text(info, R.id.person_info_name), text(edit, R.id.person_info_name));
        type(edit, R.id.person_info_name, "王建华");
        TestSupport.click(edit.findViewById(R.id.person_info_politics));
        TestSupport.chooseInDialog("中共党员");
        TestSupport.click(edit.findViewById(R.id.person_info_birthday));
        // Month 10 shows up as 11 in the birthday asserted below, so the month argument counts
        // from zero.
        TestSupport.pickDate(1972, 10, 21);
        TestSupport.click(edit.findViewById(R.id.titlebar_tv_right));
        // Submitting talks to the server asynchronously. The edit screen finishing marks
        // completion, and the success toast has been shown by then.
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the info screen show the new name and birthday without being
        // rebuilt.
        controller.pause().resume();
        assertEquals("王建华", text(info, R.id.person_info_name));
        assertEquals("1972-11-21", text(info, R.id.person_info_birthday));
        // With local storage cleared, a fresh login means the values below come from the server's
        // reply, not from values left by the edit.
        SpUtil.clear();
        TestSupport.login("13800000003", "test_888");
        assertEquals("王建华", SpUtil.get("realName", ""));
        assertEquals("中共党员", SpUtil.get("UserPolitics", ""));
        assertEquals("1972-11-21", SpUtil.get("UserBrith", ""));
        // Nation was not edited and must come back unchanged.
        assertEquals("苗族", SpUtil.get("UserNation", ""));
    }

    @Test
    public void editChecksNameIdAndNativePlace() {
        MemberInfoModificationActivity edit = Robolectric.buildActivity(MemberInfoModificationActivity.class).setup().get();
        // Each row holds a name, an id number, a native place and the expected toast, with one
        // field wrong per row. The rows cover a one-letter Latin name, a 16-digit id and an empty
        // place.
        String[][] cases = {{"a", "431225197211200035", "湖南", "请输入正确的姓名"},
                {"王", "4312251972112000", "湖南", "请输入18位身份证号码"},
                {"王", "431225197211200035", "", "请输入身份证地址"}};
        for (String[] c : cases) {
            type(edit, R.id.person_info_name, c[0]);
            type(edit, R.id.person_info_id, c[1]);
            type(edit, R.id.idCard_place, c[2]);
            TestSupport.click(edit.findViewById(R.id.titlebar_tv_right));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the invalid submissions may close the screen.
        assertFalse(edit.isFinishing());
    }
}
