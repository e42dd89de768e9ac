/*
 * Shows a pull-to-refresh list titled from home_title_beauty_5, holding six default-constructed
 * NewsInfoBean rows, since getDataFromWeb fetches nothing. onCreate inflates the layout and runs
 * xUtils injection, then initialize sets the title, creates newsList and only then builds the
 * adapter and listeners around it. Each row opens ShowWebUrlDetailActivity. The refresh and
 * load-more listeners both finish by calling the layout's a(), and load-more counts a page only
 * when the list is exactly a multiple of ten rows.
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

/**
 * 扶贫济困
 */
public class HelpPoorActivity extends BaseActivity {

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
     * This is the zero-based index of the last full page. Load-more treats ten rows as one page
     * and compares the list size with (pageIndex + 1) * 10.
     */
    private int pageIndex = 0;


    /**
     * xUtils routes the title-bar back button here, and the handler closes the screen.
     */
    @Event({R.id.titlebar_iv_left})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        setTitleBar();
        initData();
        setupViews();
    }

    public void setTitleBar() {
        TitleBarHelper helper = new TitleBarHelper(this);
        helper.init().setTitle(getResources().getString(R.string.home_title_beauty_5));
    }

    public void initData() {
        newsList = new ArrayList<NewsInfoBean>();
        // With six fixed rows the first load-more sees 6, not 10, so the footer never appears and
        // pageIndex stays 0.
        for (int i = 0; i < 6; i++) {
            newsList.add(new NewsInfoBean());
        }
    }

    public void setupViews() {
        NewsListAdapter adapter = new NewsListAdapter(this, newsList);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HelpPoorActivity.this, ShowWebUrlDetailActivity.class);
                intent.putExtra(MyApplication.keyTag, getResources().getString(R.string.my_message_detail));
                // The URL extra is an empty string, and the clicked position is not passed on, so
                // each row leads to the same screen.
                intent.putExtra(MyApplication.keyUrl, "");
                startActivity(intent);
            }
        });
        // The footer is hidden until load-more finds a full page.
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
                // For example, 10 rows at pageIndex 0 show the footer and set the index to 1. The
                // next call then needs exactly 20 rows, and anything else hides the footer.
                if (newsList.size() == (pageIndex + 1) * 10) {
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
     * This is empty, so no network data ever replaces the placeholder rows.
     */
    @Override
    public void getDataFromWeb(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // Views must be injected before initialize, since setupViews dereferences listView,
        // footerView and refreshLayout.
        x.view().inject(this);
        initialize();
    }
}
