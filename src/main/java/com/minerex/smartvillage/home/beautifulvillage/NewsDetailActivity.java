/*
 * Shows either one news item, or a farm application with its pictures, as a locally built HTML
 * page in a WebView. onCreate reads a NewsInfoBean from the "newsInfo" extra and passes
 * refreshData code 1 when a "FarmId" extra is present and 2 otherwise. getDataFromWeb maps 1 to
 * fetchFarmPictures and any other code to fetchNewsContent. Both fetches write server fields into
 * the shared newsInfo and then call loadContent, which wraps the title, author line, date and
 * decoded body in fixed HTML fragments and loads the result. Back from the title bar or the device
 * key may first reopen NotifyInfoActivity, depending on the keyTag and "type" extras.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minerex.app.MyApplication;
import com.minerex.beans.FarmDetailBean;
import com.minerex.beans.FramDetailBean;
import com.minerex.beans.NewsInfoBean;
import com.minerex.beans.NoticBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @desc 新闻详情
 */
public class NewsDetailActivity extends BaseActivity {

    /**
     * xUtils fills this in onCreate. configureWebView and loadContent both use it, so neither may
     * run before injection.
     */
    @ViewInject(R.id.show)
    private WebView webView;

    /**
     * This is shared by both fetch paths and loadContent. It comes from the intent extra and is
     * then overwritten field by field with server data before rendering.
     */
    private NewsInfoBean newsInfo;
    /**
     * This is the picture list parsed from the cut-down farm response. Each entry's Url becomes
     * one img tag appended to the content.
     */
    private FarmDetailBean farmDetail;

    /**
     * This is the page head up to the viewport's initial-scale value. loadContent appends the
     * scale number right after it, so the attribute's closing quote sits at the start of
     * htmlHeadEnd.
     */
    private String htmlPrefix = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
            + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
            + "<head>"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
            +
            "<meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, maximum-scale=2.0,minimum-scale=0.2,initial-scale=";
    private String htmlSuffix = "</div>" + "</body>" +
            "</html>";
    /**
     * This closes the viewport meta tag, adds styles and the page script, and ends by opening the
     * bold div that the escaped title fills.
     */
    private String htmlHeadEnd = "\" />" + "<title></title>"
            + "<style type=\"text/css\">"
            + "<!--"
            + "*li{list-style-type:none;}"
            +
            "img{border:0px;width:100%;clear: both; display: block; margin:auto; }"
            +
            "#container{width:100%;margin:0px auto;overflow:hidden;zoom:1;background-image:url(images/bk-1.gif);background-repeat:no-repeat;}"
            + ".head{width:90%;margin-top:20px;margin-left:5%;}"
            + ".video{margin-top:16px;}" + "-->" + "</style>"
            + "<script language=\"javascript\" type=\"text/javascript\">"
            + "function onclickimage(index){ onimage.onclick(index); } "
            +
            "function onclickxiangguan(id){ onimage.onclickxiangguan(id); }"
            + "</script>"
            + "</head>"
            + "<body>"
            + "<div>"
            +
            "<div style=\"font-size:16px; color:#333; line-height:1.5em;padding:0 2px; font-weight:bold;\">";
    /**
     * This closes the title div and opens the grey meta row together with its left-floating author
     * block.
     */
    private String htmlMetaStart = "</div>"
            +
            "<div style=\"font-size:10px; color:#999; line-height:16px; padding:4px 2px; overflow:hidden\">"
            + "<div style=\"float:left; font-size:10px; padding-right:10px;\">";
    /**
     * This closes the author block and opens the floating date block.
     */
    private String htmlDateStart = "</div>"
            + "<div style=\"float:left;\">";
    /**
     * This opens the containers that receive the decoded article HTML. htmlSuffix follows the body
     * and ends the page.
     */
    private String htmlContentStart = "</div>" + "</div>"
            +
            "<div style=\"padding:10px 2px\">"
            +
            "<div style=\"font-size:15px; color:#555; line-height:24px; padding-bottom:10px;\">";
    private String htmlDivEnd = "</div>" + "</div>";
    private String htmlHeadingStart = "<div style=\"background-color:#f3f3f3;padding:8px 0 8px 8px;font-size:17px; color:#222;\">";
    private String htmlCloseDiv = "</div>";
    private String htmlRelatedStart = "<div style=\"font-size:14px; color:#555;padding:18px 0 10px 10px; line-height:22px;\" onclick=\"onclickxiangguan(%s)\" >";
    private String htmlRelatedEnd = "</div>";

    /**
     * This holds the raw server body first, and after loadContent it holds the whole assembled
     * page.
     */
    private String htmlContent;


    @Event({R.id.titlebar_iv_left})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                // Only a screen opened with the add_detail title reopens NotifyInfoActivity first.
                // The "type" extra picks add_list for 1, which is also the default when the extra
                // is absent, and add_list2 otherwise. The activity finishes in every case.
                if (getIntent().getStringExtra(MyApplication.keyTag).equals(getResources().getString(R.string.add_detail))) {
                    if (getIntent().getIntExtra("type", 1) == 1) {
                        startActivity(NotifyInfoActivity.class, getResources().getString(R.string.add_list));
                    } else {
                        startActivity(NotifyInfoActivity.class, getResources().getString(R.string.add_list2));
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }

    public void loadContent() {
        htmlContent = newsInfo.Content;
        String title = newsInfo.Cms_Title;
        String author = newsInfo.CreateUserName;
        String source = newsInfo.Source;
        // A missing or empty author or source falls back to fixed display text, so the meta line
        // is never blank.
        if (author == null || author.equals(""))
            author = "管理员";
        if (source == null || source.equals(""))
            source = "本站";
        String meta = "";
        // Farm entries, marked by a FarmId extra, get the publisher label instead of author.
        // Author and source are HTML-escaped, while the &nbsp; spacers stay as markup.
        if (getIntent() != null && !getIntent().hasExtra("FarmId")) {
            meta = "作者：" + escapeText(author) + "&nbsp;&nbsp;&nbsp;&nbsp;来源：" + escapeText(source);
        } else {
            meta = "发布者：" + escapeText(author) + "&nbsp;&nbsp;&nbsp;&nbsp;来源：" + escapeText(source);
        }
        // Neither fetch sets CreateDate, so the date always comes from the newsInfo extra.
        String date = newsInfo.CreateDate;

        // 替换html代码
        String body = String.valueOf(htmlContent);
        // The body arrives entity-encoded and is decoded back into markup before it is inserted
        // unescaped. Every "amp;" is removed only after the other replacements, so "&amp;lt;" ends
        // as "&lt;" rather than "<", and "&amp;nbsp;" becomes "&nbsp;". A null Content renders as
        // the text "null" through String.valueOf.
        body = body.replaceAll("&lt;", "<");
        body = body.replaceAll("&gt;", ">");
        body = body.replaceAll("&quot;", "\"");
        body = body.replaceAll("amp;", "");

        // 生成新的文章内容
        htmlContent = htmlPrefix + "0.99" + htmlHeadEnd + escapeText(title)
                + htmlMetaStart + meta + htmlDateStart + escapeText(date) + htmlDivEnd
                + htmlContentStart + body + htmlSuffix;


        // The page is built in this order: prefix, scale 0.99, head end, escaped title, meta line,
        // escaped date, then the decoded body and the suffix. The base URL is null, so picture
        // sources are built as absolute addresses with Urls.baseUrl.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8",
                null);
    }

    /**
     * This escapes HTML special characters in text placed on the page. String.valueOf turns a null
     * title or date into the literal "null" before encoding.
     */
    private static String escapeText(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }


    /**
     * JavaScript is enabled for the inline page script. LOAD_NO_CACHE makes each load bypass the
     * HTTP cache.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(WebView webView) {

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollbarFadingEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The client is set on the field rather than on the parameter. The two are the same
        // object, because initWebView passes the field.
        this.webView.setWebViewClient(new DetailWebViewClient());
        webView.setVisibility(View.VISIBLE);

    }

    /**
     * The detail is requested by newsInfo.ID, so the "newsInfo" extra must be present. Only
     * Content is replaced here. hideLoadingUtil is called from onSuccess and again from
     * onFinished, so it runs more than once per request.
     */
    public void fetchNewsContent() {
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("oooooooo", result+"====");
                NoticBean detail = new JsonParser<NoticBean>().parseJson(result, NoticBean.class);
                // An empty or unparsable response shows a failure toast and renders nothing.
                if (detail != null && detail.data != null && detail.data.size() > 0) {
                    newsInfo.Content = detail.data.get(0).Content;
                    loadContent();
                } else {
                    showToast("获取数据失败");
                }
                hideLoadingUtil();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoadingUtil();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoadingUtil();
            }

            @Override
            public void onFinished() {
                hideLoadingUtil();
            }
        }, Urls.newsDetailUrl, new String[]{newsInfo.ID});
    }

    /**
     * Loads a farm application using the FarmId extra. The response is parsed twice: first as
     * FramDetailBean for the text fields, then, after being cut down, as FarmDetailBean for the
     * picture list.
     */
    public void fetchFarmPictures() {
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("getFarmPicture=", result);
                FramDetailBean bean = new JsonParser<FramDetailBean>().parseJson(result, FramDetailBean.class);
                // Title, author and source are copied along with the content. On failure the
                // method returns before touching the pictures, and hideLoadingUtil is left to
                // onFinished.
                if (bean != null && bean.data != null && bean.data.size() > 0) {
                    newsInfo.Content = bean.data.get(0).Content;
                    newsInfo.Cms_Title = bean.data.get(0).Cms_Title;
                    newsInfo.CreateUserName = bean.data.get(0).CreateUserName;
                    newsInfo.Source = bean.data.get(0).Source;
                } else {
                    showToast("获取数据失败");
                    return;
                }
                if (result.contains("FId")) {
                    // This rebuilds a standalone {"data":[...]} from the picture part of the
                    // response. The cut starts two characters before the first "FId", taken to be
                    // the {" opening that object, and ends just before the last "]". For example,
                    // "FId" at index 120 starts the cut at 118. Without "FId", the whole response
                    // is parsed as it is.
                    result = "{\"data\":[" + result.substring(result.indexOf("FId") - 2, result.lastIndexOf("]")) + "]}";
                }
                LogUtil.log("Fid = ", result);
                farmDetail = new JsonParser<FarmDetailBean>().parseJson(result, FarmDetailBean.class);
                StringBuilder sb = new StringBuilder();
                for (FarmDetailBean.DataBean pic : farmDetail.data) {
                    // Each picture path is prefixed with Urls.baseUrl and followed by a line
                    // break, so the pictures stack vertically.
                    sb.append("<img src=\"" + Urls.baseUrl + pic.Url + "\"><br/>");
                }
                // The pictures come after the text. loadContent then decodes and renders the
                // combined body.
                newsInfo.Content = newsInfo.Content + sb.toString();
                loadContent();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoadingUtil();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoadingUtil();
            }

            @Override
            public void onFinished() {
                hideLoadingUtil();
            }
        }, Urls.applicationDetailsUrl, new String[]{getIntent().getStringExtra("FarmId")});
    }


    /**
     * Keeps link clicks inside this WebView: each URL is loaded in place, and returning true stops
     * the system from handling it. JavaScript is switched on again at both page start and page
     * finish.
     */
    class DetailWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

    }

    public void setTitleBar() {
        // The keyTag extra serves both as the title and as the value that back handling compares
        // with add_detail.
        new TitleBarHelper(this).init().setTitle(getIntent().getStringExtra(MyApplication.keyTag));
    }

    public void initWebView() {
        configureWebView(webView);
    }

    public void setupListeners() {
    }

    /**
     * Code 1 is the farm path, chosen when a FarmId extra exists. Any other code, including the 2
     * sent from onCreate, fetches plain news content.
     */
    @Override
    public void getDataFromWeb(int what) {
        if (what == 1) {
            fetchFarmPictures();
        } else {
            fetchNewsContent();
        }
    }

    @Override
    public void onBackPressed() {
        // This is the same add_detail check as the title-bar button. Other screens fall through to
        // the default back behaviour instead of calling finish().
        if (getIntent().getStringExtra(MyApplication.keyTag).equals(getResources().getString(R.string.add_detail))) {
            if (getIntent().getIntExtra("type", 1) == 1) {
                startActivity(NotifyInfoActivity.class, getResources().getString(R.string.add_list));
            } else {
                startActivity(NotifyInfoActivity.class, getResources().getString(R.string.add_list2));
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_url_detail);
        x.view().inject(this);

        // This is read before refreshData, so the fetch paths can use newsInfo.ID and write into
        // the same object.
        this.newsInfo = (NewsInfoBean) this.getIntent().getSerializableExtra(
                "newsInfo");
        if (getIntent() != null && getIntent().hasExtra("FarmId")) {
            this.refreshData(1, true);
        } else {
            this.refreshData(2, true);
        }

        // View setup, including WebView configuration, runs after the data request has been
        // issued.
        initialize();
        setTitleBar();
        initWebView();
        setupListeners();
    }

}
