/*
 * Shows a list of news items that opens NewsDetailActivity on tap, built entirely from local data.
 * initData fills newsList with six default-constructed NewsInfoBean entries, and nothing is
 * fetched because getDataFromWeb is empty. The refresh and load-more listeners only adjust
 * pageIndex and the footer before calling refreshLayout.a().
 */
package com.minerex.smartvillage.home.specialtyindustry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.SimpleNewsAdapter;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 农家产品
 */
public class FarmProduceListActivity extends BaseActivity {

    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;

    private List<NewsInfoBean> newsList;
    /**
     * One-based page counter, used only by the load-more check.
     */
    private int pageIndex = 1;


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

    public void initTitleBar() {
        new TitleBarHelper(this).init()
                .setTitle(getResources().getString(R.string.home_title_ts_1));
    }

    /**
     * Must run before initList, which hands this list to the adapter.
     */
    public void initData() {
        newsList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            newsList.add(new NewsInfoBean());
        }
    }

    public void initList() {
        SimpleNewsAdapter newsAdapter = new SimpleNewsAdapter(this, newsList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FarmProduceListActivity.this, NewsDetailActivity.class);
                // Passes the bean itself as a Serializable extra under "newsInfo".
                intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                intent.putExtra(MyApplication.keyTag, "详情");
                startActivity(intent);
            }
        });
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.a();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The footer shows and the page advances only when the list holds exactly
                // pageIndex*10 items. With the six initial entries and pageIndex 1, 6 is not 10,
                // so the footer stays hidden and pageIndex stays at 1.
                if (newsList.size() == pageIndex * 10) {
                    footerView.setVisibility(View.VISIBLE);
                    pageIndex++;
                } else {
                    footerView.setVisibility(View.INVISIBLE);
                }
                refreshLayout.a();
            }
        });
    }

    /**
     * No request is made, so the list never changes after initData.
     */
    @Override
    public void getDataFromWeb(int what) {

    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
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
