/*
 * Base Activity that lazily owns one LoadingDialog and ties it into data loading. refreshData can
 * show the dialog before calling the subclass's getDataFromWeb, and the subclass, or a WebView's
 * page-finished callback, hides it. It also offers a toast helper, a connectivity check, status
 * bar colouring and startActivity shortcuts that build the Intent from a class. onDestroy hides
 * the dialog before the Activity is torn down.
 */
package com.minerex.util.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.minerex.util.NetworkUtil;
import com.minerex.util.view.LoadingDialog;

/**
 * 所有页面的基类：等待框、提示、网络判断、页面跳转
 */
public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog loadingDialog;

    /**
     * 页面初始化，子类覆盖时先调用 super.initialize()
     */
    public void initialize() {
        // Creates the dialog up front; without this call, showLoadingUtil creates it on first use.
        loadingDialog();
    }

    /**
     * Lazy getter that creates one dialog per Activity, using this Activity as its context.
     */
    private LoadingDialog loadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * 按 what 请求数据
     */
    public abstract void getDataFromWeb(int what);

    /**
     * 刷新数据：需要时先显示等待框，再请求 what 对应的数据
     */
    public void refreshData(int what, boolean showLoading) {
        if (showLoading) {
            showLoadingUtil();
        }
        getDataFromWeb(what);
    }

    public void showLoadingUtil() {
        loadingDialog().show();
    }

    public void hideLoadingUtil() {
        // Skips the call when no dialog was ever created, so hiding before showing does nothing.
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetwork() {
        return NetworkUtil.isConnected(this);
    }

    /**
     * 状态栏着色（4.4 上为透明状态栏）
     */
    public void setTranslucentStatus(int colorRes) {
        // From Lollipop on, the translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is added, which setStatusBarColor needs in order to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 在 WebView 中打开网址，页面内的链接也在其中打开，加载完关闭等待框
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showWebView(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the dialog after every page load, including link navigations, whether or
                // not refreshData showed it.
                hideLoadingUtil();
            }
        });
        webView.loadUrl(url);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 带一个字符串参数（键为 "key"）
     */
    public void startActivity(Class<?> cls, String value) {
        Intent intent = new Intent(this, cls);
        // The receiving Activity reads the value with getStringExtra("key").
        intent.putExtra("key", value);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog before super.onDestroy so it is not left showing over an Activity that
        // is closing.
        hideLoadingUtil();
        super.onDestroy();
    }
}
