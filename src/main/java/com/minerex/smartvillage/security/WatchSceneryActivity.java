/*
 * Shows a scenery list under a video header. One paged HTTP request fills videoList with the raw
 * items and newsList with the rows the ListView shows. The first item of the first page drives the
 * header player instead of appearing as a row. onCreate injects the views and then runs init,
 * which builds the header, starts the first load, and wires the adapter, click handling and
 * pull-to-refresh. Pull-down resets to page 0 and replaces both lists, while pull-up asks for the
 * next page only when the earlier pages came back full. The playback position is kept in
 * seekPosition across pause, resume and state saving.
 */
package com.minerex.smartvillage.security;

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
import com.minerex.smartvillage.adapter.VideoNewsAdapter;
import com.minerex.smartvillage.home.beautifulvillage.NewsDetailActivity;
import com.minerex.smartvillage.video.VideoPlayActivity;
import com.minerex.util.ActivityUtil;
import com.minerex.util.LogUtil;
import com.minerex.util.NetworkUtil;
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

/**
 * Function: 安全防范(监控)系统 (安全防范/欣赏风景)
 */
public class WatchSceneryActivity extends Activity implements UniversalVideoView.VideoViewCallback {
    private static final String TAG = "WatchSceneryActivity";

    /**
     * Static, so the value is shared by every instance of this activity. It is empty unless the
     * latest response's first item has a VideoUrl, and adjustVideoSize hands it to the video view.
     */
    private static String videoPath = "";

    /**
     * These header views are looked up in initVideoView from the inflated activity_video_view
     * header rather than injected, because they are not part of the content layout.
     */
    View videoLayout;
    UniversalVideoView videoView;
    UniversalMediaController mediaController;
    View bottomLayout;
    TextView startButton;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView footerView;
    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    @ViewInject(R.id.app_title_layout)
    private RelativeLayout titleLayout;
    private List<NewsInfoBean> videoList; //接口请求数据videoList
    private List<NewsInfoBean> newsList; //listview展示数据newsList
    private VideoNewsAdapter adapter;

    /**
     * Zero-based page index sent with each request; onLoadMore increments it, onRefresh resets it
     * to 0, and a failed request steps it back by one.
     */
    private int currentPage = 0;

    private View headerView;

    /**
     * Playback position from getCurrentPosition, captured in onPause and carried across instance
     * state; 0 means start from the beginning, since every resume path seeks only when it is
     * greater than 0.
     */
    private int seekPosition;
    /**
     * Header height computed by adjustVideoSize and reused by onScaleChange when leaving full
     * screen.
     */
    private int videoHeight;
    private boolean fullscreen;
    private boolean initialized;
    private boolean hasVideo;
    private ImageView pauseImage;
    private ImageView defaultImage;

    /**
     * The null check is needed because an activity can run without an action bar, in which case
     * getActionBar returns null.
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

    //事件点击统一处理
    @Event(R.id.titlebar_iv_left)
    private void eventClick(View view) {
        // Only the title bar's back icon is bound through @Event, so the switch has a single case.
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
        }
    }

    //重置视频尺寸为原有ViedoView的尺寸
    private void adjustVideoSize() {
        // The work is posted so it runs after layout, when getWidth returns the measured width
        // instead of 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // Keeps a 720:405 (16:9) ratio; a 1080-pixel-wide layout gets 1080 * 405 / 720 =
                // 607.5, truncated to 607.
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
                // The header's video path reaches the player only here, so it changes only when
                // this method runs, which loadVideoList does for page 0 alone.
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
            }
        });
    }

    /**
     * Order matters: initVideoView adds the list header before setupViews sets the adapter, which
     * older ListView versions require, and initData creates the two lists that setupViews passes
     * to the adapter.
     */
    public void init() {
        initVideoView();
        initData();
        setupViews();
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Both branches change the same LayoutParams instance and reapply it, so leaving full
        // screen restores the height that adjustVideoSize saved in videoHeight.
        fullscreen = isFullscreen;
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        if (fullscreen) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
            // FLAG_FULLSCREEN hides the status bar; the title bar and bottom bar are hidden too,
            // so the player fills the window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.GONE);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleLayout.setVisibility(View.VISIBLE);
        }
        setActionBarVisible(!fullscreen);
    }

    public void initVideoView() {
        /** titlebar部分 begin **/
        new TitleBarHelper(this).init().setTitle(getIntent().getStringExtra("key"));
        /** titlebar部分 end **/
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_video_view, null);
        // The header takes list position 0, which is why the item click handler skips position 0
        // and reads newsList at position - 1.
        listView.addHeaderView(headerView);
        initialized = true;
        videoLayout = headerView.findViewById(R.id.video_layout);
        bottomLayout = headerView.findViewById(R.id.bottom_layout);
        videoView = (UniversalVideoView) headerView.findViewById(R.id.videoView);
        pauseImage = (ImageView) headerView.findViewById(R.id.video_pause_image);
        defaultImage = (ImageView) headerView.findViewById(R.id.video_default_image);
        mediaController = (UniversalMediaController) headerView.findViewById(R.id.media_controller);
        // Attaching the controller and registering this activity as the callback routes the
        // player's full-screen changes to onScaleChange.
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        startButton = (TextView) headerView.findViewById(R.id.start);

        mediaController.setTitle(this.getResources().getString(R.string.security_id_watch_scenery));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the saved position when there is one; unlike the pause image, this
                // button plays without checking the network.
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });
        pauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases are checked in this order: connected on mobile data asks first
                // through showMobileDataDialog, no connection shows a toast, and otherwise (Wi-Fi)
                // the cover images are hidden and playback starts from seekPosition.
                if (!NetworkUtil.isWifi(WatchSceneryActivity.this) && NetworkUtil.isConnected(WatchSceneryActivity.this)) {
                    showMobileDataDialog();
                } else if (!NetworkUtil.isConnected(WatchSceneryActivity.this)) {
                    Toast.makeText(WatchSceneryActivity.this, WatchSceneryActivity.this.getResources().getString(R.string.net_connect_false), Toast.LENGTH_SHORT).show();
                } else {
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

    }

    /**
     * 显示当前网络提示信息 in the Dialog
     */
    public void showMobileDataDialog() {
        // Confirming repeats the Wi-Fi branch of the pause image handler: hide both cover images,
        // seek if a position was saved, then start; cancelling only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("现在不是WiFi状态下，是否继续播放,可能会消耗你的流量").setPositiveButton(getString(R.string.add_farm_commit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pauseImage.setVisibility(View.GONE);
                defaultImage.setVisibility(View.GONE);
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.start();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    /**
     * The lists must exist before loadVideoList and setupViews use them; the first request is sent
     * with currentPage still 0.
     */
    public void initData() {
        videoList = new ArrayList<>();
        newsList = new ArrayList<>();

        //请求数据
        loadVideoList();
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    public void setupViews() {
        // newsList is passed here once; loadVideoList later clears and fills this same list object
        // and then calls notifyDataSetChanged.
        adapter = new VideoNewsAdapter(newsList, this);
        emptyView.setEmptyValue("景点数据正在维护");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return; // the header row holds the video player, not a list item
                }
                //现阶段只从赋值内容中获取视频地址
                final String videoUrl = newsList.get(position - 1).VideoUrl;
                LogUtil.log("pos , videoUrl===", position + "," + videoUrl);

                //判断是否带有视频，如果有，点击跳转至播放页面，若无，点击跳转至详情页面
                if (!TextUtils.isEmpty(videoUrl)) {
                    Intent it = new Intent(WatchSceneryActivity.this, VideoPlayActivity.class);
                    // Relative video paths from the server are prefixed with Urls.baseUrl before
                    // being handed to the player activity.
                    it.putExtra("videoUrl", Urls.baseUrl + videoUrl);
                    it.putExtra("videoName", newsList.get(position - 1).Cms_Title);
                    startActivity(it);
                } else {
                    Intent it = new Intent(WatchSceneryActivity.this, NewsDetailActivity.class);
                    // Rows without a video open the detail page with the whole bean, cast to
                    // Serializable for the intent extra.
                    it.putExtra("newsInfo", (Serializable) newsList.get(position - 1));
                    it.putExtra(MyApplication.keyTag, "详情");
                    startActivity(it);
                }
            }
        });

        //上拉 下拉设置
        footerView.setVisibility(View.INVISIBLE);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always reloads from page 0, and onSuccess clears both lists when the
                // page is 0.
                currentPage = 0;
                loadVideoList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full page is taken as a sign that more may exist. If page 0 returned 10 items,
                // 10 == (0 + 1) * 10 and page 1 is requested; if page 0 returned 7, nothing more
                // is loaded.
                if (videoList.size() == (currentPage + 1) * 10) {
                    footerView.setVisibility(View.VISIBLE);
                    currentPage++;
                    loadVideoList();
                } else {
                    footerView.setVisibility(View.INVISIBLE);
                    refreshLayout.a();
                }

            }
        });
    }

    public void loadVideoList() {
        // currentPage is read twice: in the request arguments when the call is built, and inside
        // onSuccess when the response arrives. The "10" argument matches the page size that
        // onLoadMore multiplies by.
        HttpHelper.get(new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                refreshLayout.a();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Undoes the increment from onLoadMore, so the next pull-up requests the same page
                // again; page 0 is never decremented.
                if (currentPage > 0) currentPage--;
                refreshLayout.a();
            }

            @Override
            public void onFinished() {
                refreshLayout.a();
            }

            @Override
            public void onSuccess(String result) {
                //请求第一页 videoList/newsList为第一页内容
                if (currentPage == 0) {
                    // Page 0 replaces the data, while later pages append to it.
                    videoList.clear(); //请求第一页 videoList
                    newsList.clear();  //请求第一页 newsList
                }

                LogUtil.log("watchscenery===", result);
                // data may be null or empty here, and each use below checks for that.
                NoticBean myNews = new JsonParser<NoticBean>().parseJson(result, NoticBean.class);

                if (myNews.data != null) {
                    videoList.addAll(myNews.data);
                }
                Log.e("data.size==", videoList.size() + "");
                //屏蔽第一个元素，用于显示头部视频
                //请求第一页
                if (currentPage == 0) {
                    if (myNews.data != null && myNews.data.size() > 1) {
                        // This works because videoList was just cleared, so videoList.size()
                        // equals myNews.data.size(). For 10 items, newsList gets indexes 1 to 9
                        // and item 0 becomes the header; a page 0 with a single item leaves
                        // newsList empty.
                        newsList.addAll(myNews.data.subList(1, videoList.size()));
                        Log.e("adapterDatas.size==", newsList.size() + "");
                    }
                } else if (myNews.data != null) {
                    // Later pages add every item as a row, since only the first page's first item
                    // feeds the header.
                    newsList.addAll(myNews.data);
                }

                //对接口videoList进行判断，有可能为空
                if (videoList != null && videoList.size() > 0) {
                    hasVideo = true;
                    if (!TextUtils.isEmpty(videoList.get(0).VideoUrl)) {
                        pauseImage.setVisibility(View.VISIBLE);
                        // Stored in the static videoPath that adjustVideoSize passes to the
                        // player; an item without a VideoUrl clears it and hides the play image.
                        videoPath = Urls.baseUrl + videoList.get(0).VideoUrl;
                    } else {
                        pauseImage.setVisibility(View.GONE);
                        videoPath = "";
                    }

                    // The picture URL is prefixed like the video URL, and profile_bg shows while
                    // it loads.
                    Glide.with(WatchSceneryActivity.this).load(Urls.baseUrl + videoList.get(0).PicUrl).placeholder(R.drawable.profile_bg)
                            .into(defaultImage);
                    if (currentPage == 0) {
                        // Only page 0 sizes the header and loads the video path, so appending
                        // pages does not reset the player.
                        adjustVideoSize();
                    }
                    mediaController.setTitle(videoList.get(0).Cms_Title);
                } else {
                    hasVideo = false;
                    pauseImage.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.VISIBLE);
                    defaultImage.setImageResource(R.drawable.profile_bg);
                }

                //请求无数据时需要做异常处理
                if (myNews.data == null || myNews.data.size() == 0) {
                    // This runs after the branch above, so an empty response always ends with the
                    // placeholder cover showing.
                    hasVideo = false;
                    defaultImage.setVisibility(View.VISIBLE);
                    defaultImage.setImageResource(R.drawable.profile_bg);
                }
                // Redraws the list from newsList after it was either replaced or appended to.
                adapter.notifyDataSetChanged();
                refreshLayout.a();
            }
        }, Urls.newsListUrl, new String[]{getResources().getString(R.string.security_id_watch_scenery), "", "10", currentPage + "", "0"});
    }

    @Override
    public void onBackPressed() {
        // In full screen, back first leaves full screen through the player instead of closing the
        // activity.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before x.view().inject looks up the @ViewInject fields in
        // it, and injection must finish before init uses listView and the other fields.
        setContentView(R.layout.activity_watch_scenery);
        ActivityUtil.init(this);
        x.view().inject(this);
        init();
    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.d(TAG, "onPause ");
        // The position is saved only while playing, so a paused video keeps the position captured
        // the last time this ran.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this before onResume, so the restored position is the one onResume seeks
        // to.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d(TAG, "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only when a position was saved, so a video that was never started does not start
        // on its own.
        if (videoView != null && !videoView.isPlaying() && seekPosition > 0) {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // Stores seekPosition, the value from the last onPause, and not the current position that
        // the log line prints.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

}
