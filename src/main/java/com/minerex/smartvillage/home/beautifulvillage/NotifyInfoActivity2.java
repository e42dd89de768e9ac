/*
 * Hosts one or two news-list fragments in a ViewPager under a tab bar, with the screen title taken
 * from the "key" extra. initData reads the "isSelf" extra. When it is true, initData builds two
 * titled tabs and two NewsListFragment instances whose "Type" arguments are "1" and "0". Otherwise
 * it builds a single fragment with Type "0" and collapses the tab bar to zero height. initView
 * then binds the fragments and titles to the pager through TabPagerAdapter and links the tab bar
 * to it, while getDataFromWeb is left empty, so nothing is fetched here.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.TabPagerAdapter;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;
import com.minerex.util.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NotifyInfoActivity2 extends BaseActivity {
    @ViewInject(R.id.top_tab)
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private List<String> titles;
    @ViewInject(R.id.view_page)
    private ViewPager viewPager;
    /**
     * Read once from the "isSelf" extra, defaulting to false, and decides between the two-tab and
     * the single-list layout.
     */
    private boolean isSelf;

    @Event(value = {
            R.id.titlebar_iv_left,
            R.id.go_to_party
    })
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            case R.id.go_to_party:
                DialogHelper.showDialog(this, getString(R.string.dangjiao), getString(R.string.dangjiaomsg),getString(R.string.dangjiaourl));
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
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // tabLayout must already be injected here, so initData can only run after the inject call
        // in onCreate.
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        if (isSelf) {
            titles.add(getString(R.string.data_is_private));
            titles.add(getString(R.string.data_is_not_private));
        } else {
            // a single list needs no visible tab bar
            titles.add("");
            // Zero height hides the tab bar, and the single empty title keeps titles the same
            // length as fragments for the adapter.
            layoutParams.height = 0;
        }
        tabLayout.setLayoutParams(layoutParams);

        if (isSelf) {
            for (int i = 0; i < titles.size(); i++) {
                NewsListFragment fragment = new NewsListFragment();
                Bundle bundle = new Bundle();
                // 1 - i gives "1" for the first tab and "0" for the second, so the first title's
                // fragment gets Type 1 and the second gets Type 0.
                bundle.putString("Type", String.valueOf(1 - i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        } else {
            NewsListFragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            // The single list gets the same Type "0" as the second tab of the two-tab layout.
            bundle.putString("Type", String.valueOf(0));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public void getDataFromWeb(int what) {
    }

    public void initView() {
        // Fixed mode spreads the tabs evenly across the bar instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        //给ViewPager设置适配器
        viewPager.setAdapter(tabPagerAdapter);
        //将TabLayout和ViewPager关联起来。
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }
        tabPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void initialize() {
        super.initialize();
        initTitleBar();
        // initData must run before initView, since initView passes the fragments and titles lists
        // that initData fills.
        initData();
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message2);
        x.view().inject(this);
        initialize();
    }
}
