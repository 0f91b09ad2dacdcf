/*
 * Compound audio control that binds a play button, a stop button, a volume slider with a
 * mute/volume icon and a loading indicator to static AudioService calls. Callers set the path and
 * call initialize once the child views exist. After that, play and stop drive the service and swap
 * the two buttons' enabled state and icons. The slider writes volume to the service only for user
 * drags, but refreshes the icon on every change.
 */
package com.garlavo.android.collegesports.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.garlavo.android.R;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.components.AudioService;

public class AudioView extends LinearLayout {

    private ImageView mVolumeController;

    private SeekBar mVolumeSeekBar;

    private ProgressBar mLoadingBar;

    private ImageView mStopButton;

    private ImageView mPlayButton;

    private String mAudioPath;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks children up by id, so it must run after the layout holding them is inflated; play,
     * stop, updateVolume and toggleBuffering all use these fields and fail on a null reference if
     * called first.
     */
    public void initialize() {
        mPlayButton = findViewById(R.id.PlayBtn);
        mStopButton = findViewById(R.id.StopBtn);
        mVolumeController = findViewById(R.id.VolumeCtrl);
        mVolumeSeekBar = findViewById(R.id.VolumeSlider);
        mLoadingBar = findViewById(R.id.LoadingBar);

        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // adjust media volume
                if (fromUser) {
                    // Only user drags write the volume, so setProgress from updateVolume does not
                    // echo the service's own value back to it; 100 is the slider scale, the same
                    // one updateVolume reads with.
                    AudioService.setVolume(getContext(), progress, 100.0F);
                }
                // change the icon
                mVolumeController.setImageResource(getVolumeCtrlResource(progress));
            }
        });

        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play(false);
            }
        });

        mStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stop();
            }
        });

        // Pulls the current volume into the slider once the listeners are in place.
        updateVolume();
    }

    private int getVolumeCtrlResource(int progress) {
        // Zero, from either a drag or updateVolume, shows the mute icon; every other value shows
        // the volume icon.
        return progress == 0 ? R.drawable.audio_player_icon_mute
                : R.drawable.audio_player_icon_volumn;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    /**
     * A blank path does nothing. alreadyPlaying true skips starting the service and hides the
     * loading bar, but still puts the buttons in their playing state.
     */
    public void play(boolean alreadyPlaying) {
        if (!StringUtil.isBlankSpace(mAudioPath)) {
            if (!alreadyPlaying) {
                AudioService.play(getContext(), mAudioPath);
            }

            // update loading status
            toggleBuffering(!alreadyPlaying);
            // update icons' state
            mPlayButton.setEnabled(false);
            mPlayButton.setImageResource(R.drawable.audio_player_btn_play_dis);
            mStopButton.setEnabled(true);
            mStopButton.setImageResource(R.drawable.audio_player_btn_stop);
        }
    }

    public void stop() {
        // Unlike play there is no path check: the service is told to stop and the buttons reset
        // even when nothing was started.
        AudioService.stop(getContext());

        // udpate loading status
        toggleBuffering(false);
        // change icon
        mPlayButton.setEnabled(true);
        mPlayButton.setImageResource(R.drawable.audio_player_btn_play);
        mStopButton.setEnabled(false);
        mStopButton.setImageResource(R.drawable.audio_player_btn_stop_dis);
    }

    public void updateVolume() {
        int progress = AudioService.getVolumeProgress(getContext(), 100.0F);
        mVolumeSeekBar.setProgress(progress);
    }

    public void toggleBuffering(boolean visible) {
        if (visible) {
            mLoadingBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public ImageView getStopButton() {
        return mStopButton;
    }

    public SeekBar getVolumeSeekBar() {
        return mVolumeSeekBar;
    }

    public ImageView getVolumeController() {
        return mVolumeController;
    }
}
