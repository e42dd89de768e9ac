/*
 * Shows a village introduction screen: a header with a video player, and below it a paged list of
 * news items fetched from the server, ten per request. onCreate injects the views and then runs
 * initVideoPlayer, initData and initListeners in that order. loadNews sorts each response into two
 * lists. Items carrying a video or picture URL go to mediaList, and the first of them drives the
 * header player. The remaining items go to newsList, which backs the list adapter. seekPosition is
 * shared by the play buttons, the pause and resume handlers and saved state, so playback resumes
 * where it stopped.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.app.MyApplication;
import com.minerex.beans.NewsInfoBean;
import com.minerex.beans.NoticBean;
import com.minerex.network.HttpHelper;
import com.minerex.network.Urls;
import com.minerex.smartvillage.JsonParser;
import com.minerex.smartvillage.R;
import com.minerex.smartvillage.adapter.NewsListAdapter;
import com.minerex.util.ActivityUtil;
import com.minerex.util.NetworkUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.bumptech.glide.Glide;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VillageIntroduceActivity extends Activity implements UniversalVideoView.VideoViewCallback{

    /**
     * Static, so the value is shared by every instance of this activity; it is set in loadNews
     * only when the first media item has a video URL.
     */
    private static String videoUrl = "";

    UniversalVideoView videoView;

    UniversalMediaController mediaController;

    View bottomLayout;

    View videoLayout;

    TextView startButton;

    @ViewInject(R.id.can_content_view)
    private ListView listView;

    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;

    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;

    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView refreshFooter;

    @ViewInject(R.id.app_title_layout)
    private RelativeLayout titleLayout;

    /**
     * Plain news items shown in the list; the adapter holds this same instance, so loadNews
     * mutates it in place.
     */
    private List<NewsInfoBean> newsList;
    /**
     * Items with a video or picture URL; only its first entry is used, for the header, and it is
     * never handed to the adapter.
     */
    private List<NewsInfoBean> mediaList;
    private NewsListAdapter adapter;
    private View headerView;
    /**
     * Zero-based page requested from the server; each page holds ten items.
     */
    private int pageIndex = 0;

    /**
     * Playback position saved by onPause or restored from saved state; a value of 0 means start
     * from the beginning.
     */
    private int seekPosition;
    /**
     * Inline video height computed in resizeVideoLayout and reused when leaving fullscreen; it
     * stays 0 until that runnable has run.
     */
    private int videoHeight;

    /**
     * Mirrors the player's fullscreen state so onBackPressed can leave fullscreen instead of
     * closing the screen.
     */
    private boolean fullscreen;

    private ImageView pauseImage;

    /**
     * Set once the video header is added, and used to shift list click positions by one.
     */
    private boolean hasHeader;

    private boolean hasVideo;

    private ImageView defaultImage;

    /**
     * getActionBar can return null, for example under a theme without an action bar, so the call
     * is guarded.
     */
    private void setActionBarVisible(boolean isVisible) {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {

            if (isVisible) {

                actionBar.show();

            } else {

                actionBar.hide();
            }
        }
    }

    /**
     * Wired through xUtils injection; only the title bar's left icon is handled, and it closes the
     * screen.
     */
    @Event(R.id.titlebar_iv_left)
    private void eventClick(View view){
        switch (view.getId()){
            case R.id.titlebar_iv_left:
                finish();
                break;
        }
    }

    /**
     * The video path is handed to the player only here, so playback depends on this having run
     * after videoUrl was set.
     */
    private void resizeVideoLayout(){
        // Posting defers the work until the header has been laid out, so getWidth returns the real
        // width instead of 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // 405/720 keeps a 16:9 frame; for a 1080 px wide layout the height is 1080 * 405 /
                // 720 = 607.5, truncated to 607.
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
                videoView.setVideoPath(videoUrl);
                videoView.requestFocus();
            }
        });
    }

    public void initViews(){
        initVideoPlayer();
        initData();
        initListeners();
    }

    /**
     * These UniversalVideoView callbacks only log; the scale change is the one callback that
     * changes the UI.
     */
    @Override
    public void onPause(MediaPlayer mp) {
        Log.d("VillageIntroduce", "onPause UniversalVideoView callback");
    }

    /**
     * Called by the player when it toggles fullscreen; it resizes the header, hides or shows the
     * bottom bar and title, and sets the window flag.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {

        fullscreen = isFullscreen;

        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//set full screen
            titleLayout.setVisibility(View.GONE);
        }
        else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Restores the 16:9 height computed in resizeVideoLayout rather than recomputing it
            // from the width.
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.VISIBLE);
        }

        setActionBarVisible(!isFullscreen);
    }

    public void initVideoPlayer(){

        TitleBarHelper titleBarHelper = new TitleBarHelper(this);
        titleBarHelper.init().setTitle(getResources().getString(R.string.home_title_beauty_1));//设置标题

        // The header is added here, before initListeners calls setAdapter, because older ListView
        // versions reject addHeaderView after an adapter is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_video_view,null);
        listView.addHeaderView(headerView);
        hasHeader = true;
        videoLayout = headerView.findViewById(R.id.video_layout);

        bottomLayout = headerView.findViewById(R.id.bottom_layout);

        videoView = (UniversalVideoView) headerView.findViewById(R.id.videoView);

        pauseImage = (ImageView)headerView.findViewById(R.id.video_pause_image);

        defaultImage = (ImageView)headerView.findViewById(R.id.video_default_image);

        mediaController = (UniversalMediaController) headerView.findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        // Registers this activity so onScaleChange, onStart and the buffering callbacks receive
        // player events.
        videoView.setVideoViewCallback(this);

        startButton = (TextView) headerView.findViewById(R.id.start);
        mediaController.setTitle(getResources().getString(R.string.home_title_beauty_1));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the position saved in onPause, if any; otherwise playback starts
                // from the beginning.
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("VillageIntroduce", "onCompletion ");
            }
        });

        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: connected but not on Wi-Fi asks for confirmation, no connection at
                // all shows a toast, and Wi-Fi plays at once.
                if (!NetworkUtil.isWifiConnected(VillageIntroduceActivity.this) && NetworkUtil.isNetworkConnected(VillageIntroduceActivity.this)){
                    showWifiDialog();
                }else if(!NetworkUtil.isNetworkConnected(VillageIntroduceActivity.this)){
                    Toast.makeText(VillageIntroduceActivity.this,getResources().getString(R.string.net_connect_false),Toast.LENGTH_SHORT).show();
                }else {
                    // Hides the play overlay and the cover image so the video surface shows
                    // through.
                    pauseImage.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.GONE);
                    if (seekPosition > 0) {
                        videoView.seekTo(seekPosition);
                    }
                    videoView.start();
                }
            }
        });
    }

    @Override
    public void onStart(MediaPlayer mp) {
        Log.d("VillageIntroduce", "onStart UniversalVideoView callback");
    }

    public void showWifiDialog(){

        // Confirming runs the same steps as the Wi-Fi branch of the pause image click; cancelling
        // only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("现在不是WiFi状态下，是否继续播放,可能会消耗你的流量")
                .setPositiveButton(getString(R.string.add_farm_commit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                pauseImage.setVisibility(View.GONE);
                                defaultImage.setVisibility(View.GONE);
                                if (seekPosition > 0) {
                                    videoView.seekTo(seekPosition);
                                }
                                videoView.start();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
        Log.d("VillageIntroduce", "onBufferingStart UniversalVideoView callback");
    }

    /**
     * The lists must exist before initListeners builds the adapter over newsList. loadNews is
     * called here, before the adapter is set, so its response must arrive after initListeners has
     * run.
     */
    public void initData(){
        newsList = new ArrayList<NewsInfoBean>();
        mediaList = new ArrayList<NewsInfoBean>();
        loadNews();
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
        Log.d("VillageIntroduce", "onBufferingEnd UniversalVideoView callback");
    }

    public void initListeners(){

        // The adapter wraps newsList only, so media items never appear as rows.
        adapter = new NewsListAdapter(this,newsList);
        emptyView.setEmptyValue("暂无乡村介绍");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(VillageIntroduceActivity.this, NewsDetailActivity.class);
                // Position 0 is the video header. With the header present, a tap at position 3
                // maps to newsList.get(2).
                if (hasHeader) {
                    // the video header sits at position 0 and has no news item
                    if (position < 1) {
                        return;
                    }
                    intent.putExtra("newsInfo", (Serializable) newsList.get(position - 1));
                }else {
                    intent.putExtra("newsInfo", (Serializable) newsList.get(position));
                }
                intent.putExtra(MyApplication.keyTag,"详情");
                startActivity(intent);
            }
        });

        // The footer stays hidden until a load-more actually requests another page.
        refreshFooter.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes onSuccess clear both lists, so a refresh replaces the
                // data instead of appending to it.
                pageIndex = 0;
                loadNews();
            }
        });

        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // More data is assumed only when every page so far came back full. For example, at
                // pageIndex 0 with 10 items in total, 10 == (0 + 1) * 10, so page 1 is requested;
                // with 7 items the loading stops.
                if (newsList.size() + mediaList.size() == (pageIndex + 1) * 10) {//判断是否还有更新数据，有更新，无更新
                    refreshFooter.setVisibility(View.VISIBLE);
                    pageIndex += 1;
                    loadNews();
                }else{
                    refreshFooter.setVisibility(View.INVISIBLE);
                    refreshLayout.a();
                }
            }
        });
    }

    public void loadNews(){
        // The request parameters are the category id from resources, the stored org id (empty if
        // none), a page size of 10, the current pageIndex and "0". pageIndex is read again when
        // the response arrives.
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // pageIndex is checked when the response arrives, not when the request was sent.
                if (pageIndex == 0){//加载第一页时，清空所有list数据
                    newsList.clear();
                    mediaList.clear();
                }

                NoticBean noticBean = new JsonParser<NoticBean>().parseJson(result, NoticBean.class);
                for(NewsInfoBean newsInfo : noticBean.data){
                    // An item with only a picture URL still counts as media and is kept out of the
                    // news rows.
                    if(!TextUtils.isEmpty(newsInfo.VideoUrl) || !TextUtils.isEmpty(newsInfo.PicUrl)){
                        mediaList.add(newsInfo);
                    }else{
                        newsList.add(newsInfo);
                    }
                }

                if (mediaList != null && mediaList.size() > 0){

                    hasVideo = true;
                    // When the first media item has no video, the play overlay is hidden and
                    // videoUrl keeps its earlier value.
                    if (TextUtils.isEmpty(mediaList.get(0).VideoUrl)){
                        pauseImage.setVisibility(View.GONE);
                    }else {
                        pauseImage.setVisibility(View.VISIBLE);
                        videoUrl = Urls.baseUrl + mediaList.get(0).VideoUrl;
                    }

                    // The header cover always comes from the first media item's picture, with
                    // profile_bg shown while it loads.
                    Glide.with(VillageIntroduceActivity.this).load(Urls.baseUrl + mediaList.get(0).PicUrl).placeholder(R.drawable.profile_bg).into(defaultImage);
                    // Only the page that brought the first media item hands its video to the
                    // player, so a later page does not restart it.
                    if (noticBean.data.contains(mediaList.get(0))) {
                        resizeVideoLayout();
                    }
                    mediaController.setTitle(mediaList.get(0).Cms_Title);

                }else{
                    hasVideo = false;
                    pauseImage.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.VISIBLE);
                    defaultImage.setImageResource(R.drawable.profile_bg);
                }
                if (mediaList == null || mediaList.size() == 0){
                    hasVideo = false;
                    defaultImage.setVisibility(View.VISIBLE);
                    defaultImage.setImageResource(R.drawable.profile_bg);
                }

                // The adapter sees the new newsList contents only after this notify.
                adapter.notifyDataSetChanged();
                refreshLayout.a();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps pageIndex back so the next load-more retries the same page; at page 0 it
                // stays 0.
                if (pageIndex > 0) pageIndex--;
                Toast.makeText(VillageIntroduceActivity.this, "数据请求失败,请稍候重试", Toast.LENGTH_SHORT).show();
                refreshLayout.a();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                refreshLayout.a();
            }

            @Override
            public void onFinished() {
                // The empty-state text includes the org name saved in preferences, or nothing if
                // none is stored.
                emptyView.setEmptyValue("暂无" + SpUtil.get("MyOrgName","") + "乡村介绍的数据");
                refreshLayout.a();
            }
        },
                Urls.newsListUrl,
                new String[]{getResources().getString(R.string.home_beauty_id_intruduce), (String) SpUtil.get("MyOrgID",""), "10", pageIndex + "", "0"});

    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen through the player, which calls onScaleChange(false), and
        // only closes the screen when not in fullscreen.
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        ActivityUtil.addActivity(this);
        // Injection must come before initViews, because listView, emptyView, refreshLayout and
        // titleLayout are filled in by it.
        x.view().inject(this);
        initViews();
    }

    @Override
    protected void onPause() {

        super.onPause();

        Log.d("VillageIntroduce", "onPause ");
        // The position is saved only while the video is playing, so a paused or never-started
        // video leaves seekPosition unchanged.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d("VillageIntroduce", "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt returns 0 when the key is absent, which onResume treats as "nothing to resume".
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d("VillageIntroduce", "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback only when a position was saved, so returning to a video that never
        // played does not start it.
        if (videoView != null && !videoView.isPlaying() && seekPosition > 0) {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The log shows the live position, but the value stored is seekPosition as captured by the
        // last onPause.
        Log.d("VillageIntroduce", "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }
}
