/*
 * Defines a factory that builds analytics trackers for a single page. Each tracker holds its page
 * id and the ids of its parent pages, and from them lazily builds a path string. Subclasses supply
 * the session start and end and the event reporting. The path separator can be changed by
 * overriding one method.
 */
package com.garlavo.android.framework.providers;

import android.content.Context;

import java.util.HashMap;

public interface IAnalyticsFactoryProvider
{
    static abstract class AnalyticsTracker
    {
        public static final String PAGE_ID_NONE = "NA";

        /**
         * Both ids are kept exactly as passed in and may be null; getPagePath replaces a null with
         * PAGE_ID_NONE.
         */
        private String mPageId;

        private String[] mParentPageIds;

        private String mPagePath;

        public AnalyticsTracker(String pageId, String[] parentPageIds)
        {
            mPageId = pageId;
            mParentPageIds = parentPageIds;
        }

        protected final String getPagePath()
        {
            // The path is built on the first call and cached, so later changes to the parent array
            // or to the separator are not picked up.
            if (mPagePath == null)
            {
                StringBuffer sb = new StringBuffer();
                if (mParentPageIds != null)
                {
                    String sep = getPathSeparator();
                    // If an override returns null, the separator becomes an empty string and the
                    // ids are joined with nothing between them.
                    if (sep == null)
                    {
                        sep = new String();
                    }

                    for (String parentId : mParentPageIds)
                    {
                        if (parentId == null)
                        {
                            parentId = PAGE_ID_NONE;
                        }

                        // Each parent is followed by the separator, so the path never ends with
                        // one: parents {"home", null} and page "detail" give "home/NA/detail".
                        sb.append(parentId).append(sep);
                    }
                }

                sb.append(mPageId != null ? mPageId : PAGE_ID_NONE);
                mPagePath = sb.toString();
            }

            return mPagePath;
        }

        protected final String getPageId()
        {
            return mPageId;
        }

        protected final String[] getParentPageIds()
        {
            return mParentPageIds;
        }

        /**
         * Override to change the separator that getPagePath puts between ids.
         */
        protected String getPathSeparator()
        {
            return "/";
        }

        public abstract void start(Context context);

        public abstract void end(Context context);

        public abstract void trackPageCreated();

        public abstract void trackEvent(int event, HashMap<String, Object> contents);

        public abstract void trackAdClicked();

        public abstract void trackVideoPlayed();
    }

    public AnalyticsTracker createAnalyticsTracker(String pageId, String[] parentPageIds);
}
