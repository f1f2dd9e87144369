/*
 * Runs the real Solitaire activity against a local ad server, with an AdControl2 given a
 * one-source bidding document. It checks the bid outcome report, the keyword added to MoPub's ad
 * request, the creative shown and its impression and click tracking. It also checks that a missing
 * bid, a malformed answer or a timeout falls back to MoPub's own ad. Network work runs on real
 * threads, so await polls the recorded requests while idling the main looper.
 */
package com.fenrino.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenrino.solitaire.Solitaire;
import com.mopub.common.Constants;
import com.mopub.mobileads.OXMInterstitialCustomEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.LoopbackAdServer;

/**
 * The "Bidder" source: the app is started, then an AdControl2 over its ad
 * host is given a document whose only tier holds a Bidder source whose "openxdomain" names the
 * loopback ad server (which also answers MoPub's ad requests).
 */
@RunWith(RobolectricTestRunner.class)
public class BidderAdapterTest {

    private LoopbackAdServer server;
    private Solitaire activity;
    private AdControl2 adControl;

    @Before
    public void start() throws Exception {
        server = new LoopbackAdServer();
        // Points MoPub's ad requests at the local server; stop clears it again.
        Constants.HOST = server.host();
        MWAdNetAdapter.amazonConfigured = false;
        // Robolectric keeps statics across tests, so these flags are reset before the activity
        // starts.
        OXMInterstitialCustomEvent.OXWinner = false;
        activity = Robolectric.buildActivity(Solitaire.class).setup().get();
    }

    @After
    public void stop() {
        Constants.HOST = null;
        server.stop();
    }

    @Test
    public void bidderSourceShowsTheOpenXCreativeReportsOutcomeAndClick() throws Exception {
        startBidder("");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adControl.isTimeForAd();
            }
        });
        // Recorded requests hold only path and query, so a dummy scheme and host make them
        // parseable. A winning bid adds the bidder keyword with its price.
        assertEquals("m_ox:250", Uri.parse("http://h" + last("/m/ad")).getQueryParameter("q"));
        assertOutcome("PriceDetermined");

        assertTrue(adControl.displayAd());
        shadowOf(Looper.getMainLooper()).idle();
        WebView creative = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The creative is loaded into a WebView as data and must carry the server's HTML and the
        // finishLoad callback.
        String shown = shadowOf(creative).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains(server.html));
        assertTrue(shown.contains("mopub://finishLoad"));
        // Showing the ad fires the impression request, rtype ri, for transaction state TS1.
        awaitRequest("/t/ri?ts=TS1");

        creative.performClick();
        awaitRequest("/t/rc?ts=TS1");
        assertFalse(OXMInterstitialCustomEvent.OXWinner);

        close();
        // Once the ad is closed, the controller reports no display and names Bidder as the last
        // network.
        assertFalse(adControl.getController().isAdDisplaying());
        assertEquals("Bidder", adControl.getController().getLastAdNets());
    }

    @Test
    public void noBidMalformedAnswerAndTimeoutEachLeaveMoPubWithoutTheOpenXKeyword() throws Exception {
        // With no bid, only the keyword from the extra slot keys reaches the ad request.
        server.bid = null;
        final MWBidderAdapter bidder = startBidder(",\"amazonapp\":\"app1\",\"amazonslot\":\"slot1\"");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adControl.isTimeForAd();
            }
        });
        assertEquals("amznslots:i1p1", Uri.parse("http://h" + last("/m/ad")).getQueryParameter("q"));

        // A malformed bid answer must fall back the same way.
        server.malformed = true;
        requestAgain(bidder);
        assertEquals("amznslots:i1p1", Uri.parse("http://h" + last("/m/ad")).getQueryParameter("q"));

        server.malformed = false;
        server.bid = "250";
        // The bid answer now comes 1500 ms late. Advancing the main looper 4000 ms lets the client
        // timeout win, so the ad request goes out without the bid keyword and the outcome is
        // Timeout.
        server.delayMs = 1500;
        final int before = count("/m/ad");
        bidder.request();
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("/m/ad") > before && bidder.isAdReady();
            }
        });
        assertEquals("amznslots:i1p1", Uri.parse("http://h" + last("/m/ad")).getQueryParameter("q"));
        assertOutcome("Timeout");

        // MoPub's own ad is what shows.
        assertTrue(adControl.displayAd());
        shadowOf(Looper.getMainLooper()).idle();
        WebView ad = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // With no bid keyword, the ad shown is MoPub's plain answer from the server.
        assertEquals(LoopbackAdServer.MOPUB_AD, shadowOf(ad).getLastLoadDataWithBaseURL().data);
        close();
    }

    @Test
    public void noBidActionLoadsMoPubWithoutABid() throws Exception {
        server.bid = null;
        // Only checks that a no-bid answer with nobidaction 1 still ends in a ready ad.
        startBidder(",\"nobidaction\":1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return adControl.isTimeForAd();
            }
        });
    }

    /**
     * Builds a document that names the server as the bid domain and appends any extra keys to the
     * source. It puts the document into the params by reflection before they become ready, then
     * idles the looper so the controller and its sources get built.
     */
    private MWBidderAdapter startBidder(String keys) throws Exception {
        String doc = "{\"sources\":[{\"name\":\"bidder\",\"network\":\"Bidder\",\"netid\":\"0123456789abcdef0123456789abcdef\","
                + "\"openxdomain\":\"" + server.host() + "\"" + keys + "}],"
                + "\"tiers\":[{\"name\":\"bidding\",\"priority\":1,\"sources\":[{\"name\":\"bidder\",\"weight\":100}],\"backfill\":[]}]}";
        // The shipped document's Amazon source has taken the one Amazon place; this document is
        // the only one here.
        MWAdNetAdapter.amazonConfigured = false;
        // Uses the activity's own ad host and the app name from its resources.
        adControl = new AdControl2(activity.adDisplayHandler, activity.getString(com.fenrino.solitaire.R.string.adparams_app_name), null);
        Field params = AdParams2.class.getDeclaredField("params");
        params.setAccessible(true);
        params.set(adControl.getAdParams(), new JSONObject(doc));
        shadowOf(Looper.getMainLooper()).idle();
        return (MWBidderAdapter) adControl.getController().getSourcesByName().get("bidder");
    }

    /**
     * Counts the ad requests first, so the wait ends on a new request and not an old one.
     */
    private void requestAgain(final MWBidderAdapter bidder) throws Exception {
        final int before = count("/m/ad");
        bidder.request();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("/m/ad") > before && bidder.isAdReady();
            }
        });
    }

    private void assertOutcome(final String outcome) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest outcome report counts, so an earlier report cannot satisfy a
                // later check.
                String bo = last("/bo");
                return bo != null && outcome.equals(Uri.parse("http://h" + bo).getQueryParameter("bo"));
            }
        });
    }

    private void awaitRequest(final String request) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().contains(request);
            }
        });
    }

    private void close() {
        Dialog ad = ShadowDialog.getLatestDialog();
        // Clicks every button labelled Close, then checks that the dialog is gone.
        for (Button b : all(ad.getWindow().getDecorView(), Button.class)) {
            if ("Close".contentEquals(b.getText())) {
                b.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isShowing());
    }

    /**
     * Returns the latest request whose path is exactly path, so /bo matches /bo?ts=x but not
     * /bot?x. Returns null when there is none.
     */
    private String last(String path) {
        String found = null;
        for (String r : server.requests()) {
            if (r.startsWith(path + "?")) {
                found = r;
            }
        }
        return found;
    }

    private int count(String path) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.startsWith(path + "?")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Searches depth-first with the root first, and fails the test when nothing matches.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    /**
     * Walks the tree in pre-order and collects every view of the type, the root included.
     */
    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Polls up to 250 times, 20 ms apart, for about 5 s in all. Each time it idles the main looper
     * so callbacks posted from network threads run, then fails with "timed out" if the check never
     * holds.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
