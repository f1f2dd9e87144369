package com.fenrino.advertising;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the ad tests: a host that records what the ad layer tells it, the placeholder ad's
 * "Close", a doc put in place of the shipped one, and the per-process state of the adapters
 * cleared between tests (Robolectric keeps statics from one test to the next).
 */
public class AdTestSupport {

    /**
     * An MWActivity that records its calls in events.
     */
    public static class Host implements MWActivity {
        public final Activity activity;
        public final List<String> events = new ArrayList<String>();
        public boolean sound = true;

        public Host(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setNoStartStop() {
        }

        public boolean isSoundOn() {
            return sound;
        }

        public int getInternalAdLayoutId() {
            return 0;
        }

        public int getInternalAdLayout() {
            return 0;
        }

        public int getInternalAdButton() {
            return 0;
        }

        public int getMaxInternalAds() {
            return 0;
        }

        public ArrayList<String> getInternalAdInfo(int i) {
            return null;
        }

        public void internalAdSkipAction(View view) {
        }

        public void setCrashString(String code, String msg) {
        }

        public void adWasDisplayed() {
            events.add("shown");
        }

        public void adDismissed() {
            events.add("dismissed");
        }

        public void adRewarded() {
            events.add("rewarded");
        }
    }

    /**
     * Clears the per-process state of the adapters and of the SDK stand-ins that keep one.
     */
    public static void resetAdState() throws Exception {
        MWAdNetAdapter.amazonConfigured = false;
        set(MWChartboostAdapter.class, "started", null);
        set(MWChartboostAdapter.class, "initialized", false);
        set(MWChartboostAdapter.class, "chartboostAdapters", null);
        set(MWUnityAdapter.class, "started", false);
        set(MWUnityAdapter.class, "fetched", false);
        set(MWUnityAdapter.class, "displaying", false);
        set(MWUnityAdapter.class, "zones", new HashMap<String, MWUnityAdapter>());
        set(MWMillennialMediaAdapter.class, "initialized", false);
        set(MWMediaBrixAdapter.class, "started", null);
        MWAdNetController.logging = false;
        MWFakeAdapter.all.clear();
    }

    private static void set(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    /**
     * Puts json in place of the document params read, before they become ready.
     */
    public static void useDoc(AdParams2 params, String json) throws Exception {
        Field f = AdParams2.class.getDeclaredField("params");
        f.setAccessible(true);
        f.set(params, new JSONObject(json));
    }

    /**
     * The placeholder ad screen now showing, or null.
     */
    public static Dialog adScreen() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && closeButton(d.getWindow().getDecorView()) != null ? d : null;
    }

    /**
     * Presses "Close" on the ad screen showing.
     */
    public static void closeAd() {
        closeButton(adScreen().getWindow().getDecorView()).performClick();
    }

    private static View closeButton(View v) {
        if (v instanceof Button && "Close".contentEquals(((Button) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = closeButton(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
