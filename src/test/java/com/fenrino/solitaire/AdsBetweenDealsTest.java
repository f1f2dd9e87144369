package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenrino.advertising.AdTestSupport;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 1: the interstitial between deals, from the start with the shipped ad parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsBetweenDealsTest {

    private ActivityController<Solitaire> first;
    private Solitaire activity;

    @Before
    public void start() throws Exception {
        AdTestSupport.resetAdState();
        first = Robolectric.buildActivity(Solitaire.class).setup();
        activity = first.get();
        // The first deal, the ad params and the first ad requests.
        idle(20);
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
    }

    /**
     * Issue 14: the first Solitaire started the shared Unity and Chartboost sessions; one opened
     * again in the same process gets its own ads' callbacks, and each ad ends with the deal going on.
     */
    @Test
    public void aSolitaireOpenedAgainEndsItsUnityAndChartboostAdsAndDeals() throws Exception {
        activity.onBackPressed();
        first.pause().stop().destroy();
        ActivityController<Solitaire> again = Robolectric.buildActivity(Solitaire.class).create();
        activity = again.get();
        // One Unity ad (its tier's cap), then Chartboost.
        AdTestSupport.useDoc(activity.adControl.getAdParams(), ("{'sources':["
                + "{'name':'u','network':'Unity','netid':'game','zoneid':'video'},"
                + "{'name':'c','network':'Chartboost','netid':'Default','appid':'app','appsignature':'sig'}],'tiers':["
                + "{'name':'t1','priority':1,'sessioncap':1,'sources':[{'name':'u','weight':1}]},"
                + "{'name':'t2','priority':2,'sources':[{'name':'c','weight':1}]}]}").replace('\'', '"'));
        again.start().postCreate(null).resume().visible();
        idle(20);
        for (String net : new String[] {"Unity", "Chartboost"}) {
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
        activity.mwview.endMultiplayer(true);
        idle(1);
        assertNotNull(AdTestSupport.adScreen());
        AdTestSupport.closeAd();
        assertFalse(activity.adControl.isAdDisplaying());
    }
}
