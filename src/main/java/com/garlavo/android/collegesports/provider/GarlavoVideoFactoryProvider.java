/*
 * Picks the player activity for a video URL and packs its settings into a Bundle for a
 * VideoPlayer. A URL ending in .m3u8 on an SDK below HONEYCOMB goes to GarlaVoPlayerActivity, and
 * anything else goes to DefaultPlayerActivity. Both branches fill Params with the same URL,
 * description and three QoS settings read from ConfigManager.
 */
package com.garlavo.android.collegesports.provider;

import android.os.Build;
import android.os.Bundle;

import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.providers.IVideoFactoryProvider;

import garlavo.playcontrol.DefaultPlayerActivity;
import garlavo.playcontrol.GarlaVoPlayerActivity;
import garlavo.playcontrol.Params;

/**
 * easy to use,just create plugin for video play.
 */
public class GarlavoVideoFactoryProvider implements IVideoFactoryProvider {

    @Override
    public VideoPlayer createVideoPlayer(String url, String description, ConfigManager configManager) {
        VideoPlayer videoPlayer;
        Bundle bundle = new Bundle();
        // The suffix check is case-sensitive and done on the untrimmed URL, so a URL ending in
        // .M3U8 or with a trailing space takes the default branch. Build.VERSION.SDK is the API
        // level as a string. On API 10, Integer.valueOf gives 10, which is below HONEYCOMB's 11,
        // so the first branch applies.
        if (url.endsWith(".m3u8") && Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
            Params params = new Params();
            params.setUrl(url);
            params.setStreamDescription(description);
            params.setServerUrl(configManager.getValue("qosServer"));
            // 0 is passed as the fallback for qosInterval.
            params.setPeriodTime(ParseUtil.parseLong(configManager.getValue("qosInterval"), 0));
            params.setPostStatus(ParseUtil.parseBoolean(configManager.getValue("isQos")));
            // Each branch stores Params under its own key: "params" for GarlaVoPlayerActivity,
            // "params_default" for DefaultPlayerActivity.
            bundle.putSerializable("garlavo.playcontrol.params", params);
            videoPlayer = new VideoPlayer(GarlaVoPlayerActivity.class, bundle);
        } else {
            Params params = new Params();
            params.setUrl(url);
            params.setStreamDescription(description);
            params.setServerUrl(configManager.getValue("qosServer"));
            params.setPeriodTime(ParseUtil.parseLong(configManager.getValue("qosInterval"), 0));
            params.setPostStatus(ParseUtil.parseBoolean(configManager.getValue("isQos")));
            bundle.putSerializable("garlavo.playcontrol.params_default", params);
            videoPlayer = new VideoPlayer(DefaultPlayerActivity.class, bundle);
        }
        return videoPlayer;
    }
}
