/*
 * Tests ModificationPasswordActivity against the server. submit fills the old, new and confirm
 * fields, taps commit and returns the latest toast. A successful change for a newly registered
 * user must log out, start LoginActivity and let the new password log in. Each empty or mismatched
 * field must give its own message and leave the screen open.
 */
package com.minerex.smartvillage.membercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModificationPasswordActivityTest {

    /**
     * Starts the server once for the class, before registration or login.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Returns whichever toast was shown last, read straight after the click without waiting.
     */
    private static String submit(ModificationPasswordActivity screen, String old, String fresh, String again) {
        ((TextView) screen.findViewById(R.id.old_password)).setText(old);
        ((TextView) screen.findViewById(R.id.new_password)).setText(fresh);
        ((TextView) screen.findViewById(R.id.new_password_sure)).setText(again);
        TestSupport.click(screen.findViewById(R.id.commit));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordLogsOutToLoginAndThenLogsIn() throws Exception {
        // A new user keeps this password change away from the accounts other tests log in with.
        String phone = TestSupport.registerUser("old_string3");
        TestSupport.login(phone, "old_string3");
        ModificationPasswordActivity screen = Robolectric.buildActivity(ModificationPasswordActivity.class).setup().get();
        submit(screen, "old_string3", "new_pw3", "new_pw3");
        // The change goes through the server, so the test waits for the screen to finish before
        // checking stored state.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("", SpUtil.get("ISLOGIN", ""));
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        // Logging in with the new password must set ISLOGIN to "TRUE" again.
        TestSupport.login(phone, "new_pw3");
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
    }

    @Test
    public void emptyOrDifferingFieldsAreTold() {
        ModificationPasswordActivity screen = Robolectric.buildActivity(ModificationPasswordActivity.class).setup().get();
        // The checks run in the order old, new, confirm, then equality. Each row empties exactly
        // one field, except the last, where confirm differs by one character.
        assertEquals("请输入原密码", submit(screen, "", "abc123", "abc123"));
        assertEquals("请输入新密码", submit(screen, "123456", "", "abc123"));
        assertEquals("请再次输入新密码", submit(screen, "123456", "abc123", ""));
        assertEquals("两次输入的密码不一致", submit(screen, "123456", "abc123", "abc124"));
        assertFalse(screen.isFinishing());
    }
}
