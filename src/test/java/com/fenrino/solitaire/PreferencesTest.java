/*
 * Drives the Solitaire settings screen under Robolectric the way a player would: each test starts
 * the board activity, opens Settings through the game menu's options item, and acts on rows by
 * tapping their list positions or picking items in the dialogs they open. Results are checked in
 * three places: the "MWSolitaire" shared preferences, the running board (statics of Solitaire,
 * MWView and Score, or fields of Solitaire.mwview read by reflection), and the settings screen
 * once it is reopened. The helpers share the fields board, game, controller and prefs, so
 * startGame must run before openSettings, and openSettings before tap, choose, pick or startedBy.
 * Static switches that some tests change are put back after every test.
 */
package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.advertising.AdTestSupport;
import com.fenrino.sfl.tools.CropActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen, opened from the game's menu as a player would, one test per part of it
 * and the round trip of each setting kind (checkbox, list, custom image).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest {

    /**
     * The running game's controller; startGame replaces it, and gamesRowFollowsPlayGames starts a
     * second board midway.
     */
    private ActivityController<Solitaire> board;
    private Solitaire game;
    /**
     * The current settings screen's controller and activity, replaced by each openSettings; tests
     * destroy the old screen before reopening so that rows are rebuilt from what was saved.
     */
    private ActivityController<Preferences> controller;
    private Preferences prefs;

    /**
     * Restores the starting state the tests assume: ads fill, Play services reported missing, and
     * a permanent menu key present. The banner, games-row and lists tests change these, and
     * without the reset a later test would start from their values.
     */
    @After
    public void resetStandIns() {
        AdView.fill = true;
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
    }

    /**
     * Advances the main looper clock by ms, so posted work that falls due runs: 20000 after a
     * start or deal, 1000 after opening settings, 100 after a tap.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void startGame() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        board = Robolectric.buildActivity(Solitaire.class).setup();
        game = board.get();
        idle(20000);
    }

    /** Game menu → Settings. */
    private Preferences openSettings() {
        // The options item is expected to start Preferences; getNextStartedActivity removes that
        // intent from the queue, so a later call sees only newer starts.
        shadowOf(game).clickMenuItem(R.id.menu_options);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // Built from the game's own intent, so the screen receives whatever extras the game put on
        // it.
        controller = Robolectric.buildActivity(Preferences.class, intent).setup();
        prefs = controller.get();
        idle(1000);
        return prefs;
    }

    /**
     * PreferenceActivity shows its rows in the list with the platform id android.R.id.list.
     */
    private ListView list() {
        return (ListView) prefs.findViewById(android.R.id.list);
    }

    /** Taps the row of the preference, as the list does. */
    private void tap(String key) {
        ListAdapter adapter = list().getAdapter();
        Preference p = prefs.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                list().performItemClick(null, i, 0);
                idle(100);
                return;
            }
        }
        // Reached when the key is not shown, for instance a row the screen removed.
        throw new AssertionError("no row " + key);
    }

    /** Taps a list row and picks the entry with the value in its dialog. */
    private void choose(String key, String value) {
        tap(key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(dialog).clickOnItem(((ListPreference) prefs.findPreference(key)).findIndexOfValue(value));
        idle(100);
    }

    /**
     * The game's own preferences file; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences stored() {
        return game.getSharedPreferences("MWSolitaire", 0);
    }

    /**
     * Reads a private field of the board view held in the static Solitaire.mwview, which exists
     * only once startGame has run.
     */
    private Object board(String field) {
        return ReflectionHelpers.getField(Solitaire.mwview, field);
    }

    /**
     * Depth-first search that returns the first Button in child order whose text equals text
     * exactly, or null when none matches. contentEquals compares against any CharSequence, so
     * styled button text still matches.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    // The screen, its rows and lists, the toolbar layout and Done.
    @Test
    public void settingsOpenFromTheMenuAndDoneClosesThem() {
        startGame();
        openSettings();
        // The theme id is read by reflection.
        assertEquals(R.style.ThemeSettings, (int) (Integer) ReflectionHelpers.callInstanceMethod(prefs, "getThemeResId"));
        // In each row the first key is a category and the others must be enabled rows inside that
        // category.
        String[][] groups = {
                {"preferenceCategoryMode", "drawThreeCheckBox", "scorePref", "cumulativeCheckBox", "timeMovesCheckBox"},
                {"preferenceCategoryVisual", "bgPref", "cbPref", "cfPref", "fullscreenCheckBox"},
                {"preferenceCategoryPrefs", "soundsCheckBox", "animationsAndSoundsPref", "congratsCheckBox",
                        "tapMoveCheckBox", "backundoCheckBox", "rightHandCheckBox", "autoHintsCheckBox", "orPref"},
                {"preferenceCategorySocial", "aliasPref", "tellFriendPref", "facebookPref", "twitterPref"},
                {"preferenceCategoryInfo", "statsScreen", "rulesPref", "whatsNewPref", "faqPref",
                        "supportEmailPref", "privacyPref", "copyrightPref"}};
        for (String[] g : groups) {
            PreferenceGroup group = (PreferenceGroup) prefs.findPreference(g[0]);
            for (int i = 1; i < g.length; i++) {
                // Searching the category rather than the screen makes a row filed under the wrong
                // category fail.
                Preference p = group.findPreference(g[i]);
                assertNotNull(g[i], p);
                assertTrue(g[i], p.isEnabled());
            }
        }
        assertEquals(ImageListPreference.class, prefs.findPreference("cfPref").getClass());
        ListPreference score = (ListPreference) prefs.findPreference("scorePref");
        // Three scoring entries; the label of the third must be index 2 of R.array.score.
        assertEquals(3, score.getEntries().length);
        assertEquals(prefs.getResources().getStringArray(R.array.score)[2], score.getEntries()[2].toString());
        // The rows sit in the toolbar layout's list, the banner below them.
        ViewGroup root = (ViewGroup) prefs.findViewById(R.id.toolbarLayout);
        // The five categories and the 27 rows named above alone make 32 adapter items, hence more
        // than 30.
        assertTrue(list().getAdapter().getCount() > 30);
        // The list is the layout's first child, and the banner's FrameLayout is its last.
        assertEquals(list(), root.getChildAt(0));
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof FrameLayout);

        prefs.findViewById(R.id.settings_done).performClick();
        assertTrue(prefs.isFinishing());
    }

    // The checkbox round trip: each checkbox is saved, read by the board, shown again.
    @Test
    public void checkboxesAreSavedAndTakeEffectOnTheBoard() {
        startGame();
        openSettings();
        // keys, stored and before are parallel arrays of the same length: a row's key, its
        // preference name and its checked state on a fresh game.
        String[] keys = {"soundsCheckBox", "tapMoveCheckBox", "backundoCheckBox", "rightHandCheckBox",
                "autoHintsCheckBox", "timeMovesCheckBox", "congratsCheckBox", "fullscreenCheckBox", "drawThreeCheckBox"};
        String[] stored = {"Sounds", "TapMove", "BackUndo", "RightHand", "AutoHints", "TimeMoves", "Congrats",
                "Fullscreen", "DrawThree"};
        boolean[] before = {true, true, false, true, false, true, true, false, false};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], before[i], ((CheckBoxPreference) prefs.findPreference(keys[i])).isChecked());
            // Each tap toggles the checkbox.
            tap(keys[i]);
            // "Congrats" is stored inverted: true means no congratulations.
            boolean expected = keys[i].equals("congratsCheckBox") ? before[i] : !before[i];
            // The default passed is !expected, so a missing key makes the check fail. For Sounds,
            // before is true, expected is false and the default true; for Congrats, unchecking
            // stores true.
            assertEquals(stored[i], expected, stored().getBoolean(stored[i], !expected));
        }
        // The board's state after every toggle: sounds and tap-move off, back-undo on, right hand
        // off, auto hints on, timing off, congratulations off, window fullscreen, draw three on.
        assertFalse(MWView.sounds);
        assertFalse((Boolean) board("tapMove"));
        assertTrue(Solitaire.mwview.backUndo);
        assertFalse(Solitaire.mwview.rightHand);
        assertTrue((Boolean) board("useAutoHints"));
        assertFalse((Boolean) board("timeMoves"));
        // With timing off the time field is emptied.
        assertEquals("", ((TextView) game.findViewById(R.id.time)).getText().toString());
        assertTrue(Solitaire.congratsOff);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((Boolean) board("drawThree"));

        // Reopened, the screen shows what was saved.
        controller.pause().stop().destroy();
        openSettings();
        for (int i = 0; i < keys.length; i++) {
            // Every checkbox now shows the opposite of its first state.
            assertEquals(keys[i], !before[i], ((CheckBoxPreference) prefs.findPreference(keys[i])).isChecked());
        }

        // During a multiplayer match draw three is refused with its message.
        ReflectionHelpers.setField(Solitaire.mwview, "multi", true);
        tap("drawThreeCheckBox");
        assertEquals(prefs.getString(R.string.multi_nodraw3change), ShadowToast.getTextOfLatestToast());
        // Draw three was turned on above and stays on, both on screen and in storage.
        assertTrue(((CheckBoxPreference) prefs.findPreference("drawThreeCheckBox")).isChecked());
        assertTrue(stored().getBoolean("DrawThree", false));
    }

    // Vegas cumulative on, then off through the save-or-erase prompt.
    @Test
    public void vegasCumulativeOffAsksToSaveOrErase() {
        startGame();
        openSettings();
        // Turning cumulative on takes effect at once, with no prompt.
        tap("cumulativeCheckBox");
        assertTrue(stored().getBoolean("VegasCumulative", false));
        assertTrue(Score.isVegasCumulative());

        // Turning it off opens a prompt instead, and the stored value stays true until it is
        // answered.
        tap("cumulativeCheckBox");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        // Back does not leave while the prompt waits for an answer.
        prefs.onBackPressed();
        assertFalse(prefs.isFinishing());
        assertTrue(stored().getBoolean("VegasCumulative", false));
        // Answering with the save button turns the setting off in storage and in Score, and clears
        // the static pending-prompt flag.
        button(box.getWindow().getDecorView(), prefs.getString(R.string.message_box_save_vegas_score_save)).performClick();
        idle(100);
        assertFalse(box.isShowing());
        // Default true, so only a stored false passes.
        assertFalse(stored().getBoolean("VegasCumulative", true));
        assertFalse(Score.isVegasCumulative());
        assertFalse(Preferences.openVegasCumulativePrompt);
    }

    // The list round trip: scoring, orientation, animations, background, card face.
    @Test
    public void listsAreSavedAndTakeEffectOnTheBoard() {
        startGame();
        openSettings();
        // Value "3" is saved as 2, orientation "3" as 2 and background "2" as 1, while animations
        // "2" stays 2: the mapping from list value to stored int differs per list.
        choose("scorePref", "3");
        // Default -1 so a missing key fails.
        assertEquals(2, stored().getInt("Score", -1));
        // The board deals its next game in the new scoring.
        assertEquals(2, Score.getConfiguredScoring());
        choose("orPref", "3");
        assertEquals(2, stored().getInt("Orientation", -1));
        // Stored orientation 2 makes the game request sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        choose("animationsAndSoundsPref", "2");
        assertEquals(2, stored().getInt("AnimationsAndSounds", -1));
        assertEquals(2, (int) (Integer) ReflectionHelpers.getStaticField(MWView.class, "animationsAndSounds"));
        ImageView background = (ImageView) game.findViewById(R.id.backgroundView);
        // The old drawable is kept so the change can be checked by identity.
        Object felt = background.getDrawable();
        choose("bgPref", "2");
        assertEquals(1, stored().getInt("Background", -1));
        assertTrue(felt != background.getDrawable());

        // The card face list shows each face's image beside its name.
        tap("cfPref");
        AlertDialog faces = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1's view is built straight from the dialog's adapter.
        View row = faces.getListView().getAdapter().getView(1, null, faces.getListView());
        assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
        Card card = Solitaire.mwview.deck.cards[0];
        // The first card's front is kept to check by identity that a new face was loaded.
        Object standardFace = ReflectionHelpers.getField(card, "front");
        shadowOf(faces).clickOnItem(1);
        // Unlike the int-stored lists, the card face is saved by name under cfValue.
        assertEquals("MODERN", stored().getString("cfValue", null));
        assertTrue(standardFace != ReflectionHelpers.getField(card, "front"));

        controller.pause().stop().destroy();
        openSettings();
        assertEquals("3", ((ListPreference) prefs.findPreference("scorePref")).getValue());
        assertEquals("MODERN", ((ListPreference) prefs.findPreference("cfPref")).getValue());

        // Where immersive mode is needed the three-way list replaces the checkbox.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        controller.pause().stop().destroy();
        openSettings();
        assertNull(prefs.findPreference("fullscreenCheckBox"));
        // Value "2" gives plain fullscreen: Fullscreen true, FullscreenImmersive false and the
        // window's fullscreen flag set.
        choose("fullscreenList", "2");
        assertTrue(stored().getBoolean("Fullscreen", false));
        assertFalse(stored().getBoolean("FullscreenImmersive", true));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** Writes a w x h picture and answers the pending image pick with it. */
    private Intent pick(int requestCode, Uri picture) {
        // Removes the screen's pending startActivityForResult, checks that it is a pick, answers
        // RESULT_OK with the picture's URI, and expects the screen then to start CropActivity,
        // whose intent is returned.
        Intent pickIntent = shadowOf(prefs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadowOf(prefs).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(prefs).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /**
     * Writes a 400 x 300 PNG filled with one colour to the cache folder; the colour in the name
     * keeps the red and blue pictures apart. PNG is lossless, so the quality of 100 has no effect.
     */
    private Uri picture(int color) throws Exception {
        File f = new File(game.getCacheDir(), "picked" + color + ".png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    // The custom image round trip: pick, crop, store, shown on the board.
    @Test
    public void customBackgroundAndCardBackAreCroppedStoredAndShown() throws Exception {
        startGame();
        openSettings();
        // Background value "4" is the custom image entry; it is stored as 3.
        choose("bgPref", "4");
        Intent crop = pick(Preferences.REQ_CODE_PICK_IMAGE_BG, picture(Color.RED));
        // The settings screen is paused while the cropper covers it and resumed at the end of this
        // step.
        controller.pause();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        button(cropper.getWindow().getDecorView(), cropper.getString(R.string.done)).performClick();
        idle(100);
        assertTrue(cropper.isFinishing());
        assertEquals(3, stored().getInt("Background", -1));
        Bitmap bg = ((BitmapDrawable) ((ImageView) game.findViewById(R.id.backgroundView)).getDrawable()).getBitmap();
        // The cropped background is as wide as the display; since the whole picture is red, its
        // centre pixel is red wherever the crop falls.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, bg.getWidth());
        assertEquals(Color.RED, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
        // The list marks the custom image as chosen.
        assertEquals("4", ((ListPreference) prefs.findPreference("bgPref")).getValue());
        controller.resume();
        idle(1000);

        // Card back value "999" is the custom image entry and, unlike the background, is stored
        // unchanged as 999.
        choose("cbPref", "999");
        crop = pick(Preferences.REQ_CODE_PICK_IMAGE_CB, picture(Color.BLUE));
        controller.pause();
        cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        button(cropper.getWindow().getDecorView(), cropper.getString(R.string.done)).performClick();
        idle(100);
        assertEquals(999, stored().getInt("CardBacks", -1));
        assertEquals("999", ((ListPreference) prefs.findPreference("cbPref")).getValue());
        // The path is built by string concatenation onto the files folder, so the constant has to
        // carry its own separator.
        Bitmap back = BitmapFactory_decode(game.getFilesDir() + Preferences.TEMP_PHOTO_FILE_CB);
        // The cropped back is scaled to exactly the card size.
        assertEquals(ImageManager.getCardW(), back.getWidth());
        assertEquals(ImageManager.getCardH(), back.getHeight());
        assertEquals(Color.BLUE, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
    }

    private static Bitmap BitmapFactory_decode(String path) {
        // decodeFile returns null for a file it cannot read, which makes the size checks below
        // throw.
        return android.graphics.BitmapFactory.decodeFile(path);
    }

    // A picture that cannot be read ends in the crop-failed message; a cancel reopens the list.
    @Test
    public void unreadablePictureShowsCropFailedAndCancelReopensTheList() throws Exception {
        startGame();
        openSettings();
        choose("bgPref", "4");
        // This file is never written, so the cropper cannot read it.
        Intent crop = pick(Preferences.REQ_CODE_PICK_IMAGE_BG, Uri.fromFile(new File(game.getCacheDir(), "missing.png")));
        controller.pause();
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // The cropper finishes during its own setup.
        assertTrue(cropper.isFinishing());
        controller.resume();
        idle(1000);
        // Once settings resumes, its latest alert shows the crop-failed message, and Background
        // keeps its default of 0.
        assertEquals(prefs.getString(R.string.cropFailedMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, stored().getInt("Background", 0));

        choose("cbPref", "999");
        Intent pickIntent = shadowOf(prefs).getNextStartedActivityForResult().intent;
        // Cancelling the pick with no data reopens the card back list, its first item the first
        // R.array.cardback entry.
        shadowOf(prefs).receiveResult(pickIntent, Activity.RESULT_CANCELED, null);
        idle(100);
        AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reopened.isShowing());
        assertEquals(prefs.getResources().getStringArray(R.array.cardback)[0], shadowOf(reopened).getItems()[0].toString());
    }

    /**
     * Taps the row and removes the intent it started; null if it started nothing.
     */
    private Intent startedBy(String key) {
        tap(key);
        return shadowOf(prefs).getNextStartedActivity();
    }

    // Rows that open pages.
    @Test
    public void rowsOpenTheirPages() {
        startGame();
        openSettings();
        assertEquals(Statistics.class.getName(), startedBy("statsScreen").getComponent().getClassName());
        Intent rules = startedBy("rulesPref");
        Rules rulesPage = Robolectric.buildActivity(Rules.class, rules).setup().get();
        assertEquals(rulesPage.getString(R.string.rulesText), ((TextView) rulesPage.findViewById(R.id.rules_view)).getText().toString());
        assertEquals(AliasConfig.class.getName(), startedBy("aliasPref").getComponent().getClassName());
        // Opening the alias page from here sets its static fromSettings flag.
        assertTrue(AliasConfig.fromSettings);

        Intent privacy = startedBy("privacyPref");
        // The web page loads the URL passed in its "website" extra.
        MobilityWeb web = Robolectric.buildActivity(MobilityWeb.class, privacy).setup().get();
        assertEquals(privacy.getStringExtra("website"),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(startedBy("faqPref").getStringExtra("website").contains("FAQ"));
        assertEquals(Intent.ACTION_VIEW, startedBy("facebookPref").getAction());
        assertTrue(startedBy("twitterPref").getData().getHost().contains("twitter"));

        // Support mail and tell-a-friend are wrapped in a chooser, with the real intent stored
        // under EXTRA_INTENT.
        Intent support = startedBy("supportEmailPref").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals(prefs.getString(R.string.supportEmailAddress), support.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = support.getStringExtra(Intent.EXTRA_TEXT);
        // The body lists version and settings as Key=Value pairs.
        assertTrue(body, body.contains("Solitaire Version=1.0") && body.contains("Score=Standard") && body.contains("Store=0"));
        // The defaults the game plays with.
        assertTrue(body, body.contains("Draw=1 LastDeal=Random") && body.contains("AutoHints=Off")
                && body.contains("Fullscreen=Off"));

        // Solitaire.tafs goes up by one for each tell-a-friend.
        int tafs = Solitaire.tafs;
        Intent share = startedBy("tellFriendPref").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(prefs.getString(R.string.app_name)));
        assertEquals(tafs + 1, Solitaire.tafs);

        assertEquals(prefs.getString(R.string.solitairevers) + " 1.0", prefs.findPreference("copyrightPref").getSummary().toString());

        // What's New closes settings, and the board shows its dialog 50 ms later, within the 100
        // ms tap() idles.
        tap("whatsNewPref");
        assertTrue(prefs.isFinishing());
        // 50 ms later the board shows What's New.
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew instanceof WhatsNewDialog && whatsNew.isShowing());
        assertTrue(((WhatsNewDialog) whatsNew).openedFromSettings());
    }

    // The AdMob banner under the list, else an in-house banner sized for the width.
    @Test
    @Config(qualifiers = "w640dp-h900dp-mdpi")
    public void bannerShowsAdMobOrAnInHouseBannerThatOpensItsLink() {
        startGame();
        openSettings();
        ViewGroup root = (ViewGroup) prefs.findViewById(R.id.toolbarLayout);
        ViewGroup holder = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        // A filled AdView holds one child.
        assertTrue(holder.getChildAt(0) instanceof AdView);
        assertEquals(1, ((ViewGroup) holder.getChildAt(0)).getChildCount());

        controller.pause().stop().destroy();
        // With no ad fill the holder shows an in-house ImageView banner, 640 pixels wide here, the
        // full screen width.
        AdView.fill = false;
        openSettings();
        root = (ViewGroup) prefs.findViewById(R.id.toolbarLayout);
        holder = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        ImageView banner = (ImageView) holder.getChildAt(0);
        assertEquals(640, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        banner.performClick();
        Intent link = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        String id = Settings.Secure.getString(prefs.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id must be followed by "&", so it is not the last query parameter.
        assertTrue(link.getDataString(), link.getDataString().contains("device_id=" + id + "&"));
    }

    /**
     * Samples every seventh pixel in both directions; transparent pixels are skipped, and any
     * visible pixel whose red, green and blue differ means the icon is in colour.
     */
    private static boolean grey(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x += 7) {
            for (int y = 0; y < b.getHeight(); y += 7) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 0 && (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the gaming row's view against the list and returns its icon bitmap.
     */
    private Bitmap gamingIcon() {
        Preference row = prefs.findPreference("gamingScreen");
        View v = row.getView(null, list());
        return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.preferenceWithIconImageView)).getDrawable()).getBitmap();
    }

    /** Game menu → the deal kind at item. */
    private void deal(int item) {
        // The play item opens a list of deal kinds; item picks one by position, and the 20000 ms
        // idle lets the deal finish.
        shadowOf(game).clickMenuItem(R.id.menu_play);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(20000);
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // The Play Games row only where Play Games is available, greyed while signed out.
    // The row opens the games screen, which signs in and out and lists the achievements.
    @Test
    public void gamesRowFollowsPlayGames() {
        startGame();
        openSettings();
        // With Play services missing the gaming row is not offered.
        assertNull(prefs.findPreference("gamingScreen"));
        controller.pause().stop().destroy();

        // Available, but the client did not connect at the start: signed out.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        openSettings();
        assertTrue(grey(gamingIcon()));
        controller.pause().stop().destroy();

        // A new board is started now that Play Games is reported available.
        startGame();
        // The board unlocks an achievement: a winning deal won places on its leaderboard.
        Games.Achievements.unlocked.clear();
        deal(1);
        AdTestSupport.closeAd(); // a Solitaire opened again shows its first interstitial
        idle(20000);
        // Wins the current deal.
        Solitaire.mwview.debugWin();
        openSettings();
        // After the unlock the icon is in colour again, i.e. signed in.
        assertFalse(grey(gamingIcon()));
        tap("gamingScreen");
        assertTrue(prefs.isFinishing());
        // Tapping the row closes settings and stores ShowGaming, which the board acts on when it
        // resumes.
        assertTrue(stored().getBoolean("ShowGaming", false));

        board.pause().resume();
        Dialog games = ShadowDialog.getLatestDialog();
        CheckBox user = (CheckBox) games.findViewById(R.id.userButtonText);
        // Checked means signed in.
        assertTrue(user.isChecked());
        assertEquals(game.getString(R.string.googleplayuser), text(games, R.id.googleStatusText));
        // The achievements list ends with the on-the-board achievement on its own line.
        assertTrue(text(games, R.id.achievementsText).endsWith("\n" + game.getString(R.string.achievement_ontheboard)));
        // Signing out greys the row, signing in gives it its colour back.
        for (boolean signedIn : new boolean[] {false, true}) {
            // The first click signs out, the second signs back in; settings is reopened each time
            // because the icon colour is set when the screen is built.
            user.performClick();
            assertEquals(game.getString(signedIn ? R.string.googleplayuser : R.string.googleplaysigninmessage),
                    text(games, R.id.googleStatusText));
            controller.pause().stop().destroy();
            openSettings();
            assertEquals(!signedIn, grey(gamingIcon()));
        }
        // A new deal closes the screen.
        deal(0);
        assertFalse(games.isShowing());
    }
}
