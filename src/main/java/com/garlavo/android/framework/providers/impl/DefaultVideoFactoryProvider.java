/*
 * Builds a video player descriptor that opens VideoPlayerActivity with a bundle holding only the
 * stream URL. The URL is stored under the key that Extras.key derives from CONSTANT.K.VIDEO.URL.
 */
package com.garlavo.android.framework.providers.impl;

import android.os.Bundle;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.components.VideoPlayerActivity;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IVideoFactoryProvider;

public class DefaultVideoFactoryProvider implements IVideoFactoryProvider
{
    @Override
    public VideoPlayer createVideoPlayer(String url, String name, ConfigManager configManager)
    {
        Bundle bundle = new Bundle();
        bundle.putString(Extras.key(CONSTANT.K.VIDEO.URL), url);
        return new VideoPlayer(VideoPlayerActivity.class, bundle);
    }
}
