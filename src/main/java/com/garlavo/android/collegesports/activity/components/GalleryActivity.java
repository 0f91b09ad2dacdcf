/*
 * Shows one photo album as a full-screen, swipeable gallery. The album id from the launching
 * intent becomes a feed URL through the config manager, and GalleryTask parses that feed off the
 * UI thread with a parser created by reflection. When photos come back, a ThreeCardsGallery is
 * built on GalleryAdapter, which loads each card's image through one shared LazyImageFetcher and
 * fills the three caption texts when the card on screen changes. mCurrPos is shared by the adapter
 * and the saved-state code, and mFinished keeps task callbacks from touching views once the
 * activity is destroyed.
 */
package com.garlavo.android.collegesports.activity.components;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.CollegePhoto;
import com.garlavo.android.collegesports.parser.IGalleryParser;
import com.garlavo.android.common.components.view.ThreeCardsGallery;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.util.ReflectUtil;
import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.android.framework.image.LazyImageFetcher;

public class GalleryActivity extends BaseActivity {

    public static final String KEY_GALLERY_URL = "com.garlavo.android.activity.GalleryActivity.KEY_GALLERY_URL";
    public static final String KEY_GALLERY_POS = "com.garlavo.android.activity.GalleryActivity.KEY_GALLERY_POS";

    protected static final String FEED_SIZE_S = "/";
    protected static final String FEED_SIZE_E = "/";
    /**
     * Matches a slash, two or three digits and a slash. For example, with size "400",
     * "img/80/a.jpg" becomes "img/400/a.jpg" in getImageUrl.
     */
    protected static final String FEED_SIZE_REG = FEED_SIZE_S + "\\d{2,3}"
            + FEED_SIZE_E;
    /**
     * Whitelist for size: initSize sets any other value to null, which leaves image URLs
     * unchanged.
     */
    protected static final String[] SUPPORT_SIZES = { "80", "200", "400", "800" };

    /**
     * Default and lower bound for the restored position.
     */
    private static final int NONE_POS = 0;

    /**
     * Parser class name and size param.
     */
    protected String parserClassName;
    protected String size;

    protected String feedUrl;
    protected IGalleryParser mGalleryParser;

    protected String mGalleryUrl;
    private CollegePhoto[] mPhotos;

    /**
     * Index of the photo on screen. readExtras restores it, getInitialPosition hands it to the
     * gallery, onScreenChanged updates it, and onSaveInstanceState stores it.
     */
    private int mCurrPos = 0;
    /**
     * Set by onDestroy. Both GalleryTask UI callbacks return at once when it is true.
     */
    private boolean mFinished;

    private View mLoadingPanel;
    private TextView mLoadingInfoText;
    private ProgressBar mLoadingBar;
    private LinearLayout mGalleryContainer;
    private TextView mGalleryText1;
    private TextView mGalleryText2;
    private TextView mGalleryText3;
    private ThreeCardsGallery mGallery;
    private LazyImageFetcher mLazyImageFetcher;

    /**
     * Order matters: the URL and parser must exist before getData starts the task that uses them,
     * and initGallery must bind the loading views before GalleryTask.onPreExecute shows them.
     */
    public void onCreate() {
        // Basic initializes.
        setContentView(R.layout.fullscreen_gallery);
        mFinished = false;
        // Generate gallery feed url.
        mGalleryUrl = generateGalleryUrl();
        // Create parser.
        mGalleryParser = createParser();
        initSize();
        initGallery();
        getData();
    }

    @Override
    protected void readExtras(Bundle savedInstanceState, Bundle rawExtras) {
        super.readExtras(savedInstanceState, rawExtras);
        if (savedInstanceState != null) {
            // A missing key falls back to NONE_POS, and the next line raises any negative value to
            // 0.
            mCurrPos = savedInstanceState.getInt(KEY_GALLERY_POS, NONE_POS);
        }
        mCurrPos = Math.max(mCurrPos, NONE_POS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFinished = true;
        if (mGallery != null) {
            mGallery.destory();
            mGallery = null;
        }
        if (mLazyImageFetcher != null) {
            mLazyImageFetcher.destroy();
            mLazyImageFetcher = null;
        }
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that readExtras reads, so the gallery reopens on the same
        // photo.
        outState.putInt(KEY_GALLERY_POS, mCurrPos);
        super.onSaveInstanceState(outState);
    }

    protected String generateGalleryUrl() {
        // A missing album id throws from onCreate, so the page cannot open without one.
        String albumId = getIntent().getStringExtra(
                Extras.key(CONSTANT.K.GALLERY.ALBUM_ID));
        if (albumId == null)
            throw new IllegalArgumentException();
        // The "GalleryFeedUrl" config value for this page, with albumId passed as a named
        // parameter.
        return getConfigManager().getValue("GalleryFeedUrl", getPageId(),
                new String[][] { { "albumId", albumId } });
    }

    protected String getErrorString() {
        return getString(R.string.GALLERY_NO_PHOTO_ERROR);
    }

    // Override it to get image url yourself.
    protected String getImageUrl(CollegePhoto photo) {
        // Only the first size segment is replaced, and only when initSize kept a supported size.
        String url = photo.getImageUrl();
        // Switch image's size if needed.
        if (size != null) {
            url = url.replaceFirst(FEED_SIZE_REG, FEED_SIZE_S + size
                    + FEED_SIZE_E);
        }
        return url;
    }

    private IGalleryParser createParser() {
        // Returns null when the created object is not an IGalleryParser. A null parser makes the
        // parse call in doInBackground throw; that exception is caught, so the user sees the
        // no-photo error.
        Object instance = ReflectUtil.getObjectByClassName(parserClassName);
        IGalleryParser parser = null;
        if (instance instanceof IGalleryParser) {
            try {
                parser = (IGalleryParser) instance;
            } catch (ClassCastException e) {
                throw new IllegalStateException("Error parser class.");
            }
        }
        return parser;
    }

    /**
     * Keeps size only if it exactly equals one of SUPPORT_SIZES. For example, "300" becomes null
     * and "800" is kept.
     */
    private void initSize() {
        if (size != null) {
            boolean result = false;
            for (String sz : SUPPORT_SIZES) {
                if (sz.equals(size)) {
                    result = true;
                    break;
                }
            }
            if (!result)
                size = null;
        }
    }

    private void initGallery() {
        mLoadingPanel = findViewById(R.id.LoadingPanel);
        mLoadingInfoText = findViewById(R.id.LoadingInfoText);
        mLoadingBar = findViewById(R.id.LoadingBar);
        mGalleryContainer = findViewById(R.id.Gallery_Container);
        mGalleryText1 = findViewById(R.id.Gallery_Text1);
        mGalleryText2 = findViewById(R.id.Gallery_Text2);
        mGalleryText3 = findViewById(R.id.Gallery_Text3);
    }

    private void getData() {
        new GalleryTask().execute((Void) null);
    }

    private void displayGallery() {
        LazyImageFetcher.ImageOptions options = new LazyImageFetcher.ImageOptions();
        // Caps images at 1,048,576 bytes (1 MB).
        options.maxImageSize = 1 * 1024 * 1024; 
        options.maxResample = 1;
        // The fetcher must exist before the gallery is built, because the adapter's refreshView
        // registers image tasks with it.
        mLazyImageFetcher = new LazyImageFetcher(options);
        mGallery = new ThreeCardsGallery(this, new GalleryAdapter(),
                new DecelerateInterpolator());
        mGalleryContainer.addView(mGallery);
    }

    private class GalleryTask extends AsyncTask<Void, Void, CollegePhoto[]> {

        @Override
        protected void onPreExecute() {
            // The activity may already be destroyed by the time the task runs.
            if (mFinished)
                return;
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoadingInfoText.setText(null);
            mLoadingInfoText.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected CollegePhoto[] doInBackground(Void... params) {
            CollegePhoto[] pics = null;
            try {
                // Any exception, including one from a null parser, is swallowed and yields null,
                // which onPostExecute shows as the error text.
                pics = mGalleryParser.parse(mGalleryUrl);
            } catch (Exception e) {
            }
            return pics;
        }

        @Override
        protected void onPostExecute(CollegePhoto[] result) {
            if (mFinished)
                return;
            // A null or empty result hides the spinner and shows getErrorString in white. The
            // gallery is not built in this case.
            if (result == null || result.length == 0) {
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
                mLoadingInfoText.setVisibility(View.VISIBLE);
                mLoadingInfoText.setTextColor(Color.WHITE);
                mLoadingInfoText.setText(getErrorString());
            } else {
                mLoadingPanel.setVisibility(View.GONE);
                mGalleryContainer.setVisibility(View.VISIBLE);
                // Must be set before displayGallery, because the adapter reads mPhotos for its
                // count and for every card.
                mPhotos = result;
                displayGallery();
            }
        }
    }

    private class GalleryAdapter implements
            ThreeCardsGallery.NormalGalleryAdapter<LinearLayout> {

        private static final int MAX_READY = 3;

        private static final int ID_NONE = -1;
        /**
         * Id of the card on screen, or ID_NONE until the first onScreenChanged.
         */
        private long currentId = ID_NONE;

        public int getCount() {
            return mPhotos.length;
        }

        public int getInitialPosition() {
            return mCurrPos;
        }

        public LinearLayout createView(Context context) {
            return (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.gallery_item, null);
        }

        public void refreshView(final long id, LinearLayout layout, int pos) {
            String url = getImageUrl(mPhotos[pos]);
            final ImageView image = findImage(layout);
            final ProgressBar loading = findProgressBar(layout);
            mLazyImageFetcher.register(new LazyImageFetcher.ImageTask(url, image, loading) {

                @Override
                public boolean hasPriority() {
                    // Only the card on screen gets priority. Before the first screen change, no
                    // card has it.
                    return currentId != ID_NONE && id == currentId;
                }

                @Override
                public String generateId() {
                    // String form of the card id, for example 7 gives "7".
                    return "" + id;
                }

            }, MAX_READY);
        }

        public void onScreenChanged(long id, LinearLayout layout, int postion) {
            mCurrPos = postion;
            currentId = id;
            CollegePhoto pic = mPhotos[postion];
            // One-based position text. For example, position 0 of 12 photos shows "1 of 12".
            mGalleryText1.setText((postion + 1) + " of " + getCount());
            mGalleryText2.setText(pic.getCaption());
            mGalleryText3.setText(pic.getCredit());
        }

        public void destoryView(LinearLayout layout) {
            // Drops the card's drawable so the view stops referencing its image.
            findImage(layout).setImageDrawable(null);
        }

        private ImageView findImage(View v) {
            return v.findViewById(R.id.Gallery_ImageView);
        }

        private ProgressBar findProgressBar(View v) {
            // Looked up inside the item layout, not the activity's loading bar with the same id.
            return v.findViewById(R.id.LoadingBar);
        }

    }

}
