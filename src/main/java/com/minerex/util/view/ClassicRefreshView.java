/*
 * Header or footer view for the CanRefresh pull-to-refresh widget, showing an arrow, a status
 * line, a loading indicator and how long ago the last refresh finished. Through CanRefresh's
 * callbacks, onPositionChange switches between pull and release state, onRelease shows the
 * indicator, onComplete records the time and shows the done text, and onReset hides arrow and
 * indicator. The time is stored in SpUtil under the simple class name of the host context. The
 * four status strings stay null until setIsHeaderOrFooter fills them.
 */
package com.minerex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.util.SpUtil;
import com.canyinghao.canrefresh.CanRefresh;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;

public class ClassicRefreshView extends FrameLayout implements CanRefresh {

    private final String spKey = "refresh_sp";
    /**
     * Duration in milliseconds for both arrow flips.
     */
    private final int animDuration = 200;

    private TextView refreshText;// 显示刷新状态的文本
    private TextView timeText;// 显示上次刷新信息的文本
    private ImageView arrowImage;// 刷新时显示的箭头图像

    private AVLoadingIndicatorView loadingView;// 刷新时显示的进度条
    private String refreshKey;

    private CharSequence pullStr;// 下拉时的显示字符串 "下拉刷新"
    private CharSequence releaseStr;// 释放时的显示字符串 "释放立即刷新"
    private CharSequence refreshingStr;// 正在刷新时的显示字符串 "正在刷新..."
    private CharSequence completeStr;// 刷新完成时的显示字符串 "刷新完成"

    /**
     * Records the arrow's last animated direction so onPositionChange starts a flip only when the
     * state changes, not on every position update.
     */
    private boolean arrowFlipped = false;// 箭头是否翻过来
    private Animation flipUpAnim;// 箭头向上翻的动画
    private Animation flipDownAnim;// 箭头向下翻的动画

    public ClassicRefreshView(Context context) {
        this(context, null);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Key for the stored time; hosts of the same class share one timestamp.
        refreshKey = context.getClass().getSimpleName();

        // Rotates about the arrow's centre; fillAfter keeps the arrow at the end angle once the
        // animation stops.
        flipUpAnim = new RotateAnimation(0, -180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setDuration(animDuration);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setDuration(animDuration);
        flipDownAnim.setFillAfter(true);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_classic_refresh, null);
        addView(view);
        // The layout is inflated with a null parent and added here, then onFinishInflate is called
        // directly so the child view fields are found and the time text is filled even when the
        // view is built in code.
        onFinishInflate();
    }

    public static String formatTimeAgo(Date date) {
        // Difference in whole seconds; buckets use 60 s minutes, 3600 s hours, 86400 s days,
        // 30-day months of 2592000 s and 360-day years of 31104000 s. Example: 7300 s gives 7300 /
        // 3600 = 2, shown as 2小时前; 45 days gives 1月前.
        int s = (int) ((System.currentTimeMillis() - date.getTime()) / 1000);// 时间差，单位为秒
        int formatTime = 0;
        String timeStr;
        if (s == 0) timeStr = "刚刚";
        else if (s > 0 && s < 60) timeStr = s + "秒前";
        else if (s >= 60 && s < 3600) {
            formatTime = s / 60;
            formatTime = Math.max(formatTime, 1);
            timeStr = formatTime + "分钟前";
        } else if (s >= 3600 && s < 86400) {
            formatTime = s / 3600;
            timeStr = formatTime + "小时前";
        } else if (s >= 86400 && s < 2592000) {
            formatTime = s / 86400;
            timeStr = formatTime + "天前";
        } else if (s >= 2592000 && s < 31104000) {
            formatTime = s / 2592000;
            timeStr = formatTime + "月前";
        } else {
            formatTime = s / 31104000;
            timeStr = formatTime + "年前";
        }
        return timeStr;
    }

    private void updateLastRefreshTime() {
        // With nothing stored, the current time is the default, so the text normally reads 刚刚
        // until a refresh completes.
        long lastTime = (Long) SpUtil.get(refreshKey, Long.valueOf(System.currentTimeMillis()));
        Date lastRefreshDate = new Date(lastTime);
        timeText.setText("最近刷新：" + formatTimeAgo(lastRefreshDate));
    }

    @Override
    public void onReset() {
        arrowFlipped = false;
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPositionChange(float currentPercent) {
        arrowImage.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // Below 1 the pull has not reached the release point; the last-refresh time is updated on
        // each such callback.
        if (currentPercent < 1f)// 下拉刷新
        {
            updateLastRefreshTime();

            if (arrowFlipped) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipDownAnim);
                arrowFlipped = false;
            }

            refreshText.setText(pullStr);
        } else// 释放刷新
        {
            refreshText.setText(releaseStr);

            // Flips up only on the first update past the threshold.
            if (!arrowFlipped) {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnim);
                arrowFlipped = true;
            }
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onComplete() {
        // Saving the time here makes the next pull show how long ago this refresh finished.
        SpUtil.put(refreshKey, Long.valueOf(System.currentTimeMillis()));

        arrowFlipped = false;
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshText.setText(completeStr);
    }

    @Override
    public void onRelease() {
        // The arrow is hidden and the indicator shown while the refresh runs.
        arrowFlipped = false;
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        refreshText.setText(refreshingStr);
    }

    public CharSequence getCompleteStr() {
        return completeStr;
    }

    public CharSequence getPullStr() {
        return pullStr;
    }

    public CharSequence getRefreshingStr() {
        return refreshingStr;
    }

    public CharSequence getReleaseStr() {
        return releaseStr;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.progressbar);
        timeText = (TextView) findViewById(R.id.tv_time);
        updateLastRefreshTime();

    }

    /**
     * These setters replace the texts from setIsHeaderOrFooter; calling setIsHeaderOrFooter
     * afterwards overwrites them again.
     */
    public void setCompleteStr(CharSequence completeStr) {
        this.completeStr = completeStr;
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeader) {
        // Footer mode uses loading texts, turns the arrow upward with a fixed 180 degree rotation
        // and hides the time line; header mode leaves arrow and time line untouched.
        if (isHeader) {
            completeStr = "刷新完成";
            refreshingStr = "正在刷新...";
            pullStr = "下拉刷新";
            releaseStr = "释放立即刷新";
        } else {
            completeStr = "加载完成";
            refreshingStr = "正在加载...";
            pullStr = "上拉加载";
            releaseStr = "释放立即加载";

            arrowImage.setRotation(180);// 箭头朝上
            timeText.setVisibility(View.GONE);// 隐藏显示最近刷新时间提示
        }
    }

    public void setPullStr(CharSequence pullStr) {
        this.pullStr = pullStr;
    }

    public void setRefreshingStr(CharSequence refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    public void setReleaseStr(CharSequence releaseStr) {
        this.releaseStr = releaseStr;
    }
}
