/*
 * Opens the second tab of HomeActivity and checks the agriculture fragment's header and buttons.
 * After the tab switch, the main looper is idled so the fragment transaction commits before
 * findFragmentById runs. The date line is split on runs of exactly three spaces into date, weekday
 * and lunar date. The buttons are checked for the weather screen and for two confirmation dialogs,
 * which go through HomeFragmentTest.confirm.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class AgricultureTechniqueFragmentTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void showsTodayTheWeatherWidgetAndThePartnerDialogs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        AgricultureTechniqueFragment fragment =
                (AgricultureTechniqueFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);

        LocalDate today = LocalDate.now();
        String[] parts = fragment.dateText.getText().toString().split(" {3}");
        assertEquals(today.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), parts[0]);
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one
        // indexes the seven weekday characters. A Sunday gives index 6, which is 日.
        assertEquals("星期" + "一二三四五六日".charAt(today.getDayOfWeek().getValue() - 1), parts[1]);
        // The lunar part is matched by pattern rather than computed. The pattern allows an
        // optional leap marker and any day from 初一 to 三十.
        assertTrue(parts[2], parts[2].matches("农历闰?[正二三四五六七八九十冬腊]月(初[一二三四五六七八九十]|十[一二三四五六七八九]|二十|廿[一二三四五六七八九]|三十)"));
        assertTrue(shadowOf(fragment.webView).getLastLoadedUrl().startsWith("http://tianqi.2345.com/plugin/widget/index.htm?"));

        TestSupport.click(home.findViewById(R.id.showWeather));
        assertEquals(ShowWeatherActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        TestSupport.click(home.findViewById(R.id.item_1));
        assertEquals("http://www.nongjibao.com", HomeFragmentTest.confirm("是否打开农机宝?").getDataString());
        TestSupport.click(home.findViewById(R.id.item_2));
        assertEquals("http://www.yinongfuwu.com", HomeFragmentTest.confirm("是否打开益农服务?").getDataString());
    }
}
