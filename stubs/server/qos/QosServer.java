// Stand-in for the QoS collection server (the config's qosServer): takes the players' periodic
// playback-statistics posts on the feed server stand-in and keeps them.
package qos;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import feedserver.FeedServer;

/**
 * Each post is a form body of name=value pairs joined by '&amp;', the values URL-encoded. A post
 * answers 200 with "ok"; one without viewID and eventType answers 400.
 */
public class QosServer {

    /** The path of the config's qosServer on the feed server. */
    public static final String PATH = "/qos";

    private static final List<Map<String, String>> sPosts = new ArrayList<Map<String, String>>();

    /** Lets the feed server take the QoS posts. */
    public static void register(FeedServer server) {
        server.handle(PATH, QosServer::answer);
    }

    /** The posts taken so far, oldest first; a name sent twice keeps its last value. */
    public static synchronized List<Map<String, String>> posts() {
        return new ArrayList<Map<String, String>>(sPosts);
    }

    public static synchronized void clear() {
        sPosts.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> fields = FeedServer.readForm(exchange, true);
        int status = 400;
        if (fields.containsKey("viewID") && fields.containsKey("eventType")) {
            synchronized (QosServer.class) {
                sPosts.add(fields);
            }
            status = 200;
        }
        FeedServer.reply(exchange, status, "text/plain; charset=UTF-8", status == 200 ? "ok\n" : "bad request\n");
    }
}
