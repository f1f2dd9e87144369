/*
 * Drives AdControl2 with small hand-written parameter documents, one network at a time. Each
 * source must request, become ready, show a screen with a Close button, and report shown then
 * dismissed, plus rewarded for rewarded tiers. Failing sources must fall through to the tier's
 * backfill, and a zone's ready signal must reach only its own source. Static adapter state is
 * cleared before each test and before each network in a loop.
 */
package com.fenrino.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every network's adapter through its SDK stand-in (request, ready, display,
 * "Close", dismissed), failing sources falling to the backfill, and the rewarded ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Every start call replaces it, so its events list holds only what the latest control
     * reported.
     */
    private AdTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetAdState();
    }

    /**
     * Builds a fresh activity and host and makes an AdControl2 with no listener. It swaps in the
     * document before the params become ready, then lets the looper run. Single quotes are turned
     * into double quotes so documents can be written without escapes.
     */
    private AdControl2 start(String doc) throws Exception {
        host = new AdTestSupport.Host(Robolectric.buildActivity(Activity.class).setup().get());
        AdControl2 ac = new AdControl2(host, "solitaire", null);
        AdTestSupport.useDoc(ac.getAdParams(), doc.replace('\'', '"'));
        // Unity asks the SDK 5 s after its first request; Chartboost and Vungle are ready only on
        // the second round.
        idle(6);
        return ac;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * A doc with the one source s in a tier (rewarded or not).
     */
    private static String single(String network, String keys, int rewarded) {
        // For example, single(n, "'netid':'app'", 0) gives one source s with network n and those
        // keys, in tier t of priority 1, with weight 1 and not rewarded.
        return "{'sources':[{'name':'s','network':'" + network + "'," + keys + "}],"
                + "'tiers':[{'name':'t','priority':1,'rewarded':" + rewarded + ",'sources':[{'name':'s','weight':1}]}]}";
    }

    @Test
    public void eachNetworkShowsAnAdThroughItsSdk() throws Exception {
        String[][] nets = {
            {"MoPub", "'netid':'0123456789abcdef0123456789abcdef'", "MoPub"},
            {"Chartboost", "'netid':'Default','appid':'app','appsignature':'sig'", "Chartboost"},
            {"AerServ", "'netid':'1000'", "AerServ"},
            {"Amazon", "'netid':'key'", "Amazon"},
            {"MillennialMedia", "'netid':'site','zoneid':'placement'", "Millennial Media"},
            {"Conversant", "'netid':'app'", "Conversant"},
            {"TapSense", "'netid':'unit'", "TapSense"},
            {"Rhythm", "'netid':'app'", "Rhythm"},
            {"Unity", "'netid':'game','zoneid':'video'", "Unity"},
            {"Vungle", "'netid':'app'", "Vungle"},
            {"MediaBrix", "'netid':'app','zoneid':'z'", "MediaBrix"}};
        for (String[] n : nets) {
            // Each network needs clean statics, and start alone does not reset them.
            AdTestSupport.resetAdState();
            AdControl2 ac = start(single(n[0], n[1], 0));
            // The first call starts the request; no answer is ready yet, so its result is ignored.
            ac.isTimeForAd();
            idle(6);
            assertTrue(n[0], ac.isTimeForAd());
            assertTrue(n[0], ac.displayAd());
            // Zero seconds runs only the tasks already due, such as posting the ad screen.
            idle(0);
            assertNotNull(n[0], AdTestSupport.adScreen());
            AdTestSupport.closeAd();
            idle(0);
            assertEquals(n[0], Arrays.asList("shown", "dismissed"), host.events);
            // The third column is the name the controller reports, which can differ from the
            // network key.
            assertEquals(n[2], ac.getLastAdNets());
        }
    }

    @Test
    public void failingSourcesFallThroughTheBackfill() throws Exception {
        // MoPub without an ad unit finds no fill, Chartboost without an app id never initializes,
        // MediaBrix has no ad for an empty zone: TapSense shows the ad.
        AdControl2 ac = start("{'sources':[{'name':'mopub','network':'MoPub','netid':''},"
                + "{'name':'cb','network':'Chartboost','netid':'Default','appid':'','appsignature':'sig'},"
                + "{'name':'mb','network':'MediaBrix','netid':'app','zoneid':''},"
                + "{'name':'ts','network':'TapSense','netid':'unit'}],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'mopub','weight':1}],'backfill':['cb','mb','ts']}]}");
        assertTrue(ac.isTimeForAd());
        assertTrue(ac.displayAd());
        // Only the last backfill source can fill, so it is the one named.
        assertEquals("TapSense", ac.getLastAdNets());
    }

    @Test
    public void mediaBrixReadyReachesTheSourceOfItsZone() throws Exception {
        // p starts the SDK, so it hears q's answer too.
        AdControl2 ac = start("{'sources':[{'name':'p','network':'MediaBrix','netid':'a','zoneid':'p'},"
                + "{'name':'q','network':'MediaBrix','netid':'a','zoneid':'q'}],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'q','weight':1}]}]}");
        assertTrue(ac.isTimeForAd());
        // Only q was requested, so the answer for q's zone must not make p ready.
        assertFalse(ac.getController().getSourcesByName().get("p").isAdReady());
    }

    @Test
    public void rewardedAdsEndInDismissedThenRewarded() throws Exception {
        String[][] nets = {
            {"Chartboost", "'netid':'Rewarded','appid':'app','appsignature':'sig'"},
            {"MoPub", "'netid':'0123456789abcdef0123456789abcdef'"},
            {"Unity", "'netid':'game','zoneid':'rewardedVideo'"},
            {"Vungle", "'netid':'app'"}};
        for (String[] n : nets) {
            AdTestSupport.resetAdState();
            AdControl2 ac = start(single(n[0], n[1], 1));
            ac.isRewardedAdAvailable();
            idle(6);
            assertTrue(n[0], ac.isRewardedAdAvailable());
            assertTrue(n[0], ac.displayRewardedAd());
            idle(0);
            AdTestSupport.closeAd();
            idle(0);
            // For rewarded tiers the reward is reported after the dismissal.
            assertEquals(n[0], Arrays.asList("shown", "dismissed", "rewarded"), host.events);
        }
    }
}
