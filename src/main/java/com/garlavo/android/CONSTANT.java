/*
 * Groups fixed settings into nested static holders: a logging switch and tag, a cache type with
 * empty allow and deny lists, boolean feature switches under P, and enum constants under K that
 * implement ExtraKey.
 */
package com.garlavo.android;

import com.garlavo.android.common.extra.ExtraKey;

public class CONSTANT
{

    public static final class LOG
    {
        public static final boolean LOG            = true;
        public static final String  INDICATOR      = "MSU";
    }

    public static final class CACHE
    {
        public static final int      CACHE_TYPE = 0;
        /**
         * Both lists are empty arrays, so they hold no entries at all.
         */
        public static final String[] WHITE_LIST = new String[0];
        public static final String[] BLACK_LIST = new String[0];
    }


    public static final class P
    {
        public static final boolean NEED_SHOW_AD = true;
        /**
         * Both audio activities in this program copy CAN_PLAY_AUDIO into their mSupportAudio flag
         * at creation, so with false their volume updates stay off until a player view is
         * inflated.
         */
        public static final boolean CAN_PLAY_VIDEO = false;
        public static final boolean CAN_PLAY_AUDIO = false;

        public static final boolean AUTHENTICATION = false;
    }

    public static final class K
    {
        public static enum COMMON implements ExtraKey
        {
            PAGE_ID, PAGE_PARENT_IDS, IS_BLANK;
        }

        public static enum BACKUP implements ExtraKey
        {
            CONFIG_MANAGER, CUSTOM_DATA
        }

        public static enum VIDEO implements ExtraKey
        {
            URL, MENU
        }

        public static enum NEWS_DETAIL implements ExtraKey
        {
            NEWS_URL, NEWS_DETAIL
        }

        public static enum TWITTER implements ExtraKey
        {
            TITLE_TEXT, DATE_TEXT
        }

        public static enum GAME_STATS implements ExtraKey
        {
            AGAINST_TEAM_NAME, IS_HOME_STR, IS_LIVE_STR, STATS_ID, AWAY_TEAM, HOME_TEAM
        }

        public static enum GALLERY implements ExtraKey
        {
            ALBUM_ID
        }

        public static enum ROSTER implements ExtraKey
        {
            PLAYER
        }
    }
}
