/*
 * Fetches one parsed result with a parser named by class and hands it to the subclass's display,
 * either once or on a repeating refresh. onCreate sets the layout from mainLayout, and init
 * resolves the views and the parser and decides whether refreshing applies. getData then picks one
 * of three paths: a periodic SingleTask refresh, showing data supplied by getOriginalData without
 * any fetch, or a single task run. SingleTask drives the loading and error views, and when
 * fromPull is true it leaves both panels untouched.
 */
package com.garlavo.android.framework.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.R;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.framework.parser.IParser;

/**
 * The base activity which use {@link com.garlavo.android.framework.parser.IParser} to parse remote content in a single
 * task, optionally refreshing it periodically, and display the result.
 */
public abstract class BaseSingleTaskActivity<Result> extends BaseActivity {
    
    /**
     * Zero or less turns refreshing off; a positive value only takes effect when isSupportRefresh
     * also returns true.
     */
    protected long refreshMillis = -1;

    protected String feedUrl;
    
    protected String noDataMessage;
    
    protected String mainLayout;
    
    protected String parserClassName;

    protected IParser<Result> mMainParser;
    
    protected int mMainResource;
    
    /**
     * Decided once in init and read by getData and by SingleTask.refreshable.
     */
    protected boolean mRefreshable;
    
    protected ProgressBar mLoadingBar;

    protected ViewGroup mMainContent;

    protected View mLoadingPanel;
    
    protected TextView mLoadingInfoText;
    
    protected ScrollView mMainScroll;
    
    /**
     * Held only between init and the first getData, which displays and clears it.
     */
    private Result mOriginalData;
    
    private SingleTask mSingleTask;

    @Override
    public void onCreate() {
        // Unlike the list activity, mainLayout has no default here and must be set before
        // onCreate.
        mMainResource = getLayoutResource(getPackageName(), mainLayout);
        setContentView(mMainResource);

        init();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSingleTask != null) {
            mSingleTask.destroy();
            mSingleTask = null;
        }
    }
    
    protected final void toggleLoading(boolean isLoading) {
        if (isLoading) {
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.VISIBLE);
            mLoadingInfoText.setVisibility(View.GONE);
            // mMainScroll may be absent from the layout, so it is null-checked, while the other
            // views are expected to be present.
            if (mMainScroll != null) {
                mMainScroll.setVisibility(View.GONE);
            }
            mMainContent.setVisibility(View.GONE);
        }
        else {
            mLoadingPanel.setVisibility(View.GONE);
            if (mMainScroll != null) {
                mMainScroll.setVisibility(View.VISIBLE);
            }
            mMainContent.setVisibility(View.VISIBLE);
        }

    }

    protected final void showError(String errorString) {
        mLoadingPanel.setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.GONE);
        mLoadingInfoText.setVisibility(View.VISIBLE);
        mLoadingInfoText.setText(errorString);
        if (mMainScroll != null) {
            mMainScroll.setVisibility(View.GONE);
        }
        mMainContent.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    protected void init() {
        mLoadingPanel = findViewById(R.id.LoadingPanel);
        mLoadingBar = findViewById(R.id.LoadingBar);
        mLoadingInfoText = findViewById(R.id.LoadingInfoText);
        mMainScroll = findViewById(R.id.MainScroll);
        // The content view is cast to LinearLayout, so the layout's MainContent must be one.
        mMainContent = (LinearLayout)findViewById(R.id.MainContent);
        mRefreshable = refreshMillis > 0 && isSupportRefresh();

        try {
            // An object that is not an IParser is a configuration error.
            mMainParser = (IParser<Result>) ReflectUtil.getObjectByClassName(parserClassName);
        }
        catch (ClassCastException e) {
            throw new IllegalStateException("Error parser class.");
        }
        // Original data is only requested when not refreshing, so a refreshable screen always
        // fetches.
        if (!mRefreshable) {
            mOriginalData = getOriginalData();
        }
    }

    protected void getData() {
        if (mRefreshable) {
            // The task is created once and reused by later getData calls.
            if (mSingleTask == null) {
                mSingleTask = new SingleTask();
            }
            mSingleTask.refresh(refreshMillis);
        }
        else if (mOriginalData != null) {
            // Data from getOriginalData is shown without a task, and clearing it afterwards means
            // a later getData runs the parser instead.
            toggleLoading(false);
            display(mOriginalData, false);
            mOriginalData = null;
        }
        else {
            if (mSingleTask == null) {
                mSingleTask = new SingleTask();
            }
            mSingleTask.execute();
        }
    }

    protected String[] getFeedOptions() {
        return new String[] { feedUrl };
    }

    protected abstract void display(Result result, boolean fromPull);
    
    protected Result getOriginalData() {
        return null;
    }

    protected boolean isSupportRefresh() {
        return false;
    }

    protected boolean refreshable(Result result) {
        return false;
    }

    // Inner class
    
    protected class SingleTask extends Task<Result> {
        
        protected SingleTask() {
            super();
        }
        
        @Override
        protected boolean onPreExecute(boolean fromPull) {
            // A pulled update keeps the current content on screen instead of switching to the
            // loading panel.
            if (!fromPull) {
                toggleLoading(true);
            }
            return true;
        }
        
        @Override
        protected Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
            return mMainParser.parse(getFeedOptions());
        }

        @Override
        protected void onError(TaskError error, boolean fromPull) {
            // Errors during a pull leave the shown content as is; otherwise not-found and parse
            // errors show noDataMessage when it is set, and anything else shows the connection
            // error text.
            if (!fromPull) {
                if ((error == TaskError.DATA_NOT_FOUND || error == TaskError.DATA_PARSE_ERROR) && noDataMessage != null) {
                    showError(noDataMessage);
                }
                else {
                    showError(getString(R.string.CONNECTION_ERROR));
                }
            }
        }

        @Override
        protected void onPostExecute(Result result, boolean fromPull) {           
            toggleLoading(false);
            display(result, fromPull);
        }
        
        @Override
        protected boolean refreshable(Result result, TaskError error) {
            // True when refreshing is on and either the last run failed or the outer refreshable
            // accepts the result; the default outer method returns false, so by default this is
            // true only after an error.
            return mRefreshable && (error != null || BaseSingleTaskActivity.this.refreshable(result));
        }
    }
}
