/*
 * Shows a paged list of news items in a pull-to-refresh ListView and opens a video player or a
 * detail screen when an item is tapped. onCreateView inflates the layout once, injects the views
 * and calls onShown, which creates the list and adapter, wires the refresh and load-more listeners
 * and calls refreshData. getDataFromWeb sends a category id, the stored org id, a page size of 10,
 * the page index and the argument type to the news list URL. Its callback fills the newsList that
 * the adapter displays. pageIndex is the paging cursor: pull-to-refresh sets it to 0, load-more
 * raises it, and a failed or cancelled request steps it back.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.base.BaseFragment;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewsListFragment extends BaseFragment {

    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;


    /**
     * Passed to the adapter in initListView; the request callback clears it or appends to it and
     * then calls notifyDataSetChanged.
     */
    private List<NewsInfoBean> newsList;
    /**
     * Set in onCreateView before onShown runs, because initListView and getDataFromWeb both use
     * it.
     */
    private Activity hostActivity;
    private NewsListAdapter adapter;
    /**
     * Read from the fragment argument "Type" in initData and sent as the last request parameter.
     */
    private String newsType;
    /**
     * Kept after the first inflation so that a later onCreateView returns the same view instead of
     * inflating and injecting again.
     */
    private View rootView;
    /**
     * Zero-based page counter sent with each request; load-more can raise it only after a full
     * page of 10 has arrived.
     */
    private int pageIndex = 0;

    /**
     * Maps the title found in the host activity's "key" extra to a category id: only the
     * home_title_beauty_5 title selects home_beauty_id_fuping, and any other title selects
     * home_beauty_id_creater.
     */
    private String resolveTypeId(String title) {
        String id;
        if (title.equals(getString(R.string.home_title_beauty_5))) {
            id = getString(R.string.home_beauty_id_fuping);
        } else {
            id = getString(R.string.home_beauty_id_creater);
        }
        return id;
    }

    /**
     * initData must run first, because it creates newsList before initListView hands that list to
     * the adapter. Both the list and the adapter must exist before the request callback writes to
     * them.
     */
    @Override
    public void onShown() {
        super.onShown();
        initData();
        initListView();
        refreshData(4660, true);
    }


    @Override
    public void getDataFromWeb(int what) {
        // The parameters go in this order: category id, org id from SpUtil (an empty string when
        // unset), page size "10", page index as text, and news type.
        final String[] params = new String[]{
                resolveTypeId(hostActivity.getIntent().getStringExtra("key"))
                , (String) SpUtil.get("MyOrgID", "")
                , "10"
                , pageIndex + ""
                , newsType
        };

        HttpHelper.get(new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // A page-0 response, from the first load or from pull-to-refresh,
                                // replaces the list, while later pages are appended to it.
                                if (pageIndex == 0) {
                                    newsList.clear();
                                }
                                JsonParser<NoticBean> parser = new JsonParser<>();
                                NoticBean bean = parser.parseJson(result, NoticBean.class);
                                newsList.addAll(bean.data);
                                adapter.notifyDataSetChanged();
                                refreshLayout.a();
                                hideLoading();
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                // Undoes the increment made in onLoadMore so that the same page is
                                // asked for again next time; page 0 stays at 0.
                                if (pageIndex > 0) pageIndex--;
                                showToast("数据请求失败,请稍候重试");
                                refreshLayout.a();
                                hideLoading();

                            }

                            @Override
                            public void onCancelled(CancelledException e) {
                                if (pageIndex > 0) pageIndex--;
                                refreshLayout.a();
                                hideLoading();
                            }

                            @Override
                            public void onFinished() {
                                // xUtils calls onFinished after success, error or cancel, so the
                                // empty view's text is set whatever the outcome.
                                emptyView.setEmptyValue("暂无数据");
                                refreshLayout.a();
                                hideLoading();
                            }
                        }

                , Urls.newsListUrl, params);
    }


    public void initData() {
        newsList = new ArrayList<>();
        newsType = getArguments().getString("Type");
        LogUtil.log("type ==", newsType);
    }

    public void initListView() {
        adapter = new NewsListAdapter(hostActivity, newsList);
        // ListView shows this view in place of the rows while the adapter has no items.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item with a VideoUrl opens VideoPlayActivity with that URL prefixed by
                // Urls.baseUrl. Any other item opens NewsDetailActivity with the whole item, cast
                // to Serializable.
                String videoUrl = newsList.get(position).VideoUrl;
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent intent = new Intent(hostActivity, VideoPlayActivity.class);
                    intent.putExtra("videoUrl", Urls.baseUrl + videoUrl);
                    intent.putExtra("videoName", newsList.get(position).Cms_Title);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(hostActivity, NewsDetailActivity.class);
                    intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                    intent.putExtra(MyApplication.keyTag, "详情");
                    startActivity(intent);
                }
            }
        });

        // The footer starts hidden and becomes visible only while another page is being fetched.
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                refreshData(4660, true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only when the list holds exactly a full set for the
                // pages loaded so far. After page 0 with 10 items, 10 == (0+1)*10, so page 1 is
                // fetched. With 7 items the last page was short, so loading stops.
                if (newsList.size() == (pageIndex + 1) * 10) {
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
    protected void lazyLoad() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hostActivity = getActivity();
        // A repeat call detaches the cached view from its old parent so that it can be attached
        // again. No data is reloaded on this path.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.public_refresh_listview, container, false);
            x.view().inject(this, rootView); // 注入view和事件
            // onShown runs only on the first inflation, after injection has filled the view fields
            // it uses.
            onShown();
        }
        return rootView;
    }
}
