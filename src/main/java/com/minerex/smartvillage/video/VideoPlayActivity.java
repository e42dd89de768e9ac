/*
 * Plays one video in a VideoView, with a MediaController laid over it. initialize reads the
 * "videoName" and "videoUrl" extras and registers this activity as the view's prepared, error and
 * info listener before it gives the view the address. It then calls start. The view only records
 * that call and begins playback once the video is prepared. The loading spinner goes away when the
 * video is prepared or fails, and it follows the buffering info events. Leaving the screen pauses
 * playback, and onDestroy releases the player.
 */
package com.minerex.smartvillage.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minerex.smartvillage.R;
import com.minerex.smartvillage.video.widget.MediaController;
import com.minerex.smartvillage.video.widget.VideoView;
import com.minerex.util.TitleBarHelper;
import com.minerex.util.base.BaseActivity;

import io.vov.vitamio.MediaPlayer;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Plays the video at the "videoUrl" extra (an absolute address), with "videoName" as the title.
 * Playback starts once the video is prepared; a tap on the picture shows the controls.
 */
public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    @ViewInject(R.id.video_play_view)
    private VideoView videoView;
    @ViewInject(R.id.video_play_loading)
    private ProgressBar loadingView;
    @ViewInject(R.id.video_play_error)
    private TextView errorText;

    @Event({R.id.titlebar_iv_left})
    private void eventClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        x.view().inject(this);
        initialize();
    }

    @Override
    public void initialize() {
        super.initialize();
        String videoName = getIntent().getStringExtra("videoName");
        new TitleBarHelper(this).init().setTitle(videoName);

        // The listeners must be in place before setVideoURI, because a failure to open the address
        // is reported at once through the error listener.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        MediaController mediaController = new MediaController(this, videoView);
        mediaController.setFileName(videoName);
        // Attaching puts the controls into the VideoView's parent, so the injected view must
        // already be in the layout.
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // Called before preparation this only records the wish to play; the view starts on its own
        // once the video is prepared.
        videoView.start();
    }

    @Override
    public void getDataFromWeb(int what) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loadingView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        // Returning true marks the error as handled here, with the error text shown in place of
        // the video.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loadingView.setVisibility(View.GONE);
        }
        // Every info event is reported as handled, whether or not it concerns buffering.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing here resumes playback on return; the play button of the controls does that.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped and the player released before the base class tears the activity
        // down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
