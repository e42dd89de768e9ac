/*
 * Checks StartActivity's automatic login, using values put into SpUtil as if an earlier login had
 * saved them. The start helper seeds the login flag, name, password and village fields, builds
 * StartActivity, waits until it finishes and returns the intent it started. One test shows a
 * successful login overwriting the saved name and village with the server's values. The other
 * shows that a refused password, or no active network, empties the login flag and the saved name.
 * HomeActivity opens in each of these cases.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StartActivity logs in again with the name and password kept from the last login. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** A login kept from an earlier run, whose home village was then switched to 岩头村. */
    private static Intent start(String password) {
        SpUtil.put("ISLOGIN", "TRUE");
        SpUtil.put("loginName", "13800000001");
        SpUtil.put("loginPassword", password);
        SpUtil.put("realName", "旧名字");
        SpUtil.put("MyOrgName", "岩头村");
        SpUtil.put("MYVILLAGETEL", "13807450011");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity finishes itself once the login attempt has ended, so isFinishing signals
        // that the next screen has been started.
        TestSupport.waitFor(start::isFinishing);
        return TestSupport.nextStarted();
    }

    @Test
    public void storedLoginLogsInAgainAndOpensHomeOnTheUsersVillage() {
        Intent next = start("123456");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
        assertEquals("张小明", SpUtil.get("realName", ""));
        // The seeded village and phone are replaced by this user's own, which shows the login
        // reply is written back rather than the stored values kept.
        assertEquals("上坊村", SpUtil.get("MyOrgName", ""));
        assertEquals("13807450001", SpUtil.get("MYVILLAGETEL", ""));
    }

    @Test
    public void refusedLoginOrNoNetworkClearsTheStoredDataAndOpensHome() {
        assertEquals(HomeActivity.class.getName(), start("wrong1").getComponent().getClassName());
        assertEquals("", SpUtil.get("ISLOGIN", ""));
        assertEquals("", SpUtil.get("realName", ""));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the correct password leaves the stored login empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(HomeActivity.class.getName(), start("123456").getComponent().getClassName());
        assertEquals("", SpUtil.get("ISLOGIN", ""));
        assertEquals("", SpUtil.get("realName", ""));
    }
}
