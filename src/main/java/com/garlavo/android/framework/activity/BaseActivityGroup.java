package com.garlavo.android.framework.activity;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.framework.activity.components.AudioService;
import com.garlavo.android.framework.config.ConfigManager;

/**
 * 此类作为所有的{@link ActivityGroup}的基类，封装了Page导航功能。
 */
public abstract class BaseActivityGroup extends ActivityGroup {

    /** 重新启动时的延时 */
    private static final long RESTART_MILLISECOND = 1000;

    private ConfigManager mConfigManager;
    private BaseApplication.ICustomData mCustomData;
    private LinearLayout mBaseContent;
    private LayoutInflater mLayoutInflater;
    private Margin mMargin;

    /**
     * {@inheritDoc}<br/>
     * 此方法内部将先初始化应用，若初始化失败则延时重启应用。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication app = getBaseApplication();
        // A restored process rebuilds application state from the bundle written by
        // onSaveInstanceState().
        if (!app.hasInitialized()) {
            app.initialize(savedInstanceState);
        }

        // If initialization still fails, the launcher activity is scheduled 1000 ms later through
        // AlarmManager and the process exits. System.exit() does not return, so the setup below is
        // skipped.
        if (!app.hasInitialized()) {
            // 重启应用
            Intent intent = new Intent();
            intent.setClass(this, getLauncherClass());
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_MILLISECOND,
                    PendingIntent.getActivity(this, 0, intent, 0));
            System.exit(0);
        }

        // The audio service's lifetime follows this group: started here and stopped in
        // onDestroy().
        AudioService.startService(this);

        mLayoutInflater = LayoutInflater.from(this);

        // Margin reads resources, and addPage() uses mMargin without a null check, so getMargin()
        // must return an instance.
        mMargin = getMargin();

        mConfigManager = app.getConfigManager();
        mCustomData = app.getCustomData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        BaseApplication app = getBaseApplication();
        // Pairs with app.initialize(savedInstanceState) in onCreate.
        app.backup(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止Service
        AudioService.stopService(this);
    }

    /**
     * 拦截系统的返回功能。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is always consumed here. Hosted pages handle it themselves in their onKeyUp.
        return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * 音量控制
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // super runs first so the volume has already changed when the service reads it.
                boolean result = super.onKeyUp(keyCode, event);
                AudioService.updateVolume(this);
                return result;

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * 启动Activity
     *
     * @param pageId
     *            页面ID
     */
    protected void startActivity(String pageId) {
        startActivity(pageId, false);
    }

    /**
     * 启动Activity
     *
     * @param pageId
     *            页面ID
     * @param isBlank 是否是Blank页
     */
    protected void startActivity(String pageId, boolean isBlank) {
        if (pageId == null) {
            throw new IllegalArgumentException("Page ID should not be null.");
        }

        String pageClassPath = mConfigManager.getPageClass(pageId);
        if (pageClassPath == null) {
            throw new IllegalArgumentException("Cannot find the page: " + pageId);
        }

        Intent intent = new Intent();

        intent.setComponent(new ComponentName(getPackageName(), pageClassPath));

        intent.putExtra(Extras.key(CONSTANT.K.COMMON.PAGE_ID), pageId);
        intent.putExtra(Extras.key(CONSTANT.K.COMMON.IS_BLANK), isBlank);

        // Blank pages start outside the group's page stack and receive no parent ids.
        if (isBlank) {
            super.startActivity(intent);

        } else {
            addPage(pageId, intent);
        }
    }

    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 加入新的Page到List中
     *
     * @param id
     *            ID
     * @param intent
     *            激活Intent
     */
    final void addPage(String id, Intent intent) {
        // Until setMainContent() is called, pages are silently dropped.
        if (mBaseContent != null) {

            // With CLEAR_TOP, LocalActivityManager finishes and recreates an activity already
            // registered under the same id instead of reusing it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Only the newest page stays visible; older pages keep their views and are hidden.
            int len = mBaseContent.getChildCount();
            for (int i = 0; i < len; i++) {
                mBaseContent.getChildAt(i).setVisibility(View.GONE);
            }

            LocalActivityManager manager = getLocalActivityManager();

            Window window = manager.startActivity(id, intent);
            View view = window.getDecorView();
            // The id stored in the tag is how removeCurrPage() finds the activity behind a view.
            view.setTag(id);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);

            params.setMargins(mMargin.left, mMargin.top, mMargin.right, mMargin.bottom);

            view.setLayoutParams(params);

            mBaseContent.addView(view);
        }
    }

    /**
     * 移除当前Page
     */
    public final void removeCurrPage() {
        int len = getPageCount();

        // With no pages left, the group itself closes.
        if (len <= 0) {
            finish();
        } else {
            LocalActivityManager manager = getLocalActivityManager();

            View currView = mBaseContent.getChildAt(len - 1);
            String currPageId = (String) currView.getTag();

            mBaseContent.removeView(currView);
            manager.destroyActivity(currPageId, true);

            if (len != 1) {
                View prevView = mBaseContent.getChildAt(len - 2);
                String prevPageId = (String) prevView.getTag();
                BaseActivity activity = (BaseActivity) manager.getActivity(prevPageId);

                // The XOR clears CLEAR_TOP because every page intent received it in addPage(); on
                // an intent without the flag, XOR would set it. Without CLEAR_TOP the manager
                // reuses the existing previous page instead of recreating it.
                Intent intent = activity.getIntent();
                // 去除FLAG_ACTIVITY_CLEAR_TOP标识
                intent.setFlags(intent.getFlags() ^ Intent.FLAG_ACTIVITY_CLEAR_TOP);

                manager.startActivity(prevPageId, intent);

                // The flag is put back on the same intent object so the next removal toggles it
                // off again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                mBaseContent.getChildAt(len - 2).setVisibility(View.VISIBLE);

            } else {
                // When the last page is removed nothing becomes visible, and by default the group
                // finishes.
                onLastPageRemoved(currPageId);
            }
        }
    }

    /**
     * 当前页面栈中的最后一个Activity被移除时调用。
     *
     * @param currPageId 当前最后一个Activity的页面Id
     */
    public void onLastPageRemoved(String currPageId) {
        finish();
    }

    /**
     * 移除所有的Page
     */
    public void clearAllPages() {
        // Unlike removeCurrPage(), this neither calls onLastPageRemoved() nor finishes the group.
        if (mBaseContent != null) {
            mBaseContent.removeAllViews();
        }

        getLocalActivityManager().removeAllActivities();
    }

    /**
     * 获取当前Page数量
     *
     * @return Page数量
     */
    public final int getPageCount() {
        return mBaseContent != null ? mBaseContent.getChildCount() : 0;
    }

    /**
     * 装载主体LinearLayout
     *
     * @param mainContent
     *            主体LinearLayout
     */
    protected final void setMainContent(LinearLayout mainContent) {
        // Only the first layout is kept; later calls are ignored.
        if (mBaseContent == null) {
            mBaseContent = mainContent;
        }
    }

    /**
     * 取得{@link ConfigManager}的实例。<br/>
     * <strong>注意，</strong>此方法将在{@link #onCreate(Bundle)}方法执行后才可获得有效实例。
     * 如果在此方法之前调用，由于和框架同步相关的原因，将有可能获得一个无效的实例，调用<code>null</code>。
     * <p/>
     *
     * @return ConfigManager实例
     */
    public final ConfigManager getConfigManager() {
        return mConfigManager;
    }

    /**
     * 取得用户自定义类的实例。
     * <strong>注意，</strong>此方法将在{@link #onCreate(Bundle)}方法执行后才可获得有效实例。
     * 如果在此方法之前调用，由于和框架同步相关的原因，将有可能获得一个无效的实例，调用<code>null</code>。
     *
     * @return 用户自定义类的实例
     */
    public final BaseApplication.ICustomData getCustomData() {
        return mCustomData;
    }

    /**
     * 取得主体元素
     *
     * @return 主体元素List
     */
    public final LinearLayout getBaseContent() {
        return mBaseContent;
    }

    /**
     * 取得布局填充器的实例。
     * <strong>注意，</strong>此方法将在{@link #onCreate(Bundle)}方法执行后才可获得有效实例。
     * 如果在此方法之前调用，由于和框架同步相关的原因，将有可能获得一个无效的实例，调用<code>null</code>。
     *
     * @return布局填充器的实例
     */
    public final LayoutInflater getInflater() {
        return mLayoutInflater;
    }

    /**
     * 取得{@link BaseApplication}的实例
     */
    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    /**
     * Subclasses MUST implement this method to return the first launched Activity's class.
     * The app goes back to this Activity through {@link AlarmManager#set(int, long, PendingIntent)}
     * when it restarts because the initialization failed.
     *
     * @return a {@link Class} which is the launcher Activity for the app.
     */
    protected abstract Class<?> getLauncherClass();

    /**
     * Subclasses should implement this method to build the margin of the Activity's root views.
     *
     * @return a {@link Margin} instance created by {@link BaseActivityGroup}.
     * Note: <b>MUST NOT</b> return null.
     */
    protected abstract Margin getMargin();

    /**
     * Stands for a set of margins which the Activitys need.
     */
    public final class Margin {

        /** left margin in pixels. */
        public final int left;

        /** top margin in pixels. */
        public final int top;

        /** right margin in pixels. */
        public final int right;

        /** bottom margin in pixels. */
        public final int bottom;

        /** display density. */
        public final float density;

        /**
         * Constructs a Margin object using margins expressed in <a href="{@docRoot}guide/topics/resources/more-resources.html#Dimension">density-independent
         * pixels (dp)</a>.
         *
         * @param left margin in dp
         * @param top margin in dp
         * @param right margin in dp
         * @param bottom margin in dp
         */
        public Margin(float left, float top, float right, float bottom) {
            // Margin is an inner class and reads the group's resources, so it can only be built
            // once the activity has a context, such as in getMargin() during onCreate.
            density = getResources().getDisplayMetrics().density;

            this.left = px(left);
            this.top = px(top);
            this.right = px(right);
            this.bottom = px(bottom);
        }

        /**
         * Converts dp to pixels, rounding away from zero.
         *
         * @param dp density-independent pixels.
         * @return the pixel value.
         */
        private int px(float dp) {
            final float px = density * dp;
            // Rounds away from zero so nonzero dp never shrinks to fewer pixels. At density 1.5,
            // 3dp gives 4.5 and becomes 5, and -3dp becomes -5.
            return (int)((px > 0) ? Math.ceil(px) : Math.floor(px));
        }

    }

}
