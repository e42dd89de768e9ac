/*
 * Builds the village app's home screen. It has a rotating image banner filled by a news request,
 * and a grid of buttons that open village, office, service and industry screens. onCreateView
 * inflates the layout once and injects views and click bindings through xUtils, then onShown
 * prepares the news list and configures the banner. getDataFromWeb sends the request; its success
 * callback puts a fixed logo item first and hands the list to showBanner. Banner pages, page
 * titles and click handling all index the same newsList, so its order matters. Buttons that need a
 * village read the stored MyOrgID and otherwise send the user to pick one, which onActivityResult
 * stores.
 */
package com.minerex.smartvillage.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.minerex.smartvillage.home.banner.BannerImageHolder;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.smartvillage.home.beautifulvillage.NotifyInfoActivity;
import com.minerex.smartvillage.home.beautifulvillage.NotifyInfoActivity2;
import com.minerex.smartvillage.home.beautifulvillage.VillageIntroduceActivity;
import com.minerex.smartvillage.home.beautifulvillage.VillagePartyActivity;
import com.minerex.smartvillage.home.specialtyindustry.TourismListActivity;
import com.minerex.smartvillage.home.villageoffice.VillageWorlkActivity;
import com.minerex.smartvillage.membercenter.ShowWebUrlDetailActivity;
import com.minerex.util.LogUtil;
import com.minerex.util.PhoneUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.base.BaseFragment;
import com.minerex.util.view.DialogHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 说明：首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Pages are set in showBanner, and timing and click handling in configureBanner. Its
     * visibility is switched together with adNonImage and adTitleLayout.
     */
    @ViewInject(R.id.convenientbanner)
    public ConvenientBanner banner;// 轮播图
    /**
     * Shows the Cms_Title of the banner page currently displayed.
     */
    @ViewInject(R.id.tv_title_head)
    private TextView titleText;
    /**
     * Placeholder image shown in place of the banner when the request fails, is cancelled or
     * leaves no items.
     */
    @ViewInject(R.id.ad_non_image)
    private ImageView adNonImage;
    @ViewInject(R.id.ad_title)
    private LinearLayout adTitleLayout;

    /**
     * Kept across onCreateView calls, so the layout, injected views and filled banner survive when
     * the fragment's view is recreated.
     */
    private View rootView;
    private String loginState;
    /**
     * Banner items in display order: index 0 is the fixed logo item, then the server's items.
     * Banner positions index straight into this list.
     */
    private List<NewsInfoBean> newsList;
    /**
     * Refreshed from getActivity on every onCreateView. Intents and dialogs are built with it.
     */
    private Context context;

    public int bannerInterval = 4000;// 轮播图间隔4秒
    public int scrollDuration = 600;// 轮播图动画持续时间0.6秒

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // A reused view may still be attached to its former container. A view can have only one
        // parent, so it is detached before being returned for the new one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            // Injection must come before onShown, because configureBanner uses banner at once. It
            // also registers eventClick on the listed buttons.
            x.view().inject(this, rootView);
            // Runs only on first inflation, so reusing the cached view does not reload the list or
            // rebuild the banner.
            onShown();
        }

        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onShown() {
        super.onShown();
        initLoadingDialog();
        // Creates newsList before the request's success callback appends to it.
        loadNewsList();
        setupBanner();
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a login made elsewhere is picked up. It is an empty string
        // when nothing is stored.
        loginState = (String) SpUtil.get("ISLOGIN", "");
    }

    @Override
    public void getDataFromWeb(int what) {
        // Clears any loading indicator before the banner request starts. Each request callback
        // clears it again.
        hideLoading();
        requestNewsData();
    }

    /**
     * 跳转到带标题和链接的activity
     */
    private void openWithExtras(String titleStr, String urlStr, Class<?> cls) {
        startActivityWithExtras(titleStr, urlStr, cls);
    }

    /**
     * 通过Intent传递标题和链接
     */
    public void startActivityWithExtras(String titleStr, String urlStr, Class<?> cls) {
        // The title and URL travel under the keys MyApplication.keyTag and keyUrl. An empty or
        // null URL is still put as an extra.
        Intent intent = new Intent(context, cls);
        intent.putExtra(MyApplication.keyTag, titleStr);
        intent.putExtra(MyApplication.keyUrl, urlStr);
        startActivity(intent);
    }

    private void openNotifyInfo(String titleStr) {
        String ownerOrgId = (String) SpUtil.get("UserOrgId", "");
        String myorgId = (String) SpUtil.get("MyOrgID", "");
        Intent intent;
        intent = new Intent(context, NotifyInfoActivity2.class);
        intent.putExtra("key", titleStr);
        // isSelf is true only when both stored IDs are non-empty and equal. For example "12" and
        // "12" gives true, while a stored MyOrgID of "" gives false.
        if (!TextUtils.isEmpty(ownerOrgId) && !TextUtils.isEmpty(myorgId) && ownerOrgId.equals(myorgId)) {// 用户自己的村
            intent.putExtra("isSelf", true);
        } else {// 别的村
            intent.putExtra("isSelf", false);
        }
        startActivity(intent);
    }

    public void initLoadingDialog() {

    }

    /**
     * xUtils calls this for clicks on every listed view once injection has run. A view with no
     * matching case below does nothing.
     */
    @Event({R.id.btn_beauty_1, R.id.btn_beauty_2, R.id.btn_beauty_3, R.id.btn_beauty_4, R.id.btn_beauty_5,
            R.id.btn_beauty_6, R.id.btn_office_1, R.id.btn_office_2, R.id.btn_office_3, R.id.btn_office_4,
            R.id.btn_office_5, R.id.btn_office_6, R.id.btn_office_7, R.id.btn_office_8, R.id.btn_office_9,
            R.id.btn_service_1, R.id.btn_service_2, R.id.btn_service_3, R.id.btn_service_4, R.id.btn_office_10,
            R.id.btn_special_1, R.id.btn_special_2, 2131624265, 2131624266})
    private void eventClick(View view) {
        switch (view.getId()) {
            // -----------农村特色产业服务--------------
            case R.id.btn_service_1:
                DialogHelper.showAppDialog(context, getString(R.string.yinongfuwuPac), getString(R.string.yinongfuwuPacmsg), getString(R.string.yinongfuwuPacUrl));
                break;
            case R.id.btn_service_2:
                openActivityWithStringExtra(TourismListActivity.class, getString(R.string.home_title_service_2));
                break;
            case R.id.btn_service_3:
                startActivityWithExtras(getString(R.string.home_title_service_11), "http://m.zlspay.com/water.aspx", ShowWebUrlDetailActivity.class);
                break;
            case R.id.btn_service_4:
                startActivityWithExtras(getString(R.string.home_title_service_4), "http://www.guoguo-app.com", ShowWebUrlDetailActivity.class);
                break;
            // ------------美丽乡村----------------
            case R.id.btn_beauty_1:
                // Village-dependent buttons need a stored MyOrgID. Without one they open
                // ChooseVillageActivity with request 105. The choice is saved in onActivityResult,
                // but the tap that opened the chooser does not go on to the target screen; the
                // user taps again.
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openActivity(VillageIntroduceActivity.class);
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_beauty_2:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openActivityWithIntExtra(VillagePartyActivity.class, 1);
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_beauty_3:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openActivityWithStringExtra(NotifyInfoActivity.class, getResources().getString(R.string.home_title_beauty_3));
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_beauty_4:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openActivityWithStringExtra(NotifyInfoActivity.class, getResources().getString(R.string.home_title_beauty_4));
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_beauty_5:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openNotifyInfo(getString(R.string.home_title_beauty_5));
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_beauty_6:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    openNotifyInfo(getString(R.string.home_title_beauty_6));
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_office_1:
                // All office buttons open VillageWorlkActivity and differ only in the title they
                // pass. Buttons 1 to 5 pass an empty URL and 6 to 10 pass null.
                openWithExtras(getString(R.string.home_title_worl_1), "", VillageWorlkActivity.class);
                break;
            case R.id.btn_office_2:
                openWithExtras(getString(R.string.home_title_worl_2), "", VillageWorlkActivity.class);
                break;
            case R.id.btn_office_3:
                openWithExtras(getString(R.string.home_title_worl_3), "", VillageWorlkActivity.class);
                break;
            case R.id.btn_office_4:
                openWithExtras(getString(R.string.home_title_worl_4), "", VillageWorlkActivity.class);
                break;
            case R.id.btn_office_5:
                openWithExtras(getString(R.string.home_title_worl_5), "", VillageWorlkActivity.class);
                break;
            case R.id.btn_office_6:
                openWithExtras(getString(R.string.home_title_worl_6), null, VillageWorlkActivity.class);
                break;
            case R.id.btn_office_7:
                openWithExtras(getString(R.string.home_title_worl_7), null, VillageWorlkActivity.class);
                break;
            case R.id.btn_office_8:
                openWithExtras(getString(R.string.home_title_worl_8), null, VillageWorlkActivity.class);
                break;
            case R.id.btn_office_9:
                openWithExtras(getString(R.string.home_title_worl_9), null, VillageWorlkActivity.class);
                break;
            case R.id.btn_office_10:
                openWithExtras(getString(R.string.home_title_worl_10), null, VillageWorlkActivity.class);
                break;
            case R.id.btn_special_1:
                if (!TextUtils.isEmpty((String) SpUtil.get("MyOrgID", ""))) {
                    // Only a number accepted by PhoneUtil.isPhoneNumber reaches the call dialog;
                    // otherwise a maintenance toast is shown.
                    final String phone = (String) SpUtil.get("MYVILLAGETEL", "");
                    if (PhoneUtil.isPhoneNumber(phone)) {
                        // 弹窗确认后拨打本村服务号码
                        new AlertDialog.Builder(context).setTitle("是否呼叫?")
                                .setMessage(SpUtil.get("MyOrgName", "") + "服务号码:" + phone)
                                .setPositiveButton(getString(R.string.call_now), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_CALL places the call without opening the dialer and
                                        // needs CALL_PHONE, which Android 6 and later grant at run
                                        // time; without it the dialer opens with the number.
                                        boolean mayCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                                        Intent intent = new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        showToast("该村的服务号码还在维护...");
                    }
                } else {
                    openActivityForResult(ChooseVillageActivity.class, 105);
                }
                break;
            case R.id.btn_special_2:
                // Opens VillagePartyActivity with 2 and no village check, unlike btn_beauty_2,
                // which passes 1 after checking for a stored village.
                openActivityWithIntExtra(VillagePartyActivity.class, 2);
                break;
        }
    }

    /**
     * 加载最新的村文化信息数据
     */
    public void loadNewsList() {
        // Replaces any earlier list, so a later successful request starts again from the logo
        // item.
        newsList = new ArrayList<>();
        refreshData(1, true);
    }

    /**
     * 初始化轮播图
     */
    public void setupBanner() {
        configureBanner();
    }

    /**
     * 配置轮播图基本参数
     */
    private void configureBanner() {
        // 设置轮播图切换动画的持续时间
        banner.setScrollDuration(scrollDuration);
        // 设置水平水平，一定要忽略ViewPager的左右滑动事件
        ViewPager viewPager = banner.getViewPager();
        // Asks the ViewPager's parents not to intercept its touch events, so horizontal swipes
        // stay with the banner.
        viewPager.requestDisallowInterceptTouchEvent(true);
        // 开始自动翻页
        banner.startTurning(bannerInterval);
        // 设置一个点击的监听器
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is always the logo item that onSuccess adds first, so it opens the
                // web page. Other positions match newsList one to one: position 2 is the second
                // server item, index 1 of news.data.
                if (position == 0) {
                    // 跳转到会同官网
                    openActivity(ShowHuiTongWebActivity.class);
                } else {// 其它广告项
                    // 跳转到新闻详情
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    // The item is cast to Serializable to go into the intent, along with type 1
                    // and the detail title under keyTag.
                    intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                    intent.putExtra("type", 1);
                    intent.putExtra(MyApplication.keyTag, getResources().getString(R.string.add_detail));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 请求后台加载广告图集合资源
     */
    public void requestNewsData() {
        // The parameter array goes to HttpHelper.get with Urls.newsListUrl. Its first element
        // comes from the home_beauty_id_ad string resource.
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                // On cancel or error the banner and its title bar are hidden and the placeholder
                // image is shown, the same layout showBanner uses for an empty list.
                hideLoading();
                banner.setVisibility(View.GONE);
                adNonImage.setVisibility(View.VISIBLE);
                adTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                banner.setVisibility(View.GONE);
                adNonImage.setVisibility(View.VISIBLE);
                adTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the loading indicator is cleared
                // whatever the outcome.
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                hideLoading();
                // 解析数据
                JsonParser<NoticBean> parser = new JsonParser<>();
                // The parsed NoticBean's data list supplies every banner item after the logo.
                NoticBean news = parser.parseJson(result, NoticBean.class);
                // 首项添加会同官网图片,点击后跳转会同官网
                NewsInfoBean info = new NewsInfoBean();
                // The logo's picture path is stored without a host, like the server's paths,
                // because showBanner adds Urls.baseUrl in front of every entry.
                info.PicUrl = Urls.logoPath;
                info.Cms_Title = getResources().getString(R.string.show_huitong_web);
                // newsList为空时会抛空指针问题
                newsList.add(info);
                // 添加网络数据到图片集合中
                newsList.addAll(news.data);
                // 显示轮播图
                showBanner();
            }
        }, Urls.newsListUrl, new String[]{getResources().getString(R.string.home_beauty_id_ad), "", "4", "0", "0"});
    }

    /**
     * 显示轮播图
     */
    public void showBanner() {
        // With no items the banner and its title bar are hidden and the placeholder image shown
        // instead.
        if (newsList == null || newsList.size() == 0) {
            banner.setVisibility(View.GONE);
            adNonImage.setVisibility(View.VISIBLE);
            adTitleLayout.setVisibility(View.GONE);
        } else {
            adTitleLayout.setVisibility(View.VISIBLE);
            adNonImage.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            List<String> netList = new ArrayList<>();
            for (NewsInfoBean info : newsList) {
                // Each picture URL is Urls.baseUrl plus the item's PicUrl. For example, PicUrl
                // "/a.jpg" becomes baseUrl + "/a.jpg". netList keeps newsList's order, so page i
                // shows item i.
                netList.add(Urls.baseUrl + info.PicUrl);
            }
            // Sets the first title directly, because onPageSelected is called only when the page
            // changes.
            titleText.setText(newsList.get(0).Cms_Title);
            // 配置图片加载及显示
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public BannerImageHolder createHolder() {
                    return new BannerImageHolder();
                }
            }, netList).setPageIndicator(new int[]{R.drawable.point_unfocused, R.drawable.point_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Keeps the title line in step with the page: the page's position indexes the
                    // same newsList.
                    titleText.setText(newsList.get(position).Cms_Title);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }
    }

    /**
     * 结果码为103时，保存选择的村名和村ID
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code, so any activity started here that
        // returns 103 with data updates the stored village name and ID. Null data leaves them
        // unchanged.
        switch (resultCode) {
            case 103:
                if (data != null) {
                    SpUtil.put("MyOrgName", data.getStringExtra("name"));
                    SpUtil.put("MyOrgID", data.getStringExtra("ID"));
                    LogUtil.log("name,orgID=", data.getStringExtra("name") + "," + data.getStringExtra("ID"));
                }
                break;
        }
        // The superclass still receives every result, whatever the code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
