/*
 * Base Activity that, on creation, reads a page id, parent ids and a Blank flag from the launching
 * intent, fills its own and its subclasses' fields by name from ConfigManager parameters, starts
 * analytics tracking and then calls the subclass's no-argument onCreate. Pages are opened by page
 * id: the config gives the target class, the parent id chain grows by one, and non-Blank pages go
 * into the hosting BaseActivityGroup's stack while Blank pages start as ordinary activities. The
 * nested Task runs work through an AsyncTask, maps checked exceptions to TaskError values and,
 * when started with refresh, reposts itself through a Handler shared by the activity. The paused
 * and destroyed flags kept by the lifecycle methods gate those tasks, and onDestroy cancels every
 * task still refreshing.
 */
package com.garlavo.android.framework.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.task.TaskError;
import com.garlavo.android.common.task.TaskResult;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.common.util.ResourceUtil;
import com.garlavo.android.framework.bean.Token;
import com.garlavo.android.framework.config.ConfigManager;
import com.garlavo.android.framework.image.ImageFetchTask;
import com.garlavo.android.framework.providers.IAdProvider;
import com.garlavo.android.framework.providers.IAnalyticsFactoryProvider;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 所有的Activity的基类，此类内部封装了一些已知的功能。
 * 封装的功能包括：自动在合适的位置进行Page通计；根据页面的配置值自动填充属性；
 * 提供了加载信息的显示与隐藏的支持；当前是Blank页时提供了关闭当前页的功能。
 */
public abstract class BaseActivity extends Activity {

    /** 广告状态：固定广告 */
    public static final int AD_FIXED = -1;

    /** 广告状态：不显示广告 */
    public static final int AD_NONE = -2;

    /** 页面的ID值 */
    private String mPageId;

    /** 父页面的ID列表，表示了当前页由哪些页面启动，可通过此字段回溯页面之间的关系 */
    private String[] mPageParentIds;

    /**
     * Address handed to the ad provider; nothing here assigns it except fillValues, which matches
     * config values to fields by name.
     */
    private String adUrl;
    private IAdProvider mAdProvider;
    /**
     * Ad mode: AD_FIXED loads into the activity's own Ad view on resume, zero or more lets
     * updateAd(View) load into a given root, and AD_NONE, the default unless fillValues replaces
     * it, loads nothing.
     */
    private int ad = AD_NONE;
    /**
     * Comes from the IS_BLANK extra, which defaults to true; Blank pages handle the back key
     * themselves and force every page they start to be Blank too.
     */
    private boolean mIsBlank;

    /**
     * Lifecycle flags read by Task: paused makes refresh runs wait, and destroyed stops result
     * callbacks and refresh loops.
     */
    private boolean mPaused;
    private boolean mDestroyed;

    private ConfigManager mConfigManager;
    private BaseApplication.ICustomData mCustomData;
    protected LayoutInflater mLayoutInflater;
    private IAnalyticsFactoryProvider.AnalyticsTracker mAnalyticsTracker;

    private Token mImageToken = new Token();

    /**
     * Created on the first refresh call, so it binds to the looper of the thread that called it;
     * all refreshing tasks of this activity share it.
     */
    private Handler mRefreshHandler;

    /**
     * Tasks started through refresh and not yet destroyed; created on first use, then emptied and
     * dropped in onDestroy.
     */
    private Set<Task<?>> mRefreshingTasks;

    /**
     * 内部使用的Create回调方法，屏蔽了UI、参数输入等初始化工作。
     * 此方法作为final方法，将自动完成UI、参数的输入等任务。子类需继承{@link #onCreate()}方法进行初始化。
     *
     * @param savedInstanceState
     *            保存的状态
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication app = getBaseApplication();
        // Without an initialized application the page is finished at once and none of the fields
        // below is set, so the subclass onCreate() never runs and getters such as getConfigManager
        // return null.
        if (!app.hasInitialized()) {
            finishThoroughly();

        } else {
            mDestroyed = false;

            mLayoutInflater = LayoutInflater.from(this);

            mConfigManager = app.getConfigManager();
            mCustomData = app.getCustomData();
            mAdProvider = app.getAdProvider();
            // Extras must be read before fillValues(), which looks up page parameters by mPageId,
            // and before the tracker is created with the page and parent ids.
            // An intent without extras, such as a launcher start, gives an empty bundle.
            readExtras(savedInstanceState, getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            // Values filled here, such as ad or adUrl, are in place before the subclass onCreate()
            // runs.
            fillValues();

            // The provider may return null; then no start, page-created or end call is made for
            // this page.
            mAnalyticsTracker = app.getAnalyticsFactoryProvider().createAnalyticsTracker(mPageId, mPageParentIds);
            if (mAnalyticsTracker != null) {
                mAnalyticsTracker.start(this);
                mAnalyticsTracker.trackPageCreated();
            }
            // Called last, so the subclass sees the extras, the filled fields and a running
            // tracker.
            onCreate();
        }
    }

    /**
     * {@inheritDoc}<br/>
     * 同步更新广告
     */
    @Override
    protected void onResume() {

        // Cleared so that pending refresh runs execute instead of being postponed again; updateAd
        // then acts only for AD_FIXED.
        mPaused = false;
        super.onResume();
        updateAd();
    }

    @Override
    protected void onPause() {
        // While this is set, RefreshHelper.run postpones itself instead of running the task, so
        // refresh work waits until onResume.
        mPaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first so that any InnerTask finishing later skips its callbacks and ends itself.
        mDestroyed = true;
        super.onDestroy();

        if (mRefreshingTasks != null) {
            for (Task<?> task : mRefreshingTasks) {
                // Passing false keeps the task in the set while the loop iterates over it, since
                // removing from the same set would break the iteration; the set is cleared right
                // after.
                task.destroy(false);
            }
            mRefreshingTasks.clear();
            mRefreshingTasks = null;
        }

        if (mAnalyticsTracker != null) {
            mAnalyticsTracker.end(this);
        }
        mImageToken.newToken();
    }

    /**
     * 此方法被设为final，子类应使用{@link #finishThoroughly()}结束页面。
     */
    @Override
    @Deprecated
    public final void finish() {
        super.finish();
    }

    /**
     * 彻底的结束当前页，即从导航里移除。
     * 内部检测宿主Activity是否为{@link BaseActivityGroup}，如果是，则调用
     * {@link BaseActivityGroup#removeCurrPage()}以结束并从导航栈中移除。
     * 如果不是，则只结束当前页。
     */
    public final void finishThoroughly() {
        BaseActivityGroup activityGroup = getHostActivity();
        if (activityGroup != null) {
            // Only the top page can be removed, because removeCurrPage drops the group's last
            // child view; finishing any other page throws.
            if (activityGroup.getCurrentActivity() == this) {
                activityGroup.removeCurrPage();
            } else {
                throw new IllegalStateException("The activity to be finished is not the current page in the " + BaseActivityGroup.class.getSimpleName() +
                        ".");
            }
        } else {
            // Outside a group, a plain finish is all that is needed.
            super.finish();
        }
    }

    /**
     * 非Blank状态时不处理任何按键；Blank状态时拦截返回键，其余按键交由父类处理。
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Blank with BACK returns true, so the press is consumed and closing waits for onKeyUp;
        // Blank with any other key goes to super; a non-Blank page returns false for every key,
        // leaving the key unhandled here.
        return mIsBlank ? keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event) : false;
    }

    /**
     * 拦截返回功能，具体逻辑参照{@link #onKeyDown(int, KeyEvent)}
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mIsBlank) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back on a Blank page closes it on key release, through the group when the page
                // is hosted.
                finishThoroughly();
                return true;

            } else {
                return super.onKeyUp(keyCode, event);
            }

        } else {
            // 此处由于要拦截系统的返回功能，因此此处的super方法不执行。
            return false;
        }
    }

    /**
     * 通过PageID启动一个新的页面
     *
     * @param pageId
     *            目标PageID
     * @param extras
     *            传递给目标页面的参数
     */
    public void startActivity(String pageId, Bundle extras) {
        startActivity(pageId, extras, false);
    }

    /**
     * 通过PageID启动一个新的页面
     *
     * @param pageId    目标PageID
     * @param extras    传递给目标页面的参数
     * @param isBlank   是否以Blank页启动；当前页为Blank页时总是以Blank页启动。
     */
    public void startActivity(String pageId, Bundle extras, boolean isBlank) {
        // The config resolves the class by page id; the component uses getPackageName(), so the
        // class must belong to this app.
        String pageClassPath = mConfigManager.getPageClass(pageId);

        Intent intent = new Intent();

        intent.setComponent(new ComponentName(getPackageName(), pageClassPath));

        if (extras != null) {
            intent.putExtras(extras);
        }
        // The new page's parents are this page's parents plus this page, e.g. parents ["A","B"]
        // with current id "C" give ["A","B","C"]; with no parents the result is just ["C"].
        String[] parentIds;
        if (mPageParentIds != null) {
            parentIds = new String[mPageParentIds.length + 1];
            for (int i = 0; i < parentIds.length - 1; i++) {
                parentIds[i] = mPageParentIds[i];
            }
            parentIds[parentIds.length - 1] = mPageId;
        } else {
            parentIds = new String[]{
                    mPageId
            };
        }

        intent.putExtra(Extras.key(CONSTANT.K.COMMON.PAGE_ID), pageId);
        intent.putExtra(Extras.key(CONSTANT.K.COMMON.PAGE_PARENT_IDS), parentIds);

        // A Blank page can only open Blank pages, e.g. a false argument with mIsBlank true gives
        // true.
        isBlank = isBlank | mIsBlank;
        intent.putExtra(Extras.key(CONSTANT.K.COMMON.IS_BLANK), isBlank);

        // Non-Blank pages inside a group are added to its page stack; without a host they still
        // start as normal activities.
        if (!isBlank) {
            BaseActivityGroup activityGroup = getHostActivity();
            if (activityGroup != null) {
                activityGroup.addPage(pageId, intent);
                return;
            }
        }

        super.startActivity(intent);
    }

    /**
     * 通过Class启动一个新的页面
     *
     * @param activityClass
     *            目标Class
     * @param extras
     *            传递给目标页面的参数
     */
    private void startActivity(Class<?> activityClass, Bundle extras) {
        // No page id, parent ids or Blank flag are added here, so a BaseActivity started this way
        // finds none in readExtras and becomes Blank.
        Intent intent = new Intent();

        intent.setComponent(new ComponentName(getPackageName(), activityClass.getName()));

        if (extras != null) {
            intent.putExtras(extras);
        }
        super.startActivity(intent);
    }

    /**
     * 此方法被设为@Deprecated。
     */
    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 子类的初始化回调，代替{@link #onCreate(Bundle)}，在框架完成初始化后调用。
     */
    protected abstract void onCreate();

    /**
     * 取得PageId
     *
     * @return PageId值
     */
    public final String getPageId() {
        return mPageId;
    }

    /**
     * 取得父PageId数组
     *
     * @return 父PageId数组
     */
    public final String[] getPageParentIds() {
        return mPageParentIds;
    }

    /**
     * 当前是否Blank状态
     *
     * @return 是则返回<code>true</code>；否则返回<code>false</code>
     */
    public final boolean isBlank() {
        return mIsBlank;
    }

    /**
     * 取得广告配置
     *
     * @return 广告配置
     */
    public final int getAdConfig() {

        return ad;
    }

    /**
     * 当前是否处于Paused状态
     *
     * @return 是则返回<code>true</code>；否则返回<code>false</code>
     */
    public final boolean isPaused() {
        return mPaused;
    }

    /**
     * 当前是否处于结束状态
     *
     * @return 处于则返回<code>true</code>；否则返回<code>false</code>
     */
    @Override
    public final boolean isDestroyed() {
        return mDestroyed;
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
     * 取得{@link IAdProvider}的实例。<br/>
     * <strong>注意，</strong>此方法将在{@link #onCreate(Bundle)}方法执行后才可获得有效实例。
     * 如果在此方法之前调用，由于和框架同步相关的原因，将有可能获得一个无效的实例，调用<code>null</code>。
     *
     * @return Advertisement Provider
     */
    public final IAdProvider getAdProvider() {
        return mAdProvider;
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
     * 取得{@link BaseApplication}的实例
     */
    public final BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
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
     * 取得宿主Activity
     *
     * @return 宿主Activity
     */
    protected BaseActivityGroup getHostActivity() {
        // getParent is set only for activities embedded in an ActivityGroup; standalone pages and
        // other kinds of parent yield null.
        Activity parent = getParent();
        if (parent != null && parent instanceof BaseActivityGroup) {
            return (BaseActivityGroup) parent;
        }
        return null;
    }

    /**
     * 读取传递的参数。<br/>
     * 此方法默认会读取{@link CONSTANT.K.COMMON#PAGE_ID}值，{@link CONSTANT.K.COMMON#PAGE_PARENT_IDS}
     * 值，以及{@link CONSTANT.K.COMMON#IS_BLANK}值。
     *
     * @param savedInstanceState
     *            来自于{@link #onCreate(Bundle)}
     * @param extras
     *            传递进来的参数
     */
    protected void readExtras(Bundle savedInstanceState, Bundle extras) {
        // Any key may be absent: the page id and parent ids then stay null, and IS_BLANK defaults
        // to true, so a page started without these extras is Blank.
        mPageId = extras.getString(Extras.key(CONSTANT.K.COMMON.PAGE_ID));
        mPageParentIds = extras.getStringArray(Extras.key(CONSTANT.K.COMMON.PAGE_PARENT_IDS));
        mIsBlank = extras.getBoolean(Extras.key(CONSTANT.K.COMMON.IS_BLANK), true);
    }

    /**
     * 根据字段名从配置参数中取值，对字段进行自动填充。
     */
    private void fillValues() {
        // Global params go in first and page params for mPageId second, so a page entry replaces a
        // global one with the same key; e.g. global ad=-2 and page ad=-1 leave -1 in the map
        // passed to getValue.
        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(mConfigManager.getParams());
        params.putAll(mConfigManager.getPageParams(mPageId));

        // Walks from the concrete class up through BaseActivity and stops before Activity, so the
        // private fields of every level, ad and adUrl included, can be filled, while Activity's
        // own fields are left alone.
        for (Class<?> cls = getClass(); cls != Activity.class; cls = cls.getSuperclass()) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                try {
                    // Needed to write private fields; an exception for one field, e.g. a value
                    // ReflectUtil cannot convert, is ignored and the next field is tried.
                    field.setAccessible(true);
                    String key = field.getName();
                    String value = mConfigManager.getValue(key, params);
                    if (value != null) {
                        ReflectUtil.setField(this, field, value);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 更新Advertisement
     */
    protected final void updateAd() {
        // Fixed ads load from the activity's own view tree; every other mode needs updateAd(View).
        if (ad == AD_FIXED) {
            internalUpdateAd(null);
        }
    }

    /**
     * 更新Advertisement
     *
     * @param root
     *            SplitActivity下的View的元素的根元素
     */
    protected final void updateAd(View root) {
        // AD_FIXED is -1 and AD_NONE is -2, so this passes only for zero or more, e.g. ad=0 with a
        // non-null root loads, while -1 or -2 do nothing.
        if (ad > AD_FIXED && root != null) {
            internalUpdateAd(root);
        }
    }

    /**
     * 取得广告的{@link View}
     *
     * @param root
     *            SplitActivity下的View的元素的根元素
     * @return 广告的{@link View}
     */
    protected final View getAdView(View root) {
        // A null root searches the whole window for the Ad view.
        return root != null ? root.findViewById(R.id.Ad) : findViewById(R.id.Ad);
    }

    /**
     * 更新Advertisement。只能内部使用。
     *
     * @param root
     *            SplitActivity下的元素的根元素
     */
    private void internalUpdateAd(View root) {
        View adLayout = getAdView(root);
        // Layouts without an Ad view are skipped without error.
        if (adLayout != null) {
            mAdProvider.loadAdvertisement(adUrl, adLayout);
        }
    }

    /**
     * 取得ImageToken
     *
     * @return ImageToken
     */
    public final Token getImageToken() {
        return mImageToken;
    }

    /**
     * 显示图片，默认使用{@link ImageFetchTask.SimpleFetchListener}
     *
     * @param url
     *            图片URL
     * @param view
     *            显示视图
     * @param progressBar
     *            加载进度条
     */
    protected void loadImage(String url, View view, ProgressBar progressBar) {
        // Each call starts a new ImageFetchTask for the url and shows the result through a
        // SimpleFetchListener bound to view.
        ImageFetchTask fetchTask = new ImageFetchTask(url);
        ImageFetchTask.SimpleFetchListener listener = new ImageFetchTask.SimpleFetchListener(view);
        fetchTask.setListener(listener);
        fetchTask.execute();
    }

    /**
     * 取得ID对应的资源值
     *
     * @param name
     *            ID名字
     * @return ID对应的资源值
     */
    public final int getIdResource(String name) {
        return getIdResource(getPackageName(), name);
    }

    /**
     * 取得Layout对应的资源值
     *
     * @param name
     *            Layout名字
     * @return Layout对应的资源值
     */
    public final int getLayoutResource(String name) {
        return getLayoutResource(getPackageName(), name);
    }

    /**
     * 取得ID对应的资源值
     *
     * @param packageName
     *            包名
     * @param name
     *            ID名字
     * @return ID对应的资源值
     */
    public final int getIdResource(String packageName, String name) {
        return ResourceUtil.getResourceIdByName(packageName, "id", name);
    }

    /**
     * 取得Layout对应的资源值
     *
     * @param packageName
     *            包名
     * @param name
     *            Layout名字
     * @return Layout对应的资源值
     */
    public final int getLayoutResource(String packageName, String name) {
        return ResourceUtil.getResourceIdByName(packageName, "layout", name);
    }

    /**
     * 打开播放器。此功能不提供，只显示更新提示。
     *
     * @param url
     *            视频URL
     * @param name
     *            视频名称
     */
    public final void openVideoPlayer(String url, String name) {
        // Ignores both arguments and shows the upgrade dialog every time.
        showUpgradeDialog();
    }

    /**
     * 打开外部链接。
     *
     * @param url
     *            外部链接
     */
    public final void openLink(String url) {
        // Uses the Intent overload, so the link opens as a separate activity and never as a page
        // in the group.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 发送Email
     *
     * @param to
     *            收件人
     * @param subject
     *            主题
     * @param text
     *            内容
     * @param chooserMessage
     *            选择提示消息
     */
    public final void sendEmail(String[] to, String subject, String text, String chooserMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // With a message the user chooses an app from a chooser; with null the bare intent is sent
        // and the system resolves it.
        if (chooserMessage != null) {
            intent = Intent.createChooser(intent, chooserMessage);
        }
        startActivity(intent);
    }

    /**
     * 显示更新提示
     */
    public final void showUpgradeDialog() {
        getBaseApplication().getDialogProvider().showUpgradeDialog(this, mConfigManager);
    }

    /**
     * 封装了对Loading View(加载中view)的抓取与操作。
     */
    protected static final class LoadingHolder {

        /**
         * 加载栏ID
         */
        public static final int ID_LOADING_BAR = R.id.LoadingBar;

        /**
         * 加载信息的TextView的ID
         */
        public static final int ID_LOADING_INFO_TEXT = R.id.LoadingInfoText;

        /**
         * LoadingPanel的ID
         */
        public static final int ID_LOADING_PANEL = R.id.LoadingPanel;

        /**
         * Looked up once at construction; the layout must already contain all three ids, because
         * the show and hide methods use these views without null checks.
         */
        private final View mContent;
        private final ProgressBar mBar;
        private final TextView mText;

        /**
         * 构造函数
         *
         * @param activity
         *            传递初始参数
         */
        public LoadingHolder(BaseActivity activity) {
            mContent = activity.findViewById(ID_LOADING_PANEL);
            mBar = activity.findViewById(ID_LOADING_BAR);
            mText = activity.findViewById(ID_LOADING_INFO_TEXT);
        }

        /**
         * Same lookup, limited to a given view, e.g. the root of one part of a split layout.
         */
        public LoadingHolder(View view) {
            mContent = view.findViewById(ID_LOADING_PANEL);
            mBar = view.findViewById(ID_LOADING_BAR);
            mText = view.findViewById(ID_LOADING_INFO_TEXT);
        }

        /**
         * 显示错误信息
         *
         * @param errorString
         *            需要显示的错误信息
         */
        public void showError(String errorString) {
            mContent.setVisibility(View.VISIBLE);
            // The error state hides the bar and shows the text; showLoading does the opposite.
            mBar.setVisibility(View.GONE);
            mText.setVisibility(View.VISIBLE);
            mText.setText(errorString);
        }

        /**
         * 显示载入信息
         */
        public void showLoading() {
            mContent.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.VISIBLE);
            mText.setVisibility(View.GONE);
        }

        /**
         * 隐藏Loading View
         */
        public void hide() {
            mContent.setVisibility(View.GONE);
        }

    }

    /**
     * 定义一个通用的任务结构。<br/>
     * 此类一个框架级别的类，这个类处理了Connection请求的过程，
     * 子类只需实现{@link #doInBackground()}、{@link #onPostExecute(Object, boolean)}、
     * {@link #onError(TaskError, boolean)}等方法即可。其中处理了预处理、连接请求及实际数据解析等步骤。
     *
     * @param <Result>
     *            此任务的处理结果
     */
    protected abstract class Task<Result> {

        /**
         * Non-null only between refresh and destroy; only while it is set can a finished run
         * schedule the next one.
         */
        private RefreshHelper mRefreshHelper;
        /**
         * The run in flight, replaced on every executeTask and cancelled by destroy.
         */
        private InnerTask mCurrentTask;

        /**
         * 执行此任务
         */
        public final void execute() {
            // Stops any earlier run or refresh loop first, so at most one run of this Task is
            // active; mRefreshHelper is then null, so this run does not repeat.
            destroy();
            executeTask(false);
        }

        /**
         * 执行此任务，并在指定时间后循环性的执行
         *
         * @param delayMillis
         *            延迟执行的毫秒数
         */
        public final void refresh(long delayMillis) {
            // Zero is allowed and reposts each next run with no delay.
            if (delayMillis < 0) {
                throw new IllegalArgumentException("Error delayMillis.");
            }

            if (mRefreshHandler == null) {
                mRefreshHandler = new Handler();
            }

            if (mRefreshingTasks == null) {
                mRefreshingTasks = new HashSet<Task<?>>();
            }

            // Ends any earlier loop before joining the set and creating a fresh helper; an older
            // helper that still fires sees that it is no longer current and stops.
            destroy();
            mRefreshingTasks.add(this);

            mRefreshHelper = new RefreshHelper(delayMillis);
            executeTask(false);
        }

        /** 结束任务 */
        public void destroy() {
            destroy(true);
        }

        /**
         * 结束任务
         *
         * @param removeFromQueue
         *            是否从任务队列中移除
         */
        private void destroy(boolean removeFromQueue) {
            if (mRefreshHelper != null) {
                mRefreshHelper.destroy();
                mRefreshHelper = null;
            }

            if (mCurrentTask != null) {
                // Unfinished runs are cancelled with interruption; a cancelled AsyncTask does not
                // deliver onPostExecute.
                if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mCurrentTask.cancel(true);
                }
                mCurrentTask = null;
            }

            // onDestroy passes false so that it can clear the set itself after the loop.
            if (removeFromQueue && mRefreshingTasks != null) {
                mRefreshingTasks.remove(this);
            }
        }

        /**
         * 真正的执行任务
         *
         * @param fromRefresh
         *            是否循环调用
         */
        private void executeTask(boolean fromRefresh) {
            // A new AsyncTask is made each time, because an AsyncTask instance can execute only
            // once.
            mCurrentTask = new InnerTask(fromRefresh);
            mCurrentTask.execute();
        }

        /**
         * 实际的后台处理代码，将在线程中执行。异常可任由子类选择是否捕获。
         * 异常将会被捕捉下来，根据类型区分错误，然后通知{@link #onError(TaskError, boolean)}。
         *
         * @return 处理结果
         * @throws NotFoundException
         *             内容未找到
         * @throws ConnectionException
         *             链接时产生的错误
         * @throws ParserException
         *             解析错误的异常
         */
        protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

        /**
         * 检测外部是否有效的结果。
         * 此方法在{@link #onPostExecute}前调用，对结果进行一次检测，检测通过才会调用{@link #onPostExecute}方法。
         *
         * @param result
         *            需要检测的结果
         * @return 是否有效
         */
        protected boolean validate(Result result) {
            // The default accepts every result; returning false turns a result into
            // DATA_NOT_FOUND.
            return true;
        }

        /**
         * 处理成功后执行。
         *
         * @param result
         *            成功处理后返回的结果
         * @param fromRefresh
         *            是否是被循环调用的
         */
        protected abstract void onPostExecute(Result result, boolean fromRefresh);

        /**
         * 预处理
         *
         * @param fromRefresh
         *            是否循环调用
         * @return 预处理结果，<code>true</code>表示继续执行后面的处理，<code>false</code>则停止处理过程。
         */
        protected abstract boolean onPreExecute(boolean fromRefresh);

        /**
         * 处理失败时调用
         *
         * @param error
         *            错误的描述
         * @param fromRefresh
         *            是否循环调用
         */
        protected abstract void onError(TaskError error, boolean fromRefresh);

        /**
         * 检测外部{@link #onError(TaskError, boolean)}和{@link #onPostExecute(Object, boolean)}
         * 方法调用后，是否需要执行循环流程。
         *
         * @param result
         *            处理结果
         * @param error
         *            错误信息
         * @return <code>true</code>将执行循环逻辑(如果已设定)
         */
        protected boolean refreshable(Result result, TaskError error) {
            // The default stops after the first run; an override that returns true, e.g. only when
            // error is null, keeps a refresh loop going.
            return false;
        }

        /**
         * 内部类的一个<code>AsyncTask</code>。
         * 具体流程参见{@link #onPreExecute()}、{@link #doInBackground(Void...)}、{@link #onPostExecute(TaskResult)}。
         */
        private class InnerTask extends AsyncTask<Void, Void, TaskResult<Result>> {

            private boolean mFromRefresh;

            private InnerTask(boolean fromRefresh) {
                mFromRefresh = fromRefresh;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work; stopping here cancels this run
                // and ends any refresh loop.
                if (mDestroyed || !Task.this.onPreExecute(mFromRefresh)) {
                    destroy();
                }
            }

            @Override
            protected TaskResult<Result> doInBackground(Void... unused) {
                TaskResult<Result> taskResult;
                try {
                    // Runs off the UI thread; each of the three checked exceptions is mapped to
                    // its own TaskError.
                    Result result = Task.this.doInBackground();
                    if (Task.this.validate(result)) {
                        taskResult = new TaskResult<Result>(result);
                    } else {
                        taskResult = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
                    }
                } catch (NotFoundException e) {
                    taskResult = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
                } catch (ConnectionException e) {
                    taskResult = new TaskResult<Result>(TaskError.CONNECTION_ERROR);
                } catch (ParserException e) {
                    taskResult = new TaskResult<Result>(TaskError.DATA_PARSE_ERROR);
                }

                return taskResult;
            }

            @Override
            protected void onPostExecute(TaskResult<Result> result) {
                if (!mDestroyed) {
                    // A non-null result means success; otherwise the error set in doInBackground
                    // goes to onError.
                    if (result.result != null) {
                        Task.this.onPostExecute(result.result, mFromRefresh);
                    } else {
                        Task.this.onError(result.error, mFromRefresh);
                    }

                    // Reschedules only when refresh started this Task and refreshable agrees; any
                    // other outcome, a destroyed activity included, ends the task and removes it
                    // from the refreshing set.
                    if (mRefreshHelper != null && Task.this.refreshable(result.result, result.error)) {
                        mRefreshHelper.postExecute();
                        return;
                    }
                }

                Task.this.destroy();
            }

        }

        private class RefreshHelper implements Runnable {

            private final long mDelayMillis;

            private RefreshHelper(long delayMillis) {
                mDelayMillis = delayMillis;
            }

            /**
             * The Handler is created by refresh; if it is missing, nothing is posted and the loop
             * ends.
             */
            private void postExecute() {
                if (mRefreshHandler != null) {
                    mRefreshHandler.postDelayed(this, mDelayMillis);
                }
            }

            private void destroy() {
                if (mRefreshHandler != null) {
                    mRefreshHandler.removeCallbacks(this);
                }
            }

            @Override
            public void run() {
                // A helper replaced by a newer refresh, or left behind by destroy, stops itself
                // here instead of running outdated work.
                if (mDestroyed || (mRefreshHelper != this)) {
                    destroy();

                } else {
                    // While paused, the run is pushed back by one full delay and checked again,
                    // e.g. with 5000 ms it retries every 5 s until onResume.
                    if (mPaused) {
                        postExecute();

                    } else {
                        executeTask(true);
                    }
                }
            }

        }

    }

}
