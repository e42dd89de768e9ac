/*
 * Shows a fixed web site inside a WebView under a titled bar. onCreate injects the views, and
 * initialize then sets the title and loads the page through the base class's showWebView. The back
 * key steps back through the WebView's history before it closes the screen.
 */
package com.minerex.smartvillage.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.minerex.smartvillage.R;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowHuiTongWebActivity extends BaseActivity {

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
                .setTitle(getString(R.string.show_huitong_web));
    }

    public void loadHuiTongPage(){
        // The address is fixed; no extra from the intent changes which page opens.
        showWebView(webView,"http://m.huitong.gov.cn");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hui_tong_web);
        x.view().inject(this);

        initialize();
    }

    @Override
    public void getDataFromWeb(int type) {

    }

    @Override
    public void initialize() {
        super.initialize();
        initTitle();
        loadHuiTongPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the page history while any exists; only when there is no history
        // does the key fall through to the default, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
