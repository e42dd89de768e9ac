package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.minerex.smartvillage.TestSupport;
import com.minerex.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** StartActivity logs in again with the name and password kept from the last login. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Intent start(String password) {
        SpUtil.put("ISLOGIN", "TRUE");
        SpUtil.put("loginName", "13800000001");
        SpUtil.put("loginPassword", password);
        SpUtil.put("realName", "旧名字");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(start::isFinishing);
        return TestSupport.nextStarted();
    }

    @Test
    public void storedLoginLogsInAgainAndOpensHome() {
        Intent next = start("123456");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张小明", SpUtil.get("realName", ""));
        assertEquals("TRUE", SpUtil.get("ISLOGIN", ""));
    }

    @Test
    public void refusedLoginClearsTheStoredDataAndOpensHome() {
        Intent next = start("wrong1");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((String) SpUtil.get("ISLOGIN", "")).isEmpty());
        assertEquals("", SpUtil.get("realName", ""));
    }
}
