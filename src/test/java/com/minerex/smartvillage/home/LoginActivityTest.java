/*
 * Drives the login screen in Robolectric against the test server that TestSupport starts once per
 * class. Each test fills both fields and presses login through the shared type helper, then waits
 * for the activity to finish before checking what SpUtil holds and which screen, if any, was
 * started next. The first test enters from HomeActivity's member-centre tab and expects
 * HomeActivity to be started after login. The second enters with a "key" extra of "1", checks each
 * rejection toast, and expects a successful login to start nothing.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Both fields are set before the click, so the login handler reads exactly the pair passed in;
     * every attempt in this class goes through this one path.
     */
    private static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        TestSupport.click(login.findViewById(R.id.btn_login));
    }

    @Test
    public void loginFromMemberCentreKeepsTheUserAndOpensHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Index 3 is the member-centre tab (StartActivityTest checks the tab order). Idling the
        // main looper lets its fragment attach before login_first is looked up.
        home.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(home.findViewById(R.id.login_first));
        Intent toLogin = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, "13800000001", "123456");
        // The login request answers asynchronously, so the test polls isFinishing instead of
        // asserting straight after the click.
        TestSupport.waitFor(login::isFinishing);
        assertEquals("张小明", SpUtil.get("realName", ""));
        // After login, the user's own org id and the currently chosen village id (MyOrgID) hold
        // the same value.
        assertEquals("dcdbaef469bd14d8120748059db769", SpUtil.get("UserOrgId", ""));
        assertEquals("dcdbaef469bd14d8120748059db769", SpUtil.get("MyOrgID", ""));
        assertEquals("上坊村", SpUtil.get("MyOrgName", ""));
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndKeyOneReturnsToTheCaller() {
        Intent fromCaller = new Intent().putExtra("key", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromCaller).setup().get();
        type(login, "", "123456");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        // A password of a single space gets the same toast as an empty name, so blank input counts
        // as empty.
        type(login, "13800000001", " ");
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password gets its toast only after the server replies; the screen stays open and
        // ISLOGIN is still unset.
        type(login, "13800000001", "654321");
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SpUtil.get("ISLOGIN", ""));

        // With key "1", a successful login finishes the screen without starting another one,
        // whereas the first test sees HomeActivity started.
        type(login, "13800000001", "123456");
        TestSupport.waitFor(login::isFinishing);
        assertNull(TestSupport.nextStarted());
    }
}
