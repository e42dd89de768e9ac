/*
 * First level of a two-step picker: it lists the entries for one fixed ID, and a tap opens
 * ChooseHamletActivity for the chosen orgid. When that screen returns result code 103, the name
 * and ID it chose are copied and returned upward with the same code, so the caller of this
 * activity receives the final pick. The "key" extra, if present, is forwarded so the second screen
 * can switch modes.
 */
package com.minerex.smartvillage.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.beans.VillageBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.util.LogUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseVillageActivity extends BaseActivity {
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    /**
     * Kept as a field because the tap handler needs the orgid of a position; names is only needed
     * to build the adapter and stays local.
     */
    private String[] orgIds;
    /**
     * Empty until a result arrives from ChooseHamletActivity.
     */
    private String selectedId="",selectedName="";

    private void returnResult()
    {
        Intent intent =new Intent();
        intent.putExtra("name",selectedName);
        intent.putExtra("ID",selectedId);
        setResult(103, intent);
        hideLoadingUtil();
        finish();
    }

    @Event(value = {R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                hideLoadingUtil();
                finish();
                break;
        }
    }

    public void initTitleBar() {
        new TitleBarHelper(this).init().setTitle(getString(R.string
                .regiser_choose_village));
    }

    public void initData() {

    }

    public void initListeners() {
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChooseVillageActivity.this, ChooseHamletActivity
                        .class);
                // The orgid becomes ChooseHamletActivity's "ID" extra, the parent for its own
                // request.
                intent.putExtra("ID", orgIds[position]);
                if (getIntent().getStringExtra("key") != null) {
                    intent.putExtra("key",getIntent().getStringExtra("key"));
                }
                // Request code 103 is passed, but onActivityResult switches on the result code
                // alone.
                startActivityForResult(intent,103);
            }
        });
        // The footer is hidden and load-more sends nothing; the list comes whole from one request,
        // which pull-to-refresh repeats.
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(0x1238, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshLayout.a();
            }
        });
    }

    @Override
    public void getDataFromWeb(int id) {

        org.xutils.common.Callback.CommonCallback<String> callback = new org.xutils
                .common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("ChooseVillage==", result);
                VillageBean bean = new JsonParser<VillageBean>().parseJson(result,
                        VillageBean.class);
                // Rebuilt on every success so a refresh replaces the list; on failure the server
                // message is shown and the previous orgIds and adapter remain.
                if (bean.success) {
                    String[] names = new String[bean.data.size()];
                    orgIds = new String[bean.data.size()];
                    for (int i = 0; i < bean.data.size(); i++) {
                        names[i] = bean.data.get(i).name;
                        orgIds[i] = bean.data.get(i).orgid;
                    }
                    listView.setAdapter(new ArrayAdapter<String>(ChooseVillageActivity.this,
                            android.R.layout.simple_list_item_1, names));
                } else
                    showToast(bean.message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("数据请求失败,请稍候重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            // Called after both success and error, so hideLoadingUtil runs on every outcome.
            @Override
            public void onFinished() {
                refreshLayout.a();
                hideLoadingUtil();
            }
        };
        // The parent ID is a fixed value here rather than one taken from the intent.
        HttpHelper.get(callback, Urls.orgInfoListUrl, new String[]{"a2638ff26bc3a74c975322c9fad80d"});
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        initData();
        initListeners();
        // The first load starts here, not only on pull.
        refreshData(0x1238, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 103 from ChooseHamletActivity continues the chain; any other code, such
        // as its back button finishing it without a result, leaves this screen open.
        switch (resultCode) {
            case 103://将下一级界面选中的结果继续返回给上一界面
                // With null data the earlier selection, empty strings at first, is returned
                // anyway.
                if (data != null) {
                    selectedName = data.getStringExtra("name");
                    selectedId = data.getStringExtra("ID");
                }
                LogUtil.log("name,id=",selectedName+","+selectedId);
                returnResult();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_village);
        // Injection precedes initialize, which uses listView, footerView and refreshLayout.
        x.view().inject(this);
        initialize();
    }
}
