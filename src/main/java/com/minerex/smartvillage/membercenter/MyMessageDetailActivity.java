/*
 * Shows one message as a generated HTML page in a WebView. onCreate injects the views, sets up the
 * title bar and the WebView, then readIntentData takes the message passed in the "newsInfo" extra
 * and asks for a refresh. getDataFromWeb fetches the message body by its ID, copies the first
 * returned entry's Content into the held message, and renderContent wraps title, byline, date and
 * body in fixed HTML fragments before loading the page. messageData is shared state: it must be
 * set before the request is built, and the response updates it in place.
 */
package com.minerex.smartvillage.membercenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minerex.app.MyApplication;
import com.minerex.beans.MyMessageBean;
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
 * 消息详情，用WebView展示
 */
public class MyMessageDetailActivity extends BaseActivity {

	/**
	 * Injected by x.view().inject(this) in onCreate, so it is null until that call;
	 * configureWebView and renderContent both depend on it.
	 */
	@ViewInject(R.id.show)
	private WebView webView;

	/**
	 * Page opening that stops inside the viewport meta's content attribute, right after
	 * initial-scale=; renderContent appends the scale value "0.99", and htmlStyleHead closes the
	 * attribute with its leading quote.
	 */
	private String htmlHeader = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
			+ ""
			+ "<html"
			+ " xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, maximum-scale=2.0,minimum-scale=0.2,initial-scale=";
	private String htmlFooter = "</div></body></html>";
	/**
	 * Closes the meta tag and adds a stylesheet that stretches images to full width and centres
	 * them. Also adds two script functions that forward clicks to a JavaScript object named
	 * onimage, then opens the body and a div that htmlFooter closes.
	 */
	private String htmlStyleHead = "\" /><title></title><style type=\"text/css\"><!--"
			+ ""
			+ "*li{list-style-type:none;}img{border:0px;width:100%;clear: both; display: block; margin:auto; }"
			+ ""
			+ "#container{width:100%;margin:0px auto;overflow:hidden;zoom:1;background-image:url(images/bk-1.gif);background-repeat:no-repeat;}"
			+ ""
			+ ".head{width:90%;margin-top:20px;margin-left:5%;}"
			+ ""
			+ ".video{margin-top:16px;}-->"
			+ ""
			+ "</style><script language=\"javascript\" type=\"text/javascript\">function onclickimage(index){ onimage.onclick(index); } function onclickxiangguan(id){ onimage.onclickxiangguan(id); }</script>"
			+ ""
			+ "</head>"
			+ ""
			+ "<body>"
			+ ""
			+ "<div>"
			+ "";
	/**
	 * renderContent first stores the raw body here, then overwrites it with the full page markup.
	 */
	private String htmlContent;
	private MyMessageBean.DataEntity messageData;

	/**
	 * Markup fragments spliced around the message fields in renderContent; most begin by closing
	 * the div opened by the fragment placed before them, so they nest correctly only in the order
	 * renderContent uses.
	 */
	private String htmlTitleBlock = "<div style=\"font-size:16px; color:#333; line-height:1.5em;padding:0 2px; font-weight:bold;\">";
	private String htmlSourceBlock = "</div><div style=\"font-size:10px; color:#999; line-height:16px; padding:4px 2px; overflow:hidden\"><div style=\"float:left; font-size:10px; padding-right:10px;\">";
	private String htmlBodyOpen = "</div><div style=\"float:left;\">";
	private String htmlBodyClose = "</div></div><div style=\"padding:10px 2px\"><div style=\"font-size:15px; color:#555; line-height:24px; padding-bottom:10px; text-indent:2em;\">";
	private String htmlInfoClose = "</div></div>";
	private String htmlRelatedTitle = "<div style=\"background-color:#f3f3f3;padding:8px 0 8px 8px;font-size:17px; color:#222;\">";
	private String htmlDivClose = "</div>";
	private String htmlRelatedLink = "<div style=\"font-size:14px; color:#555;padding:18px 0 10px 10px; line-height:22px;\" onclick=\"onclickxiangguan(%s)\" >";
	private String htmlDivCloseEnd = "</div>";

	@Event(R.id.titlebar_iv_left)
	private void eventClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_iv_left:
			finish();
			break;

		}
	}

	/**
	 * Builds the page from messageData and loads it, so messageData must be non-null;
	 * getDataFromWeb calls this after writing the fetched Content.
	 */
	public void renderContent() {
		htmlContent = messageData.Content;
		String cmsTitle = messageData.Cms_Title;

		String createUserName = messageData.CreateUserName;
		String source = messageData.Source;
		// Author and source fall back to fixed names when null or empty. Example: CreateUserName
		// null and Source "X" give 作者：管理员, four non-breaking spaces, then 来源：X.
		String byline = "作者：" + ((createUserName == null || createUserName.equals("")) ? "管理员" : escapeText(createUserName)) + "&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "来源：" + ((source == null || source.equals("")) ? "本站" : escapeText(source));
		String createDate = escapeText(messageData.CreateDate);

		// Title, byline and date go through escapeText and show as literal text. The body is only
		// unescaped, so its tags render as markup: a body of &lt;p&gt;hi&lt;/p&gt; becomes
		// <p>hi</p>. String.valueOf turns a null body into the text "null".
		htmlContent = htmlHeader + "0.99" + htmlStyleHead + htmlTitleBlock + escapeText(cmsTitle) + htmlSourceBlock + byline + htmlBodyOpen + createDate
				+ htmlInfoClose + htmlBodyClose + unescapeEntities(String.valueOf(htmlContent)) + htmlFooter;

		// With no base URL and no history URL, the page comes only from this string, read as UTF-8
		// HTML.
		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

	}

	/**
	 * Turns encoded markup back into characters; none of the patterns holds a regex metacharacter,
	 * so replaceAll acts as plain replacement. Doubly encoded spaces are dropped and doubly
	 * encoded curly quotes become straight quotes: &amp;ldquo;Hi&amp;rdquo; becomes "Hi". A bare
	 * &amp; is left as it is.
	 */
	private String unescapeEntities(String text) {
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("&amp;nbsp;", "");
		text = text.replaceAll("&amp;ldquo;", "\"");
		text = text.replaceAll("&amp;rdquo;", "\"");
		return text;
	}

	/**
	 * Decodes first, then HTML-encodes, so encoded and raw input end up the same: "a&lt;b" and
	 * "a<b" both yield "a&lt;b", which displays as a<b. A null argument gives the text "null".
	 */
	private String escapeText(String text) {
		return TextUtils.htmlEncode(unescapeEntities(String.valueOf(text)));
	}

	/**
	 * Sets UTF-8 text, JavaScript, pinch zoom with built-in controls, hidden scrollbars, no use of
	 * the HTTP cache, DOM storage, databases and narrow-column layout on the view passed in.
	 */
	public void configureWebView(WebView webView) {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认为utf-8
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许JS弹出窗口

		webView.setVerticalScrollbarOverlay(false);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 自适应屏幕
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// the client is set on the activity's own WebView, not on the parameter
		this.webView.setWebViewClient(new MyMessageDetailWebViewClient());
		webView.setVisibility(View.VISIBLE);
	}

	public void showTitleBar() {
		new TitleBarHelper(this).init().setTitle(getIntent().getStringExtra(MyApplication.keyTitle));
	}

	public void setupWebView() {
		configureWebView(webView);
	}

	/**
	 * Must run after setupWebView, because it sets messageData, whose ID getDataFromWeb reads when
	 * it builds the request.
	 */
	public void readIntentData() {
		messageData = (MyMessageBean.DataEntity) getIntent().getSerializableExtra("newsInfo");

		refreshData(4664, true);

	}

	/**
	 * Requests Urls.newsDetailUrl with the message ID as its only parameter; the refresh id is
	 * ignored. The loading indicator is hidden on every outcome; on success it is hidden twice,
	 * once in onSuccess and once in onFinished.
	 */
	@Override
	public void getDataFromWeb(int refreshId) {
		HttpHelper.get(new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				MyMessageDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				MyMessageDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onFinished() {
				MyMessageDetailActivity.this.hideLoadingUtil();
			}

			@Override
			public void onSuccess(String resultString) {
				LogUtil.log("oooooooo", resultString + "====");
				NoticBean bean = new JsonParser<NoticBean>().parseJson(resultString, NoticBean.class);
				// Only the first entry's Content is used; a null bean, a null list or an empty
				// list shows a failure toast instead, and renderContent is not called.
				if (bean != null && bean.data != null && bean.data.size() > 0) {
					messageData.Content = bean.data.get(0).Content;
					renderContent();
				} else {
					showToast("获取数据失败");
				}
				MyMessageDetailActivity.this.hideLoadingUtil();
			}
		}, Urls.newsDetailUrl, new String[] { messageData.ID });
	}

	/**
	 * The order matters: views must be injected before the WebView is configured, and the WebView
	 * must be set up before a response can render into it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web_url_detail);
		x.view().inject(this);
		initialize();
		showTitleBar();
		setupWebView();
		readIntentData();
	}

	/**
	 * Keeps navigation inside this WebView and turns JavaScript back on at both the start and the
	 * end of each page load.
	 */
	class MyMessageDetailWebViewClient extends WebViewClient {

		@JavascriptInterface
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Loads every clicked link in this same view and returns true to mark it handled, so no
		 * other app is asked to open it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
