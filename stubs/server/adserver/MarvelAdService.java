// Stand-in for the Marvel ad network that MarvelAdProvider posts to: answers the ad request post on
// the feed server stand-in. The banner image and the tracking pixels it names are plain files that
// the feed server serves (stubs/feeds/img/ad_banner.png, stubs/feeds/ads/pixel1.png and pixel2.png);
// the DoubleClick ad tag at the pages' adUrl is the file stubs/feeds/ads/banner.html.
package adserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import feedserver.FeedServer;

/**
 * A post that names a site (site_id) and a partner (partner_id) is answered with an image ad: its
 * click URL, image URL and two tracking pixels on the same server. Any other post gets an ad of
 * type none (no fill).
 */
public class MarvelAdService {

    /** The ad request path on the feed server. */
    public static final String PATH = "/ads/marvel";

    /** Lets the feed server answer the ad request posts. */
    public static void register(FeedServer server) {
        server.handle(PATH, MarvelAdService::answer);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = FeedServer.readForm(exchange, true);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String body;
        if (!isBlank(form.get("site_id")) && !isBlank(form.get("partner_id"))) {
            body = "<ad type=\"image\"><clickurl>" + base + "/ads/click.html</clickurl>"
                    + "<image><url>" + base + "/img/ad_banner.png</url></image>"
                    + "<pixels><pixel>" + base + "/ads/pixel1.png</pixel><pixel>" + base + "/ads/pixel2.png</pixel></pixels></ad>";
        } else {
            body = "<ad type=\"none\"/>";
        }
        FeedServer.reply(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
