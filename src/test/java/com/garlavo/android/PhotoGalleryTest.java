/*
 * Tests the photo album list, the full-screen gallery an album opens, and one bitmap helper. An
 * album tap does not host the gallery inside the main activity; it asks for a new activity, which
 * startGallery builds from the recorded intent with Robolectric and waits on until it shows a
 * photo counter or an error. swipe sends the gallery's first child a down, two moves and an up,
 * then runs the looper for a second so the slide settles before the counter is read. Waits here
 * allow 10000 ms, since the gallery loads its feed and then its images.
 */
package com.garlavo.android;

import static com.garlavo.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.floridagators.GalleryActivity;
import com.garlavo.android.common.util.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import feedserver.FeedServer;

/**
 * Issue 11: the photo album list (More, "Photos") and the full-screen gallery that an album opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    private FeedServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void albumListShowsTheStandInsAlbums() {
        // The three albums appear in feed order on the Photos page.
        LinearLayout rows = albumRows(AppHost.launch(), "Photos");

        assertEquals(3, rows.getChildCount());
        assertEquals("Homecoming game day", text(rows.getChildAt(0), R.id.Item_Text));
        assertEquals("Basketball media day", text(rows.getChildAt(1), R.id.Item_Text));
        assertEquals("Softball spring preview", text(rows.getChildAt(2), R.id.Item_Text));
    }

    @Test
    public void extractBitmapCopiesAnImmutableBitmap() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // copy with isMutable false produces an immutable bitmap, the case where extractBitmap
        // must return a new one rather than the one shown.
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        view.setImageBitmap(shown);

        Bitmap copy = BitmapUtil.extractBitmap(view);
        assertNotNull(copy);
        assertNotSame(shown, copy);
    }

    @Test
    public void openingAnAlbumShowsItsFirstPhoto() {
        // get returns the activity only after setup and the loading wait in startGallery have
        // finished.
        Activity gallery = openAlbum(0).get();

        // The counter reads position of total, starting from 1.
        assertEquals("1 of 3", text(gallery, R.id.Gallery_Text1));
        assertEquals("The band takes the field before kickoff.", text(gallery, R.id.Gallery_Text2));
        assertEquals("Photo: Team Photographer", text(gallery, R.id.Gallery_Text3));
        // The photo is fetched in the page's size (400), not the feed's (200), and shown on a card.
        final ViewGroup cards = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.Gallery_Container)).getChildAt(0);
        AppHost.idleUntil(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (((ImageView) cards.getChildAt(i).findViewById(R.id.Gallery_ImageView)).getDrawable() != null) {
                    return true;
                }
            }
            return false;
        }, 10000);
        assertTrue(mServer.requests().contains("GET /img/photos/400/201-1.png"));
    }

    @Test
    public void swipingMovesToTheNextPhotoAndStopsAtBothEnds() {
        Activity gallery = openAlbum(0).get();

        // A swipe to the right on the first photo has no earlier photo to show, so the counter
        // stays at 1 of 3.
        swipe(gallery, 60, 300);
        assertEquals("1 of 3", text(gallery, R.id.Gallery_Text1));

        // A swipe to the left advances one photo and updates the caption and credit with it.
        swipe(gallery, 300, 60);
        assertEquals("2 of 3", text(gallery, R.id.Gallery_Text1));
        assertEquals("Jordan Avery breaks a tackle on the opening drive.", text(gallery, R.id.Gallery_Text2));
        assertEquals("Photo: Sports Information", text(gallery, R.id.Gallery_Text3));

        // Two more left swipes from photo 2 reach photo 3 and then stay there, since it has no
        // next photo.
        swipe(gallery, 300, 60);
        swipe(gallery, 300, 60);
        assertEquals("3 of 3", text(gallery, R.id.Gallery_Text1));
    }

    @Test
    public void theGalleryReopensOnThePhotoItShowedAfterARestart() {
        ActivityController<Activity> controller = openAlbum(0);
        swipe(controller.get(), 300, 60);

        // recreate builds a new instance through the save and restore cycle; the new page loads
        // again, so its counter is awaited before reading.
        final Activity gallery = controller.recreate().get();
        AppHost.idleUntil(() -> text(gallery, R.id.Gallery_Text1).length() > 0, 10000);

        assertEquals("2 of 3", text(gallery, R.id.Gallery_Text1));
        assertEquals("Jordan Avery breaks a tackle on the opening drive.", text(gallery, R.id.Gallery_Text2));
    }

    @Test
    public void anAlbumWithoutPhotosShowsTheNoPhotoError() {
        // Index 2 is the album whose feed has no photos.
        final Activity gallery = openAlbum(2).get();
        AppHost.idleUntil(() -> gallery.findViewById(R.id.LoadingInfoText).getVisibility() == View.VISIBLE, 10000);

        assertEquals(gallery.getString(R.string.GALLERY_NO_PHOTO_ERROR), text(gallery, R.id.LoadingInfoText));
        // The container is made INVISIBLE, not GONE, while the error text shows.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.Gallery_Container).getVisibility());
    }

    @Test
    public void aGatorsAlbumOpensTheGatorsGalleryFromItsPhotoFeed() {
        MainActivity main = AppHost.launch();
        // After choosing wheel position 1, the More entry Gators Photos lists the Gators albums,
        // whose gallery is the floridagators GalleryActivity.
        AppHost.chooseSport(main, 1);
        albumRows(main, "Gators Photos").getChildAt(0).performClick();
        Activity gallery = startGallery(shadowOf(main).getNextStartedActivity()).get();

        assertTrue(gallery instanceof GalleryActivity);
        assertEquals("1 of 2", text(gallery, R.id.Gallery_Text1));
        assertEquals("Quarterbacks work on the short passing game.", text(gallery, R.id.Gallery_Text2));
    }

    /** Opens the album page of that name from the More list and waits for its rows. */
    private static LinearLayout albumRows(MainActivity main, String pageName) {
        // Polls until the album page has at least one row, without checking visibility.
        Activity page = AppHost.openMore(main, pageName);
        final LinearLayout rows = (LinearLayout) page.findViewById(R.id.MainContent);
        AppHost.idleUntil(() -> rows.getChildCount() > 0, 10000);
        return rows;
    }

    /**
     * Taps the row at the index of the Photos page, which starts the gallery as a blank page (its
     * own activity).
     */
    private static ActivityController<Activity> openAlbum(int index) {
        MainActivity main = AppHost.launch();
        albumRows(main, "Photos").getChildAt(index).performClick();
        return startGallery(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the gallery that the app asked for, as the host does, and idles until it has loaded. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> startGallery(Intent next) {
        ActivityController<Activity> controller;
        try {
            // The class in the intent decides which gallery is built, so the Gators album gets its
            // own class through the same helper; setup drives the activity through create, start
            // and resume.
            controller = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion rather than a checked
            // exception.
            throw new AssertionError(e);
        }
        final Activity gallery = controller.get();
        // The counter for a loaded album or the error text for an empty one ends the wait.
        AppHost.idleUntil(() -> text(gallery, R.id.Gallery_Text1).length() > 0
                || text(gallery, R.id.LoadingInfoText).length() > 0, 10000);
        return controller;
    }

    /** Drags a finger across the gallery from one x to another, then lets the slide finish. */
    private static void swipe(Activity gallery, float fromX, float toX) {
        // Touches go to the container's first child, the view that takes the drag.
        View view = ((LinearLayout) gallery.findViewById(R.id.Gallery_Container)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        float y = 100;
        // For 300 to 60 the points are 300, 240, 60 and 60: a first move a quarter of the way,
        // then the full distance, with the up where the last move ended.
        float[] xs = { fromX, fromX + (toX - fromX) / 4, toX, toX };
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP };
        for (int i = 0; i < xs.length; i++) {
            // Each event is 50 ms after the previous one from the same down time, so the gesture
            // runs in order.
            MotionEvent event = MotionEvent.obtain(down, down + 50 * i, actions[i], xs[i], y, 0);
            view.dispatchTouchEvent(event);
            // recycle hands the event back to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
