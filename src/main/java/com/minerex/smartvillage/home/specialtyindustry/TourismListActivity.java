/*
 * Lists news items of one category, chosen by the "key" intent extra, and opens NewsDetailActivity
 * on tap. Items are paged from Urls.newsListUrl ten at a time. resolveTypeId turns the key into
 * the category id sent with every request, and the same key decides whether the title bar offers a
 * publish button leading to AddFarmProduce or to login. pageIndex is shared by the listeners and
 * loadPage: refresh resets it to 0 and load-more advances it. The callbacks clear the list on page
 * 0 and step the index back when a request fails or is cancelled.
 */
package com.minerex.smartvillage.home.specialtyindustry;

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
import com.minerex.smartvillage.adapter.SimpleNewsAdapter;
import com.minerex.smartvillage.home.LoginActivity;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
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

public class TourismListActivity extends BaseActivity {
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;

    private List<NewsInfoBean> newsList;
    private SimpleNewsAdapter newsAdapter;
    private int pageIndex = 0;

    /**
     * Maps a title string to its category id resource; any other key yields an empty id.
     */
    private String resolveTypeId(String type) {
        String id = "";
        if (type.equals(getString(R.string.home_title_ts_2))) {
            id = getString(R.string.home_beauty_id_tream);
        } else if (type.equals(getString(R.string.home_title_service_2))) {
            id = getString(R.string.home_beauty_id_product);
        }
        return id;
    }

    @Event({R.id.titlebar_iv_left, R.id.titlebar_tv_right})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.titlebar_tv_right:
                // An empty saved ISLOGIN value counts as logged out and sends the user to
                // LoginActivity instead of the publish form.
                String isLogin = (String) SpUtil.get("ISLOGIN", "");
                if (TextUtils.isEmpty(isLogin)) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(AddFarmProduce.class, getResources().getString(R.string.add_farm));
                }
                break;
            default:
                break;
        }
    }

    public void initTitleBar() {
        // The key extra must be present, because equals is called on it.
        String key = getIntent().getStringExtra("key");
        if (key.equals(getResources().getString(R.string.home_title_service_2))) {//该类型显示发布按钮
            new TitleBarHelper(this).init()
                    .setTitle(getIntent().getStringExtra("key"))
                    .setRightText("发布");
        } else {
            new TitleBarHelper(this).init()
                    .setTitle(getIntent().getStringExtra("key"));
        }

    }

    /**
     * Creates the list before initList builds the adapter around it.
     */
    public void loadFirstPage() {
        newsList = new ArrayList<>();
        refreshData(1, true);
    }

    public void initList() {
        newsAdapter = new SimpleNewsAdapter(this, newsList);
        emptyView.setEmptyValue("");
        listView.setEmptyView(emptyView);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TourismListActivity.this, NewsDetailActivity.class);
                intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                intent.putExtra("FarmId", newsList.get(position).ID);
                intent.putExtra(MyApplication.keyTag, "详情");
                startActivity(intent);
            }
        });
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Zero-based page index; page 0 makes the success callback replace the list
                // instead of appending to it.
                pageIndex = 0;
                loadPage();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full last page means more items may exist. With pageIndex 1 and 20 items,
                // (1+1)*10 equals 20, so page 2 is requested; with 15 items the footer is hidden
                // and nothing is requested.
                if (newsList.size() == (pageIndex + 1) * 10) {
                    footerView.setVisibility(View.VISIBLE);
                    pageIndex++;
                    loadPage();
                } else {
                    footerView.setVisibility(View.INVISIBLE);
                    refreshLayout.a();
                }
            }
        });
    }

    /**
     * Requests page pageIndex of the category, ten per page, and appends the parsed NoticBean data
     * to newsList, which the adapter shows.
     */
    public void loadPage() {
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (pageIndex == 0) {
                    newsList.clear();
                }
                NoticBean notices = new JsonParser<NoticBean>().parseJson(result, NoticBean.class);
                newsList.addAll(notices.data);
                newsAdapter.notifyDataSetChanged();
                refreshLayout.a();
                hideLoadingUtil();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back so the next load-more asks for the same page again; page 0 stays at
                // 0.
                if (pageIndex > 0) pageIndex--;
                showToast("数据请求失败,请稍候重试");
                refreshLayout.a();
                hideLoadingUtil();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (pageIndex > 0) pageIndex--;
                refreshLayout.a();
                hideLoadingUtil();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the empty-view text
                // is set however the request ended.
                emptyView.setEmptyValue("暂无" + getIntent().getStringExtra("key") + "的数据");
                refreshLayout.a();
                hideLoadingUtil();
            }
        }, Urls.newsListUrl, new String[]{resolveTypeId(getIntent().getStringExtra("key")), "", "10", pageIndex + "", "0"});

    }

    /**
     * Fetches the current pageIndex, which is 0 on the first load.
     */
    @Override
    public void getDataFromWeb(int what) {
        loadPage();
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        loadFirstPage();
        initList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        x.view().inject(this);
        initialize();
    }
}
