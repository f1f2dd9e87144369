package com.fenrino.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example of the Unity side of the bridge: what a Unity game's C# does through JNI,
 * written in Java. The game implements UnityAdControlListener, creates UnityAdControl on its
 * player activity, waits for adParamsReady, then asks isTimeForAd/displayAd (ending in adDismissed,
 * or adDisplayTimeout when no ad ever comes) and displayRewardedAd (adDismissed, then adRewarded).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExampleTest implements UnityAdControlListener {

    private final List<String> heard = new ArrayList<String>();
    private Activity player;

    public void adParamsReady() {
        heard.add("ready");
    }

    public void adDismissed() {
        heard.add("dismissed");
    }

    public void adRewarded() {
        heard.add("rewarded");
    }

    public void adDisplayTimeout() {
        heard.add("timeout");
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetAdState();
        // The Unity player's activity.
        player = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void unityGameShowsAnInterstitialAndARewardedAdAndReadsItsParams() {
        UnityAdControl ads = new UnityAdControl(player, this, "solitaire");
        ads.setLogging(true);
        ads.setSound(false);
        idle(6);
        assertEquals(Arrays.asList("ready"), heard);
        assertTrue(MWAdNetController.logging);
        assertFalse(ads.isSoundOn());
        assertEquals("spider freecell", ads.getAdparamString("CrossPromoTray", ""));
        assertEquals(6000, ads.getAdparamInt("unitydisplaytimeout", 0));
        assertTrue(ads.getAdparamBool("CrossPromo", false));
        assertEquals("none", ads.getAdparamString("NoSuchKey", "none"));

        ads.isTimeForAd();
        idle(1);
        assertTrue(ads.isTimeForAd());
        assertTrue(ads.displayAd());
        idle(0);
        AdTestSupport.closeAd();
        // Past the display timeout: the dismiss has cancelled it.
        idle(7);
        assertEquals(Arrays.asList("ready", "dismissed"), heard);
        assertFalse(ads.getLastAdNets().isEmpty());

        assertTrue(ads.isRewardedAdAvailable());
        assertTrue(ads.displayRewardedAd());
        idle(0);
        AdTestSupport.closeAd();
        idle(0);
        assertEquals(Arrays.asList("ready", "dismissed", "dismissed", "rewarded"), heard);
    }

    @Test
    public void anAdThatNeverOpensEndsInAdDisplayTimeout() throws Exception {
        UnityAdControl ads = new UnityAdControl(player, this, "solitaire");
        Field f = UnityAdControl.class.getDeclaredField("adControl");
        f.setAccessible(true);
        AdTestSupport.useDoc(((AdControl2) f.get(ads)).getAdParams(), ("{'unitydisplaytimeout':4000,"
                + "'sources':[{'name':'a','network':'AerServ','netid':'1000'}],"
                + "'tiers':[{'name':'t','priority':1,'sources':[{'name':'a','weight':1}]}]}").replace('\'', '"'));
        idle(1);
        assertTrue(ads.isTimeForAd());
        assertTrue(ads.displayAd());
        // The player goes away before the ad screen can open.
        player.finish();
        idle(3);
        assertEquals(Arrays.asList("ready"), heard);
        idle(1);
        assertEquals(Arrays.asList("ready", "timeout"), heard);
    }
}
