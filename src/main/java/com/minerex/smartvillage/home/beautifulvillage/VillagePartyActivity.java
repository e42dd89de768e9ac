/*
 * Shows one news article in a WebView, taken as the first item of a news list for one of two
 * categories. onCreate injects the views, reads the category from the "key" extra, sets the title,
 * configures the WebView and calls refreshData with 4664. getDataFromWeb routes that value to
 * loadNewsList and any other value to loadNewsDetail. loadNewsList stores the first item in
 * currentNews and calls refreshData with 4660, which getDataFromWeb routes to loadNewsDetail to
 * fetch the full item by its ID. renderNewsContent wraps the item's title, author, source, date
 * and content in fixed HTML fragments and loads the result; if the list comes back empty, a
 * no-data text replaces the WebView.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.beans.NewsInfoBean;
import com.minerex.beans.NoticBean;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VillagePartyActivity extends BaseActivity {

    @ViewInject(R.id.show)
    private WebView webView;
    @ViewInject(R.id.nodata)
    private TextView noDataView;
    private NewsInfoBean newsInfo;
    private String html;
    /**
     * renderNewsContent joins these fields in a fixed order. htmlHead ends inside the viewport's
     * initial-scale attribute, so the next piece must be a scale value followed by htmlStyleStart,
     * which closes that attribute.
     */
    private String htmlHead = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, maximum-scale=2.0,minimum-scale=0.2,initial-scale=";
    private String htmlFoot = "</div></body></html>";
    /**
     * Defines the script functions onclickimage and onclickxiangguan, which forward to an object
     * named onimage; the title text is placed directly after this fragment.
     */
    private String htmlStyleStart = "\" /><title></title><style type=\"text/css\"><!--*li{list-style-type:none;}img{border:0px;width:100%;clear: both; "
            + "display: block; margin:auto; }#container{width:100%;margin:0px auto;overflow:hidden;zoom:1;background-image:url(images/bk-1.gif);"
            + "background-repeat:no-repeat;}.head{width:90%;margin-top:20px;margin-left:5%;}.video{margin-top:16px;}--></style>"
            + "<script language=\"javascript\" type=\"text/javascript\">function onclickimage(index){ onimage.onclick(index); } "
            + "function onclickxiangguan(id){ onimage.onclickxiangguan(id); }</script></head><body><div><div style=\"font-size:16px; "
            + "color:#333; line-height:1.5em;padding:0 2px; font-weight:bold;\">";
    private String htmlInfoStart = "</div><div style=\"font-size:10px; color:#999; line-height:16px; padding:4px 2px; overflow:hidden\"><div "
            + "style=\"float:left; font-size:10px; padding-right:10px;\">";
    private String htmlDateSep = "</div><div style=\"float:left;\">";
    private String htmlBodyStart = "</div></div><div style=\"padding:10px 2px\"><div style=\"font-size:15px; color:#555; line-height:24px; "
            + "padding-bottom:10px;\">";
    private String htmlHeaderEnd = "</div></div>";
    private String htmlSectionHeader = "<div style=\"background-color:#f3f3f3;padding:8px 0 8px 8px;font-size:17px; color:#222;\">";
    private String htmlDivClose = "</div>";
    /**
     * Holds a %s placeholder for the id passed to onclickxiangguan.
     */
    private String htmlRelatedItem = "<div style=\"font-size:14px; color:#555;padding:18px 0 10px 10px; line-height:22px;\" onclick=\"onclickxiangguan(%s)\" >";
    private String htmlDivEnd = "</div>";
    /**
     * Holds the first item of the list response. Its ID is the only parameter of the detail
     * request, so it must be set before loadNewsDetail runs.
     */
    private NewsInfoBean currentNews;
    private int pageIndex = 0;
    private List<NewsInfoBean> newsList = new ArrayList<>();
    /**
     * Read from the "key" extra, with 1 as the default. 1 selects home_beauty_id_cunzi together
     * with the stored org id; any other value selects government_service_center with an empty org
     * id.
     */
    private int type;


    private void loadNewsList() {
        String id = "";
        String orgId = "";
        if (type == 1) {
            id = getString(R.string.home_beauty_id_cunzi);
            orgId = (String) SpUtil.get("MyOrgID", "");
        } else {
            id = getString(R.string.government_service_center);
        }
        // Asks for page pageIndex with up to 10 items; the last parameter is the fixed type "0".
        HttpHelper.get(new Callback.CommonCallback<String>() {
                          @Override
                          public void onSuccess(String result) {
                              if (pageIndex == 0) {
                                  newsList.clear();
                              }
                              VillagePartyActivity.this.hideLoadingUtil();
                              JsonParser<NoticBean> parser = new JsonParser<>();
                              NoticBean bean = parser.parseJson(result, NoticBean.class);
                              // A null bean or null data adds nothing to the list. On the single
                              // load that onCreate starts, this leaves currentNews null, so the
                              // no-data branch below runs.
                              if (bean != null && bean.data != null) {
                                  newsList.addAll(bean.data);
                              }
                              if (newsList != null && !newsList.isEmpty()) {
                                  currentNews = newsList.get(0);
                              }
                              if (currentNews != null) {
                                  refreshData(4660, true);
                              } else {
                                  noDataView.setVisibility(View.VISIBLE);
                                  webView.setVisibility(View.GONE);
                              }
                          }

                          @Override
                          public void onError(Throwable throwable, boolean b) {
                              // For category 1 the message starts with the stored org name; other
                              // categories get a generic message.
                              noDataView.setVisibility(View.VISIBLE);
                              webView.setVisibility(View.GONE);
                              if (type == 1) {
                                  noDataView.setText(new StringBuffer().append(SpUtil.get("MyOrgName", "")).append("的村支两委数据正在维护"));
                              } else {
                                  noDataView.setText("无数据显示");
                              }

                          }

                          @Override
                          public void onCancelled(CancelledException e) {
                              hideLoadingUtil();
                          }

                          @Override
                          public void onFinished() {
                              // xUtils calls onFinished after success, error or cancel, so the
                              // loading indicator is hidden in every case.
                              hideLoadingUtil();
                          }
                      }

                , Urls.newsListUrl

                , new String[]{id

                , orgId
                , "10", pageIndex + ""
                , "0"});
    }


    /**
     * Click handler, bound by xUtils injection, that closes the activity when the title bar's left
     * icon is tapped.
     */
    @Event(value = {R.id.titlebar_iv_left}, type = View.OnClickListener.class)
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                this.finish();
                break;
        }
    }

    /**
     * 渲染页面
     */
    public void renderNewsContent() {
        html = newsInfo.Content;
        String title = newsInfo.Cms_Title;
        String author = newsInfo.CreateUserName;
        String sourceName = newsInfo.Source;
        // An empty or null author becomes 管理员 and an empty or null source becomes 本站. Four &nbsp;
        // entities separate the two parts.
        String authorAndsource = "作者：" + (author == null || author.equals("") ? "管理员" : author)
                + "&nbsp;&nbsp;&nbsp;&nbsp;来源：" + (sourceName == null || sourceName.equals("") ? "本站" : sourceName);
        String date = newsInfo.CreateDate;

        // The page is built in this order: head, scale "0.99", styles and script, title, info
        // block, author and source, date separator, date, header close, body start, the item's
        // content, footer.
        html = htmlHead + "0.99" + htmlStyleStart + title + htmlInfoStart + authorAndsource + htmlDateSep + date + htmlHeaderEnd + htmlBodyStart + html + htmlFoot;

        // The content arrives with escaped markup. These replacements turn &lt;, &gt; and &quot;
        // back into characters so the WebView renders them as tags, and deleting every "amp;"
        // reduces "&amp;" to "&".
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&quot;", "\"");
        html = html.replaceAll("amp;", "");
        webView.loadDataWithBaseURL("null", html, "text/html", "utf-8", null);
    }

    /**
     * JavaScript is enabled so that the script functions in the page template can run.
     * LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
     */
    public void setupWebView(WebView web) {
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.setVerticalScrollbarOverlay(false);
        web.setScrollbarFadingEnabled(false);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.setHorizontalScrollBarEnabled(false);
        web.setVerticalScrollBarEnabled(false);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new DetailWebViewClient());
        web.setVisibility(View.VISIBLE);
    }

    /**
     * Turns JavaScript on again at page start and at page finish. It also keeps each navigated URL
     * inside this WebView by loading it directly.
     */
    class DetailWebViewClient extends WebViewClient {
        @Override
        @JavascriptInterface
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loadUrl tells the WebView that the app has handled the
            // navigation itself.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    public void initTitle() {
        // The same value later selects the list category in loadNewsList.
        type = getIntent().getIntExtra("key", 1);
        if (type == 1) {
            new TitleBarHelper(this).init().setTitle(getString(R.string.home_title_beauty_2));
        } else {
            new TitleBarHelper(this).init().setTitle(getString(R.string.home_title_ts_2));
        }

    }

    public void initWebView() {
        setupWebView(webView);
    }

    /**
     * Reads currentNews.ID, so it can be reached only after loadNewsList has found an item. It
     * renders the first item returned, or shows a toast when the response has none.
     */
    public void loadNewsDetail() {
        HttpHelper.get(new Callback.CommonCallback<String>() {
                          @Override
                          public void onSuccess(String result) {
                              LogUtil.log("oooooooo", result + "====");
                              JsonParser<NoticBean> parser = new JsonParser<>();
                              NoticBean bean = parser.parseJson(result, NoticBean.class);
                              if (bean != null && bean.data != null && bean.data.size() > 0) {
                                  newsInfo = bean.data.get(0);
                                  renderNewsContent();
                              } else {
                                  VillagePartyActivity.this.showToast("获取数据失败");
                              }
                              hideLoadingUtil();
                          }

                          @Override
                          public void onError(Throwable throwable, boolean b) {
                              hideLoadingUtil();
                          }

                          @Override
                          public void onCancelled(CancelledException e) {
                              hideLoadingUtil();
                          }

                          @Override
                          public void onFinished() {
                              hideLoadingUtil();
                          }
                      }

                , Urls.newsDetailUrl

                , new String[]{currentNews.ID});


    }


    @Override
    public void getDataFromWeb(int what) {
        // onCreate passes 4664, and loadNewsList passes 4660 once it has found an item.
        if (what == 4664) {
            loadNewsList();
        } else {
            loadNewsDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_url_detail);
        x.view().inject(this); // 注入view和事件
        // Runs before refreshData so that the views are injected and type is set before
        // loadNewsList reads it.
        initialize();
        initTitle();
        initWebView();
        refreshData(4664, true);
    }

}
