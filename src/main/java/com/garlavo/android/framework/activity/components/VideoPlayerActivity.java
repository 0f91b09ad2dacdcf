package com.garlavo.android.framework.activity.components;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.common.extra.Extras;

/**
 * Full-screen player for one video URL, the extra {@link CONSTANT.K.VIDEO#URL}, with
 * {@link MediaPlayer} on the layout's surface. The loading panel shows while the player prepares;
 * an error leaves the panel up with the error text. The activity finishes when the video ends.
 * <p>
 * The player is built when the surface is created and released when it is destroyed, so leaving
 * the screen stops playback and coming back starts the video again.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private String mUrl;

    private MediaPlayer mMediaPlayer;

    private SurfaceView mSurfaceView;

    private View mLoadingPanel;

    private ProgressBar mLoading;

    private TextView mLoadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplayer);

        mSurfaceView = findViewById(R.id.surface_view);
        mLoadingPanel = findViewById(R.id.VideoPlayer_LoadingPanel);
        mLoading = findViewById(R.id.VideoPlayer_Loading);
        mLoadingText = findViewById(R.id.VideoPlayer_LoadingText);

        mUrl = getIntent().getStringExtra(Extras.key(CONSTANT.K.VIDEO.URL));
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showLoading();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setDisplay(holder);
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A missing or unusable URL; the player stays idle until the surface goes away.
            showError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoadingPanel.setVisibility(View.GONE);
        mp.start();
    }

    /**
     * Releases the player and shows the error; returning true keeps onCompletion from being
     * called, so the error stays on screen.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        showError();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mLoadingText.setText(R.string.LATEST_VIDEO_LOADING);
        mLoadingPanel.setVisibility(View.VISIBLE);
    }

    private void showError() {
        mLoading.setVisibility(View.GONE);
        mLoadingText.setText(R.string.video_cannot_play);
        mLoadingPanel.setVisibility(View.VISIBLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
