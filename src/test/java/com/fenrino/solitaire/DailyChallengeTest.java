package com.fenrino.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import com.fenrino.sfl.common.SFLApp;
import com.fenrino.sfl.dailychallenge.DailyCalendar;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive.DailyDate;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive.DayArchive;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Daily Challenge: the calendar and its deals, play, prompts, the archive. */
@RunWith(RobolectricTestRunner.class)
public class DailyChallengeTest {

    private Solitaire activity;

    @Before
    public void newRun() throws Exception {
        // A new run of the app starts without the archive read by an earlier run.
        forgetArchive();
    }

    private static void forgetArchive() throws Exception {
        Field f = DailyChallengeArchive.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private void launch() {
        activity = Robolectric.buildActivity(Solitaire.class).setup().get();
        settle();
        MWView.dismissWhatsNew();
        idle(1);
    }

    /** Lets a deal finish, closing the ad screen that may open before it. */
    private static void settle() {
        idle(2);
        if (button("Close") != null) {
            click("Close");
        }
        idle(10);
    }

    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static DailyDate date(LocalDate d) {
        return new DailyDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    private static void collect(View v, List<Button> out) {
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The button whose text starts with text in the dialogs on screen, or null. */
    private static Button button(String text) {
        List<Button> buttons = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                collect(d.getWindow().getDecorView(), buttons);
            }
        }
        for (Button b : buttons) {
            if (b.getText().toString().startsWith(text)) {
                return b;
            }
        }
        return null;
    }

    private static void click(String text) {
        Button b = button(text);
        assertNotNull("no button " + text, b);
        b.performClick();
        idle(1);
    }

    private String dayLabel(LocalDate d) {
        return date(d).toUserFriendlyString();
    }

    /** Game menu, then its Daily Challenge item; the first opening's tutorial is paged through. */
    private void openCalendarFromMenu() {
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        idle(1);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.menu_daily_challenge), menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        idle(1);
        while (button(activity.getString(R.string.ok)) != null) {
            click(activity.getString(R.string.ok));
        }
        if (button(activity.getString(R.string.done)) != null) {
            click(activity.getString(R.string.done));
        }
    }

    private Deck deck() {
        return Solitaire.mwview.deck;
    }

    private int[] order() {
        int[] o = new int[52];
        for (int i = 0; i < 52; i++) {
            o[i] = deck().cards[i].getSuit() * 100 + deck().cards[i].getRank();
        }
        return o;
    }

    /** Taps the stock, which counts as a move. */
    private void tapStock() {
        Stock s = Solitaire.mwview.getStock();
        float x = s.getStackX() + s.getW() / 2f;
        float y = s.getStackY() + s.getH() / 2f;
        long t = SystemClock.uptimeMillis();
        Solitaire.mwview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Solitaire.mwview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2);
    }

    // ---- open the calendar and deal a day ----

    @Test
    public void calendarFromMenuAndToolbarDealsTheDayInTheDrawMode() {
        launch();
        LocalDate today = LocalDate.now();
        openCalendarFromMenu();
        // Days after today and months after this one cannot be chosen.
        assertFalse(button("\u25B6").isEnabled());
        if (today.getDayOfMonth() < today.lengthOfMonth()) {
            assertFalse(button(dayLabel(today.plusDays(1))).isEnabled());
        }
        click(dayLabel(today));
        settle();
        assertTrue(deck().isPlayingDailyChallenge());
        assertTrue(deck().getDailyChallengeDate().isSameDay(date(today)));
        assertNull(button(dayLabel(today)));
        assertEquals(activity.getString(R.string.playing_daily_challenge, dayLabel(today)),
                ShadowToast.getTextOfLatestToast());
        int[] todaysDeal = order();

        // The toolbar's daily button (shown during a daily game) opens it too; a day of last
        // month, in draw three.
        Solitaire.settings.edit().putBoolean("DrawThree", true).apply();
        LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(15);
        toolbarDailyButton().performClick();
        idle(1);
        click("\u25C0");
        assertTrue(button("\u25B6").isEnabled());
        click(dayLabel(lastMonth));
        settle();
        assertTrue(deck().getDailyChallengeDate().isSameDay(date(lastMonth)));
        assertTrue(deck().drawThree);
        assertFalse(Arrays.equals(todaysDeal, order()));

        // The same date gives the same deal again.
        Solitaire.settings.edit().putBoolean("DrawThree", false).apply();
        toolbarDailyButton().performClick();
        idle(1);
        click(dayLabel(today));
        settle();
        assertArrayEquals(todaysDeal, order());
    }

    // Seven neighbouring dates give seven deals.
    @Test
    public void neighbouringDatesGetDifferentDeals() {
        launch();
        openCalendarFromMenu();
        LocalDate first = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        Set<String> deals = new HashSet<>();
        for (int d = 0; d < 7; d++) {
            if (d > 0) {
                toolbarDailyButton().performClick();
                idle(1);
            }
            click("\u25C0");
            click(dayLabel(first.plusDays(d)));
            settle();
            deals.add(Arrays.toString(order()));
        }
        assertEquals(7, deals.size());
    }

    private View toolbarDailyButton() {
        View daily = toolbarButton(R.drawable.dailytool64);
        assertEquals(View.VISIBLE, daily.getVisibility());
        return daily;
    }

    /** The toolbar button showing that icon. */
    private View toolbarButton(int icon) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof ImageButton
                    && shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId() == icon) {
                return v;
            }
        }
        throw new AssertionError("no toolbar button " + icon);
    }

    // ---- play it ----

    @Test
    public void aDailyLossAndWinAreRecordedAndTheFirstWinEarnsTheCrown() {
        launch();
        LocalDate today = LocalDate.now();
        DailyDate d = date(today);
        openCalendarFromMenu();
        click(dayLabel(today));
        settle();
        assertTrue(Score.isFirstPlay());
        tapStock();
        // Dealing the day again counts the unfinished play as lost.
        toolbarDailyButton().performClick();
        idle(1);
        click(dayLabel(today));
        settle();
        DayArchive da = DailyChallengeArchive.instance().getDayArchive(d);
        assertEquals(1, da.playedGameType[0]);
        assertFalse(da.won);
        assertFalse(Score.isFirstPlay());

        Solitaire.mwview.debugWin();
        idle(2);
        assertTrue(da.won);
        assertTrue(da.wonGameType[0]);
        assertEquals(150, da.moves[0]);
        assertEquals(2, da.playedGameType[0]);
        assertTrue(activity.showCrownGetAnimation);
        idle(60);
        assertTrue(Solitaire.isCongratsShowing());
        activity.congratsDone(true);
        assertFalse(activity.showCrownGetAnimation);

        // The calendar shows the crown of draw one on that day.
        openCalendarFromMenu();
        assertTrue(button(dayLabel(today)).getText().toString().endsWith("\u265B1"));
    }

    // ---- prompts ----

    @Test
    public void reminderTryItPromptAndTutorial() {
        launch();
        // The try-it prompt, at most once a week.
        assertFalse(DailyCalendar.hasTriedDailyChallenges());
        Solitaire.mwview.showTryDailyChallengePrompt();
        idle(1);
        click(activity.getString(R.string.later));
        Solitaire.mwview.showTryDailyChallengePrompt();
        idle(1);
        assertNull(button(activity.getString(R.string.play_now)));

        // The reminder, once a day while notifications are on.
        DailyCalendar.notificationsEnabled = true;
        Solitaire.mwview.showDailyChallengeReminder();
        idle(1);
        assertFalse(DailyCalendar.wasLastRemindDateBeforeToday());
        click(activity.getString(R.string.play_now));

        // Play Now opens the calendar; the first opening shows the four tutorial pages over it.
        for (int page = 1; page < 4; page++) {
            click(activity.getString(R.string.ok));
        }
        click(activity.getString(R.string.done));
        assertNull(button(activity.getString(R.string.done)));
        assertTrue(DailyCalendar.hasTriedDailyChallenges());
        assertNotNull(button(dayLabel(LocalDate.now())));
        Solitaire.mwview.showDailyChallengeReminder();
        idle(1);
        assertNull(button(activity.getString(R.string.play_now)));
    }

    // The reminder is turned on and off on the calendar, and kept for the next runs.
    @Test
    public void reminderIsTurnedOnAndOffOnTheCalendar() {
        launch();
        openCalendarFromMenu();
        String remindMe = activity.getString(R.string.notify_me);
        String playNow = activity.getString(R.string.play_now);
        click(remindMe);
        click(dayLabel(LocalDate.now()));
        settle();
        // The next run: the reminder shows once; Play Now opens the calendar, the box ticked.
        launch();
        Solitaire.mwview.showDailyChallengeReminder();
        idle(1);
        click(playNow);
        Solitaire.mwview.showDailyChallengeReminder();
        idle(1);
        assertNull(button(playNow));
        CheckBox remind = (CheckBox) button(remindMe);
        assertTrue(remind.isChecked());
        click(remindMe);
        // Turned off, a run on a new day shows no reminder.
        SFLApp.getSharedPreferences().edit().putString("DailyCalendar_lastRemindDate",
                date(LocalDate.now().minusDays(1)).toParsableString()).commit();
        launch();
        Solitaire.mwview.showDailyChallengeReminder();
        idle(1);
        assertNull(button(playNow));
    }

    @Test
    public void stuckPromptOnTheThirdLostPlayOffersShowMeHow() {
        launch();
        DailyDate d = date(LocalDate.now());
        DailyChallengeArchive.instance().recordDayLost(d, 0);
        DailyChallengeArchive.instance().recordDayLost(d, 0);
        openCalendarFromMenu();
        click(dayLabel(LocalDate.now()));
        settle();
        tapStock();
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        idle(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // Replay
        idle(1);
        AlertDialog stuck = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.daily_stuck_prompt), shadowOf(stuck).getMessage().toString());
        boolean hasSolution = deck().solutionReady();
        stuck.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(DailyCalendar.shownStuckViewSolutionPrompt);
        assertFalse(DailyCalendar.showViewSolutionGuide);
        // The solution plays when the day's deal has one, ending the play as lost; without one
        // nothing happens, as in playSolution.
        assertEquals(hasSolution ? 3 : 2, DailyChallengeArchive.instance().getDayArchive(d).playedGameType[0]);
        assertNull(button(dayLabel(LocalDate.now())));
    }

    @Test
    public void noMoreMovesPromptAfterThreeHintTapsInARow() {
        launch();
        Solitaire.mwview.clearCards(); // nothing left to move
        View hint = toolbarButton(R.drawable.hinttool64);
        hint.performClick();
        idle(1);
        hint.performClick();
        idle(1);
        assertNull(button(activity.getString(R.string.play_now)));
        hint.performClick();
        idle(1);
        click(activity.getString(R.string.play_now));
        assertNotNull(button(dayLabel(LocalDate.now())));
    }

    // ---- the archive and its rules ----

    @Test
    public void archiveRulesAndPersistence() throws Exception {
        launch();
        DailyChallengeArchive a = DailyChallengeArchive.instance();
        DailyDate day = new DailyDate(2026, 3, 10);
        DailyDate otherMonth = new DailyDate(2026, 2, 10);
        // A loss counts a play, no win.
        a.recordDayLost(day, 1);
        assertTrue(a.hasDateBeenPlayed(day, 1));
        assertFalse(a.hasDateBeenPlayed(day, 0));
        assertFalse(a.getDayArchive(day).won);
        // The first win earns the crown and keeps its results; a second win does not.
        assertTrue(a.recordDayWon(day, 500, 90, 120, 1));
        assertFalse(a.recordDayWon(day, 900, 60, 100, 1));
        DayArchive da = a.getDayArchive(day);
        assertEquals(3, da.playedGameType[1]);
        assertEquals(500, da.score[1]);
        // The same day of another month is its own day.
        assertNull(a.getDayArchive(otherMonth));
        assertTrue(a.recordDayWon(otherMonth, 700, 80, 110, 0));
        assertFalse(a.getDayArchive(day).wonGameType[0]);

        // A new run reads the same archive.
        forgetArchive();
        DayArchive again = DailyChallengeArchive.instance().getDayArchive(day);
        assertTrue(again.won && again.wonGameType[1] && !again.wonGameType[0]);
        assertEquals(3, again.playedGameType[1]);
        assertEquals(90, again.time[1]);
        assertEquals(120, again.moves[1]);
        assertTrue(DailyChallengeArchive.instance().getDayArchive(otherMonth).wonGameType[0]);
    }
}
