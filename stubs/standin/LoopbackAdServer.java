// Not an SDK: stands in for the ad servers the bidder reaches, on loopback only (port given, or chosen
// by the system; host() gives "127.0.0.1:<port>" for the settings that name a host):
// - the OpenX ad server: GET /acj (the ad chain, with the bid), /bo (bid outcome), /t/... and /r/...
//   (transaction and record tracking, answered empty);
// - the MoPub ad server: GET /m/ad?id=&q=&f= answers {"custom_event_class","body"}: the
//   OpenX custom event (banner or interstitial by f) when the keywords carry an m_ox bid, else
//   MoPub's own HTML ad.
// What /acj answers is set by the fields below; every request is recorded.
// Start: java -cp target/classes:<android-all jar> standin.LoopbackAdServer [port] (README: Header bidding)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class LoopbackAdServer {

    /** The rounded bid of the chain's ad; null answers a chain without an ad. */
    public volatile String bid = "250";
    /** The creative's HTML. */
    public volatile String html = "<div>OpenX test creative</div>";
    /** The client timeout (ms) the chain asks for; null leaves it out. */
    public volatile String timeout = "4000";
    /** Answer /acj with text that is not JSON. */
    public volatile boolean malformed = false;
    /** Wait this long (ms) before answering /acj. */
    public volatile int delayMs = 0;
    /** The body of MoPub's own ad. */
    public static final String MOPUB_AD = "<html><body>MoPub test ad</body></html>";

    private final HttpServer server;
    private final List<String> requests = new ArrayList<String>();

    public LoopbackAdServer() throws IOException {
        this(0);
    }

    /**
     * @param port 0 picks a free one (see host)
     */
    public LoopbackAdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** "127.0.0.1:<port>" */
    public String host() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Path and query of every request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = "";
        try {
            if (path.equals("/acj")) {
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
                body = malformed ? "<html>not a chain</html>" : chain().toString();
            } else if (path.equals("/m/ad")) {
                String q = exchange.getRequestURI().getQuery();
                JSONObject ad = new JSONObject();
                if (q != null && q.contains("m_ox:")) {
                    ad.put("custom_event_class", q.contains("f=banner") ? "com.mopub.mobileads.OXMBannerCustomEvent" : "com.mopub.mobileads.OXMInterstitialCustomEvent");
                } else {
                    ad.put("custom_event_class", q != null && q.contains("f=banner") ? "com.mopub.mobileads.HtmlBanner" : "com.mopub.mobileads.HtmlInterstitialHelper");
                    ad.put("body", MOPUB_AD);
                }
                body = ad.toString();
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        synchronized (requests) {
            requests.add(query == null ? path : path + "?" + query);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject chain() throws Exception {
        JSONArray items = new JSONArray();
        if (bid != null) {
            items.put(new JSONObject().put("type", "html").put("media", "display").put("width", 320).put("height", 480)
                    .put("ts", "TS1").put("html", html).put("bid_round_val", bid)
                    .put("transaction_url", "http://" + host() + "/t/{rtype}?ts=TS1"));
        }
        JSONObject unit = new JSONObject().put("refresh_interval", 0).put("refresh_max", 0).put("chain", items);
        return new JSONObject().put("ads", new JSONObject().put("medium", "mobile").put("timeout", timeout)
                .put("record_tmpl", "http://" + host() + "/r/{rtype}?ts={txn_state}&m={medium}")
                .put("adunits", new JSONArray().put(unit)));
    }

    public static void main(String[] args) throws IOException {
        LoopbackAdServer s = new LoopbackAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 9898);
        System.out.println("ad server on " + s.host());
    }
}
