package com.garlavo.android.framework.providers;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.android.framework.config.ConfigManager;

public interface IVideoFactoryProvider
{
    /**
     * The activity that plays a video and the extras it is started with.
     */
    static class VideoPlayer
    {
        public final Class<? extends Activity> activityClass;

        public final Bundle extras;

        public VideoPlayer(Class<? extends Activity> activityClass, Bundle extras)
        {
            this.activityClass = activityClass;
            this.extras = extras;
        }
    }

    public VideoPlayer createVideoPlayer(String url, String name, ConfigManager configManager);
}
