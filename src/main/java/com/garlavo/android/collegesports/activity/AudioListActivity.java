/*
 * Abstract list screen that can attach one shared audio player to a row whose stream the
 * AudioService reports as playing. onCreate registers a status receiver that passes prepared,
 * buffering, error and completion events to that player and volume changes to updateVolume;
 * onDestroy unregisters it. While a load is displayed, subclasses call showAudioIfPlaying per row
 * with the container found by their getAudioPlayerContainer, and the mPlayingAudio flag, cleared
 * by display, lets only the first matching row receive the player. The row audio button only opens
 * an upgrade dialog.
 */
package com.garlavo.android.collegesports.activity;

import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.component.AudioView;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseListActivity;
import com.garlavo.android.framework.activity.components.AudioService;

public abstract class AudioListActivity<Items, Item> extends BaseListActivity<Items, Item>
{
    /**
     * Kept so onDestroy can unregister the very instance that was registered.
     */
    private AudioService.AudioServiceReceiver mAudioServiceReceiver;
    /**
     * True once a row of the current load has received the player; display clears it before rows
     * are bound again.
     */
    private boolean                           mPlayingAudio;
    /**
     * Gates updateVolume; starts from CONSTANT.P.CAN_PLAY_AUDIO and becomes true when getAudioView
     * first inflates the player.
     */
    private boolean                           mSupportAudio;

    /**
     * Created lazily by getAudioView and reused for every row, so at most one player exists per
     * activity.
     */
    protected AudioView                       mAudioView;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mSupportAudio = CONSTANT.P.CAN_PLAY_AUDIO;
        AudioService.registerStatusReceiver(this,
                mAudioServiceReceiver = new AudioService.AudioServiceReceiver()
                {
                    @Override
                    protected void onPrepared()
                    {
                        // Service events can arrive before any row has created the player, so each
                        // callback checks for null first.
                        if (mAudioView != null)
                        {
                            mAudioView.toggleBuffering(false);
                        }
                    }

                    @Override
                    protected void onBuffer(boolean bufferStart)
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.toggleBuffering(bufferStart);
                        }
                    }

                    @Override
                    protected void onError(int error)
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.stop();
                        }
                    }

                    @Override
                    protected void onCompleted()
                    {
                        if (mAudioView != null)
                        {
                            mAudioView.stop();
                        }
                    }

                    @Override
                    protected void onVolumeChanged()
                    {
                        updateVolume();
                    }
                });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Volume may have changed while the screen was paused, so the player's volume display is
        // resynced on return.
        updateVolume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the field after unregistering makes a repeated onDestroy do nothing.
        if (mAudioServiceReceiver != null)
        {
            AudioService.unregisterStatusReceiver(this, mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
    }

    @Override
    protected void display(Items items)
    {
        // Reset before super.display so rows bound by this load can claim the player again through
        // showAudioIfPlaying.
        mPlayingAudio = false;
        super.display(items);
    }

    /**
     * Inflates with the given parent only for layout parameters and without attaching; the caller
     * adds the view. Turning on mSupportAudio here lets updateVolume act from now on even when the
     * constant is false.
     */
    protected AudioView getAudioView(ViewGroup parent)
    {
        if (mAudioView == null)
        {
            mSupportAudio = true;
            mAudioView = (AudioView) mLayoutInflater.inflate(R.layout.audio_player, parent, false);
            mAudioView.initialize();
        }
        return mAudioView;
    }

    /**
     * Returns null when the url is blank or the row has no player container, so the button gets no
     * handler; otherwise the click shows the upgrade dialog instead of starting playback.
     */
    protected final View.OnClickListener getAudioButtonClickListener(View baseView, String url)
    {
        View.OnClickListener listener;
        if (StringUtil.isBlankSpace(url))
            listener = null;
        else
        {
            ViewGroup layout = getAudioPlayerContainer(baseView);
            listener = layout == null ? null : new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showUpgradeDialog();
                }
            };
        }
        return listener;
    }

    protected final void showAudioIfPlaying(View baseView, String url)
    {
        // With two rows sharing a playing url, the first sets mPlayingAudio and the second is
        // skipped, so the single player ends up in one row.
        if (!mPlayingAudio && AudioService.isPlaying(url))
        {
            ViewGroup parent = getAudioPlayerContainer(baseView);
            if (parent != null)
            {
                // Set before the player is attached so later rows in this pass are turned away.
                mPlayingAudio = true;

                AudioView audioView = getAudioView(parent);
                audioView.setAudioPath(url);
                audioView.play(true);

                // The one player may still sit in a row of an earlier load.
                if (audioView.getParent() != null)
                {
                    ((ViewGroup) audioView.getParent()).removeView(audioView);
                }
                parent.addView(audioView);
                parent.setVisibility(View.VISIBLE);

                // Runs after getAudioView, which has already set mSupportAudio, so the volume is
                // shown immediately.
                updateVolume();
            }
        }
    }

    protected final void updateVolume()
    {
        if (mSupportAudio && mAudioView != null)
        {
            mAudioView.updateVolume();
        }
    }

    /**
     * Must return the row's ViewGroup for the player or null; null disables both the audio button
     * and the playing player for that row.
     */
    protected abstract ViewGroup getAudioPlayerContainer(View baseView);
}
