/*
 * Plays one address through Vitamio's MediaPlayer onto this surface, and keeps two states:
 * currentState, what the player has reached, and targetState, what callers asked for. setVideoURI
 * calls openVideo, which creates a fresh player, registers the internal listeners and prepares it
 * asynchronously. The surface callback hands the display to that player whenever a surface exists.
 * preparedListener records the video size, applies any pending seek, starts if targetState asks
 * for it and shows the controls. The internal listeners update both states and pass events on to
 * the listeners set through the public setters. onMeasure sizes the picture from the recorded size
 * and the chosen layout.
 */
package com.minerex.smartvillage.video.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Video surface playing one address through Vitamio's MediaPlayer. Playback begins when start()
 * is called (from code or the MediaController's button), at once if the video is prepared,
 * otherwise as soon as it is. setVideoLayout sizes the picture inside the space the parent gives.
 */
public class VideoView extends SurfaceView {
    /**
     * Picture layouts read by onMeasure; setVideoLayout picks one.
     */
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    /**
     * Player states; only prepared, playing, paused and completed allow the player to be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    /**
     * Records start or pause calls that come before preparation, so preparedListener can act on
     * them.
     */
    private int targetState = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private int bufferPercentage;
    /**
     * A seek asked for before preparation; 0 means none, and preparedListener applies it.
     */
    private long seekWhenPrepared;
    /**
     * Fit inside the space by default; an aspectRatio of 0 means the video's own ratio.
     */
    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private float aspectRatio;
    private MediaController mediaController;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The callback lets the player receive the surface whenever it is created, in whatever
        // order it comes relative to openVideo.
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new address drops any seek still pending for the previous one.
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release(false) keeps targetState, so a start() made before the address was set still
        // takes effect.
        release(false);
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        try {
            mediaPlayer = new MediaPlayer(getContext());
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setDataSource(getContext(), uri);
            // The picture goes to the surface once it exists; the player need not wait for it.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            // prepareAsync returns at once; preparedListener runs when the player is ready.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // After a failure both states are ERROR, so start and seekTo reach no player until
            // setVideoURI is called again. The failure is reported through the same path as a
            // player error.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(MediaController controller) {
        // Passing the same controller again does not detach it, and its attach then returns early
        // because it already has a parent.
        if (mediaController != null && mediaController != controller) {
            mediaController.detach();
        }
        mediaController = controller;
        if (mediaController != null) {
            mediaController.attach();
        }
    }

    /**
     * Picture layout: VIDEO_LAYOUT_ORIGIN (own size, scaled down if it does not fit), _SCALE (fit
     * keeping the aspect ratio), _STRETCH (fill the space) or _ZOOM (cover the space keeping the
     * aspect ratio). An aspect ratio of 0 or less means the video's own.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the parent sets no size limit, the video's own size is used.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = videoWidth;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = videoHeight;
        }
        // Fitting needs both the video size and the space to be known; STRETCH keeps the full
        // space.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0
                && videoLayout != VIDEO_LAYOUT_STRETCH) {
            float ratio = aspectRatio > 0 ? aspectRatio : (float) videoWidth / videoHeight;
            float spaceRatio = (float) width / height;
            // Example: a 1080x1920 space (0.5625) and a 1920x1080 video (1.778). SCALE fits the
            // width, so the height becomes 1080 / 1.778 ≈ 607. ZOOM fits the height, so the width
            // becomes 1920 × 1.778 ≈ 3413 and runs past the space.
            boolean fitWidth = videoLayout == VIDEO_LAYOUT_ZOOM ? spaceRatio > ratio : spaceRatio < ratio;
            // ORIGIN keeps the video's size when it fits; with a given ratio the width follows the
            // height, so 640x480 at 16/9 becomes 853x480. A video that does not fit is scaled like
            // SCALE.
            if (videoLayout == VIDEO_LAYOUT_ORIGIN && videoWidth <= width && videoHeight <= height) {
                width = aspectRatio > 0 ? (int) (videoHeight * ratio) : videoWidth;
                height = videoHeight;
            } else if (fitWidth) {
                height = (int) (width / ratio);
            } else {
                width = (int) (height * ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * True for prepared, playing, paused and completed.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setKeepScreenOn(true);
        }
        // The wish to play is recorded even when the player cannot start yet.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing a player that is not playing changes only targetState.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            setKeepScreenOn(false);
        }
        targetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            // release(true) also clears targetState, so nothing restarts afterwards.
            mediaPlayer.stop();
        }
        release(true);
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Length in milliseconds, -1 while unknown.
     */
    public long getDuration() {
        // -1 while unknown lets the controller show 00:00 and skip seeks.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Negative times are clamped to 0; before preparation the time is stored and applied in
     * preparedListener.
     */
    public void seekTo(long msec) {
        if (msec < 0) {
            msec = 0;
        }
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getBufferPercentage() {
        // Reports 0 once no player exists, even if an older percentage is still stored.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * clearTargetState is false when the video is only being reopened, so the caller's wish
     * survives.
     */
    private void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
            setKeepScreenOn(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch toggles the controls. Returning false leaves the gesture unclaimed, so a parent
        // can still handle it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }

    /**
     * These setters store outside listeners; the internal listeners below call them after updating
     * this view's state.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The state is set first so that the seek and start below are accepted by
            // isInPlaybackState.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Relayout so onMeasure can apply the size just learned.
            requestLayout();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // Runs before start, so playback begins at the pending position.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            // start again checks isInPlaybackState, which now passes, and sets targetState to
            // playing.
            if (targetState == STATE_PLAYING) {
                start();
            }
            if (mediaController != null) {
                // Until playback begins the controls stay up, so the play button can be reached.
                mediaController.show(targetState == STATE_PLAYING ? MediaController.DEFAULT_TIMEOUT : 0);
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The video size can change during playback; the picture is measured again with the
            // new size.
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completed still counts as a playback state, so a later start() reaches the player.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            setKeepScreenOn(false);
            if (mediaController != null) {
                mediaController.onPlaybackCompleted();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // ERROR blocks start, pause and seeks until setVideoURI opens the address again.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            setKeepScreenOn(false);
            if (mediaController != null) {
                mediaController.hide();
            }
            // The error counts as handled only if an outside listener exists and returns true.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Without an outside listener, info events are reported as not handled.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored for getBufferPercentage, which the controller polls each second.
            bufferPercentage = percent;
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is kept so that openVideo can hand it to a player created later.
            surfaceHolder = holder;
            if (mediaPlayer != null && currentState != STATE_ERROR) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder stops openVideo from handing the player a surface that no longer
            // exists.
            surfaceHolder = null;
            if (mediaPlayer != null && currentState != STATE_ERROR) {
                mediaPlayer.setDisplay(null);
            }
        }
    };
}

