/*
 * Shows the member's messages as a paged list, ten per page, with pull-to-refresh and load-more.
 * One shared list is handed to the adapter, and each successful response either replaces the list
 * (page 0) or appends to it. pageIndex is the zero-based page sent to the server. It advances only
 * when every page loaded so far was full, and it is rolled back when a request fails. Tapping an
 * item opens MyMessageDetailActivity with that entry.
 */
package com.minerex.smartvillage.membercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minerex.app.MyApplication;
import com.minerex.beans.MyMessageBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.MessageAdapter;
import com.minerex.util.LogUtil;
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

public class MyMessageActivity extends BaseActivity {
    @ViewInject(R.id.refresh_layout) CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer) ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view) private ListView listView;
    @ViewInject(R.id.empty_view) private EmptyViewLayout emptyView;
    /**
     * The adapter holds this same list, so changes must go through clear/addAll followed by
     * notifyDataSetChanged. Replacing the list with a new one would leave the adapter showing the
     * old one.
     */
    private List<MyMessageBean.DataEntity> messages;
    private MessageAdapter adapter;
    /**
     * This is the zero-based page number sent as a request parameter. It is reset by
     * pull-to-refresh and raised only by load-more.
     */
    private int pageIndex = 0;

    @Event(value = {R.id.titlebar_iv_left})
    private void eventClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    public void setupTitleBar() {
        new TitleBarHelper(this).init().setTitle(getResources().getString(R.string.person_info_item_3));
    }

    /**
     * This must run before setupListView, since the adapter is built with this list.
     */
    public void initMessages() {
        messages = new ArrayList<>();
    }

    public void setupListView() {
        listView.setEmptyView(emptyView);
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyMessageActivity.this, MyMessageDetailActivity.class);
                // The entry is cast to Serializable for the extra, so DataEntity must implement
                // it, or this throws ClassCastException at runtime.
                intent.putExtra("newsInfo", (Serializable) messages.get(position));
                intent.putExtra(MyApplication.keyTag, "详情");
                startActivity(intent);
            }
        });
        // The footer stays hidden until a response shows a full page, meaning more data may exist.
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the next response clear the list instead of appending
                // to it.
                pageIndex = 0;
                refreshData(4660, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 上一页满 10 条时才加载下一页
                if ((messages.size()) == (pageIndex + 1) * 10) {
                    footerView.setVisibility(View.VISIBLE);
                    pageIndex++;
                    refreshData(4660, true);
                } else {
                    footerView.setVisibility(View.INVISIBLE);
                    refreshLayout.a();
                }
            }
        });
    }

    @Override
    public void getDataFromWeb(int requestFlag) {
        // The parameters are memberId, an empty entry, the page size "10", the current pageIndex
        // and "0". The page size must match the 10 used in the full-page checks.
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("myMesssage==", result);
                MyMessageBean myMessageBean = new JsonParser<MyMessageBean>().parseJson(result, MyMessageBean.class);
                if (myMessageBean.success) {
                    // Only a page 0 response clears the list, so a refresh replaces the contents
                    // while later pages append.
                    if (pageIndex == 0) {
                        messages.clear();
                    }
                    messages.addAll(myMessageBean.data);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(myMessageBean.message);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoing the increment from load-more means the failed page is requested again on
                // the next load-more. Page 0 never goes negative.
                if (pageIndex > 0) pageIndex--;
                showToast("数据请求失败,请稍候重试");
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                hideLoadingUtil();
                refreshLayout.a();
                // After any outcome, the footer is shown again when the list still holds a full
                // set of pages. For example, 30 items at pageIndex 2 shows it, and 25 leaves it as
                // it was.
                if ((messages.size()) == (pageIndex + 1) * 10) footerView.setVisibility(View.VISIBLE);
            }
        }, Urls.newsListUrl, new String[]{(String) SpUtil.get("memberId", ""), "", "10", pageIndex + "", "0",});
    }

    @Override
    public void initialize() {
        super.initialize();
        setupTitleBar();
        initMessages();
        setupListView();
        // The list, adapter and listeners must exist before the first request, because the
        // response writes into messages and notifies the adapter.
        refreshData(4660, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        x.view().inject(this);
        initialize();
    }
}
