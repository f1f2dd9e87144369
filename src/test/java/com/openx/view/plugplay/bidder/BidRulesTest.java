/*
 * Checks the rules a bid depends on, against a loopback server whose answers the tests steer
 * through its bid, timeout and delayMs fields. The server logs each request, and find reads back
 * the latest one for a path. load builds a BidderManager with interstitial and MRAID parameters,
 * and its handler writes the last bid, the bid count and the last failure into fields the tests
 * read. Most tests poll with await while idling the main looper. One moves the looper clock with
 * ShadowLooper so timers fire before or after delayed answers. The ChainResponse and AdLoadManager
 * checks run without the server.
 */
package com.openx.view.plugplay.bidder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.loading.AdLoadManager;
import com.openx.view.plugplay.loading.AdLoadManagerListener;
import com.openx.view.plugplay.models.AdConfiguration;
import com.openx.view.plugplay.models.AdForms;
import com.openx.view.plugplay.models.AdIdentifier;
import com.openx.view.plugplay.models.OXAdRequest;
import com.openx.view.plugplay.networking.parameters.AdCallParams;
import com.openx.view.plugplay.parser.ChainResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.LoopbackAdServer;

/**
 * The rules the bid rests on: the ad chain answer with and without an ad, the request and
 * bid-outcome parameters, the {rtype} substitution and the whole-number bid; a manager or a bidder
 * used twice; the local HTML chain.
 */
@RunWith(RobolectricTestRunner.class)
public class BidRulesTest {

    private LoopbackAdServer server;
    private Bidder.BidderResponseContainer bid;
    private AdError failure;
    /**
     * Counts every onBidReceive, so a duplicate report would show as an extra bid.
     */
    private int bids;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackAdServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void chainAnswerWithAndWithoutAnAd() {
        // One ad unit with one html chain item; the timeout and bid_round_val arrive as strings
        // and stay strings.
        ChainResponse withAd = new ChainResponse("{\"ads\":{\"medium\":\"m\",\"timeout\":\"3000\",\"record_tmpl\":\"r/{rtype}\","
                + "\"adunits\":[{\"refresh_interval\":30,\"refresh_max\":2,\"chain\":[{\"type\":\"html\",\"width\":320,\"height\":50,"
                + "\"ts\":\"T\",\"html\":\"<b>ad</b>\",\"bid_round_val\":\"120\",\"transaction_url\":\"t/{rtype}\"}]}]}}");
        assertFalse(withAd.hasParseError());
        assertEquals("3000", withAd.ads.timeout_from_adresponse);
        assertEquals(30, withAd.ads.adUnits.get(0).getRefreshInterval());
        ChainResponse.ChainItem item = withAd.ads.adUnits.get(0).chainItems.get(0);
        assertEquals("120", item.bid_round_val);
        assertEquals("<b>ad</b>", item.getHTML());
        assertEquals(50, item.height);
        // The chain item's "ts" value is exposed as transaction.
        assertEquals("T", item.transaction);

        // A chain with no items, no ad units, or a body that is not JSON all count as parse
        // errors.
        assertTrue(new ChainResponse("{\"ads\":{\"adunits\":[{\"chain\":[]}]}}").hasParseError());
        assertTrue(new ChainResponse("{\"ads\":{\"adunits\":[]}}").hasParseError());
        assertTrue(new ChainResponse("<html>").hasParseError());
    }

    @Test
    public void bidCarriesTheRequestParametersRtypeUrlsAndOutcome() throws Exception {
        load();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The bid-outcome report is a separate /bo request that can arrive after the bid,
                // so both are awaited.
                return bid != null && find("/bo") != null;
            }
        });
        assertNull(failure);
        assertEquals(250, bid.bidValue);
        // The {rtype} in the URL templates becomes ri for the impression URL and rc for the click
        // URL, each with the ts value.
        assertEquals("http://" + server.host() + "/t/ri?ts=TS1", bid.impressionUrl);
        assertEquals("http://" + server.host() + "/t/rc?ts=TS1", bid.clickUrl);
        assertTrue(bid.adHTML.startsWith("<head>"));
        assertTrue(bid.adHTML.contains("mopub://finishLoad"));
        assertTrue(bid.adHTML.endsWith("</head>" + server.html));
        assertFalse(bid.isMRAID);

        Uri chain = Uri.parse("http://h" + find("/acj"));
        assertEquals("mopub", chain.getQueryParameter("tp.mb.source"));
        assertEquals("unit1", chain.getQueryParameter("tp.mb.auid"));
        assertEquals("1", chain.getQueryParameter("be"));
        // The openrtb parameter is JSON; instl comes from setInterstialKey(1) and api from
        // setSupportedMraidVersion, in the same order.
        JSONObject imp = new JSONObject(chain.getQueryParameter("openrtb")).getJSONArray("imp").getJSONObject(0);
        assertEquals(1, imp.getInt("instl"));
        assertEquals("[5,3]", imp.getJSONArray("api").toString());

        Uri outcome = Uri.parse("http://h" + find("/bo"));
        assertEquals("PriceDetermined", outcome.getQueryParameter("bo"));
        assertEquals("250", outcome.getQueryParameter("bp"));
        assertEquals("TS1", outcome.getQueryParameter("ts"));
        assertEquals("4000", outcome.getQueryParameter("ct"));
        // rt is only required to parse as a non-negative long.
        assertTrue(Long.parseLong(outcome.getQueryParameter("rt")) >= 0);
    }

    @Test
    public void onlyAWholeNonNegativeBidIsABid() throws Exception {
        // A fractional bid is rejected outright: the load fails and no outcome is reported.
        server.bid = "2.5";
        load();
        awaitFailure();
        assertNull(bid);
        assertNull(find("/bo"));

        // A whole but negative bid fails too, yet it is still reported as a NoFill outcome
        // carrying the raw value.
        server.bid = "-3";
        // Cleared so awaitFailure waits for this load's failure and not the previous one.
        failure = null;
        load();
        awaitFailure();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return find("/bo") != null;
            }
        });
        Uri outcome = Uri.parse("http://h" + find("/bo"));
        assertEquals("NoFill", outcome.getQueryParameter("bo"));
        assertEquals("-3", outcome.getQueryParameter("bp"));
        assertNull(bid);
    }

    @Test
    public void aSecondLoadAsksOnceAndReportsOnce() throws Exception {
        BidderManager manager = load();
        await(() -> bids == 1);
        // The second load asks once more and reports once more.
        manager.load(server.host(), "unit1", 4000, null);
        await(() -> bids == 2);
        // Extra time and a looper drain give any surplus callback a chance to arrive before the
        // exact count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bids);
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("/acj?")).count());
    }

    @Test
    public void eachRequestEndsOnceByItsOwnTimerOrAnswer() throws Exception {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("domain", server.host());
        config.put("adUnit", "unit1");
        config.put("clientTimeout", 4000);
        // ends[0] counts successes; ends[1] counts both failure kinds, so a request that ended
        // twice would be caught.
        final int[] ends = new int[2];
        OpenXBidder bidder = new OpenXBidder(config, new BidderResponseHandler() {
            public void onSuccessfulBidResponse() {
                ends[0]++;
            }

            public void onFailedBidResponse(String error) {
                ends[1]++;
            }

            public void onFailedRequestWithTimeout(String error) {
                ends[1]++;
            }
        });
        // A chain that names no timeout still gives a bid, and its outcome carries the map's.
        server.timeout = null;
        bidder.sendRequest(null);
        await(() -> ends[0] == 1 && find("/bo") != null);
        assertEquals("4000", Uri.parse("http://h" + find("/bo")).getQueryParameter("ct"));

        // The next request starts before the first one's timer (4 s on the looper clock) fires and
        // is answered after it.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        server.delayMs = 300;
        bidder.sendRequest(null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        await(() -> ends[0] == 2);
        assertEquals(0, ends[1]);

        // A request that times out ends once: its no-bid answer after that is only recorded.
        server.bid = "-3";
        // A 1000 ms answer delay with 4500 ms of looper time means this request's 4000 ms timer
        // fires first, giving exactly one failure.
        server.delayMs = 1000;
        bidder.sendRequest(null);
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals(1, ends[1]);
        // Waits until the latest outcome carries the late -3 answer, then checks that it did not
        // add a second failure.
        await(() -> "-3".equals(Uri.parse("http://h" + find("/bo")).getQueryParameter("bp")));
        assertEquals(1, ends[1]);
    }

    @Test
    public void anHtmlChainIsReadyOnceWithItsCreative() throws Exception {
        final List<Integer> ready = new ArrayList<Integer>();
        AdLoadManager manager = new AdLoadManager(new AdLoadManagerListener() {
            public void adReadyForDisplay(AdForms adForm) {
                // Records the pod size of each ready call.
                ready.add(adForm.pod.size());
            }

            public void failedToLoadAd(AdError error) {
            }
        });
        AdIdentifier id = new AdIdentifier(AdConfiguration.AdUnitIdentifierType.HTML);
        id.html = "<b>ad</b>";
        manager.adConfiguration.request = new OXAdRequest(id, null, AdConfiguration.LoadType.ViewType);
        // The HTML chain is ready synchronously, so "[1]" means exactly one ready call with a
        // single creative.
        manager.loadAdConfiguration();
        assertEquals("[1]", ready.toString());
    }

    private BidderManager load() {
        AdCallParams params = new AdCallParams();
        params.setInterstialKey(1);
        params.setSupportedMraidVersion(new int[]{5, 3});
        BidderManager manager = new BidderManager(new BidReceivedHandler() {
            public void onBidReceive(Bidder.BidderResponseContainer container) {
                bid = container;
                bids++;
            }

            public void bidFail(AdError error) {
                failure = error;
            }
        });
        // Uses a 4000 ms client timeout for unit1; the manager is returned so a test can load
        // again with it.
        manager.load(server.host(), "unit1", 4000, params);
        return manager;
    }

    private void awaitFailure() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return failure != null;
            }
        });
    }

    /** The last request to path, or null. */
    private String find(String path) {
        // Scans from the end so the latest match wins. Matching path plus "?" rejects longer paths
        // that share the prefix, and never finds a request without a query.
        List<String> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).startsWith(path + "?")) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * Same polling as in CustomEventsTest: about 5 s of 20 ms rounds, each idling the main looper,
     * then one final check.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
