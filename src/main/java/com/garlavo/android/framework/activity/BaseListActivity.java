/*
 * Loads a remote feed through a parser named by class and lists its items in one vertical
 * container, either one item per row or in grid rows of two or three columns. onCreate sets the
 * content view from mainLayout, checks the column count, resolves views and layout ids in init,
 * then starts a BaseListTask. That task parses getFeedOptions() off the main thread and hands the
 * result to display(Items). Subclasses turn the parsed result into items with getItemsList and
 * bind each item view in refreshItem, while insertAd splices ads from getAdConfig in at a computed
 * position. mFinished, set in onDestroy, makes a task that finishes late drop its result.
 */
package com.garlavo.android.framework.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.image.LazyImageFetcher;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

/**
 * The base activity which use {@link com.garlavo.android.framework.parser.IParser} to parse and list remote content.
 */
public abstract class BaseListActivity<Items, Item> extends BaseActivity {
    
    /**
     * Items per row; verifyConfig rejects anything outside 1 to COLUMN_NUM_MAX, and any value of 2
     * or more switches display to grid rows.
     */
    protected int column = 1;

    protected String feedUrl;
    
    /**
     * Fully qualified class name instantiated reflectively by createParser; if it does not yield
     * an IParser, the parser stays null.
     */
    protected String parserClassName;
    
    /**
     * Target handed to startActivity by both startDetailActivity overloads.
     */
    protected String detailPageId;
    
    /**
     * When set, shown instead of the generic error for an empty list or a null parse result.
     */
    protected String noDataMessage;

    /**
     * Layout name for one item view, resolved to mItemResource in init.
     */
    protected String itemLayout;

    /**
     * Layout name for one grid row; it is read only when column is 2 or more, and it defaults to
     * DEFAULT_GRID_LAYOUT_X2 only for exactly two columns.
     */
    protected String gridLayout;

    /**
     * Horizontal padding for ad views in density-independent pixels; init converts it to
     * mHPadding.
     */
    protected float adHPad = 0f;

    //protected property
    protected IParser<Items> mMainParser;
    
    /**
     * Set in onDestroy so that a BaseListTask still running neither shows its loading state nor
     * touches the views.
     */
    protected boolean mFinished;

    protected LayoutInflater mLayoutInflater;
    
    protected int mItemResource;
    
    protected int mMainResource;
    
    protected ProgressBar mLoadingBar;

    protected View mLoadingPanel;
    
    protected TextView mLoadingInfoText;
    
    protected ScrollView mMainScroll;
    
    protected LinearLayout mMainContent;

    protected LazyImageFetcher mImageFetcher;

    /**
     * One view id per column, resolved in init from gridColumnPrefix plus the column index, e.g.
     * rowColumn0 and rowColumn1 for two columns.
     */
    protected int[] mGridColumnIds;

    protected int mGridResource;

    /**
     * Ad padding in pixels; zero means ad views keep the padding from their layout.
     */
    protected int mHPadding;

    /**
     * Read once in onCreate, so setLayout only has an effect when it is called before that.
     */
    protected String mainLayout = DEFAULT_MAIN_LAYOUT;
    
    protected String gridColumnPrefix = PREFIX_COLUMN_DEFAULT;

    
    protected static final int COLUMN_NUM_DEFAULT = 1;
    
    protected static final int COLUMN_NUM_MAX = 3;
    
    protected static final String DEFAULT_MAIN_LAYOUT = "base_list";
    
    protected static final String DEFAULT_GRID_LAYOUT_X2 = "grid_row_x2";
    
    protected static final String PREFIX_COLUMN_DEFAULT = "rowColumn";

    @Override
    public void onCreate() {
        mFinished = false;
        mLayoutInflater = LayoutInflater.from(this);
        mMainResource = getLayoutResource(mainLayout);
        setContentView(mMainResource);

        // The column check runs before init, so an invalid count fails before any grid ids are
        // resolved or the fetch starts.
        verifyConfig();
        init();
        getData();
    }
    
    public void setLayout(String layoutId) {
        mainLayout = layoutId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mFinished = true;
        if (mImageFetcher != null) {
            mImageFetcher.destroy();
            // Nulled so that loadImage would build a fresh fetcher if it were called again.
            mImageFetcher = null;
        }
        System.gc();
    }

    protected void init() {
        
        mLoadingPanel = findViewById(R.id.LoadingPanel);
        mLoadingBar = findViewById(R.id.LoadingBar);
        mLoadingInfoText = findViewById(R.id.LoadingInfoText);
        mMainScroll = findViewById(R.id.MainScroll);
        mMainContent = findViewById(R.id.MainContent);
        mMainParser = createParser();
        
        String packageName = getPackageName();
        mItemResource = getLayoutResource(packageName, itemLayout);
        // Grid setup happens only for two or more columns; three columns with a blank gridLayout
        // get no default and are looked up as given.
        if (column >= COLUMN_NUM_DEFAULT + 1) {
            if (column == COLUMN_NUM_DEFAULT + 1 && StringUtil.isBlankSpace(gridLayout)) {
                gridLayout = DEFAULT_GRID_LAYOUT_X2;
            }
            mGridResource = getLayoutResource(packageName, gridLayout);
            mGridColumnIds = new int[column];
            for (int i = 0; i < mGridColumnIds.length; i++) {
                mGridColumnIds[i] = getIdResource(packageName, gridColumnPrefix + i);
            }
        }
        if (adHPad != 0f) {
            float r = getResources().getDisplayMetrics().density;
            r =  adHPad * r;
            // Rounds away from zero: adHPad 5.3 at density 1.5 gives 7.95 and so 8 pixels, while
            // -7.95 would give -8.
            mHPadding = (int) (r > 0 ? Math.ceil(r) : Math.floor(r));
        }
    }

    private void verifyConfig() {
        if (column <= 0 || column > COLUMN_NUM_MAX) {
            throw new IllegalStateException("Error column number ( <= 0 or > " + COLUMN_NUM_MAX + ").");
        }
    }
    
    @SuppressWarnings("unchecked")
    protected IParser<Items> createParser() {
        // Returns null when the named class does not produce an IParser, which leaves mMainParser
        // null for the task.
        Object result = ReflectUtil.getObjectByClassName(parserClassName);
        if (result instanceof IParser) {
            try {
                return (IParser<Items>) result;
            }
            catch (ClassCastException e) {
                throw new IllegalStateException("Error parser class.");
            }
        }
        return null;
    }

    protected void getData() {
        new BaseListTask().execute();
    }

    protected abstract ArrayList<Item> getItemsList(Items items);
    
    protected int getItemResource() {
        return mItemResource;
    }

    protected void display(Items items) {
        // The view is reset before every fill, so a repeated display starts from an empty
        // container scrolled to the top.
        mMainScroll.scrollTo(0, 0);
        mMainContent.removeAllViews();
        ArrayList<Item> list = getItemsList(items);
        // A null list, and an empty one when no noDataMessage is set, go to display(boolean), and
        // the flag is true only for null. An empty list with noDataMessage shows that message.
        if (list == null || list.isEmpty() && noDataMessage == null) {
            display(list == null);
            return;
        }
        View view;
        final int count = list.size();
        // Only reachable with an empty list and a noDataMessage, since the other empty cases
        // returned above.
        if (count == 0 && noDataMessage != null) {
            showError(noDataMessage);
        }
        else {
            if (column == 1) {
                Item item;
                for (int i = 0; i < count; i++) {
                    // An ad may go before each item; the call after the loop covers an ad placed
                    // at or past the end.
                    insertAd(i, count);
                    item = list.get(i);
                    view = mLayoutInflater.inflate(getItemResource(), mMainContent, false);
                    refreshItem(view, item);
                    mMainContent.addView(view);
                    view = getSeparator();
                    if (view != null) {
                        mMainContent.addView(view);
                    }
                }
                insertAd(count, count);
            }
            else {
                LinearLayout layout;
                // Each pass builds one grid row from column items, and the bound on count leaves
                // trailing cells empty: 5 items in 2 columns give rows starting at 0, 2 and 4, the
                // last holding one item.
                for (int i = 0; i < count; i += column) {
                    insertAd(i, count);
                    view = mLayoutInflater.inflate(mGridResource, mMainContent, false);
                    for (int j = 0; j < mGridColumnIds.length && (i + j) < count; j++) {
                        Item item = list.get(i + j);
                        layout = view.findViewById(mGridColumnIds[j]);
                        View itemView = mLayoutInflater.inflate(mItemResource, layout, false);
                        refreshItem(itemView, item);
                        layout.addView(itemView);
                    }
                    mMainContent.addView(view);
                }
                insertAd(count, count);
            }
        }
    }
    
    /**
     * Called when there is nothing to list; insertAd(0, 0) still places an ad whenever getAdConfig
     * is not negative.
     */
    protected void display(boolean validateError) {
        insertAd(0, 0);
    }
    
    protected void insertAd(int currIndex, int size) {
        int ad = getAdConfig();
        // A negative ad config disables ads, and out-of-range indexes are ignored.
        if (ad < 0 || currIndex < 0 || size < 0 || currIndex > size) {
            return;
        }
        // The ad position counts rows, so it is scaled to an item index: ad 2 with 2 columns means
        // before item 4. Being a multiple of column, it always lines up with a row start. With
        // only 3 items, index 4 is never met in the loop, and the final call insertAd(3, 3) puts
        // the ad at the end, so one ad is added either way.
        int tempAd = ad * column;
        if ((tempAd >= size && currIndex == size) || tempAd == currIndex) {
            View view = mLayoutInflater.inflate(R.layout.base_ad, mMainContent, false);
            if (view != null) {
                if (mHPadding != 0) {
                    view.setPadding(mHPadding, view.getPaddingTop(), mHPadding, view.getPaddingBottom());
                }
                mMainContent.addView(view);
                // Separators only go between single-column rows, matching the item loop.
                if (column == 1) {
                    view = getSeparator();
                    if (view != null) {
                        mMainContent.addView(view);
                    }
                }
                updateAd(mMainContent);
            }
        }
    }

    protected View getSeparator() {
        return null;
    }

    @Override
    protected final void loadImage(final String imageURL, final View imageView, final ProgressBar loadingBar) {
        // Options are read only once, when the fetcher is first created, and the fetcher is then
        // reused for every image.
        if (mImageFetcher == null) {
            mImageFetcher = new LazyImageFetcher(getImageOptions());
        }
        mImageFetcher.register(getImageTask(imageURL, imageView, loadingBar), 0);
    }

    protected LazyImageFetcher.ImageOptions getImageOptions() {
        LazyImageFetcher.ImageOptions options = new LazyImageFetcher.ImageOptions();

        options.maxExecutable = 10;
        options.maxImageSize = 40960;
        options.maxImageSize4Nexus = 40960;
        options.maxResample = 1;
        // With these defaults, fetched images are not kept in the fetcher's cache; subclasses can
        // override this method to change the limits.
        options.cacheImages = false;
        
        return options;
    }

    protected LazyImageFetcher.ImageTask getImageTask(final String imageURL, final View imageView, final ProgressBar loadingBar) {
        return new LazyImageFetcher.ImageTask(imageURL, imageView, loadingBar) {
            @Override
            public void hide() {
                // While the task has an id, the old image is cleared from an ImageView or, for any
                // other view, from its background.
                if (taskId != null) {
                    if (imageView instanceof ImageView) {
                        ((ImageView)imageView).setImageDrawable(null);
                    }
                    else {
                        imageView.setBackgroundDrawable(null);
                    }
                }
                // With a progress bar, the spinner is shown and the image is set to INVISIBLE so
                // the row keeps its size.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            public boolean hasPriority() {
                return true;
            }
        };
    }
    
    protected final void startDetailActivity(Bundle extras) {
        startDetailActivity(extras, false);
    }
    
    protected final void startDetailActivity(Bundle extras, boolean finish) {
        startActivity(detailPageId, extras, finish);
    }

    protected abstract void refreshItem(View view, Item item);

    protected final void showError(String errorString) {
        mMainScroll.setVisibility(View.GONE);
        mMainContent.setVisibility(View.GONE);
        mLoadingPanel.setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.GONE);
        mLoadingInfoText.setVisibility(View.VISIBLE);
        mLoadingInfoText.setText(errorString);
    }
    
    /**
     * The exception is ignored here and may be null when the parser simply returned null;
     * subclasses can map it to a specific message.
     */
    protected String getErrorString(Exception exception) {
        return getString(R.string.CONNECTION_ERROR);
    }

    /**
     * Passed as the whole argument to the parser's parse call.
     */
    protected String[] getFeedOptions() {
        return new String[] { feedUrl };
    }

    // Inner class
    
    protected class BaseListTask extends AsyncTask<Void, Void, Items> {
        
        protected Exception mException;
        
        @Override
        public void onPreExecute() {
            // Cancelling here skips doInBackground when the activity was destroyed before the task
            // started.
            if (mFinished) {
                cancel(true);
                return;                
            }
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.VISIBLE);
            mLoadingInfoText.setVisibility(View.GONE);
            mMainScroll.setVisibility(View.GONE);
            mMainContent.setVisibility(View.GONE);
        }
        
        @Override
        public Items doInBackground(Void... params) {
            try {
                return mMainParser.parse(getFeedOptions());
            }
            catch (Exception exception) {
                // Any failure is stored and turned into a null result, which onPostExecute treats
                // as an error.
                mException = exception;
                return null;
            }
        }

        @Override
        public void onPostExecute(Items items) {
            if (mFinished) {
                return;
            }
            // A null result comes either from a caught exception or from a parser returning null;
            // noDataMessage takes precedence over the exception text when it is set.
            if (items == null) {
                if (noDataMessage != null) {
                    showError(noDataMessage);
                }
                else {
                    showError(getErrorString(mException));
                }
            }
            else {
                // The content is made visible before display fills it.
                mMainScroll.setVisibility(View.VISIBLE);
                mMainContent.setVisibility(View.VISIBLE);
                mLoadingPanel.setVisibility(View.GONE);
                display(items);
            }
        }
    }
}
