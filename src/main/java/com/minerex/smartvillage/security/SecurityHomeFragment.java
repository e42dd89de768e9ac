/*
 * Builds the security home screen: a news banner across the top and a four-cell menu grid below
 * it, both bound once when the fragment's view is first inflated. onCreateView injects the views
 * and calls onShown, which creates the lists, fills the grid and starts the banner turning.
 * getDataFromWeb requests ad notices over HTTP, and showBanner fills the banner from them or falls
 * back to a placeholder image. newsList is shared state: banner pages, page titles and click
 * targets all index into it in the same order.
 */
package com.minerex.smartvillage.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.beans.NoticBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.SecurityGridAdapter;
import com.minerex.smartvillage.home.ChooseVillageActivity;
import com.minerex.smartvillage.home.banner.BannerImageHolder;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.util.SpUtil;
import com.minerex.util.base.BaseFragment;
import com.minerex.util.view.DialogHelper;
import com.minerex.util.view.GridInScrollView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SecurityHomeFragment extends BaseFragment {

    /**
     * Filled by x.view().inject in onCreateView, so these views stay null until that call, and
     * onShown runs only after it.
     */
    @ViewInject(R.id.ad_non_image)
    private ImageView noAdImage;

    @ViewInject(R.id.tv_title_head)
    private TextView titleText;
    @ViewInject(R.id.ad_title)
    private LinearLayout adLayout;
    @ViewInject(R.id.convenientbanner)
    public ConvenientBanner banner;
    @ViewInject(R.id.my_gridview)
    public GridInScrollView menuGrid;

    public int bannerInterval = 4000;          // banner轮播时间间隔
    public int bannerScrollDuration = 600;     // 滚动持续时间

    /**
     * Holds only the placeholder strings "0" to "3"; the grid's item count, not the text, drives
     * the position switch in setupMenu.
     */
    private ArrayList<String> menuItems;
    /**
     * Starts empty in initLists and grows in loadNotices; banner page i, its title and its click
     * target all read element i.
     */
    private List<NewsInfoBean> newsList;

    private String orgId;

    private View rootView;
    /**
     * Sets scroll timing and auto-turning; the click handler reads newsList when tapped, so the
     * pages can arrive later from showBanner.
     */
    private void initBanner() {
        banner.setScrollDuration(bannerScrollDuration);
        banner.getViewPager().requestDisallowInterceptTouchEvent(true); // 防止与外面滑动控件冲突
        banner.startTurning(bannerInterval);
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // Banner positions match newsList order because showBanner builds one URL per item
                // in the same loop order; with three notices, tapping page 2 opens
                // newsList.get(2).
                intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                intent.putExtra("type", 2);
                intent.putExtra(MyApplication.keyTag, getResources().getString(R.string.add_detail));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onShown() {
        // Runs only from the first inflation in onCreateView, so the lists, the grid adapter and
        // the banner setup are created once per fragment instance.
        initLists();
        // initLists() has to run first: setupMenu() uses menuItems, and the banner
        // callbacks read newsList.
        refreshData(1, true);
        setupMenu();
        initBanner();
    }

    @Override
    public void getDataFromWeb(int flag) {
        hideLoading();

        loadNotices();
    }

    public void initLists() {

        menuItems = new ArrayList<String>();
        newsList = new ArrayList<NewsInfoBean>();
        // Four entries give exactly the four menu cells handled by cases 0 to 3 below.
        for (int i = 0; i < 4; i++) {
            menuItems.add(String.valueOf(i));
        }
    }

    public void setupMenu() {
        SecurityGridAdapter menuAdapter = new SecurityGridAdapter(menuItems, getActivity());
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Without a stored UserOrgId the user goes to ChooseVillageActivity first;
                        // otherwise WatchVillageActivity opens with the stored UserOrgName as its
                        // string extra.
                        if (TextUtils.isEmpty((String)SpUtil.get("UserOrgId",""))){
                            openActivityWithStringExtra(ChooseVillageActivity.class, "1");
                        } else
                        openActivityWithStringExtra(WatchVillageActivity.class, (String)SpUtil.get("UserOrgName",""));
                        break;
                    case 1:
                        openActivityWithStringExtra(WatchSceneryActivity.class, getResources().getString(R.string.security_type_1));
                        break;
                    case 2:
                        DialogHelper.showLinkDialog(activity, getString(R.string.xiangjia), getString(R.string.xiangjiamsg), getString(R.string.xiangjiaurl));
                        break;
                    case 3:
                        openActivity(WatchStationActivity.class);
                        break;
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * On success the parsed notices are appended to newsList and shown; cancel and error both hide
     * the banner and show the no-ad image, the same layout showBanner uses for an empty list.
     */
    public void loadNotices() {
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                hideLoading();
                banner.setVisibility(View.GONE);
                noAdImage.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                hideLoading();
                banner.setVisibility(View.GONE);
                noAdImage.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                hideLoading();
                NoticBean noticBean = new JsonParser<NoticBean>().parseJson(result,
                        NoticBean.class);
                // addAll does not clear, so each successful response adds its items after any
                // already held.
                newsList.addAll(noticBean.data);
                showBanner();
            }
        }, Urls.newsListUrl, new String[] { getResources().getString(R.string.security_id_ad), "", "5","0","0" });
    }

    public void showBanner() {
        // The null check also covers a call made before initLists has run; an empty list gets the
        // placeholder layout.
        if (newsList==null||newsList.size() == 0) {
            banner.setVisibility(View.GONE);
            noAdImage.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            noAdImage.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);

            List<String> urls = new ArrayList<>();
            for (NewsInfoBean info :
                    newsList) {
                // Each picture path is relative, so it is prefixed with Urls.baseUrl; a PicUrl of
                // "/a.jpg" becomes baseUrl + "/a.jpg".
                urls.add(Urls.baseUrl+info.PicUrl);
            }

            // Shows the first item's title at once, because onPageSelected fires only when the
            // page changes.
            titleText.setText(newsList.get(0).Cms_Title);
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerImageHolder();

                }
            }, urls)
                    .setPageIndicator(new int[]{R.drawable.point_unfocused, R.drawable.point_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the title text in step with the visible page by reading the news item
                    // at the same index.
                    titleText.setText(newsList.get(position).Cms_Title);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view re-creation; a View can have only one parent, so it is
        // detached from the old container before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_security, container, false);

            x.view().inject(this, rootView);
            onShown();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a value saved in SpUtil while away is seen on return.
        orgId = (String)SpUtil.get("MyOrgID","");

    }
}
