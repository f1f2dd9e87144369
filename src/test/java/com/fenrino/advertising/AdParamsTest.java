/*
 * Checks that an AdControl2 for a known game name reads its parameters on the main looper and
 * tells its listener once. An unknown name keeps the defaults, builds no controller and tells the
 * listener only when the listener timeout runs out.
 */
package com.fenrino.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped ad parameters become ready and tell their listeners; a document that is not
 * there leaves the defaults and tells the listeners after the listener timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AdParamsTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> told = new ArrayList<String>();

    private final ParamListener listener = new ParamListener() {
        public void paramsChanged() {
            told.add("told");
        }
    };

    @Test
    public void shippedParamsBecomeReadyAndGiveTheGameItsKeys() throws Exception {
        // Clears the static adapter state that earlier tests left in the same process.
        AdTestSupport.resetAdState();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AdControl2 ac = new AdControl2(new AdTestSupport.Host(a), "solitaire", listener);
        AdParams2 p = ac.getAdParams();
        // The parameters are read on the main looper, so they are not ready until it runs.
        assertFalse(p.ready);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.ready);
        assertEquals(1, told.size());
        assertTrue(ac.getController() != null);
        assertTrue(p.getBool("CrossPromo", false));
        assertEquals(0, p.getInt("NativeAdsFrequency", 99));
        assertEquals(0, p.getInt("UpdatePromptVersionNumber", 99));
        assertEquals("spider freecell", p.getString("CrossPromoTray", ""));
        // An absent key gives back the caller's default.
        assertEquals("dflt", p.getString("NoSuchKey", "dflt"));
        assertEquals("US", p.getCountry());
    }

    @Test
    public void missingParamsKeepDefaultsAndTellListenersAfterTheTimeout() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AdControl2 ac = new AdControl2(new AdTestSupport.Host(a), "nosuchgame", listener);
        // With a 2000 ms timeout, 1 s of looper time is too early and 2 s reaches it.
        ac.getAdParams().setListenerTimeout(2000);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(told.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, told.size());
        assertFalse(ac.getAdParams().ready);
        assertNull(ac.getController());
        // With no controller no ad is due, and getInt falls back to the default 7.
        assertFalse(ac.isTimeForAd());
        assertEquals(7, ac.getAdParams().getInt("NativeAdsFrequency", 7));
    }
}
