/*
 * Loads ads again and again on a started Solitaire activity. Each load must show a fresh dialog
 * that its button closes, until both expected labels have been seen.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrino.solitaire.Solitaire;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** AdManager.loadAd shows the Facebook or the AdMob interstitial once loaded. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void loadAdShowsAFacebookOrAnAdMobInterstitial() {
        Solitaire activity = Robolectric.buildActivity(Solitaire.class).setup().get();
        // A TreeSet keeps the labels sorted, so the final string does not depend on which ad came
        // first.
        Set<String> seen = new TreeSet<String>();
        // Stops once two labels are seen, or after 40 tries if one never appears.
        for (int i = 0; i < 40 && seen.size() < 2; i++) {
            Dialog before = ShadowDialog.getLatestDialog();
            AdManager.loadAd(activity);
            // Runs the work the load posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog ad = ShadowDialog.getLatestDialog();
            assertFalse(ad == before);
            // Assumes the dialog's content holds one box whose first child is the label and whose
            // second child is the button.
            ViewGroup box = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
            seen.add(((TextView) box.getChildAt(0)).getText().toString());
            ((Button) box.getChildAt(1)).performClick();
            assertFalse(ad.isShowing());
        }
        assertEquals("[AdMob test ad, Audience Network test ad]", seen.toString());
    }
}
