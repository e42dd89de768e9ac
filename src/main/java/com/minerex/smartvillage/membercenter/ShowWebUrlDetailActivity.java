/*
 * Shows a web page in a WebView, with the title from EXTRA_TITLE and the address from EXTRA_URL;
 * both extras are expected on the intent. loadPage runs from initData at creation and again in
 * every onResume, so the first display loads twice. Without a network it only shows the no_net
 * view, and tapping that view calls handleNoNetwork. When the title is "新闻详情", both the title-bar
 * back and the system back open TourismListActivity before finishing.
 */
package com.minerex.smartvillage.membercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.home.specialtyindustry.TourismListActivity;
import com.minerex.util.NetworkUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowWebUrlDetailActivity extends BaseActivity {

    @ViewInject(R.id.show)
    private WebView webView;
    @ViewInject(R.id.no_net)
    private TextView noNetView;

    @Event({R.id.titlebar_iv_left, R.id.no_net})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                if (getIntent().getStringExtra(MyApplication.EXTRA_TITLE).equals("新闻详情")) {
                    startActivity(TourismListActivity.class, "新闻详情");
                }
                finish();
                break;
            case R.id.no_net:
                NetworkUtil.handleNoNetwork(this);
                break;
            default:

                break;
        }
    }

    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle(getIntent().getStringExtra(MyApplication.EXTRA_TITLE));
    }

    public void initData() {
        loadPage();
    }

    public void initView() {

    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
        initView();
    }

    @Override
    public void getDataFromWeb(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_url_detail);
        x.view().inject(this);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPage();
    }

    public void loadPage() {
        // The network is checked each time, so returning with a connection hides the no_net view
        // and loads the page.
        if (isNetwork()) {
            noNetView.setVisibility(View.GONE);
            //动态加载网络数据
            if (getIntent().getStringExtra(MyApplication.EXTRA_URL).isEmpty()) {
                // An empty EXTRA_URL falls back to a fixed default page.
                showWebView(webView, "https://www.baidu.com/");
            } else {
                showWebView(webView, getIntent().getStringExtra(MyApplication.EXTRA_URL));
            }
        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra(MyApplication.EXTRA_TITLE).equals("新闻详情")) {
            startActivity(TourismListActivity.class, "新闻详情");
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For every title except "天气", the page is shown again from EXTRA_URL each time the
        // activity pauses.
        if (!getIntent().getStringExtra(MyApplication.EXTRA_TITLE).equals("天气")) {
            showWebView(webView, getIntent().getStringExtra(MyApplication.EXTRA_URL));
        }
    }

}
