/*
 * Checks the splash screen with no user logged in. After three seconds of main-looper time it
 * starts HomeActivity and finishes itself. Each of HomeActivity's four tabs then places the
 * expected fragment in the container view.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.minerex.smartvillage.membercenter.MemberCenterFragment;
import com.minerex.smartvillage.security.SecurityHomeFragment;

import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void splashWithoutLoginOpensHomeWhoseFourTabsShowTheirFragments() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // This advances the paused main looper's clock by three seconds, so a delayed start posted
        // by the splash runs without real waiting; a longer delay would leave no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // tabs[i] is the fragment that tab index i must show, so this array fixes the tab order
        // that other tests rely on.
        Class<?>[] tabs = {HomeFragment.class, AgricultureTechniqueFragment.class,
                SecurityHomeFragment.class, MemberCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.tabHost.setCurrentTab(i);
            // Switching tabs commits a fragment transaction on the main looper; idling runs it
            // before findFragmentById reads the container.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(com.minerex.smartvillage.R.id.container);
            assertNotNull(shown);
            assertEquals(tabs[i], shown.getClass());
        }
    }
}
