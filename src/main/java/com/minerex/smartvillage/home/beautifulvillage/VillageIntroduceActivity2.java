/*
 * Shows a paged list of news items for the current organization, with a video player inflated as
 * the list's header row. loadNews fetches ten entries per page over HTTP and splits them into
 * plain news, which the list shows, and video entries. When the page holding the first video entry
 * arrives, VideoPrepareTask hands that entry to the player. Pull-to-refresh resets to page zero,
 * and load-more advances a page only when every earlier page came back full. In landscape the
 * player fills the screen, and touch gestures seek, change volume or brightness, or cycle the
 * scaling mode; a delayed Handler message hides the overlays after each gesture.
 */
package com.minerex.smartvillage.home.beautifulvillage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.minerex.smartvillage.video.VideoUtils;
import com.minerex.smartvillage.video.widget.MediaController;
import com.minerex.smartvillage.video.widget.VideoView;
import com.minerex.util.LogUtil;
import com.minerex.util.SpUtil;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.view.ClassicRefreshView;
import com.minerex.util.view.EmptyViewLayout;
import com.canyinghao.canrefresh.CanRefreshLayout;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own listener for every player event registered in initVideoView, so the
 * media callbacks below all come from the header's VideoView.
 */
public class VillageIntroduceActivity2 extends Activity implements View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Zero-based page requested by loadNews; it is sent as a request parameter and also decides
     * whether a success replaces or appends to the lists.
     */
    private int pageIndex = 0;

    @ViewInject(R.id.can_content_view)
    private ListView listView;
    @ViewInject(R.id.empty_view)
    private EmptyViewLayout emptyView;
    /**
     * Entries without a video path; this is the list the adapter shows, so row n below the header
     * is newsList.get(n - 1).
     */
    private List<NewsInfoBean> newsList;
    /**
     * Entries carrying a video path; they are kept out of the rows, and only the first one is
     * played.
     */
    private List<NewsInfoBean> videoList;
    private NewsListAdapter newsAdapter;
    @ViewInject(R.id.refresh_layout)
    CanRefreshLayout refreshLayout;
    @ViewInject(R.id.can_refresh_footer)
    ClassicRefreshView refreshFooter;


    private View headerView;
    private MediaController mediaController;
    private View loadingView;
    private VideoView videoView;
    private TextView noPlayText;
    private RelativeLayout playViewLayout;
    /**
     * Overwritten in loadNews before each VideoPrepareTask is started, and that task is the only
     * place that hands it to the player.
     */
    private String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    /**
     * Set together with videoUrl and passed to each MediaController as its file name.
     */
    private String videoTitle;
    // 亮度、音量布局
    private View volumeBrightnessLayout;
    // 亮度音量底框
    private ImageView operationBg;
    // 亮度音量
    private ImageView operationPercent;
    private AudioManager audioManager;
    // 最大音量值
    private int maxVolume;


    // 是否正在移动改变视频进度
    private boolean seeking;
    /**
     * Created only in setupPlayer, so until the first video is prepared onTouchEvent skips gesture
     * handling.
     */
    private GestureDetector gestureDetector;
    /**
     * Horizontal distance in pixels from the touch-down point of the current seek gesture; seekBy
     * turns it into milliseconds when the finger lifts.
     */
    private float seekDelta;
    private View progressLayout;
    // 视频进度
    private TextView progressText;
    // 视频进度底框
    private ImageView progressBg;
    // 屏幕模式
    private int screenMode = VideoView.VIDEO_LAYOUT_STRETCH;

    // 手势调整音量或亮度开始值
    private int startVolume = -1;
    // 手势调整音量或亮度开始值
    private float startBrightness = -1f;
    // 是否正在调整亮度或音量
    private boolean adjustingVolumeOrBrightness;


    private ImageView pauseImage;
    /**
     * True only while playback is paused by a buffering-start event, so buffering end resumes the
     * video only if buffering stopped it.
     */
    private boolean pausedByBuffering;

    private TextView bufferText;

    /**
     * Does no background work, since runInBackground returns null; it exists so that setupPlayer
     * runs on the main thread from onPostExecute.
     */
    class VideoPrepareTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            return runInBackground(args);
        }

        protected String runInBackground(String... args) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            setupPlayer(result);
        }

        /**
         * Points the player at videoUrl, attaches a fresh MediaController with both listeners and
         * the title, sizes the header for the current orientation, and creates the gesture
         * detector that onTouchEvent depends on.
         */
        protected void setupPlayer(String result) {
            super.onPostExecute(result);
            // A path beginning with "http:" is parsed as a URI; anything else, including other
            // schemes, is passed as a file path.
            if (videoUrl.startsWith("http:")) {
                videoView.setVideoURI(Uri.parse(videoUrl));
            } else {
                videoView.setVideoPath(videoUrl);
            }

            // controller
            mediaController = new MediaController(VillageIntroduceActivity2.this, videoView);
            mediaController.setmPlayControl(playControlListener);
            mediaController.setOnPauseListener(pauseListener);
            videoView.setMediaController(mediaController);
            mediaController.setFileName(videoTitle);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                VideoUtils.setFullScreen(false, VillageIntroduceActivity2.this);
                // The 400 is in pixels, since LayoutParams take raw sizes; portrait keeps the
                // player at that fixed height.
                playViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 400));
                if (videoView != null) {
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                VideoUtils.setFullScreen(true, VillageIntroduceActivity2.this);
                playViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (videoView != null) {
                    // Landscape applies the mode chosen by double-tap; the second argument is 0
                    // here and in every other call.
                    videoView.setVideoLayout(screenMode, 0);
                }
            }

            videoView.requestFocus();
            // Created last, so gestures start working only once the player and controller they act
            // on exist.
            gestureDetector = new GestureDetector(new GestureListener());
        }
    }

    /**
     * Any message ends both gesture states and hides both overlays; onTouchUp posts message 0 800
     * ms after each lift.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            seeking = false;
            adjustingVolumeOrBrightness = false;
            volumeBrightnessLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
    };

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double-tap changes the scaling only in landscape; in portrait the tap is still
            // reported as handled by returning true.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Steps to the next layout constant and wraps from the zoom mode back to the
                // origin mode, so repeated double-taps cycle through the modes.
                if (screenMode == VideoView.VIDEO_LAYOUT_ZOOM) {
                    screenMode = VideoView.VIDEO_LAYOUT_ORIGIN;
                } else {
                    screenMode++;
                }
                if (videoView != null) {
                    videoView.setVideoLayout(screenMode, 0);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Configuration configuration = getResources().getConfiguration();
            // Gestures act only in landscape; scrolling in portrait changes nothing here.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mediaController != null) {
                    mediaController.hide();
                }
                float downX = e1.getX(), downY = e1.getY();
                int y = (int) e2.getRawY();
                int x = (int) e2.getRawX();
                Display disp = getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();

                // A horizontal move of more than 20 px makes the gesture a seek unless a volume or
                // brightness change already began; once seeking, the vertical branches are
                // blocked, so a gesture does not switch kind midway.
                if (Math.abs(x - downX) > 20 && !adjustingVolumeOrBrightness) {
                    seeking = true;
                    seekDelta = x - downX;
                    showSeekOverlay(seekDelta);
                } else if (downX > windowWidth * 1.0 / 2.0
                        && (Math.abs(downY - y) > 3) && !seeking) {
                    // Right half controls volume; the fraction is positive when the finger moves
                    // up. For example, on a 1080 px tall screen a 270 px upward drag gives 0.25.
                    adjustVolume((downY - y) / windowHeight);
                } else if (downX < windowWidth / 2.0
                        && (Math.abs(downY - y) > 3) && !seeking) {
                    // Left half controls brightness with the same upward-positive fraction of
                    // screen height.
                    adjustBrightness((downY - y) / windowHeight);
                }
            }
            // SimpleOnGestureListener returns false for scrolls, so move events are not reported
            // as consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports an event as handled, the ACTION_UP handling below is skipped
        // for that event.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event))
            return true;
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Ends a gesture: it clears the captured start values so the next volume or brightness drag
     * reads them afresh, applies a pending seek, and schedules the overlay hide.
     */
    private void onTouchUp() {
        startVolume = -1;
        startBrightness = -1;

        // Only a horizontal drag sets seeking, and the delta it reached is applied once at the
        // lift.
        if (seeking) {
            seekBy(seekDelta);
        }
        // Removing first keeps an earlier gesture's timer from hiding the overlay of a quick
        // second gesture.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 800);
    }

    /**
     * 快进
     */
    private void seekBy(float delta) {
        // Each pixel of drag moves playback 500 ms; the cast applies to delta before the multiply,
        // so fractional pixels are dropped. A 120.7 px drag right gives 120 * 500 = 60000 ms, one
        // minute forward; a negative drag seeks back.
        Log.e("position ==", videoView.getCurrentPosition() + ((long) delta * 500) + "/" + videoView.getDuration());
        videoView.seekTo(videoView.getCurrentPosition() + ((long) delta * 500));
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void adjustVolume(float percent) {
        // Sets the music stream volume from the drag fraction relative to the volume at the start
        // of the drag, not the previous move, so dragging back undoes the change.
        adjustingVolumeOrBrightness = true;
        if (startVolume == -1) {
            // Read once per gesture, since onTouchUp resets startVolume to -1.
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }

            operationBg.setImageResource(R.drawable.video_volumn_bg);
            volumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // For example, maxVolume 15, start volume 7 and a fraction of 0.25 give (int) 3.75 + 7 =
        // 10; results are clamped to 0..maxVolume.
        int volume = (int) (percent * maxVolume) + startVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        // 变更声音
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // 变更进度条
        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // The bar width is the full bar width scaled by volume / maxVolume in integer arithmetic;
        // with a 200 px full bar, 10 of 15 gives 2000 / 15 = 133 px.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width
                * volume / maxVolume;
        operationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        // Sets this window's brightness, not the system setting, from the fraction added to the
        // brightness read at the start of the drag.
        adjustingVolumeOrBrightness = true;
        if (startBrightness < 0) {
            // A negative screenBrightness means the window follows the system default; that and
            // zero both start from 0.5, and a tiny positive value is raised to 0.01.
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            }
            if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
            operationBg.setImageResource(R.drawable.video_brightness_bg);
            volumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // For example, a start of 0.5 plus a fraction of 0.3 gives 0.8; the result is kept within
        // 0.01..1.0, so the screen is never set fully dark.
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = operationPercent.getLayoutParams();
        // The bar fills the same share of the full bar as the brightness value, so 0.8 on a 200 px
        // bar gives 160 px.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        operationPercent.setLayoutParams(lp);
    }


    /**
     * Previews the seek target as position/duration text with a forward or back icon, using the
     * same 500 ms per pixel as seekBy; targets before the start are shown as 0.
     */
    private void showSeekOverlay(float delta) {
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition() + ((long) delta * 500) >= 0 ? videoView.getCurrentPosition() + ((long) delta * 500) : 0;
        progressText.setText(VideoUtils.formatTime(position) + "/" + VideoUtils.formatTime(duration));
        if (delta > 0) {
            progressBg.setImageResource(R.drawable.btn_fast_forword);
        } else {
            progressBg.setImageResource(R.drawable.btn_back_forword);
        }
        progressLayout.setVisibility(View.VISIBLE);
    }


    private MediaController.PlayControlListener playControlListener = new MediaController.PlayControlListener() {
        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayEnd() {
        }
    };
    /**
     * Only logs play and pause events from the controller.
     */
    private MediaController.PauseListener pauseListener = new MediaController.PauseListener() {
        @Override
        public void onPause() {
            Log.d("pause", "pause");
        }

        @Override
        public void onPlay() {
            Log.e("onPlay", "play");
        }
    };

    /**
     * Bound by the xUtils injection in onCreate; the title bar's left icon closes the activity.
     */
    @Event(value = {R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    private void resumeVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Binds the header's player, overlay and buffering views, caches the music stream's maximum
     * volume for the drag math, and registers the activity for all six player callbacks. It must
     * run before any gesture or player event, since those handlers read these fields.
     */
    private void initVideoView(View view) {
        videoView = (VideoView) view.findViewById(R.id.surface_view);
        loadingView = view.findViewById(R.id.video_loading);
        noPlayText = (TextView) view.findViewById(R.id.tv_noPlay);
        playViewLayout = (RelativeLayout) view.findViewById(R.id.rl_playView);

        volumeBrightnessLayout = view.findViewById(R.id.operation_volume_brightness);

        operationBg = (ImageView) view.findViewById(R.id.operation_bg);
        operationPercent = (ImageView) view.findViewById(R.id.operation_percent);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        progressLayout = view.findViewById(R.id.fl_set_progress);
        progressBg = (ImageView) view.findViewById(R.id.iv_progress_bg);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        pauseImage = (ImageView) view.findViewById(R.id.video_pause_image);
        bufferText = (TextView) view.findViewById(R.id.buffer_percentage);

        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnSeekCompleteListener(this);
    }

    /**
     * Runs in place of recreation when the activity declares that it handles rotation; it resizes
     * the header and builds a fresh MediaController for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the current resources, which already reflect newConfig when
        // this is called.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoUtils.setFullScreen(false, VillageIntroduceActivity2.this);
            playViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 400));
            if (videoView != null) {
                // Portrait always uses the scale layout, while landscape restores the double-tap
                // mode kept in screenMode.
                videoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
            }
            // The new controller gets the pause listener and title but not the play control
            // listener that setupPlayer attaches.
            mediaController = new MediaController(VillageIntroduceActivity2.this, videoView);
            mediaController.setOnPauseListener(pauseListener);
            videoView.setMediaController(mediaController);
            mediaController.setFileName(videoTitle);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoUtils.setFullScreen(true, VillageIntroduceActivity2.this);
            playViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (videoView != null) {
                videoView.setVideoLayout(screenMode, 0);
            }
            mediaController = new MediaController(VillageIntroduceActivity2.this, videoView);
            mediaController.setOnPauseListener(pauseListener);
            videoView.setMediaController(mediaController);
            mediaController.setFileName(videoTitle);
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isVideoPlaying() {
        return (videoView != null && videoView.isPlaying()) ? true : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started first so decoder setup in the background can overlap view inflation.
        initVitamio();
        setContentView(R.layout.activity_my_message);
        // Injection fills the @ViewInject fields and binds eventClick; it must come before
        // initViews, which uses listView, emptyView and the refresh views.
        x.view().inject(this);

        initViews();
    }

    /**
     * 初始化解码器
     */
    public void initVitamio() {
        // Initializes the decoder off the main thread; if that did not take, it calls Vitamio's
        // private extractLibs by reflection with the raw libarm resource. Every reflection failure
        // is only logged, so the activity carries on either way.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Vitamio.initialize(getApplicationContext());
                if (!Vitamio.isInitialized(getApplicationContext())) {
                    try {
                        Class<?> vitamioClass = Class.forName("io.vov.vitamio.Vitamio");
                        Method extractLibs = vitamioClass.getDeclaredMethod("extractLibs", Context.class, int.class);
                        extractLibs.setAccessible(true);
                        extractLibs.invoke(vitamioClass, getApplicationContext(), R.raw.libarm);
                    } catch (NoSuchMethodException e) {
                        Log.e("extractLibs", e.toString());
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The header is added before initList sets the adapter, and initData creates the lists that
     * the adapter wraps before any request can complete.
     */
    public void initViews() {
        initHeader();
        initData();
        initList();
    }

    public void initHeader() {
        TitleBarHelper titleBarHelper = new TitleBarHelper(this);
        titleBarHelper.init().setTitle(getResources().getString(R.string.home_title_beauty_1));

        // Inflated without a parent so it can be handed to addHeaderView, which makes it list
        // position 0.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_videoview, null);
        initVideoView(headerView);
        listView.addHeaderView(headerView);

    }

    public void initData() {
        newsList = new ArrayList<NewsInfoBean>();
        videoList = new ArrayList<NewsInfoBean>();

        loadNews();
    }

    public void initList() {
        // The adapter wraps newsList itself, so loadNews changes rows by mutating that list and
        // calling notifyDataSetChanged.
        newsAdapter = new NewsListAdapter(this, newsList);
        // Starts blank; onFinished fills in the text once a request ends.
        emptyView.setEmptyValue("");
        listView.setEmptyView(emptyView);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    return; // the header row holds the video player, not a list item
                }
                Intent intent = new Intent(VillageIntroduceActivity2.this, NewsDetailActivity.class);
                // Subtracting one skips the header; only newsList backs the rows, so video entries
                // are never opened from here.
                intent.putExtra("newsInfo", (Serializable) newsList.get(position - 1));
                intent.putExtra(MyApplication.keyTag, "详情");
                startActivity(intent);
            }
        });
        // Hidden until a load-more finds that a further page may exist.
        refreshFooter.setVisibility(View.INVISIBLE);
        // 设置获取数据的监听
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 开始刷新，在这里添加网络请求或者其他操作等
                pageIndex = 0;
                // Resetting to page zero makes the next success clear both lists before adding the
                // new results.
                loadNews();
            }
        });
        refreshLayout.setOnLoadMoreListener(new CanRefreshLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载更多，在这里添加网络请求或者其他操作等
                if (newsList.size() + videoList.size() == (pageIndex + 1) * 10) {
                    // A further page is requested only when the lists hold exactly ten entries per
                    // loaded page; after page 0 returns 10 items, 10 == (0 + 1) * 10 and page 1 is
                    // fetched, while 7 items means the end was reached.
                    refreshFooter.setVisibility(View.VISIBLE);
                    // Incremented before loadNews, which reads pageIndex when it builds its
                    // request; onError undoes it on failure.
                    pageIndex++;
                    loadNews();
                } else {
                    refreshFooter.setVisibility(View.INVISIBLE);
                }
                refreshLayout.a();// 结束刷新状态
            }
        });
    }

    /**
     * Requests one page of ten entries for the organization stored under MyOrgID; the callbacks
     * below run later, but the page parameter is taken from pageIndex at call time.
     */
    public void loadNews() {
        HttpHelper.get(new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Page 0 replaces both lists and later pages append, so a refresh discards the
                // pages loaded before it.
                if (pageIndex == 0) {
                    newsList.clear();
                    videoList.clear();
                }
                JsonParser<NoticBean> js = new JsonParser<NoticBean>();
                NoticBean bean = js.parseJson(result, NoticBean.class);
                // Entries with a null or empty VideoUrl go to the list; any other entry counts as
                // a video.
                for (NewsInfoBean info : bean.data) {
                    if (info.VideoUrl == null || info.VideoUrl.equals("")) {
                        newsList.add(info);
                    } else {
                        videoList.add(info);
                    }
                }
                if (videoList != null && videoList.size() > 0 && bean.data.contains(videoList.get(0))) {
                    // The header always plays the first video entry, handed to the player only by
                    // the page that brought it. Its path is relative, so it is prefixed with the
                    // base URL.
                    videoUrl = Urls.baseUrl + videoList.get(0).VideoUrl;
                    videoTitle = videoList.get(0).Cms_Title;
                    // Each qualifying page starts a new task, which sets up the player again with
                    // a new controller.
                    VideoPrepareTask videoPrepareTask = new VideoPrepareTask();
                    videoPrepareTask.execute("");
                }
                newsAdapter.notifyDataSetChanged();
                refreshLayout.a();// 结束刷新状态
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Steps back the page that load-more advanced, so the same page is retried next
                // time; page 0 stays 0.
                if (pageIndex > 0) pageIndex--;
                Toast.makeText(VillageIntroduceActivity2.this, "数据请求失败,请稍候重试", Toast.LENGTH_SHORT).show();
                refreshLayout.a();// 结束刷新状态
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refreshLayout.a();// 结束刷新状态
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation and sets the text shown when the list
                // has no rows, built from the stored organization name and the intent's "key"
                // extra.
                emptyView.setEmptyValue("暂无" + SpUtil.get("MyOrgName", "") + getIntent().getStringExtra("key") + "的数据");
                refreshLayout.a();// 结束刷新状态
            }
        }, Urls.newsListUrl, new String[]{getResources().getString(R.string.home_beauty_id_intruduce), (String) SpUtil.get("MyOrgID", ""), "10", pageIndex + "", "0"});
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait; a back press in portrait leaves the
        // activity.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onBackPressed();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A playback error replaces the spinner with the "cannot play" text; onBufferingUpdate
        // hides it again if buffering progress arrives.
        loadingView.setVisibility(View.GONE);
        noPlayText.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Only running playback is paused and flagged, so a video the user paused stays
                // paused after buffering ends.
                if (isVideoPlaying()) {
                    pauseVideo();
                    pausedByBuffering = true;
                }
                loadingView.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (pausedByBuffering) {
                    resumeVideo();
                    pausedByBuffering = false;
                }
                loadingView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // Zero percentages are skipped, so the text keeps the last nonzero value.
                if (videoView.getBufferPercentage() != 0) {
                    bufferText.setText(videoView.getBufferPercentage() + "%");
                }
                LogUtil.debug("===down", videoView.getBufferPercentage() + "%");
                break;
        }
        // Returns true for every info code, including the ones not handled here.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only logs the prepared video's dimensions.
        LogUtil.debug("videoHeight", "高度：" + mp.getVideoHeight() + "  宽度：" + mp.getVideoWidth());
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Any buffering progress hides the "cannot play" text; the loading view shows only while
        // the video isn't playing, since a stream goes on reporting progress during playback.
        noPlayText.setVisibility(View.GONE);
        loadingView.setVisibility(isVideoPlaying() ? View.GONE : View.VISIBLE);
    }
}
