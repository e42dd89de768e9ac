/*
 * Exercises HomeFragment inside HomeActivity: the banner, each service and village button, the
 * village gate, the hotline dialog and the back key. Started screens are read back through
 * TestSupport.nextStarted and checked by class, then by one extra where one is given. Dialogs go
 * through confirm, which AgricultureTechniqueFragmentTest also uses. Without a login or a chosen
 * village, the village buttons start ChooseVillageActivity instead of their screens, so
 * everyButtonOpensItsScreenOrDialog logs in first.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.smartvillage.home.beautifulvillage.NotifyInfoActivity;
import com.minerex.smartvillage.home.beautifulvillage.NotifyInfoActivity2;
import com.minerex.smartvillage.home.beautifulvillage.VillageIntroduceActivity;
import com.minerex.smartvillage.home.beautifulvillage.VillagePartyActivity;
import com.minerex.smartvillage.home.specialtyindustry.TourismListActivity;
import com.minerex.smartvillage.home.villageoffice.VillageWorlkActivity;
import com.minerex.smartvillage.membercenter.ShowWebUrlDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * These are the seven buttons that need a village; while none is known, each one starts
     * ChooseVillageActivity for a result.
     */
    private static final int[] VILLAGE_BUTTONS = {R.id.btn_beauty_1, R.id.btn_beauty_2, R.id.btn_beauty_3,
            R.id.btn_beauty_4, R.id.btn_beauty_5, R.id.btn_beauty_6, R.id.btn_special_1};

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling runs the pending fragment transaction so that HomeFragment sits in R.id.container
        // before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = TestSupport.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The dialog shown last: checks its message, presses its positive button and returns what that started. */
    public static Intent confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets anything the button's listener posted run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return TestSupport.nextStarted();
    }

    private static View pageShown(ViewPager pager) {
        // Idling for 100 ms lets any scroll settle. The page on screen is then the child whose
        // left edge equals the pager's scroll offset; if no child lines up, the test fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void bannerShowsSiteAndAdsWithTheirTitlesAndATapOpensThem() {
        HomeActivity home = home();
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        final ViewPager pager = fragment.banner.getViewPager();
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        // Auto-turning is stopped so the shown page and the title change only when the test
        // changes them.
        fragment.banner.stopTurning();
        assertEquals(5, pager.getAdapter().getCount());
        TextView title = home.findViewById(R.id.tv_title_head);
        assertEquals("会同县官网", title.getText().toString());

        pageShown(pager).performClick();
        started(ShowHuiTongWebActivity.class);
        // Passing false skips the smooth scroll, so the third page and its title are in place at
        // once.
        pager.setCurrentItem(2, false);
        assertEquals("春耕备耕农资下乡服务月启动", title.getText().toString());
        pageShown(pager).performClick();
        Intent detail = started(NewsDetailActivity.class);
        assertEquals("春耕备耕农资下乡服务月启动", ((NewsInfoBean) detail.getSerializableExtra("newsInfo")).Cms_Title);
        // An ad opens NewsDetailActivity carrying the ad itself and type 1.
        assertEquals(1, detail.getIntExtra("type", 0));

        // leaving the ad's detail opens the ad list
        NewsDetailActivity ad = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        ad.onBackPressed();
        assertTrue(ad.isFinishing());
        assertEquals("广告列表", started(NotifyInfoActivity.class).getStringExtra("key"));
    }

    @Test
    public void everyButtonOpensItsScreenOrDialog() {
        TestSupport.login("13800000001", "123456");
        HomeActivity home = home();
        // Each row holds a button id, the screen class it should start, and an extra key with its
        // expected value, or null when no extra is checked. Values are compared with equals, so
        // the Integer 1 and the Boolean true must match the boxed type of the extra.
        Object[][] expected = {
                {R.id.btn_service_2, TourismListActivity.class, "key", "农特产品"},
                {R.id.btn_service_3, ShowWebUrlDetailActivity.class, MyApplication.keyUrl, "http://m.zlspay.com/water.aspx"},
                {R.id.btn_service_4, ShowWebUrlDetailActivity.class, MyApplication.keyUrl, "http://www.guoguo-app.com"},
                {R.id.btn_beauty_1, VillageIntroduceActivity.class, null, null},
                {R.id.btn_beauty_2, VillagePartyActivity.class, "key", 1},
                {R.id.btn_beauty_3, NotifyInfoActivity.class, "key", "乡村风采"},
                {R.id.btn_beauty_4, NotifyInfoActivity.class, "key", "通知公告"},
                {R.id.btn_beauty_5, NotifyInfoActivity2.class, "key", "精准扶贫"},
                {R.id.btn_beauty_6, NotifyInfoActivity2.class, "isSelf", true},
                {R.id.btn_special_2, VillagePartyActivity.class, "key", 2},
        };
        for (Object[] button : expected) {
            TestSupport.click(home.findViewById((Integer) button[0]));
            Intent intent = started((Class<?>) button[1]);
            if (button[2] != null) {
                assertEquals(button[3], intent.getExtras().get((String) button[2]));
            }
        }
        String[] offices = {"户籍办理", "社会保障", "医疗保险", "计划生育", "民政救助", "土地流转", "建房审批", "残疾人服务",
                "就业创业", "法律援助"};
        for (int i = 0; i < offices.length; i++) {
            // Office buttons are reached by adding i to btn_office_1. This depends on the ten
            // generated ids being consecutive and in the same order as the offices array.
            TestSupport.click(home.findViewById(R.id.btn_office_1 + i));
            assertEquals(offices[i], started(VillageWorlkActivity.class).getStringExtra(MyApplication.keyTag));
        }

        TestSupport.click(home.findViewById(R.id.btn_service_1));
        assertEquals("http://www.yinongfuwu.com", confirm("是否打开益农服务?").getDataString());
        // Granting CALL_PHONE makes the village number dialog place the call with ACTION_CALL; the
        // hotline test, which has no grant, gets ACTION_DIAL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.click(home.findViewById(R.id.btn_special_1));
        Intent call = confirm("上坊村服务号码:13807450001");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13807450001", call.getDataString());
    }

    @Test
    public void villageButtonsAskForAVillageFirst() {
        HomeActivity home = home();
        for (int id : VILLAGE_BUTTONS) {
            TestSupport.click(home.findViewById(id));
            Intent choose = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(ChooseVillageActivity.class.getName(), choose.getComponent().getClassName());
        }
        // Each click above also left an intent in the started list. Draining it until null ensures
        // later started() calls see only new screens.
        while (TestSupport.nextStarted() != null) {
            // the pickers asked for above
        }
        // This click starts the picker that chooseVillage then answers.
        TestSupport.click(home.findViewById(R.id.btn_beauty_5));
        TestSupport.chooseVillage(home, "林城镇", "枫木村");
        TestSupport.click(home.findViewById(R.id.btn_beauty_5));
        // The default of true means this check fails unless isSelf is present and false, as it is
        // for a village picked in the chooser.
        assertFalse(started(NotifyInfoActivity2.class).getBooleanExtra("isSelf", true));
        TestSupport.click(home.findViewById(R.id.btn_beauty_1));
        started(VillageIntroduceActivity.class);
    }

    @Test
    public void hotlineDialogCallsAndBackTwiceLeaves() {
        HomeActivity home = home();
        TestSupport.click(home.findViewById(R.id.titlebar_iv_left));
        Intent call = confirm("县长热线:12345");
        assertEquals("no CALL_PHONE grant: the dialer opens", Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12345", call.getDataString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast and keeps the activity open; a second
        // press with the same event finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
