/*
 * Controls one VideoView from a bar laid over it. VideoView.setMediaController calls attach, which
 * inserts the bar into the video's parent and shows it without a timeout. The video's taps call
 * show and hide, its end calls onPlaybackCompleted and its errors call hide. show posts
 * progressUpdater, which refreshes the times and the seek bar every second while the bar shows and
 * the video plays. It also posts hider when a timeout is given. The seek bar works on a 0 to 1000
 * scale that maps proportionally to the video's length. atStart decides whether starting playback
 * is reported through PlayControlListener or PauseListener.
 */
package com.minerex.smartvillage.video.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.video.VideoUtils;

/**
 * Playback controls laid over the bottom of a VideoView (added to the VideoView's parent when the
 * VideoView takes it): the file name, a play/pause button, the position, a seek bar and the
 * length. Shown controls hide themselves after DEFAULT_TIMEOUT; a tap on the video shows them.
 */
public class MediaController extends FrameLayout {
    /**
     * Milliseconds the bar stays up after show() without an argument.
     */
    public static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Seek bar scale: a position of 30 s in a 120 s video is shown as 250.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Told when playback starts from the beginning and when it reaches the end.
     */
    public interface PlayControlListener {
        void onPlayStart();

        void onPlayEnd();
    }

    /**
     * Told when the play/pause button pauses or resumes playback.
     */
    public interface PauseListener {
        void onPause();

        void onPlay();
    }

    private final VideoView videoView;
    private final TextView fileNameText;
    private final TextView playPauseButton;
    private final TextView currentTimeText;
    private final TextView totalTimeText;
    private final SeekBar seekBar;
    private PlayControlListener playControlListener;
    private PauseListener pauseListener;
    /**
     * Mirrors the visibility set by show and hide; VideoView reads it to decide whether a tap
     * shows or hides the bar.
     */
    private boolean showing;
    /**
     * True while the user drags the thumb, so progressUpdater leaves the thumb where the finger
     * put it.
     */
    private boolean dragging;
    // True until playback is seen running, and again after it has ended.
    private boolean atStart = true;

    public MediaController(Context context, VideoView videoView) {
        super(context);
        this.videoView = videoView;
        LayoutInflater.from(context).inflate(R.layout.video_media_controller, this);
        fileNameText = (TextView) findViewById(R.id.mediacontroller_file_name);
        playPauseButton = (TextView) findViewById(R.id.mediacontroller_play_pause);
        currentTimeText = (TextView) findViewById(R.id.mediacontroller_time_current);
        totalTimeText = (TextView) findViewById(R.id.mediacontroller_time_total);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        seekBar.setMax(PROGRESS_MAX);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
                // Showing again after the click restarts the hide timer, so the bar stays up while
                // in use.
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(seekListener);
        // Hidden until attach or show makes it visible.
        setVisibility(GONE);
    }

    public void setmPlayControl(PlayControlListener listener) {
        playControlListener = listener;
    }

    public void setOnPauseListener(PauseListener listener) {
        pauseListener = listener;
    }

    public void setFileName(String name) {
        fileNameText.setText(name);
    }

    /**
     * Lays the controls over the bottom of the VideoView, in its parent.
     */
    void attach() {
        // Returns early if the bar already has a parent or the VideoView sits in no ViewGroup, so
        // attaching twice adds the bar only once.
        if (getParent() != null || !(videoView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) videoView.getParent();
        // A RelativeLayout or FrameLayout parent gets the bar at its bottom edge; any other parent
        // gets it directly after the VideoView in its child order.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(this, lp);
        } else if (parent instanceof FrameLayout) {
            parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            parent.addView(this, parent.indexOfChild(videoView) + 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A timeout of 0 keeps the bar up until something hides it.
        show(0);
    }

    /**
     * VideoView calls this when another controller replaces this one.
     */
    void detach() {
        hide();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    void onPlaybackCompleted() {
        // Resetting atStart means the next play is reported as a new start through onPlayStart.
        atStart = true;
        if (playControlListener != null) {
            playControlListener.onPlayEnd();
        }
        // The bar stays up after the end so the play button can start the video again.
        show(0);
    }

    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (pauseListener != null) {
                pauseListener.onPause();
            }
        } else {
            videoView.start();
            // Only the first start after creation or after an end goes to onPlayStart; later
            // resumes go to onPlay.
            if (atStart) {
                atStart = false;
                if (playControlListener != null) {
                    playControlListener.onPlayStart();
                }
            } else if (pauseListener != null) {
                pauseListener.onPlay();
            }
        }
        updatePlayPause();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls for timeout milliseconds, or until hide() when timeout is 0.
     */
    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        updatePlayPause();
        // Removing before posting keeps a single updater chain running, however often show is
        // called.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
        removeCallbacks(hider);
        // With a timeout of 0 no hider is posted, and any earlier one was removed just above, so
        // the bar stays up.
        if (timeout != 0) {
            postDelayed(hider, timeout);
        }
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
        removeCallbacks(progressUpdater);
        removeCallbacks(hider);
    }

    private void updatePlayPause() {
        if (videoView.isPlaying()) {
            // Seeing the video play clears atStart even when playback was started by VideoView
            // rather than by this bar's button.
            atStart = false;
        }
        playPauseButton.setText(videoView.isPlaying() ? R.string.video_pause : R.string.video_play);
    }

    private long updateProgress() {
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (!dragging) {
            // The product is computed as a long before the cast: 45,000 ms of 180,000 ms gives
            // 250. A duration of -1 (unknown) gives 0.
            seekBar.setProgress(duration > 0 ? (int) (PROGRESS_MAX * position / duration) : 0);
        }
        // Buffer percentage scaled to the bar: 40% becomes 400.
        seekBar.setSecondaryProgress(videoView.getBufferPercentage() * PROGRESS_MAX / 100);
        currentTimeText.setText(VideoUtils.formatTime(position));
        totalTimeText.setText(VideoUtils.formatTime(duration));
        return position;
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            updatePlayPause();
            if (showing && videoView.isPlaying()) {
                // The chain ends once the bar hides or playback stops; the next show starts it
                // again.
                postDelayed(this, 1000);
            }
        }
    };

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            dragging = true;
            show(0);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // setProgress calls made by updateProgress also land here, so only user changes seek.
            if (!fromUser) {
                return;
            }
            // Progress 500 in a 120,000 ms video seeks to 60,000 ms; while the length is unknown
            // (-1) the result is negative and no seek happens.
            long position = videoView.getDuration() * progress / PROGRESS_MAX;
            if (position >= 0) {
                videoView.seekTo(position);
                currentTimeText.setText(VideoUtils.formatTime(position));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            // When the drag ends the bar goes back to hiding after the default timeout.
            show();
        }
    };
}
