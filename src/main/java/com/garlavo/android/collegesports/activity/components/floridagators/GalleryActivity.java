/*
 * Shows one photo album full screen, one card at a time. onCreate resolves the album feed URL from
 * the album id extra, builds the parser from a reflected class name, validates the requested image
 * size, binds the views and starts GalleryTask. The task parses the feed off the UI thread. On
 * success it stores the photos in mPhotos and displayGallery builds the image fetcher and a
 * ThreeCardsGallery driven by GalleryAdapter; on failure the loading panel shows an error text
 * instead. mCurrPos is saved with the instance state, restored in readExtras, used as the
 * adapter's starting card and updated on each screen change. mFinished, set in onDestroy, keeps
 * late task callbacks from touching torn-down views.
 */
package com.garlavo.android.collegesports.activity.components.floridagators;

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

    private static final int NONE_POS = 0;

    protected static final String FEED_SIZE_E = "/";
    protected static final String FEED_SIZE_S = "/";

    /**
     * Matches a path segment of two or three digits between slashes, such as "/80/" or "/800/";
     * getImageUrl rewrites the first such segment to the requested size.
     */
    protected static final String FEED_SIZE_REG = FEED_SIZE_S + "\\d{2,3}" + FEED_SIZE_E;

    // 当前仅支持这些尺寸，如有变动，需要进行相应的变更
    protected static final String[] SUPPORT_SIZES = {"80", "200", "400", "800"};

    protected String feedUrl;
    /**
     * Can be null when the reflected class is not an IGalleryParser; see createParser for how that
     * ends up as the error screen.
     */
    protected IGalleryParser mGalleryParser;

    protected String mGalleryUrl;
    protected String parserClassName;
    /**
     * Null means image URLs are used exactly as the feed gives them; initSize also resets it to
     * null for unsupported values.
     */
    protected String size;

    private CollegePhoto[] mPhotos;
    private LazyImageFetcher mLazyImageFetcher;

    /**
     * Index into mPhotos of the card on screen, kept across recreation so the gallery reopens on
     * the same photo.
     */
    private int mCurrPos = NONE_POS;

    /**
     * Checked by GalleryTask callbacks, which can run after the activity has been destroyed.
     */
    private boolean mFinished;

    private View mLoadingPanel;
    private TextView mLoadingInfoText;
    private ProgressBar mLoadingBar;

    private LinearLayout mGalleryContainer;
    private ThreeCardsGallery mGallery;
    private TextView mGalleryText1;
    private TextView mGalleryText2;
    private TextView mGalleryText3;

    @Override
    public void onCreate() {
        setContentView(R.layout.fullscreen_gallery);

        mFinished = false;

        mGalleryUrl = generateGalleryUrl();
        mGalleryParser = createParser();

        initSize();
        initGallery();

        getData();
    }

    @Override
    protected void readExtras(Bundle savedInstanceState, Bundle extras) {
        super.readExtras(savedInstanceState, extras);

        if (savedInstanceState != null) {
            mCurrPos = savedInstanceState.getInt(KEY_GALLERY_POS, NONE_POS);
        }

        // A negative saved position is clamped to 0, so the adapter never starts before the first
        // photo.
        mCurrPos = Math.max(mCurrPos, NONE_POS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set before the views are released so a pending onPostExecute returns early instead of
        // building a gallery.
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
        outState.putInt(KEY_GALLERY_POS, mCurrPos);

        super.onSaveInstanceState(outState);
    }

    protected String generateGalleryUrl() {
        String albumId = getIntent().getStringExtra(Extras.key(CONSTANT.K.GALLERY.ALBUM_ID));
        if (albumId == null) {
            // Without an album id there is no feed to load, so the activity fails at creation.
            throw new IllegalArgumentException();
        }
        // The feed URL comes from the "PhotoFeedUrl" config entry for this page, with the albumId
        // placeholder filled in.
        return getConfigManager().getValue("PhotoFeedUrl", getPageId(), new String[][]{{"albumId",
                albumId}});
    }

    protected String getErrorString() {
        return getString(R.string.GALLERY_NO_PHOTO_ERROR);
    }

    protected String getImageUrl(CollegePhoto photo) {
        String url = photo.getImageUrl();
        if (size != null) {
            // Worked example: with size "200", ".../img/800/a.jpg" becomes ".../img/200/a.jpg".
            // Only the first matching segment is replaced; a URL without a two- or three-digit
            // segment is returned unchanged.
            url = url.replaceFirst(FEED_SIZE_REG, FEED_SIZE_S + size + FEED_SIZE_E);
        }
        return url;
    }

    /**
     * Feeds ThreeCardsGallery from mPhotos, which must be assigned before the adapter is created,
     * because getCount reads its length.
     */
    private class GalleryAdapter implements ThreeCardsGallery.NormalGalleryAdapter<LinearLayout> {

        private static final int MAX_READY = 3;
        private static final int ID_NONE = -1;
        /**
         * Stays ID_NONE until the first onScreenChanged, so until then no image task claims
         * priority.
         */
        private long currentId = ID_NONE;

        @Override
        public int getCount() {
            return mPhotos.length;
        }

        @Override
        public int getInitialPosition() {
            return mCurrPos;
        }

        @Override
        public LinearLayout createView(Context context) {
            return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gallery_item,
                    null);
        }

        @Override
        public void refreshView(final long id, LinearLayout view, int pos) {
            final String imageUrl = getImageUrl(mPhotos[pos]);
            ImageView imageView = findImage(view);
            ProgressBar loadingBar = findProgressBar(view);

            // Each refreshed card registers a task that loads its image into the card's ImageView
            // and progress bar; MAX_READY is passed with every registration.
            mLazyImageFetcher.register(new LazyImageFetcher.ImageTask(imageUrl, imageView, loadingBar) {

                @Override
                public boolean hasPriority() {
                    // Only the task whose card id matches the card currently on screen reports
                    // priority.
                    return currentId != ID_NONE && id == currentId;
                }

                @Override
                public String generateId() {
                    return "" + id;
                }

            }, MAX_READY);
        }

        @Override
        public void onScreenChanged(long id, LinearLayout screen, int postion) {
            mCurrPos = postion;
            currentId = id;

            CollegePhoto photo = mPhotos[postion];
            // Positions are zero-based, so with 12 photos the first card reads "1 of 12".
            mGalleryText1.setText((postion + 1) + " of " + getCount());
            mGalleryText2.setText(photo.getCaption());
            mGalleryText3.setText(photo.getCredit());
        }

        @Override
        public void destoryView(LinearLayout view) {
            // Drops the drawable when the gallery discards a card, so the view no longer holds the
            // bitmap.
            findImage(view).setImageDrawable(null);
        }

        private ImageView findImage(View view) {
            return view.findViewById(R.id.Gallery_ImageView);
        }

        private ProgressBar findProgressBar(View view) {
            return view.findViewById(R.id.LoadingBar);
        }

    }

    /**
     * Keeps size only when it equals one of SUPPORT_SIZES exactly; for example "300" or " 200"
     * becomes null and URLs stay untouched.
     */
    private void initSize() {
        if (size != null) {
            boolean supported = false;
            for (String supportedSize : SUPPORT_SIZES) {
                if (supportedSize.equals(size)) {
                    supported = true;
                    break;
                }
            }

            if (!supported) {
                size = null;
            }
        }
    }

    /**
     * When the reflected object is not an IGalleryParser this returns null. doInBackground then
     * throws a NullPointerException on parse, the catch turns it into a null result, and the user
     * sees the error text.
     */
    private IGalleryParser createParser() {
        Object parser = ReflectUtil.getObjectByClassName(parserClassName);
        if (parser instanceof IGalleryParser) {
            try {
                return (IGalleryParser) parser;
            } catch (ClassCastException e) {
                throw new IllegalStateException("Error parser class.");
            }
        } else {
            return null;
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

    /**
     * Runs the feed parse off the UI thread; the pre- and post-execute steps update views only
     * while the activity is alive.
     */
    private class GalleryTask extends AsyncTask<Void, Void, CollegePhoto[]> {

        @Override
        protected void onPreExecute() {
            if (mFinished) {
                return;
            }
            mLoadingPanel.setVisibility(View.VISIBLE);
            mLoadingInfoText.setText(null);
            mLoadingInfoText.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected CollegePhoto[] doInBackground(Void... params) {
            // Any parse failure yields null, which onPostExecute handles the same way as an empty
            // album.
            CollegePhoto[] photos = null;
            try {
                photos = mGalleryParser.parse(mGalleryUrl);
            } catch (Exception e) {
                // Ignore
            }
            return photos;
        }

        @Override
        protected void onPostExecute(CollegePhoto[] result) {
            if (mFinished) {
                return;
            }
            // Null or empty result: the loading panel stays up, the spinner is hidden and the
            // message from getErrorString is shown in white.
            if (result == null || result.length == 0) {
                mLoadingPanel.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
                mLoadingInfoText.setVisibility(View.VISIBLE);
                mLoadingInfoText.setTextColor(Color.WHITE);
                mLoadingInfoText.setText(getErrorString());
            } else {
                mLoadingPanel.setVisibility(View.GONE);
                mGalleryContainer.setVisibility(View.VISIBLE);
                // mPhotos must be set before displayGallery, since the adapter it creates reads
                // mPhotos immediately.
                mPhotos = result;
                displayGallery();
            }
        }

    }

    private void displayGallery() {

        LazyImageFetcher.ImageOptions options = new LazyImageFetcher.ImageOptions();
        // The fetcher is created here, before the gallery, because adapter refreshView calls
        // register on mLazyImageFetcher as soon as cards are built.
        options.maxImageSize = 1024 * 1024;
        options.maxResample = 1;
        mLazyImageFetcher = new LazyImageFetcher(options);

        mGallery = new ThreeCardsGallery(this, new GalleryAdapter(), new DecelerateInterpolator());
        mGalleryContainer.addView(mGallery);
    }

}
