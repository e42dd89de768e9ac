/*
 * Shows a home tab with today's date line and an embedded weather widget page. It also has three
 * tap targets: one opens the full weather screen, and two open link dialogs built from string
 * resources. The layout is inflated only once and kept in rootView, and later onCreateView calls
 * reuse it. The first inflation injects the annotated views and runs onShown, which fills the date
 * line and then loads the widget.
 */
package com.minerex.smartvillage.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.ChineseDate;
import com.minerex.util.DateTimeUtil;
import com.minerex.util.base.BaseFragment;
import com.minerex.util.view.DialogHelper;

import java.util.Calendar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AgricultureTechniqueFragment extends BaseFragment {

    /**
     * webView and dateText are filled by xUtils injection in onCreateView, so showDate and
     * loadWeatherPage must not run before that injection.
     */
    @ViewInject(R.id.show)
    public WebView webView;
    @ViewInject(R.id.show_date)
    public TextView dateText;

    /**
     * Cached inflated layout. It is non-null after the first onCreateView, which lets the fragment
     * keep its views and loaded page when its view is recreated.
     */
    private View rootView;

    /**
     * Each item dialog takes its title, message and link from three string resources; item_1 and
     * item_2 differ only in which set of three they use.
     */
    @Event({R.id.showWeather,R.id.item_1,R.id.item_2})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.showWeather:
                openActivity(ShowWeatherActivity.class);
                break;
            case R.id.item_1:
                DialogHelper.showLinkDialog(activity, getString(R.string.nongjibaoPac),
                        getString(R.string.nongjibaoPacmsg),
                        getString(R.string.nongjibaoPacUrl));
                break;
            case R.id.item_2:
                DialogHelper.showLinkDialog(activity, getString(R.string.yinongfuwuPac),
                        getString(R.string.yinongfuwuPacmsg),
                        getString(R.string.yinongfuwuPacUrl));
                break;
            default:
                break;
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onShown() {
        super.onShown();
        showDate();
        loadWeatherPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to the container from the previous pass, and Android
        // throws if a view that has a parent is added again, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // 第一个参数是整个布局的来源（xml）；第二个参数是父view；第三个参数是否装载到父view中
            rootView = inflater.inflate(R.layout.fragment_agriculture_technique, container, false);
            // Injection must come before onShown, which uses both injected views.
            x.view().inject(this,rootView);
            onShown();
        }
        return rootView;
    }




    @Override
    public void getDataFromWeb(int type) {

    }

    public void showDate(){
        webView.setBackgroundColor(0xFFFFFF);
        ChineseDate chineseDate = new ChineseDate(Calendar.getInstance());
        // Builds the date, three spaces, the weekday, three spaces, then ChineseDate's text for
        // the current moment.
        dateText.setText(new StringBuffer().append(DateTimeUtil.getDate()).append("   ").append(DateTimeUtil.getWeek()).append("   ").append(chineseDate.toString()));
    }

    /**
     * 加载天气页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWeatherPage(){
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // when there is none.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator is hidden only once the widget page has finished loading.
                hideLoading();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("http://tianqi.2345.com/plugin/widget/index.htm?s=2&z=1&t=1&v=0&d=1&bd=0&k=&f=ffffff&q=1&e=0&a=0&c=60889&w=255&h=98&align=center");
    }


}
