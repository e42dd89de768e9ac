// Stand-in for the UniversalVideoView library: its UniversalMediaController, an overlay over the video with
// a title bar and a bottom bar (play/pause, position, seek bar, duration, fullscreen) shown for a few
// seconds on a tap or on start, a loading indicator while the video prepares or buffers, and a message
// when it cannot be played.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minerex.smartvillage.R;

import java.util.Locale;

public class UniversalMediaController extends FrameLayout {
    private static final int SHOW_TIMEOUT_MS = 3000;

    private UniversalVideoView player;
    private final LinearLayout titleBar;
    private final TextView titleText;
    private final LinearLayout controlBar;
    private final TextView playButton;
    private final TextView currentTimeText;
    private final SeekBar seekBar;
    private final TextView endTimeText;
    private final TextView scaleButton;
    private final ProgressBar loadingView;
    private final TextView messageText;
    private boolean showing;
    private boolean dragging;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (showing) {
                if (!dragging) {
                    updateProgress();
                }
                postDelayed(this, 1000);
            }
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        // Layout attributes reach only FrameLayout here, so the library's uvv_scalable attribute,
        // which decides whether the fullscreen button is shown, is never read, and that button is
        // always added.
        super(context, attrs);
        int padding = dp(8);

        titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(0x99000000);
        titleBar.setPadding(padding, padding, padding, padding);
        titleText = text(context);
        titleBar.addView(titleText);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        controlBar = new LinearLayout(context);
        controlBar.setBackgroundColor(0x99000000);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setPadding(padding, padding, padding, padding);
        playButton = text(context);
        playButton.setText(R.string.uvv_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                updatePlayButton();
                show();
            }
        });
        controlBar.addView(playButton);
        currentTimeText = text(context);
        currentTimeText.setPadding(padding, 0, 0, 0);
        controlBar.addView(currentTimeText);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    int position = (int) ((long) player.getDuration() * progress / 1000);
                    player.seekTo(position);
                    currentTimeText.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
            }
        });
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        endTimeText = text(context);
        endTimeText.setPadding(0, 0, padding, 0);
        controlBar.addView(endTimeText);
        scaleButton = text(context);
        scaleButton.setText(R.string.uvv_fullscreen);
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setFullscreen(!player.isFullscreen());
                show();
            }
        });
        controlBar.addView(scaleButton);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageText = text(context);
        messageText.setBackgroundColor(0x99000000);
        messageText.setPadding(padding, padding, padding, padding);
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        titleBar.setVisibility(GONE);
        controlBar.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        messageText.setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine(true);
        return view;
    }

    void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** Shows the bars for a few seconds. */
    public void show() {
        showing = true;
        titleBar.setVisibility(VISIBLE);
        controlBar.setVisibility(VISIBLE);
        updatePlayButton();
        updateProgress();
        removeCallbacks(progressTask);
        post(progressTask);
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOW_TIMEOUT_MS);
    }

    public void hide() {
        showing = false;
        titleBar.setVisibility(GONE);
        controlBar.setVisibility(GONE);
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
    }

    public boolean isShowing() {
        return showing;
    }

    void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    void showLoading() {
        messageText.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    void showError() {
        loadingView.setVisibility(GONE);
        messageText.setText(R.string.uvv_error);
        messageText.setVisibility(VISIBLE);
    }

    void showComplete() {
        loadingView.setVisibility(GONE);
        messageText.setText(R.string.uvv_complete);
        messageText.setVisibility(VISIBLE);
        show();
    }

    void hideComplete() {
        messageText.setVisibility(GONE);
    }

    void setFullscreen(boolean fullscreen) {
        scaleButton.setText(fullscreen ? R.string.uvv_exit_fullscreen : R.string.uvv_fullscreen);
    }

    private void updatePlayButton() {
        playButton.setText(player != null && player.isPlaying() ? R.string.uvv_pause : R.string.uvv_play);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(Math.max(duration, 0)));
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && player != null) {
            toggle();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTask);
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
