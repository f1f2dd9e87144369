package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenrino.advertising.AdTestSupport;
import com.fenrino.advertising.BidderAdapterTest;
import com.mopub.common.Constants;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.LoopbackAdServer;

/**
 * The interstitial between deals, from the start with the shipped ad parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsBetweenDealsTest {

    private ActivityController<Solitaire> first;
    private Solitaire activity;
    private LoopbackAdServer server;

    @Before
    public void start() throws Exception {
        AdTestSupport.resetAdState();
    }

    private void launch() {
        first = Robolectric.buildActivity(Solitaire.class).setup();
        activity = first.get();
        // The first deal, the ad params and the first ad requests.
        idle(20);
    }

    @After
    public void stopAdServer() {
        Constants.HOST = null;
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The start as the README's "Header bidding" says: the MoPub server setting, and the ad server
     * on the port the shipped Bidder source names when started is true. No time passes yet.
     */
    private void launchWithAdServer(boolean started) throws Exception {
        if (started) {
            server = new LoopbackAdServer(9898);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MWSolitaire", 0).edit().putString("MoPubServer", "127.0.0.1:9898").commit();
        activity = Robolectric.buildActivity(Solitaire.class).setup().get();
    }

    private boolean reached(String path, String part) {
        for (String r : server.requests()) {
            if (r.startsWith(path) && r.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * Menu, "Play", "Deal".
     */
    private void deal() {
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private int faceUpOnTableaus(View v) {
        if (v instanceof Card) {
            Card c = (Card) v;
            return c.getStack() instanceof Tableau && c.getShowFront() ? 1 : 0;
        }
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += faceUpOnTableaus(((ViewGroup) v).getChildAt(i));
            }
        }
        return n;
    }

    private int faceUp() {
        return faceUpOnTableaus(activity.getWindow().getDecorView());
    }

    @Test
    public void aDealShowsTheAdGoesOnAfterCloseAndTheNextDealIsNotDue() {
        launch();
        assertEquals(0, activity.adControl.getLastAdTime());
        deal();
        idle(20);
        assertNotNull(AdTestSupport.adScreen());
        // The deal waits for the ad.
        assertTrue(activity.mwview.isDealing());
        AdTestSupport.closeAd();
        idle(20);
        assertFalse(activity.mwview.isDealing());
        assertEquals(7, faceUp());
        assertTrue(activity.adControl.getLastAdTime() > 0);
        assertFalse(activity.adControl.getLastAdNets().isEmpty());

        // The shipped "minadtime" is 60 s: the next deal goes on at once.
        deal();
        idle(20);
        assertNull(AdTestSupport.adScreen());
        assertEquals(7, faceUp());

        // Once the minute has passed, the next deal shows an ad again.
        idle(10);
        deal();
        idle(20);
        assertNotNull(AdTestSupport.adScreen());
        AdTestSupport.closeAd();
    }

    /**
     * The first Solitaire started the shared Unity, Chartboost and MediaBrix
     * sessions; one opened again in the same process gets its own ads' callbacks, and each ad ends
     * with the deal going on.
     */
    @Test
    public void aSolitaireOpenedAgainEndsItsSharedSdksAdsAndDeals() throws Exception {
        launch();
        activity.onBackPressed();
        first.pause().stop().destroy();
        ActivityController<Solitaire> again = Robolectric.buildActivity(Solitaire.class).create();
        activity = again.get();
        // One Unity ad (its tier's cap), one Chartboost, then MediaBrix.
        AdTestSupport.useDoc(activity.adControl.getAdParams(), ("{'sources':["
                + "{'name':'u','network':'Unity','netid':'game','zoneid':'video'},"
                + "{'name':'c','network':'Chartboost','netid':'Default','appid':'app','appsignature':'sig'},"
                + "{'name':'m','network':'MediaBrix','netid':'app','zoneid':'example-zone'}],'tiers':["
                + "{'name':'t1','priority':1,'sessioncap':1,'sources':[{'name':'u','weight':1}]},"
                + "{'name':'t2','priority':2,'sessioncap':1,'sources':[{'name':'c','weight':1}]},"
                + "{'name':'t3','priority':3,'sources':[{'name':'m','weight':1}]}]}").replace('\'', '"'));
        again.start().postCreate(null).resume().visible();
        idle(20);
        for (String net : new String[] {"Unity", "Chartboost", "MediaBrix"}) {
            deal();
            idle(20);
            assertNotNull(net, AdTestSupport.adScreen());
            AdTestSupport.closeAd();
            idle(20);
            assertEquals(net, activity.adControl.getLastAdNets());
            assertFalse(net, activity.mwview.isDealing());
            assertEquals(net, 7, faceUp());
        }
    }

    @Test
    public void aTouchCancelsTheAdAboutToOpen() {
        launch();
        deal();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        activity.mwview.onTouchEvent(down);
        idle(20);
        assertNull(AdTestSupport.adScreen());
        assertEquals(7, faceUp());
        assertEquals(0, activity.adControl.getLastAdTime());
    }

    @Test
    public void theEndOfAMultiplayerMatchShowsAnAd() {
        launch();
        activity.mwview.endMultiplayer(true);
        idle(1);
        assertNotNull(AdTestSupport.adScreen());
        AdTestSupport.closeAd();
        assertFalse(activity.adControl.isAdDisplaying());
    }

    @Test
    public void withTheAdServerStartedTheDealShowsTheOpenXCreativeAndTheBidAndClickReachTheServer() throws Exception {
        launchWithAdServer(true);
        // The bid and MoPub's answer come over loopback, well inside the bid's 4 s timeout.
        BidderAdapterTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.adControl.isTimeForAd();
            }
        });
        assertTrue(reached("/bo?", "bo=PriceDetermined"));
        idle(20);
        deal();
        idle(20);
        WebView creative = BidderAdapterTest.find(AdTestSupport.adScreen().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains(server.html));
        creative.performClick();
        BidderAdapterTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return reached("/t/rc?", "ts=TS1");
            }
        });
        AdTestSupport.closeAd();
        idle(20);
        assertEquals(7, faceUp());
        assertEquals("Bidder", activity.adControl.getLastAdNets());
    }

    @Test
    public void withTheAdServerStoppedTheBidFailsAndTheBackfillShowsTheAd() throws Exception {
        launchWithAdServer(false);
        // The bid fails (at the latest at its 4 s timeout), then MoPub, which finds no server either.
        BidderAdapterTest.await(new Callable<Boolean>() {
            public Boolean call() {
                idle(1);
                return activity.adControl.isTimeForAd();
            }
        });
        deal();
        idle(20);
        AdTestSupport.closeAd();
        idle(20);
        assertEquals(7, faceUp());
        assertNotEquals("Bidder", activity.adControl.getLastAdNets());
    }
}
