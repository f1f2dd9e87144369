/*
 * Drives the Solitaire activity under Robolectric to check what a start can show: the What's New
 * box, seasonal theme offers and their reminder, the update prompt, the card font box, the
 * cross-promotion tray, the native ad cadence, analytics events, achievements, the rate prompt,
 * rotation layout and the calendar range edges. Two shadows fix today's date and the ad parameter
 * values; both are static, so setUp puts them back before every test along with the recorded
 * analytics, upload and achievement lists. Each test then calls launch, which destroys the
 * previous activity and forgets earlier dialogs, so one test can restart the app several times and
 * look only at what the newest start opened. The seeded preferences mark a week-old install that
 * has already passed the first-deal, What's New and card font messages, so a test that wants one
 * of those removes its key first.
 */
package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrino.advertising.AdParams2;
import com.fenrino.advertising.AdTestSupport;
import com.fenrino.sfl.common.CalendarRanges;
import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoButtonData;
import com.fenrino.sfl.common.SFLFlurryEventQueue;
import com.fenrino.sfl.common.Shared;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.treasuredata.android.TreasureData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The board's messages and promotions, each reached from the start, on dates inside and
 * outside the seasonal ranges and with the ad parameter keys set and unset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PromoTest.ShadowDay.class, PromoTest.ShadowAdParams.class})
public class PromoTest {

    /** The date the app sees as today. */
    @Implements(className = "com.fenrino.sfl.common.CalendarRanges$Day")
    public static class ShadowDay {
        /**
         * Static so a test can move the date before it calls launch; setUp resets it to this same
         * day so a test's date never reaches the next test.
         */
        static CalendarRanges.Day today = new CalendarRanges.Day(2024, 11, 15);

        /**
         * Every range check in the code under test reads this field instead of the real clock.
         */
        @Implementation
        protected static CalendarRanges.Day now() {
            return today;
        }
    }

    /** The ad parameter keys the test sets; a key not set gives the caller's default. */
    @Implements(AdParams2.class)
    public static class ShadowAdParams {
        /**
         * Each value must have the type its getter casts to: an Integer under a key read by
         * getString, for example, fails with a ClassCastException.
         */
        static final Map<String, Object> keys = new HashMap<String, Object>();

        @Implementation
        protected String getString(String key, String def) {
            // An unset key returns the caller's default, which is how the tests reach the app's
            // own defaults, such as frequency 0 for NativeAdsFrequency.
            return keys.containsKey(key) ? (String) keys.get(key) : def;
        }

        @Implementation
        protected int getInt(String key, int def) {
            // A null value stored under a key would fail on unboxing with a NullPointerException.
            return keys.containsKey(key) ? (Integer) keys.get(key) : def;
        }

        @Implementation
        protected boolean getBool(String key, boolean def) {
            return keys.containsKey(key) ? (Boolean) keys.get(key) : def;
        }
    }

    // The same preferences file the app reads, opened in setUp so tests can seed and inspect it.
    private SharedPreferences prefs;
    // Kept between calls so launch can tear down the previous activity before it builds the next
    // one.
    private ActivityController<Solitaire> controller;

    @Before
    public void setUp() {
        // Also the field's initial value, restored here because earlier tests change it.
        ShadowDay.today = new CalendarRanges.Day(2024, 11, 15); // inside no range
        ShadowAdParams.keys.clear();
        FlurryAgent.loggedEvents.clear();
        MobclickAgent.events.clear();
        TreasureData.uploaded.clear();
        Games.Achievements.unlocked.clear();
        // Play services count as missing unless a test sets SUCCESS before its launch.
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        Toolbar.crossPromoBadgeShown = false;
        // Written with commit, so the values are stored before launch reads them.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
        // An installed app, a week old, past its first deal, what's new and card font messages.
        prefs.edit().putLong("NewInstallTimestamp", System.currentTimeMillis() - 7 * Shared.MILLIS_IN_A_DAY)
                .putBoolean("dealFTUE", false).putBoolean("whatsnew-8", false)
                .putBoolean("newCardFontMessage", false).commit();
    }

    // Builds a fresh activity each time; the previous one is paused, stopped and destroyed first
    // so only one board is alive.
    private Solitaire launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clears the dialog record, so latest() returns null when the new start shows nothing,
        // which many tests assert.
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(Solitaire.class).setup();
        // Runs the tasks posted during start-up that fall due within one second, which is when the
        // start-up boxes appear.
        idle(1);
        return controller.get();
    }

    private static void idle(int seconds) {
        // Advances the main looper clock and runs every task that falls due by then.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view in the dialog showing the text (or described by it). */
    private static View find(Dialog d, String text) {
        // findViewsWithText matches any view whose text contains the search text, ignoring case,
        // so several views can come back.
        ArrayList<View> found = new ArrayList<View>();
        d.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // For a search for "Later", a message text containing that word is found as well as the
        // button; a Button with exactly that text is returned first.
        for (View v : found) { // an exact match first: the search matches parts of texts
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return v;
            }
        }
        // With no exact Button, the first view found, or null when nothing matched.
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean shows(Dialog d, int stringId) {
        return find(d, str(stringId)) != null;
    }

    private static void click(Dialog d, int stringId) {
        // A label that is not in the dialog makes find return null, and the test fails with a
        // NullPointerException here.
        find(d, str(stringId)).performClick();
        idle(1);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> events() {
        // Names in logged order, with duplicates kept.
        List<String> names = new ArrayList<String>();
        for (FlurryAgent.LoggedEvent e : FlurryAgent.loggedEvents) {
            names.add(e.name);
        }
        return names;
    }

    private static FlurryAgent.LoggedEvent event(String name) {
        // The first logged event with that name, or null when none was logged.
        for (FlurryAgent.LoggedEvent e : FlurryAgent.loggedEvents) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Picks an entry of the New Game menu by its label. */
    private static void newGame(Solitaire activity, int labelId) {
        // Opens the New Game menu the way the app does, then matches items by their label text
        // rather than their position.
        Solitaire.mwview.askDealType();
        idle(1);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog menuShadow = shadowOf(menu);
        CharSequence[] items = menuShadow.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(str(labelId))) {
                menuShadow.clickOnItem(i);
                // Twenty seconds let the deal and the timers it starts run out before the test
                // checks what happened.
                idle(20);
                return;
            }
        }
        // Reached only when no item has the label.
        throw new AssertionError("no menu item " + str(labelId));
    }

    // ---- 1. What's New ----

    @Test
    public void whatsNewShowsOncePerVersionAndFromTheSettingsRow() {
        // With the key gone, the app treats What's New for this version as not yet seen.
        prefs.edit().remove("whatsnew-8").commit();
        Solitaire activity = launch();
        assertTrue(latest() instanceof WhatsNewDialog);
        // After showing the box, the app stores false under the key, the same value setUp uses to
        // mark it as seen.
        assertFalse(prefs.getBoolean("whatsnew-8", true));
        assertTrue(events().contains("WhatsNewTheme"));
        latest().findViewById(R.id.whatsNewDoneButton).performClick();
        assertFalse(latest().isShowing());
        assertTrue(events().contains("WhatsNewThemeDone"));

        // Not again at the next start; the settings row asks for it.
        launch();
        assertFalse(latest() instanceof WhatsNewDialog);
        // This flag makes the next start show the box as opened from the settings row.
        prefs.edit().putBoolean("whatsnew-forceShow", true).commit();
        activity = launch();
        WhatsNewDialog wnd = (WhatsNewDialog) latest();
        assertTrue(wnd.openedFromSettings());
        // Its themes button opens the background list in the settings.
        wnd.findViewById(R.id.whatsNewThemesButton).performClick();
        assertFalse(wnd.isShowing());
        // The intent the themes button started, read from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
        assertTrue(Preferences.openBackgroundList);
    }

    // ---- 2. Seasonal theme ----

    @Test
    public void themeIsOfferedOncePerRangeAndYearAndPreviewAppliesIt() {
        // October 20 lies inside the Halloween range, October 15 to October 31.
        ShadowDay.today = new CalendarRanges.Day(2024, 10, 20); // Halloween
        launch();
        Dialog box = latest();
        assertTrue(shows(box, R.string.halloweenThemeMessage));
        // The year is stored under the range's key, which is what limits the offer to once per
        // range and year.
        assertEquals(2024, prefs.getInt("Halloween", 0));
        click(box, R.string.preview);
        Dialog preview = latest();
        // Preview opens a second dialog rather than reusing the offer box.
        assertTrue(preview != box && preview.isShowing());
        ImageView bg = (ImageView) preview.findViewById(R.id.backgroundView);
        assertNotNull(bg.getDrawable());
        click(preview, R.string.set);
        // Set writes to both the app's own file and the default preferences; the test checks the
        // values in each.
        assertEquals(4, prefs.getInt("Background", 0));
        assertEquals(31, prefs.getInt("CardBacks", 0));
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance).getString("bgPref", ""));

        // Once per range and year.
        launch();
        // Same day, same year already stored: no box.
        assertNull(latest());

        // Outside every range nothing is offered.
        ShadowDay.today = new CalendarRanges.Day(2024, 11, 1);
        launch();
        assertNull(latest());
    }

    /** Taps the settings row of the list and the entry with the label in its dialog. */
    private static void choose(Preferences settings, String key, String label) {
        // Finds the row by comparing each adapter item with the Preference object itself, then
        // clicks it to open its list dialog.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, 0);
            }
        }
        idle(1);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The entry is picked by its label's position among the dialog's items.
        dialog.clickOnItem(List.of(dialog.getItems()).indexOf(label));
        idle(1);
    }

    @Test
    public void setThemeIsChosenInTheSettingsListsWhereAnotherCanBeChosen() {
        ShadowDay.today = new CalendarRanges.Day(2024, 10, 20); // Halloween
        Solitaire activity = launch();
        click(latest(), R.string.preview);
        click(latest(), R.string.set);
        // The options item starts the settings activity, which is then built from that same
        // intent.
        shadowOf(activity).clickMenuItem(R.id.menu_options);
        Preferences settings = Robolectric.buildActivity(Preferences.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Both lists show the theme the preview's Set applied.
        assertEquals("Halloween", ((ListPreference) settings.findPreference("bgPref")).getEntry());
        assertEquals("Halloween", ((ListPreference) settings.findPreference("cbPref")).getEntry());

        choose(settings, "bgPref", "Winter");
        choose(settings, "cbPref", "Winter");
        // Choosing Winter in the two lists changes both stored values and, through the running
        // activity, the background image and the card back.
        assertEquals(5, prefs.getInt("Background", 0));
        assertEquals(32, prefs.getInt("CardBacks", 0));
        ImageView bg = (ImageView) activity.findViewById(R.id.backgroundView);
        assertEquals(R.drawable.background_winter_1600,
                shadowOf(((BitmapDrawable) bg.getDrawable()).getBitmap()).getCreatedFromResId());
        Bitmap back = Solitaire.mwview.getImageManager().getCardBack();
        // The shadow bitmap's description names the resource it came from, which identifies the
        // card back.
        assertTrue(shadowOf(back).getDescription(), shadowOf(back).getDescription().contains("cardbackwinter"));
    }

    @Test
    public void laterKeepsTheCurrentThemeAndSchedulesTheReminder() {
        // January 2 lies inside New Year, December 26 to January 5, so the stored year is 2024,
        // the year the range began.
        ShadowDay.today = new CalendarRanges.Day(2025, 1, 2); // New Year, the range began in 2024
        launch();
        Dialog box = latest();
        assertTrue(shows(box, R.string.newyearsThemeMessage));
        assertEquals(2024, prefs.getInt("NewYears", 0));
        click(box, R.string.later);
        // Later leaves the background as it was and sets the reminder flag.
        assertEquals(0, prefs.getInt("Background", 0));
        assertTrue(prefs.getBoolean("BgCbReminder", false));
        assertEquals(Shared.getMillisAtTimeTomorrow(0, 0), prefs.getLong("BgCbReminderTime", 0));
    }

    // ---- 3. Reminder, update prompt, new card font ----

    @Test
    public void reminderShowsOnlyOnceItsDayHasCome() {
        launch();
        MWView mw = Solitaire.mwview;
        // A reminder one day ahead is scheduled but not yet due.
        mw.scheduleFutureReminder("BgCbReminder", 1, true);
        assertFalse(mw.isReminderScheduledAndReady("BgCbReminder"));
        // Day 3 ahead is tomorrow's mark plus two days, so n days ahead is tomorrow plus n minus 1
        // days.
        assertEquals(Shared.getMillisAtTimeTomorrow(0, 0) + 2 * Shared.MILLIS_IN_A_DAY, (long) mw.getFutureDayTime(3, true));

        launch();
        // Restarting before the reminder time shows nothing.
        assertNull(latest());
        // The next day.
        prefs.edit().putLong("BgCbReminderTime", System.currentTimeMillis() - 1000).commit();
        launch();
        assertTrue(shows(latest(), R.string.message_box_title_change_background));
        assertFalse(prefs.getBoolean("BgCbReminder", true));
        // Once shown, the flag is cleared and the time set to -1.
        assertEquals(-1L, prefs.getLong("BgCbReminderTime", 0));
        // A theme offer cancels the reminder.
        Solitaire.mwview.scheduleFutureReminder("BgCbReminder", 0, false);
        // July 1 is inside Summer, June 21 to September 21, but before Summer Games starts on July
        // 25, so only Summer matches.
        ShadowDay.today = new CalendarRanges.Day(2024, 7, 1); // Summer
        launch();
        assertTrue(shows(latest(), R.string.summerThemeMessage));
        // The theme offer shown at this start unschedules the pending reminder.
        assertFalse(Solitaire.mwview.isReminderScheduled("BgCbReminder"));
    }

    @Test
    public void updatePromptShowsAtMostThreeTimesAndOpensTheStore() {
        launch();
        assertNull(latest()); // key unset
        // The app reads this key with getInt, so it must be stored as an Integer.
        ShadowAdParams.keys.put("UpdatePromptVersionNumber", 235); // not newer
        launch();
        assertNull(latest());

        ShadowAdParams.keys.put("UpdatePromptVersionNumber", 240);
        // Each round declines once: the count rises by one, the next try is set for tomorrow, and
        // a second start on the same day shows nothing.
        for (int shown = 1; shown <= 3; shown++) {
            launch();
            assertTrue(shows(latest(), R.string.message_box_update_version_text));
            click(latest(), R.string.message_box_update_version_no);
            assertEquals(shown, prefs.getInt("UpdateVersionPromptCount", 0));
            assertEquals(Shared.getMillisAtTimeTomorrow(0, 0), prefs.getLong("UpdateVersionPromptFutureDate", 0));
            launch();
            assertNull(latest()); // waits for the next day
            // Moving the stored date one second into the past lets the next round's start show the
            // prompt.
            prefs.edit().putLong("UpdateVersionPromptFutureDate", System.currentTimeMillis() - 1000).commit();
        }
        // After three declines, the prompt stays away even though its date has passed.
        launch();
        assertNull(latest());

        // A newer version starts over; accepting opens the store page.
        ShadowAdParams.keys.put("UpdatePromptVersionNumber", 241);
        // The prompt for 241 shows even with a count of 3 already stored for 240, and accepting it
        // leaves the count at 3.
        Solitaire activity = launch();
        click(latest(), R.string.message_box_update_version_yes);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.fenrino.solitaire", store.getDataString());
        assertEquals(3, prefs.getInt("UpdateVersionPromptCount", 0));
    }

    @Test
    public void newCardFontBoxSwitchesTheFaces() {
        // With the key gone, the start offers the new card font.
        prefs.edit().remove("newCardFontMessage").commit();
        launch();
        click(latest(), R.string.message_box_new_card_font_yes);
        // Yes stores MODERN and replaces the box with the activated message.
        assertEquals("MODERN", prefs.getString("cfValue", ""));
        assertTrue(shows(latest(), R.string.message_box_new_card_font_activated_true_title));
        assertFalse(prefs.getBoolean("newCardFontMessage", true));
        // Already modern: never offered.
        prefs.edit().putBoolean("newCardFontMessage", true).commit();
        launch();
        assertNull(latest());
        assertFalse(prefs.getBoolean("newCardFontMessage", true));
        // A new install: not at its first start nor at the next.
        prefs.edit().clear().commit();
        launch();
        launch();
        assertNull(latest());
    }

    // ---- 4. Cross-promotion ----

    @Test
    public void trayOpensFromThePromoButtonWithTheBadgeUntilViewed() {
        // The device id the attribution link is expected to carry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        // Keys unset: the defaults, spider and freecell, and no badge.
        Solitaire activity = launch();
        // With the keys unset, the tray holds the two default entries, spider first.
        List<CrossPromoButtonData> tray = CrossPromo.instance().getTrayButtons();
        assertEquals(2, tray.size());
        assertEquals("spider", tray.get(0).id);
        assertFalse(Toolbar.crossPromoBadgeShown);

        // A badge id that has not been viewed turns the badge on at the next start.
        ShadowAdParams.keys.put("TrayBadgeStringID", "b1");
        activity = launch();
        assertTrue(Toolbar.crossPromoBadgeShown);
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolbar);
        View promoButton = null;
        // Finds the promo button among the toolbar children by the resource its drawable was
        // created from.
        for (int i = 0; i < bar.getChildCount(); i++) {
            ImageView b = (ImageView) bar.getChildAt(i);
            if (shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.cross_promo_toolbar_button_64) {
                promoButton = b;
            }
        }
        assertEquals(View.VISIBLE, promoButton.getVisibility());
        // Opening the tray clears the badge and stores the badge id as viewed.
        promoButton.performClick();
        assertTrue(Solitaire.mwview.getCrossPromoTray().isShowing());
        assertFalse(Toolbar.crossPromoBadgeShown);
        assertEquals("b1", prefs.getString("TrayBadgeViewedID", ""));
        // A tap on a game opens its attribution link with the device id.
        ArrayList<View> found = new ArrayList<View>();
        // Tray entries are found by content description, not by text.
        activity.getWindow().getDecorView().findViewsWithText(found, str(R.string.spider_app_name),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertFalse(Solitaire.mwview.getCrossPromoTray().isShowing());
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // The "&" after the id shows that further parameters follow it in the link.
        assertTrue(url, url.contains("SPIDER_TRAY_ANDROID") && url.contains("device_id=dev42&"));

        // Viewed: no badge at the next start.
        launch();
        assertFalse(Toolbar.crossPromoBadgeShown);
    }

    @Test
    public void crossPromoKeysFilterAndEnableTheEntries() {
        // A space-separated list of ids: the unknown id is dropped and the order of the others is
        // kept.
        ShadowAdParams.keys.put("CrossPromoTray", "jigsaw_puzzle_underground nosuch tri_peaks");
        ShadowAdParams.keys.put("CrossPromoCongrats", "pyramid");
        Solitaire activity = launch();
        List<CrossPromoButtonData> tray = CrossPromo.instance().getTrayButtons();
        assertEquals(2, tray.size());
        assertEquals("jigsaw_puzzle_underground", tray.get(0).id);
        assertEquals("tri_peaks", tray.get(1).id);
        // No attribution link: the store page.
        tray.get(0).open(activity);
        assertEquals("market://details?id=com.examplestudio.jigsawpuzzle.underground",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The congratulations button.
        activity.showCongrats(100, 100, 60, 60, 90, 90, Solitaire.mwview.getDeck(), "", false);
        latest().findViewById(R.id.crossPromoButton).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("PYRAMID_CONGRATS_ANDROID"));

        // Disabled: no tray, no promo button.
        ShadowAdParams.keys.put("CrossPromo", false);
        launch();
        assertFalse(CrossPromo.instance().isTrayEnabled());
        assertNull(Solitaire.mwview.getCrossPromoTray());
    }

    // ---- 5. Native ad ----

    @Test
    public void nativeAdIsRequestedEveryNativeAdsFrequencyGames() {
        // NativeAdsFrequency unset gives frequency 0, which never requests an ad.
        Solitaire activity = launch(); // key unset: frequency 0, never
        newGame(activity, R.string.menu_deal);
        assertFalse(events().contains("NativeAd_Requested"));

        ShadowAdParams.keys.put("NativeAdsFrequency", 2);
        activity = launch();
        // The game count starts at the frequency, so the first deal with frequency 2 already
        // requests an ad.
        newGame(activity, R.string.menu_deal); // the count starts at the frequency
        AdTestSupport.closeAd(); // a Solitaire opened again shows its first interstitial
        // Twenty seconds let the ad request finish and log its loaded event.
        idle(20);
        assertTrue(events().contains("NativeAd_Requested"));
        assertTrue(events().contains("NativeAd_Loaded"));
        // The ad goes in the New Game menu's title.
        Solitaire.mwview.askDealType();
        idle(1);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(find(menu, "Sample Ad"));
        menu.dismiss();
        // Clearing the log makes the next checks see only the requests that follow.
        FlurryAgent.loggedEvents.clear();
        // One game after a request is not enough with frequency 2; the second game requests again.
        newGame(activity, R.string.menu_deal); // one game since: not yet
        assertFalse(events().contains("NativeAd_Requested"));
        newGame(activity, R.string.menu_deal);
        assertTrue(events().contains("NativeAd_Requested"));
    }

    // ---- 6. Analytics ----

    @Test
    public void sessionDealWinAndSettingsEventsReachTheirStandIns() {
        Map<String, String> queued = new HashMap<String, String>();
        queued.put("k", "v");
        // Queued before the activity exists; the start sends it with its parameters.
        SFLFlurryEventQueue.queueEvent("Queued", queued);
        Solitaire activity = launch();
        assertEquals("v", event("Queued").params.get("k"));

        newGame(activity, R.string.menu_deal);
        // Only the random deal is recorded by this analytics class.
        assertEquals(List.of("Random_Deal"), MobclickAgent.events);
        FlurryAgent.LoggedEvent dealt = event("Game dealt");
        assertTrue(dealt.timed);
        assertEquals("1", dealt.params.get("draw"));
        assertEquals("Standard", dealt.params.get("scoring"));
        assertEquals("portrait", dealt.params.get("orientation"));
        assertEquals("Random", dealt.params.get("shuffle"));

        // The settings, ten seconds after the start, once a day.
        idle(10);
        assertEquals("On", event("User_Settings_2").params.get("rightHanded"));
        assertEquals("Unavailable", event("User_Settings_2").params.get("googlePlayLoggedIn"));
        // The newest upload holds the same settings as table columns.
        TreasureData.Event td = TreasureData.uploaded.get(TreasureData.uploaded.size() - 1);
        assertEquals("events", td.table);
        assertEquals("Unavailable", td.record.get("setting_googlePlayLoggedIn"));
        assertEquals("2.3.0", td.record.get("setting_adVersion"));

        // The session's deal count when the app goes to the background.
        controller.pause().stop();
        assertEquals("1", event("GStart").params.get("R"));
        controller = null;
    }

    // ---- 7. Achievements and prompters ----

    @Test
    public void achievementsGoToPlayGamesWhenSignedIn() {
        launch();
        // Without Play services the unlock records nothing.
        Solitaire.playServices.unlockAchievement(R.string.achievement_ontheboard);
        assertTrue(Games.Achievements.unlocked.isEmpty()); // no Play services
        assertFalse(Solitaire.playServices.isConnected());

        // SUCCESS makes the next start connect.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        Solitaire activity = launch();
        assertTrue(Solitaire.playServices.isAvailable() && Solitaire.playServices.isConnected());
        newGame(activity, R.string.menu_win);
        // Fewer moves than the stored solution: "Prospector".
        Solitaire.mwview.checkBetterSolution();
        // Exactly one achievement is recorded after checkBetterSolution.
        assertEquals(List.of(str(R.string.achievement_prospector)), Games.Achievements.unlocked);
    }

    @Test
    public void ratePromptShowsAfterFiveSignificantEventsAndLaterStartsOver() {
        Solitaire activity = launch();
        // Four significant events are one short of the five the prompt needs.
        for (int i = 0; i < 4; i++) {
            Solitaire.appRater.newSignificantEvent();
        }
        assertFalse(Solitaire.appRater.showRateDialogIfNeeded());
        Solitaire.appRater.newSignificantEvent();
        assertTrue(Solitaire.appRater.showRateDialogIfNeeded());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.pleaserate), shadowOf(rate).getMessage().toString());
        // The neutral button, Later, starts the count over: five more events are needed before the
        // prompt shows again.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(1);
        assertFalse(Solitaire.appRater.showRateDialogIfNeeded());
        for (int i = 0; i < 5; i++) {
            Solitaire.appRater.newSignificantEvent();
        }
        assertTrue(Solitaire.appRater.showRateDialogIfNeeded());
        // Rating opens a view intent, and the prompt never shows again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(Solitaire.appRater.showRateDialogIfNeeded());
    }

    // ---- 8. Rotation ----

    @Test
    public void rotationLaysTheBoardOutAgainAndTellsTheOverlays() {
        // February 10 is inside Valentine's, February 7 to 14, so the start offers a theme and its
        // preview can be opened.
        ShadowDay.today = new CalendarRanges.Day(2024, 2, 10); // Valentine's
        Solitaire activity = launch();
        MWView mw = Solitaire.mwview;
        click(latest(), R.string.preview);
        Dialog preview = latest();
        int w = mw.getWidth(), h = mw.getHeight();
        assertTrue(h > w);
        // Landscape, right-handed (the default): the foundations on the left, the stock on the right.
        mw.onSizeChanged(h, w, w, h);
        idle(1);
        assertEquals(h, Solitaire.width);
        // In a landscape view h pixels wide, the first foundation sits in the left quarter and the
        // stock in the right quarter.
        assertTrue(mw.getFoundations()[0].getX() < h / 4);
        assertTrue(mw.getStock().getX() > h * 3 / 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        // The open preview is widened to the new full width.
        assertEquals(h, preview.getWindow().getAttributes().width);
        // Left-handed: the sides swap.
        mw.rightHand = false;
        // syncSize lays the board out again with the changed hand setting.
        mw.syncSize();
        idle(1);
        assertTrue(mw.getStock().getX() < h / 4);
        assertTrue(mw.getFoundations()[0].getX() > h * 3 / 4);
        // Back to portrait with the What's New dialog open.
        mw.whatsNew(true);
        mw.onSizeChanged(w, h, h, w);
        idle(1);
        // Back in portrait, the What's New dialog takes nine tenths of the width: 432 pixels on a
        // 480-pixel-wide view.
        assertEquals(w * 9 / 10, latest().getWindow().getAttributes().width);
        assertTrue(mw.getStock().getX() < w / 2);
    }

    // ---- the rules ----

    @Test
    public void calendarRangesHoldTheirBoundariesInTheCheckedOrder() {
        // Rows follow the order of ranges below, so row i holds the edges of ranges[i].
        int[][] firstAndLast = { // month, day of the first and last day of each range
                {7, 25, 8, 21}, {6, 21, 9, 21}, {9, 22, 10, 14}, {10, 15, 10, 31}, {12, 26, 1, 5},
                {12, 1, 2, 6}, {2, 7, 2, 14}, {3, 20, 4, 30}, {5, 1, 6, 20}};
        CalendarRanges[] ranges = {CalendarRanges.SUMMER_GAMES, CalendarRanges.SUMMER, CalendarRanges.FALL,
                CalendarRanges.HALLOWEEN, CalendarRanges.NEW_YEARS, CalendarRanges.WINTER,
                CalendarRanges.VALENTINES, CalendarRanges.SPRING, CalendarRanges.RAIN};
        java.util.Calendar c = java.util.Calendar.getInstance();
        for (int i = 0; i < ranges.length; i++) {
            int[] r = firstAndLast[i];
            c.set(2023, r[0] - 1, r[1]);
            for (int step = -1; step <= 1; step += 2) {
                // The first day, then the day before it; the last day, then the day after it.
                int[] edge = step < 0 ? new int[]{r[0], r[1]} : new int[]{r[2], r[3]};
                // A range that starts in December and ends in January gets its January edge in the
                // next year: New Year's first day is 2023-12-26 and its last 2024-01-05.
                c.set(edge[0] == 1 && r[0] == 12 ? 2024 : 2023, edge[0] - 1, edge[1]);
                ShadowDay.today = day(c);
                // Each edge day is checked inside its range, then the day next to it outside: for
                // Halloween, October 15 in and October 14 out, October 31 in and November 1 out.
                assertTrue(i + " " + edge[0] + "/" + edge[1], ranges[i].isTodayInRange());
                c.add(java.util.Calendar.DAY_OF_MONTH, step);
                ShadowDay.today = day(c);
                assertFalse(i + " next to " + edge[0] + "/" + edge[1], ranges[i].isTodayInRange());
            }
        }
        // A range over New Year reports the year it began.
        ShadowDay.today = new CalendarRanges.Day(2025, 1, 5);
        assertEquals(2024, CalendarRanges.NEW_YEARS.getSharedPreferencesYearValue());
        assertEquals(2024, CalendarRanges.WINTER.getSharedPreferencesYearValue());

        // Overlaps resolve to the range checked first: Summer Games inside Summer, New Year inside
        // Winter.
        ShadowDay.today = new CalendarRanges.Day(2024, 8, 1);
        launch();
        assertTrue(shows(latest(), R.string.summerGamesThemeMessage));
        assertEquals(0, prefs.getInt("Summer", 0));
        // December 30 is inside both New Year and Winter; New Year wins.
        ShadowDay.today = new CalendarRanges.Day(2024, 12, 30);
        launch();
        assertTrue(shows(latest(), R.string.newyearsThemeMessage));
        // Already on the theme: stored, not shown.
        ShadowDay.today = new CalendarRanges.Day(2024, 12, 10);
        // The values the Winter choice stored in the settings test, so the Winter theme is already
        // in use.
        prefs.edit().putInt("Background", 5).putInt("CardBacks", 32).commit();
        launch();
        assertNull(latest());
        // The year is stored even though nothing is shown, so the offer does not come back this
        // year.
        assertEquals(2024, prefs.getInt("Winter", 0));
    }

    // Calendar months start at 0, hence the plus one.
    private static CalendarRanges.Day day(java.util.Calendar c) {
        return new CalendarRanges.Day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
