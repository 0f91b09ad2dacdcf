/*
 * Lists the latest items of mixed type: videos, articles, photo albums and tweets. getItemsList
 * regroups the feed by the configured sortOrder. refreshItem fills each row according to its type
 * and sets a click action: an upgrade dialog for videos, or opening the news, photo or twitter
 * page with the extras that page needs. VideoClipTask resolves a clip-detail URL behind a progress
 * dialog, then opens the player or shows a failure alert.
 */
package com.garlavo.android.collegesports.activity.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.ClipDetails;
import com.garlavo.android.collegesports.bean.Latest;
import com.garlavo.android.collegesports.parser.ClipDetailsParser;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.activity.BaseListActivity;
import com.garlavo.android.framework.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List of the latest videos, articles, photo albums and tweets.
 */
public class LatestActivity extends BaseListActivity<ArrayList<Latest>, Latest> {

    /**
     * Separates the type names in sortOrder. Each token is trimmed before lookup, so "a, b" reads
     * as "a" and "b".
     */
    private static final String SORT_ORDER_SEPARATOR = ",";

    /**
     * Page ids of the news, photo and twitter pages.
     */
    private String newsPageId;
    /**
     * Target page ids for the photo-album and twitter rows, used by startActivity in the click
     * handler.
     */
    private String photoPageId;
    private String twitterPageId;

    /**
     * Sort order list and twitter title flag.
     */
    private boolean showTwitterTitile;
    /**
     * Comma-separated type names that set the grouping order in getItemsList. When blank, the feed
     * order is kept.
     */
    private String sortOrder;

    private ProgressDialog mProgressDialog;
    private VideoClipTask mVideoClipTask;

    /**
     * Stops any pending clip task so its callbacks no longer run against this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoClipTask != null)
            mVideoClipTask.destroy();
        mVideoClipTask = null;
    }

    @Override
    protected ArrayList<Latest> getItemsList(final ArrayList<Latest> items) {
        // Sort items by type in the order given by sortOrder.
        ArrayList<Latest> sorted = null;
        // With a non-blank sortOrder, null items and items of unknown type are dropped, and so is
        // any type not named in sortOrder. Items keep their feed order within each type, and a
        // type named twice is added twice. With a blank sortOrder, the original list is returned
        // as is.
        if (!StringUtil.isBlankSpace(sortOrder)) {
            sorted = new ArrayList<Latest>();
            // Classify by type.
            HashMap<Integer, ArrayList<Latest>> map = new HashMap<Integer, ArrayList<Latest>>();
            for (Latest item : items) {
                if (item == null)
                    continue;
                int type = Latest.getTypeByText(item.getType());
                // TYPE_UNKNOWN means the type text was not recognized.
                if (type == Latest.TYPE_UNKNOWN)
                    continue;
                ArrayList<Latest> list = map.get(type);
                if (list == null) {
                    list = new ArrayList<Latest>();
                    map.put(type, list);
                }
                list.add(item);
            }
            // Sort.
            try {
                // Example: "video, article" puts all videos first, then all articles. Any
                // unrecognized token makes the method throw IllegalArgumentException.
                String[] nodes = sortOrder.split(SORT_ORDER_SEPARATOR);
                for (String tag : nodes) {
                    int type = Latest.getTypeByText(tag.trim());
                    if (type == Latest.TYPE_UNKNOWN)
                        throw new IllegalArgumentException();
                    ArrayList<Latest> list = map.get(type);
                    if (list == null || list.isEmpty())
                        continue;
                    sorted.addAll(list);
                }
            } catch (NullPointerException ex) {
                throw new IllegalArgumentException(ex);
            }
        } else {
            sorted = items;
        }
        return sorted;
    }

    @Override
    protected void refreshItem(View view, Latest item) {
        View image = view.findViewById(R.id.Item_Image);
        TextView text = view.findViewById(R.id.Item_Text);
        TextView title = view.findViewById(R.id.Item_Title);
        ImageView icon = view.findViewById(R.id.Image_Play_Icon);

        // 1: video, 2: article, 3: photo album, 4: twitter
        final int type = Latest.getTypeByText(item.getType());

        // Image
        if (image != null && item.getImageurl() != null) {
            // Nothing happens without an image URL. Twitter rows use a fixed drawable, set as the
            // image when the view is an ImageView and as its background otherwise. Unknown types
            // leave the view untouched.
            switch (type) {
            case Latest.TYPE_VIDEO:
            case Latest.TYPE_ARTICLE:
            case Latest.TYPE_PALBUM:
                loadImage(item.getImageurl(), image, null);
                break;
            case Latest.TYPE_TWITTER:
                // load twitter bg image here
                if (image instanceof ImageView) {
                    ((ImageView) image).setImageResource(R.drawable.twitter_img);
                } else
                    image.setBackgroundResource(R.drawable.twitter_img);
                break;
            }
        }

        // Title
        if (text != null) {
            // The title is parsed as HTML before display.
            text.setText(Html.fromHtml(item.getTitle()));
        }

        // Type
        if (title != null) {
            // Sets the type label. For twitter rows, its visibility follows showTwitterTitile.
            switch (type) {
            case Latest.TYPE_ARTICLE:
                title.setText(R.string.LATEST_TITLE_ARTICLE);
                title.setVisibility(View.VISIBLE);
                break;
            case Latest.TYPE_PALBUM:
                title.setText(R.string.LATEST_TITLE_PALBUM);
                title.setVisibility(View.VISIBLE);
                break;
            case Latest.TYPE_VIDEO:
                title.setText(R.string.LATEST_TITLE_VIDEO);
                title.setVisibility(View.VISIBLE);
                break;
            case Latest.TYPE_TWITTER:
                title.setText(R.string.LATEST_TITLE_TWITTER);
                // according to config
                if (showTwitterTitile) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
                break;
            }
        }

        // Play Icon
        if (icon != null) {
            // The play icon shows only on video rows.
            switch (type) {
            case Latest.TYPE_VIDEO:
                icon.setVisibility(View.VISIBLE);
                break;
            case Latest.TYPE_ARTICLE:
            case Latest.TYPE_PALBUM:
            case Latest.TYPE_TWITTER:
                icon.setVisibility(View.GONE);
                break;
            }
        }

        // Action
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Forward by page type.
                final ConfigManager configManager = getConfigManager();
                // The type comes from the row being bound, and the config manager is read at click
                // time.
                switch (type) {
                case Latest.TYPE_VIDEO: {
                    // Video rows only show the upgrade dialog; they do not start playback.
                    showUpgradeDialog();
                    break;
                }
                case Latest.TYPE_ARTICLE: {
                    // Create news detail feed url.
                    String articleDetailFeedUrl = configManager.getValue(
                            "articleDetailFeedUrl", getPageId(),
                            new String[][] { { "articleId", item.getId() } });
                    // Forward to News Detail Page
                    Bundle extras = new Bundle();
                    // The detail feed URL comes from the "articleDetailFeedUrl" config value with
                    // the item id as articleId.
                    extras.putString(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL),
                            articleDetailFeedUrl);
                    startActivity(newsPageId, extras);
                    break;
                }
                case Latest.TYPE_PALBUM: {
                    // Forward the album id to the photo gallery page.
                    Bundle extras = new Bundle();
                    // The photo page reads the album id under this key and throws if it is absent.
                    extras.putString(
                            Extras.key(CONSTANT.K.GALLERY.ALBUM_ID),
                            item.getId());
                    startActivity(photoPageId, extras, true);
                    break;
                }
                case Latest.TYPE_TWITTER: {
                    // Forward to Twitter page.
                    Bundle extras = new Bundle();
                    // The twitter page receives the item's title and publish date as extras.
                    extras.putString(Extras.key(CONSTANT.K.TWITTER.TITLE_TEXT),
                            item.getTitle());
                    extras.putString(Extras.key(CONSTANT.K.TWITTER.DATE_TEXT),
                            item.getPubDate());
                    startActivity(twitterPageId, extras);
                    break;
                }
                }
            }
        });
    }

    /*
     * Pop up a video clip resolving dialog.
     */
    private class VideoClipTask extends BaseActivity.Task<ClipDetails> {

        /**
         * Set by reset, which must be called before the task runs.
         */
        private String mClipDetailUrl;

        public void reset(String clipDetailUrl) {
            mClipDetailUrl = clipDetailUrl;
        }

        @Override
        protected boolean onPreExecute(boolean automatically) {
            // Shows an indeterminate, cancelable dialog. It is kept in an activity field so both
            // onError and onPostExecute can dismiss it.
            mProgressDialog = ProgressDialog.show(LatestActivity.this, null,
                    getString(R.string.LATEST_VIDEO_LOADING), true, true);
            return true;
        }

        @Override
        protected ClipDetails doInBackground() throws NotFoundException,
                ConnectionException, ParserException {
            ClipDetails details = null;
            try {
                // Runtime errors become a null result, which onPostExecute reports as
                // DATA_NOT_FOUND. The declared checked exceptions are left to the base task.
                details = ClipDetailsParser.parse(mClipDetailUrl);
            } catch (RuntimeException ex) {
                // Ignore runtime error, a null result is reported as not found.
            }
            return details;
        }

        @Override
        protected void onError(TaskError error, boolean automatically) {
            // Dismisses the progress dialog, then shows an alert whose only button just closes it.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            new AlertDialog.Builder(LatestActivity.this)
                    .setMessage(R.string.LATEST_VIDEO_FAILED)
                    .setNegativeButton(R.string.LATEST_VIDEO_FAILED_NEGATIVE_BTN,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // do nothing
                                }
                            }).show();
        }

        @Override
        protected void onPostExecute(ClipDetails clipDetails,
                boolean automatically) {
            // A null result is sent to onError as DATA_NOT_FOUND with automatically set to false.
            // Otherwise the dialog is dismissed and the clip's path and title open the player.
            if (clipDetails != null) {
                // Dismiss progress dialog if have.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // Open video player.
                openVideoPlayer(clipDetails.getClipPath(), clipDetails.getTitle());
            } else {
                // Not found video.
                onError(TaskError.DATA_NOT_FOUND, false);
            }
        }

    }

}
