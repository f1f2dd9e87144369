/*
 * Runs the OpenX banner custom event and MobilitywareInterstitial end to end under Robolectric.
 * Each test gets a fresh loopback ad server and a fully set-up Solitaire activity, and teardown
 * undoes the static host change. The banner test first obtains a bid through BidderManager, then
 * hands the bid's value as a keyword and its HTML, impression URL and MRAID flag as local extras
 * to a MoPubView, and checks the ad request and the WebView content. The interstitial test records
 * listener callbacks in order and checks them. await polls while idling the main looper, so work
 * that background answers queue there gets to run.
 */
package com.mopub.mobileads;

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
import com.openx.view.plugplay.bidder.BidReceivedHandler;
import com.openx.view.plugplay.bidder.Bidder;
import com.openx.view.plugplay.bidder.BidderManager;
import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.networking.parameters.AdCallParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LoopbackAdServer;

/**
 * The OpenX banner custom event and MobilitywareInterstitial, over the started app and the
 * loopback ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventsTest {

    private LoopbackAdServer server;
    private Solitaire activity;
    private Bidder.BidderResponseContainer bid;
    /**
     * Callback names in arrival order; the interstitial test compares its toString, for example
     * "[loaded, shown, dismissed]".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void start() throws Exception {
        server = new LoopbackAdServer();
        activity = Robolectric.buildActivity(Solitaire.class).setup().get();
    }

    @After
    public void stop() {
        // Constants.HOST is static, so it is reset here or the loopback host would leak into later
        // tests; only the banner test sets it.
        Constants.HOST = null;
        server.stop();
    }

    @Test
    public void bannerShowsTheOpenXCreativeWithTheImpressionScript() throws Exception {
        // Sends the banner's MoPub ad request to the loopback server, where its /m/ad path is
        // asserted below.
        Constants.HOST = server.host();
        new BidderManager(new BidReceivedHandler() {
            public void onBidReceive(Bidder.BidderResponseContainer container) {
                bid = container;
            }

            // Failures are ignored, so a failed bid shows up only as the following await timing
            // out.
            public void bidFail(AdError error) {
            }
        }).load(server.host(), "banner1", 4000, new AdCallParams());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bid != null;
            }
        });

        final MoPubView banner = new MoPubView(activity);
        banner.setAdUnitId("banner1");
        // The keyword carries the whole-number bid, e.g. a bidValue of 250 gives "m_ox:250".
        banner.setKeywords("m_ox:" + bid.bidValue);
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("OXhtml", bid.adHTML);
        extras.put("OXriurl", bid.impressionUrl);
        extras.put("OXismraid", bid.isMRAID);
        // The custom event also receives the banner itself under "view".
        extras.put("view", banner);
        banner.setLocalExtras(extras);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        banner.loadAd();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the banner holds exactly one child and that child is the creative's
                // WebView.
                return banner.getChildCount() == 1 && banner.getChildAt(0) instanceof WebView;
            }
        });

        // Logged requests are path-plus-query strings, so a dummy scheme and host are prepended
        // for Uri to split them; the last entry is the banner's ad request.
        Uri request = Uri.parse("http://h" + server.requests().get(server.requests().size() - 1));
        assertEquals("/m/ad", request.getPath());
        assertEquals("banner", request.getQueryParameter("f"));
        String html = shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<html><head><script"));
        // The injected head script lists the bid's impression URL, which the {rtype} substitution
        // turned into /t/ri with the ts value.
        assertTrue(html.contains("urls[0]= \"http://" + server.host() + "/t/ri?ts=TS1\";"));
        assertTrue(html.contains("riTrackHelper(); }"));
        // The server's creative HTML ends the page, after the injected head.
        assertTrue(html.endsWith(server.html + "</html>"));
        // The custom event sets this static flag when the OpenX creative wins.
        assertTrue(OXMBannerCustomEvent.OXWinner);
    }

    @Test
    public void mobilitywareInterstitialAsksTheHostItIsGiven() throws Exception {
        // The host is passed in directly, so Constants.HOST is not needed here.
        MobilitywareInterstitial ad = new MobilitywareInterstitial(activity, "unit4", server.host());
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                events.add("loaded");
            }

            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                events.add("failed");
            }

            public void onInterstitialShown(MoPubInterstitial interstitial) {
                events.add("shown");
            }

            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                events.add("clicked");
            }

            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                events.add("dismissed");
            }

            public void readCreativeId(String creativeId) {
            }
        });
        ad.load();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // Before show, only the load callback has fired.
        assertEquals("[loaded]", events.toString());
        // The unit id goes in id, q is empty and f names the interstitial format.
        assertEquals("/m/ad?id=unit4&q=&f=interstitial", server.requests().get(0));

        assertTrue(ad.show());
        Dialog screen = ShadowDialog.getLatestDialog();
        View root = screen.getWindow().getDecorView();
        assertEquals(LoopbackAdServer.MOPUB_AD, shadowOf(first(root, WebView.class)).getLastLoadDataWithBaseURL().data);
        // Clicking the first button in the dialog closes it and fires the dismissed callback.
        first(root, Button.class).performClick();
        assertFalse(screen.isShowing());
        assertEquals("[loaded, shown, dismissed]", events.toString());
    }

    /**
     * Depth-first search in child order that returns v itself when it matches, or the first match
     * among its descendants, or null if none match.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s. Each round idles the main looper, and the final
        // call lets a condition met on the last round pass.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
