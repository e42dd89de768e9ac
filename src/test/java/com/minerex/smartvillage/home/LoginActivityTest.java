package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

    /** Types name and password into the login screen and presses the login button. */
    static LoginActivity login(Intent intent, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginFromMemberCentreKeepsTheUserAndOpensHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabHost.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.login_first).performClick();
        Intent toLogin = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        final LoginActivity login = login(toLogin, "13800000001", "123456");
        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals("张小明", SpUtil.get("realName", ""));
        assertEquals("dcdbaef469bd14d8120748059db769", SpUtil.get("UserOrgId", ""));
        assertEquals("上坊村", SpUtil.get("MyOrgName", ""));
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
