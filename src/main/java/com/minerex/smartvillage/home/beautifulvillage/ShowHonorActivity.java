/*
 * Shows a list screen titled from the "key" extra and filled with six empty NewsInfoBean rows
 * instead of server data. initialize builds that list in initData and hands it to the adapter in
 * initView, where the click, refresh and load-more listeners are attached. Neither refresh nor
 * load-more fetches anything: load-more only changes the footer visibility and the page counter.
 * Tapping any row opens ShowWebUrlDetailActivity with the message-detail title.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.NewsListAdapter;
import com.minerex.smartvillage.membercenter.ShowWebUrlDetailActivity;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowHonorActivity extends BaseActivity {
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
     * One-based here, unlike the zero-based index of NotifyInfoActivity, so a full first page
     * means the list size equals pageIndex times 10.
     */
    private int pageIndex = 1;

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
        // The list is built only here; nothing later adds to or clears it, so the screen keeps
        // these six rows.
        newsList = new ArrayList<>();
        // placeholder entries
        for (int i = 0; i < 6; i++) {
            newsList.add(new NewsInfoBean());
        }
    }

    @Override
    public void getDataFromWeb(int what) {

    }

    public void initView() {
        final NewsListAdapter adapter = new NewsListAdapter(this, newsList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same detail screen with the same title, whatever its
                // position.
                Intent intent = new Intent(ShowHonorActivity.this, ShowWebUrlDetailActivity.class);
                intent.putExtra(MyApplication.keyTag, getResources().getString(R.string.my_message_detail));
                intent.putExtra(MyApplication.keyUrl, "");
                startActivity(intent);
            }
        });
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads nothing, because the list never changes after initData.
                refreshLayout.a();

            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With six rows and pageIndex 1 the check is 6 == 10, which fails, so the footer
                // stays hidden and pageIndex stays at 1.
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

    @Override
    public void initialize() {
        // initData must come before initView, because the adapter is built from newsList.
        super.initialize();
        initTitleBar();
        initData();
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as NotifyInfoActivity, which provides the refresh layout, footer,
        // list and empty view ids injected into the fields above.
        setContentView(R.layout.activity_my_message);
        x.view().inject(this);
        initialize();
    }
}
