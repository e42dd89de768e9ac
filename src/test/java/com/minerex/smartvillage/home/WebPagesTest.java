/*
 * Checks that each web screen shows its title in the title bar and loads the expected address into
 * its WebView, read back through Robolectric's WebView shadow. ShowWebUrlDetailActivity takes both
 * values from the keyTag and keyUrl extras. The hometown and weather screens are started with no
 * intent.
 */
package com.minerex.smartvillage.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.TestSupport;
import com.minerex.smartvillage.membercenter.ShowWebUrlDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Builds the screen, checks its title and last loaded address, and returns the WebView so the
     * caller can inspect its settings as well.
     */
    private static WebView assertShows(Class<? extends Activity> screen, Intent intent, String title, String url) {
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.titlebar_tv_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.show)).getLastLoadedUrl());
        return page.findViewById(R.id.show);
    }

    private static Intent web(String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), ShowWebUrlDetailActivity.class)
                .putExtra(MyApplication.keyTag, title).putExtra(MyApplication.keyUrl, url);
    }

    @Test
    public void eachPageLoadsItsAddressUnderItsTitle() {
        assertShows(ShowWebUrlDetailActivity.class, web("水费缴纳", "http://m.zlspay.com/water.aspx"), "水费缴纳",
                "http://m.zlspay.com/water.aspx");
        // An empty address extra makes the detail screen load a fixed default page instead of
        // nothing.
        assertShows(ShowWebUrlDetailActivity.class, web("详情", ""), "详情", "https://www.baidu.com/");
        assertShows(ShowHuiTongWebActivity.class, null, "会同县官网", "http://m.huitong.gov.cn");
        WebView weather = assertShows(ShowWeatherActivity.class, null, "天气预报",
                "http://tianqi.2345.com/plugin/widget/index.htm?s=2&z=1&t=1&v=1&d=5&bd=0&k=&f=&q=1&e=1&a=1&c=60889&w=140&h=428&align=center");
        // a forecast is asked for anew, not taken from an earlier visit's cache whatever its age
        assertEquals(WebSettings.LOAD_DEFAULT, weather.getSettings().getCacheMode());
    }
}
