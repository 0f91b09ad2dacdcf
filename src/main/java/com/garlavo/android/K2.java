package com.garlavo.android;

import com.garlavo.android.common.extra.ExtraKey;

public class K2
{


    /**
     * A separate enum type from CONSTANT.K.GAME_STATS, so these keys never equal those.
     */
    public static enum GAME_STATS implements ExtraKey
    {
        AWAY_TEAM,HOME_TEAM
    }
}
