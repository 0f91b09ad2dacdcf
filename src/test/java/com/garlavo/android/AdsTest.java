package com.garlavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlavo.android.collegesports.activity.components.MainActivity;
import com.garlavo.android.collegesports.activity.components.VideosActivity;
import com.garlavo.android.collegesports.provider.MarvelAdProvider;
import com.garlavo.android.framework.activity.BaseApplication;
import com.garlavo.android.framework.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import adserver.MarvelAdService;
import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXmlSax.class)
public class AdsTest {

    /**
     * Its requests() entries have the form "METHOD path", which the assertions below match
     * exactly.
     */
    private FeedServer mServer;

    @Before
    public void setUp() {
        // startFeedServer clears the log, so every request checked here came from this test.
        mServer = AppHost.startFeedServer();
    }

    @Test
    public void aPageWithAdMinusOneShowsTheAdImageInItsAdView() {
        MainActivity main = AppHost.launch();
        Activity settings = AppHost.openMore(main, "Settings");

        final ImageView ad = (ImageView) settings.findViewById(R.id.Ad);
        // Polls every 20 ms, idling the main looper each time, until a drawable is set; fails
        // after 10 s.
        AppHost.idleUntil(() -> ad.getDrawable() != null, 10000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(mServer.requests().contains("GET /img/ad_banner.png"));
    }

    @Test
    public void aListWithAdTwoShowsTheBannerAsItsThirdRow() {
        MainActivity main = AppHost.launch();
        Activity videos = AppHost.openTab(main, 1);
        assertTrue(videos instanceof VideosActivity);

        final ViewGroup rows = (ViewGroup) videos.findViewById(R.id.MainContent);
        // More than three rows must exist so that index 2, the third row, is a real row and
        // visible.
        AppHost.idleUntil(() -> rows.getChildCount() > 3 && rows.getChildAt(2).getVisibility() == View.VISIBLE,
                10000);
        View third = rows.getChildAt(2);
        // The third row is the ad view itself, not a row that contains one.
        assertEquals(R.id.Ad, third.getId());
        assertTrue(((ImageView) third).getDrawable() != null);
    }

    @Test
    public void marvelAdProviderLoadsItsAdAndFetchesItsTrackingPixels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: a device that reports an id (the provider asks for no ad without one).
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        MarvelAdProvider provider = new MarvelAdProvider(app);
        // The inline config gives the provider its site and partner ids.
        provider.initParameters(new ConfigManager(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new InputSource(new StringReader("<config><param name=\"adSiteId\" value=\"site-1\"/>"
                        + "<param name=\"adPartnerId\" value=\"partner-1\"/></config>")))));
        final ImageView view = new ImageView(app);
        // Starting GONE lets the VISIBLE check show that the provider turned the view on.
        view.setVisibility(View.GONE);

        provider.loadAdvertisement("http://127.0.0.1:18642" + MarvelAdService.PATH, view);

        AppHost.idleUntil(() -> view.getDrawable() != null, 10000);
        assertEquals(View.VISIBLE, view.getVisibility());
        List<String> requests = mServer.requests();
        // One POST for the ad itself, then a GET for each tracking pixel.
        assertTrue(requests.contains("POST " + MarvelAdService.PATH));
        assertTrue(requests.contains("GET /ads/pixel1.png"));
        assertTrue(requests.contains("GET /ads/pixel2.png"));
    }

    @Test
    public void anAdDocumentWithoutSrcLeavesTheAdViewEmpty() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Starts GONE and must stay GONE, since an ad without src is never shown.
        view.setVisibility(View.GONE);

        ((BaseApplication) RuntimeEnvironment.getApplication()).getAdProvider()
                .loadAdvertisement("http://127.0.0.1:18642/ads/nosrc.html", view);
        // AsyncTask.execute runs tasks one after another: once a later one runs, the ad task is done.
        final CountDownLatch adTaskDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(adTaskDone::countDown);
        AppHost.idleUntil(() -> adTaskDone.getCount() == 0, 10000);
        // Runs what the finished task posted to the main thread before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mServer.requests().contains("GET /ads/nosrc.html"));
        assertNull(view.getDrawable());
        assertEquals(View.GONE, view.getVisibility());
    }
}
