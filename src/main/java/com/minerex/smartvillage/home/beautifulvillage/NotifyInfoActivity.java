/*
 * Shows a pull-to-refresh, pageable list of news items for the channel whose title arrives in the
 * "key" extra. initialize runs initTitleBar, initData and initView in that order. initData creates
 * newsList and calls refreshData with code 4660, which getDataFromWeb handles by calling loadNews.
 * loadNews builds the request parameters from channelKey and pageIndex; its callback clears
 * newsList on page 0, appends each parsed page and notifies the adapter. Refresh resets pageIndex
 * to 0, load-more advances it only after a full page of ten, and tapping a row opens either a
 * video player or a detail screen.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.beans.NoticBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.NewsListAdapter;
import com.minerex.smartvillage.video.VideoPlayActivity;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NotifyInfoActivity extends BaseActivity {
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;

    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    /**
     * Backs the list view: loadNews replaces its contents on page 0 and appends on later pages,
     * and item clicks index into it by row position.
     */
    private List<NewsInfoBean> newsList;
    private NewsListAdapter adapter;

    private String channelKey;
    /**
     * Zero-based page number sent as the fourth request parameter; refresh sets it to 0, load-more
     * increments it, and a failed or cancelled load steps it back so the same page is asked for
     * again.
     */
    private int pageIndex = 0;

    /**
     * Maps a list title to the content type id requested from the server.
     *
     * @param title the list title
     * @return the content type id, or an empty string if the title is unknown
     */
    private String getIdForTitle(String title) {
        // Matching uses exact equality with localized title strings, so title must be non-null,
        // and a title matching no branch returns value unchanged.
        String value = "";
        if (title.equals(getString(R.string.home_title_beauty_2))) {
            value = getString(R.string.home_beauty_id_cunzi);
        } else if (title.equals(getString(R.string.home_title_beauty_3))) {
            value = getString(R.string.home_beauty_id_show);
        } else if (title.equals(getString(R.string.home_title_beauty_4))) {
            value = getString(R.string.home_beauty_id_notify);
        } else if (title.equals(getString(R.string.home_title_beauty_5))) {
            value = getString(R.string.home_beauty_id_fuping);
        } else if (title.equals(getString(R.string.home_title_beauty_6))) {
            value = getString(R.string.home_beauty_id_creater);
        } else if (title.equals(getResources().getString(R.string.add_list))) {
            value = getResources().getString(R.string.home_beauty_id_ad);
        } else if (title.equals(getResources().getString(R.string.add_list2))) {
            value = getResources().getString(R.string.security_id_ad);
        } else if (title.equals(getResources().getString(R.string.online_contact))) {
            value = getResources().getString(R.string.home_beauty_id_context);
        } else if (title.equals(getResources().getString(R.string.online_web))) {
            value = getResources().getString(R.string.home_beauty_id_web);
        } else if (title.equals(getString(R.string.home_title_ts_2))) {
            value = getResources().getString(R.string.government_service_center);
        }
        return value;
    }

    @Event(value = {
            R.id.titlebar_iv_left,
    })
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    public void initTitleBar() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this);
        titleBarHelper.init().setTitle(getIntent().getStringExtra("key"));
    }

    public void initData() {
        newsList = new ArrayList<>();
        // loadNews chooses its request parameters from this, and it is the same extra the title
        // bar shows.
        channelKey = getIntent().getStringExtra("key");
        // 4660 must match the case in getDataFromWeb, which is what calls loadNews for page 0.
        refreshData(4660, true);
    }

    @Override
    public void getDataFromWeb(int what) {
        switch (what) {
            case 4660:
                loadNews();
                break;
        }
    }

    public void initView() {
        adapter = new NewsListAdapter(this, newsList);
        // Left blank until onFinished sets the no-data text, so no such message appears before the
        // first request completes.
        emptyView.setEmptyValue("");
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a non-empty VideoUrl go to the player, with Urls.baseUrl prefixed to
                // the stored value; rows without one open the detail screen instead.
                String videoUrl = newsList.get(position).VideoUrl;
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent intent = new Intent(NotifyInfoActivity.this, VideoPlayActivity.class);
                    intent.putExtra("videoUrl", Urls.baseUrl + videoUrl);
                    intent.putExtra("videoName", newsList.get(position).Cms_Title);
                    startActivity(intent);
                } else {
                    Intent intentDetail = new Intent(NotifyInfoActivity.this, NewsDetailActivity.class);
                    // The cast requires NewsInfoBean to be Serializable; otherwise tapping a row
                    // without a video throws ClassCastException.
                    intentDetail.putExtra("newsInfo", (Serializable) newsList.get(position));
                    intentDetail.putExtra(MyApplication.keyTag, "详情");
                    startActivity(intentDetail);
                }
            }
        });
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess clear newsList before adding, so a refresh
                // replaces the list rather than appending.
                pageIndex = 0;
                loadNews();

            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // only a full page means there may be more to load
                if (newsList.size() == (pageIndex + 1) * 10) {
                    // Reached only after a full page: with pageIndex 0 and 10 rows the check
                    // passes, pageIndex becomes 1 and page 1 is requested; with 7 rows it fails
                    // and no request is sent.
                    footerView.setVisibility(View.VISIBLE);
                    pageIndex++;
                    loadNews();

                } else {
                    footerView.setVisibility(View.INVISIBLE);
                    refreshLayout.a();
                }

            }
        });
    }

    public void loadNews() {
        // Five parameters in a fixed order: the content id, the stored "MyOrgID" value or an empty
        // string, the page size "10" that the load-more check relies on, the page index, and a
        // constant "0".
        String[] params;
        // The two ad channels use fixed id resources and leave the second parameter empty.
        if (channelKey.equals(getResources().getString(R.string.add_list))) {
            params = new String[]{getResources().getString(R.string.home_beauty_id_ad), "", "10", "" + pageIndex, "0"};
        } else if (channelKey.equals(getResources().getString(R.string.add_list2))) {
            params = new String[]{getResources().getString(R.string.security_id_ad), "", "10", "" + pageIndex, "0"};
        } else if (channelKey.equals(getString(R.string.online_contact)) || channelKey.equals(getString(R.string.online_web))) {
            params = new String[]{getIdForTitle(channelKey), "", "10", "" + pageIndex, "0"};
        } else {
            // Every other channel sends the value saved under "MyOrgID", which defaults to an
            // empty string when nothing is saved.
            params = new String[]{getIdForTitle(channelKey), (String) SpUtil.get("MyOrgID", ""), "10", "" + pageIndex, "0"};
        }
        Callback.CommonCallback<String> commListener = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clearing only for page 0 is what makes refresh replace the list while load-more
                // appends to it.
                if (pageIndex == 0) newsList.clear();
                hideLoadingUtil();
                // The parsed page's data list is appended as-is, so a page shorter than ten rows
                // makes the next load-more check fail and paging stops.
                NoticBean bean = new JsonParser<NoticBean>().parseJson(result, NoticBean.class);
                newsList.addAll(bean.data);
                adapter.notifyDataSetChanged();
                refreshLayout.a();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment made in onLoadMore so the next load-more requests the same
                // page again; page 0 is never stepped below zero.
                if (pageIndex > 0) pageIndex--;
                showToast("数据请求失败,请稍候重试");
                refreshLayout.a();
                hideLoadingUtil();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (pageIndex > 0) pageIndex--;
                refreshLayout.a();
                hideLoadingUtil();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation alike, so from the first completed
                // request on, an empty list shows the no-data text.
                emptyView.setEmptyValue("暂无数据");
                refreshLayout.a();
                hideLoadingUtil();
            }
        };
        // newsList changes only through the callbacks of commListener, never from this call
        // directly.
        HttpHelper.get(commListener, Urls.newsListUrl, params);
    }

    @Override
    public void initialize() {
        // initData must come before initView because initView hands newsList to the adapter and
        // initData is where that list is created.
        super.initialize();
        initTitleBar();
        initData();
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // Runs after setContentView and before initialize, since initTitleBar, initData and
        // initView all read the @ViewInject fields.
        x.view().inject(this);
        initialize();
    }
}
