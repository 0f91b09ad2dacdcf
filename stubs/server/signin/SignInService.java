// Stand-in for the school's sign-in service (the app's authenticationFeedUrl): answers the login
// page's two form posts on the feed server stand-in, LINK (user name and password for a token) and
// AUTH (a token for the media permission).
package signin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import feedserver.FeedServer;

/**
 * One user is known. LINK with its name and password answers code loginsuccess and the token; AUTH
 * with that token answers loginsuccess and the user's package (live radio and on-demand video).
 * Anything else answers code loginfailed.
 */
public class SignInService {

    /** The path of the app's authenticationFeedUrl on the feed server. */
    public static final String PATH = "/auth/login";

    public static final String USERNAME = "fan";
    public static final String PASSWORD = "gators";
    public static final String TOKEN = "7f3c9a2e41d84b6b";

    /** Lets the feed server answer the sign-in posts. */
    public static void register(FeedServer server) {
        server.handle(PATH, SignInService::answer);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = FeedServer.readForm(exchange, true);
        String mode = form.get("mode");
        String body;
        if ("LINK".equals(mode) && USERNAME.equals(form.get("username"))
                && PASSWORD.equals(form.get("password"))) {
            body = "<response><code>loginsuccess</code><data><token>" + TOKEN + "</token></data></response>";
        } else if ("AUTH".equals(mode) && TOKEN.equals(form.get("token"))) {
            body = "<response><code>loginsuccess</code><userPackage><live_radio>true</live_radio>"
                    + "<live_video>false</live_video><on_demand_video>true</on_demand_video></userPackage></response>";
        } else {
            body = "<response><code>loginfailed</code></response>";
        }
        FeedServer.reply(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }
}
