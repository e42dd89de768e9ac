/*
 * Displays a full weather widget page in a WebView under a titled bar. onCreate injects the views,
 * then initialize sets the title and configures and loads the widget. The title bar's left icon
 * closes the screen.
 */
package com.minerex.smartvillage.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minerex.smartvillage.R;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowWeatherActivity extends BaseActivity {

    @ViewInject(R.id.show)
    private WebView webView;

    @Event({R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    public void initTitle(){
        new TitleBarHelper(this).init()
                .setTitle(getString(R.string.show_weather));
    }

    /**
     * Unlike the home tab's widget, this one enables DOM storage and windows opened by script, and
     * uses the default cache mode, which follows the page's own cache headers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(){
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading indicator is hidden once the widget page has finished loading.
                hideLoadingUtil();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("http://tianqi.2345.com/plugin/widget/index.htm?s=2&z=1&t=1&v=1&d=5&bd=0&k=&f=&q=1&e=1&a=1&c=60889&w=140&h=428&align=center");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_weather);
        x.view().inject(this);

        // Injection comes before initialize because setupWebView uses webView.
        initialize();
    }

    @Override
    public void getDataFromWeb(int type) {

    }

    @Override
    public void initialize() {
        super.initialize();
        initTitle();
        setupWebView();
    }

}
