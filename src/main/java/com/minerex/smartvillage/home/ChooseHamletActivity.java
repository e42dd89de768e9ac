/*
 * Lists the entries under the ID passed in the launching intent and handles a pick in one of two
 * ways. getDataFromWeb fills three parallel arrays (names, orgIds, phones) from the response and
 * shows the names, so a list position indexes all three. With intent extra "key" equal to "1" a
 * tap opens WatchVillageActivity with the name; with no key the pick is saved to SpUtil and
 * returned with result code 103; any other key makes taps do nothing.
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
import com.minerex.smartvillage.security.WatchVillageActivity;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChooseHamletActivity extends BaseActivity
{
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    private String[] orgIds,names,phones;
    private String selectedId="",selectedName="",selectedPhone="";

    /**
     * Result 103 with "name" and "ID" is what ChooseVillageActivity's onActivityResult looks for
     * before passing the same pair up; the phone is not included and reaches callers only through
     * SpUtil.
     */
    private void returnResult()
    {
        Intent intent = new Intent();

        intent.putExtra("name", selectedName);
        intent.putExtra("ID", selectedId);
        setResult(103, intent);
        hideLoadingUtil();
        finish();
    }

    /**
     * The title bar's back button closes without setting a result.
     */
    @Event(value = {R.id.titlebar_iv_left})
    private void eventClick(View view)
    {
        switch (view.getId())
        {
            case R.id.titlebar_iv_left:
                hideLoadingUtil();
                finish();
                break;
        }
    }

    public void initTitleBar()
    {
        new TitleBarHelper(this).init().setTitle(getString(R.string.regiser_choose_hamlet));
    }

    public void initData()
    {
    }

    public void initListeners()
    {
        // emptyView shows while the list has no adapter or an empty one, which covers the time
        // before the first response.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String key = getIntent().getStringExtra("key") ;
                if (key!=null) {
                    if (key.equals("1")) {
                        startActivity(WatchVillageActivity.class, names[position]);
                    }
                }else{
                    // The pick is stored in SpUtil under MYVILLAGETEL, MyOrgName and MyOrgID
                    // before returning, so it outlives this screen.
                    selectedName=names[position];
                    selectedId=orgIds[position];
                    selectedPhone=phones[position];
                    SpUtil.put("MYVILLAGETEL",phones[position]);
                    SpUtil.put("MyOrgName",names[position]);
                    SpUtil.put("MyOrgID",orgIds[position]);
                    returnResult();
                }
            }
        });
        // The footer is hidden and load-more sends no request, as the list arrives whole from one
        // request; pull-to-refresh repeats that request.
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData(0x1238, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                refreshLayout.a();
            }
        });
    }

    @Override
    public void getDataFromWeb(int id)
    {

        org.xutils.common.Callback.CommonCallback<String> callback = new org.xutils
                .common.Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                LogUtil.log("ChooseVillage==", result);
                VillageBean bean = new JsonParser<VillageBean>().parseJson(result,
                        VillageBean.class);
                // On success the arrays are rebuilt from scratch, so a refresh replaces rather
                // than appends; otherwise the server message is shown and the old arrays and
                // adapter stay.
                if (bean.success)
                {
                    names = new String[bean.data.size()];
                    orgIds = new String[bean.data.size()];
                    phones=new String[bean.data.size()];

                    for (int i = 0; i < bean.data.size(); i++)
                    {
                        names[i] = bean.data.get(i).name;
                        orgIds[i] = bean.data.get(i).orgid;
                        phones[i] = bean.data.get(i).phone;
                    }
                    listView.setAdapter(new ArrayAdapter<String>(ChooseHamletActivity
                            .this, android.R.layout.simple_list_item_1, names));
                } else
                    showToast(bean.message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                showToast("数据请求失败,请稍候重试");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex)
            {

            }

            // Runs after both success and error, so hideLoadingUtil and the layout's a() call
            // happen on every outcome.
            @Override
            public void onFinished()
            {
                refreshLayout.a();
                hideLoadingUtil();
            }
        };
        // The parent ID comes from the "ID" extra that ChooseVillageActivity sets.
        HttpHelper.get(callback, Urls.orgInfoListUrl, new String[]{getIntent().getStringExtra("ID")});
    }

    @Override
    public void initialize()
    {
        super.initialize();
        initTitleBar();
        initData();
        initListeners();
        // initialize starts the first load itself, with the same arguments a pull-to-refresh uses.
        refreshData(0x1238, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hamlet);
        // Injection must come before initialize, which dereferences the injected listView,
        // footerView and refreshLayout.
        x.view().inject(this);
        initialize();
    }
}
