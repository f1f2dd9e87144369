/*
 * Tests the ad mediation and its tier rules with sources on the Fake network, whose fixed answers
 * make each request's outcome known. Each test builds an AdControl2 on a Robolectric activity and
 * feeds it a JSON ad document. It then advances the main looper's clock to run posted answers,
 * timers and dismissals. Checks read the shared MWFakeAdapter log, the host's events and the
 * "MWAds2" preferences.
 */
package com.fenrino.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mediation and the tier rules, with sources of the test network "Fake"
 * (MWFakeAdapter) so each request's answer is known.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private AdTestSupport.Host host;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetAdState();
        // Each test gets a new activity and host, so the host's event list starts empty.
        host = new AdTestSupport.Host(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private AdControl2 start(String doc) throws Exception {
        AdControl2 ac = new AdControl2(host, "solitaire", null);
        // Docs are written with single quotes to avoid escaping; they are swapped to double quotes
        // here to make valid JSON.
        AdTestSupport.useDoc(ac.getAdParams(), doc.replace('\'', '"'));
        // Zero seconds of idle runs only tasks already due, such as the first requests and any
        // posted "fail" answers.
        idle(0);
        return ac;
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward and runs every task due by then, so timers and
        // caps can be tested without waiting.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static String src(String name, String answer) {
        return "{'name':'" + name + "','network':'Fake','answer':'" + answer + "'}";
    }

    /**
     * One source a ("ok") in tier t with the given extra tier keys.
     */
    private static String oneTier(String keys) {
        // The keys string must end with a comma, because it is spliced in before 'sources'. For
        // example, "'minadtime':60," gives ...'priority':1,'minadtime':60,'sources':....
        return "{'sources':[" + src("a", "ok") + "],'tiers':[{'name':'t','priority':1," + keys + "'sources':[{'name':'a','weight':1}]}]}";
    }

    private void showAndClose(AdControl2 ac) {
        assertTrue(ac.isTimeForAd());
        assertTrue(ac.displayAd());
        ((MWFakeAdapter) ac.getController().getSourcesByName().get("a")).close();
        // Runs the work posted after the dismissal before the next check.
        idle(0);
    }

    private static int count(String entry) {
        // Counts exact matches only, so "request a" is not confused with "request b".
        return Collections.frequency(MWFakeAdapter.all, entry);
    }

    @Test
    public void controllerBuildsSourcesAndTiersRequestsByPriorityAndForwardsTheLifecycle() throws Exception {
        AdControl2 ac = new AdControl2(host, "solitaire", null);
        // Source x names an unknown network, and the next assertion expects it to be left out of
        // the sources. The tiers are listed out of order to show that priority decides which tier
        // is asked first.
        AdTestSupport.useDoc(ac.getAdParams(), ("{'sources':[" + src("a", "fail") + "," + src("b", "ok") + ",{'name':'x','network':'Nope'}],"
                + "'tiers':[{'name':'second','priority':2,'sources':[{'name':'b','weight':1}]},"
                + "{'name':'first','priority':1,'sources':[{'name':'a','weight':1}]}]}").replace('\'', '"'));
        idle(0);
        MWAdNetController c = ac.getController();
        assertEquals(Arrays.asList("a", "b"), new ArrayList<String>(c.getSourcesByName().keySet()));
        // The first tier's source fails, so the tier after it asks its own.
        assertEquals(Arrays.asList("request a", "request b"), MWFakeAdapter.all);
        assertTrue(ac.isTimeForAd());
        assertTrue(ac.displayAd());
        assertTrue(ac.isAdDisplaying());
        assertEquals("Fake", ac.getLastAdNets());
        ((MWFakeAdapter) c.getSourcesByName().get("b")).close();
        assertFalse(ac.isAdDisplaying());
        assertEquals(Arrays.asList("shown", "dismissed"), host.events);

        MWFakeAdapter.all.clear();
        ac.onPause();
        ac.onResume();
        // Pause and resume reach each source in source order.
        assertEquals(Arrays.asList("pause a", "pause b", "resume a", "resume b"), MWFakeAdapter.all);
    }

    @Test
    public void weightsPickSourcesInProportionAndWeightZeroNever() throws Exception {
        AdControl2 ac = start("{'sources':[" + src("a", "ok") + "," + src("b", "ok") + "," + src("z", "ok") + "],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'a','weight':1},{'name':'b','weight':3},{'name':'z','weight':0}]}]}");
        MWAdNetTier t = ac.getController().tiers.get(0);
        MWFakeAdapter.all.clear();
        for (int i = 0; i < 400; i++) {
            t.startRequests();
        }
        assertTrue("a: " + count("request a"), count("request a") > 60 && count("request a") < 140);
        // Weights 1:3:0 expect about 400 × 1/4 = 100 requests for a, and the test allows 60 to
        // 140. The total of 400 shows that each startRequests asks exactly one source.
        assertEquals(400, count("request a") + count("request b"));
        assertEquals(0, count("request z"));
    }

    @Test
    public void failedRequestsGoDownTheBackfillInOrder() throws Exception {
        AdControl2 ac = new AdControl2(host, "solitaire", null);
        AdTestSupport.useDoc(ac.getAdParams(), ("{'sources':[" + src("w", "fail") + "," + src("x", "fail") + "," + src("y", "ok") + "," + src("z", "ok") + "],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'w','weight':1}],'backfill':['w','x','y','z']}]}").replace('\'', '"'));
        idle(0);
        // w, picked by weight, is skipped once in the backfill; y answers, so z is never asked.
        assertEquals(Arrays.asList("request w", "request x", "request y"), MWFakeAdapter.all);
        assertTrue(ac.displayAd());
        // Index 3 follows the three requests, so the display went to y.
        assertEquals("show y", MWFakeAdapter.all.get(3));
    }

    @Test
    public void sessionAndDailyCapsHoldAndANewDayResetsTheCount() throws Exception {
        String doc = oneTier("'sessioncap':2,'dailycap':3,");
        AdControl2 ac = start(doc);
        showAndClose(ac);
        showAndClose(ac);
        // The session cap of 2 is reached, and no third request follows the second show.
        assertFalse(ac.isTimeForAd());
        assertEquals(2, count("request a"));
        assertEquals(2, host.activity.getSharedPreferences("MWAds2", Context.MODE_PRIVATE).getInt("tTDailyDisplays", 0));

        // The next session of the same day has one ad left under the daily cap.
        AdControl2 ac2 = start(doc);
        showAndClose(ac2);
        assertFalse(ac2.isTimeForAd());
        // The daily count of 2 plus this show makes 3, which reaches the daily cap.
        assertEquals(3, count("request a"));

        // A new day starts from 0.
        host.activity.getSharedPreferences("MWAds2", Context.MODE_PRIVATE).edit().putInt("Day", 1).commit();
        AdControl2 ac3 = start(doc);
        assertEquals(0, host.activity.getSharedPreferences("MWAds2", Context.MODE_PRIVATE).getInt("tTDailyDisplays", -1));
        assertTrue(ac3.isTimeForAd());
    }

    @Test
    public void minimumTimeBetweenAdsHoldsWithTwoSecondsSlack() throws Exception {
        AdControl2 ac = start(oneTier("'minadtime':60,"));
        showAndClose(ac);
        idle(57);
        assertFalse(ac.isTimeForAd());
        // No request is made while the minimum time holds.
        assertEquals(1, count("request a"));
        idle(1);
        // Ads become due at 58 s, which is the 60 s minimum less 2 s of slack.
        assertTrue(ac.isTimeForAd());
    }

    @Test
    public void countryFiltersKeepOrDropTiers() throws Exception {
        // Robolectric's device is in the US.
        AdControl2 ac = start("{'sources':[" + src("a", "ok") + "],'tiers':["
                + "{'name':'in-fr','priority':1,'ingeo':['FR'],'sources':[{'name':'a','weight':1}]},"
                + "{'name':'in-us','priority':3,'ingeo':['ca','us'],'sources':[{'name':'a','weight':1}]},"
                + "{'name':'ex-fr','priority':4,'exgeo':['FR'],'sources':[{'name':'a','weight':1}]},"
                + "{'name':'ex-us','priority':2,'exgeo':['us'],'rewarded':1,'sources':[{'name':'a','weight':1}]}]}");
        // The excluded rewarded tier leaves a as the others set it.
        assertFalse(ac.getController().getSourcesByName().get("a").rewarded);
        List<String> names = new ArrayList<String>();
        for (MWAdNetTier t : ac.getController().tiers) {
            names.add(t.name);
        }
        // in-fr is dropped because US is not FR, and ex-us is dropped by its exclusion. Matching
        // ignores case ('us'). The two tiers left come in priority order, 3 then 4.
        assertEquals(Arrays.asList("in-us", "ex-fr"), names);
    }

    @Test
    public void deadmanTimerTurnsASilentRequestIntoAnErrorAndTheBackfillGoesOn() throws Exception {
        AdControl2 ac = new AdControl2(host, "solitaire", null);
        AdTestSupport.useDoc(ac.getAdParams(), ("{'deadmantime':10000,'sources':[" + src("n", "never") + "," + src("b", "ok") + "],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'n','weight':1}],'backfill':['b']}]}").replace('\'', '"'));
        idle(9);
        assertEquals(Arrays.asList("request n"), MWFakeAdapter.all);
        // Source n never answers, so no ad is ready before the 10000 ms deadman time.
        assertFalse(ac.isTimeForAd());
        idle(1);
        // At 10 s the deadman timer turns n's silence into an error, and the backfill asks b.
        assertEquals(Arrays.asList("request n", "request b"), MWFakeAdapter.all);
        assertTrue(ac.isTimeForAd());
    }
}
