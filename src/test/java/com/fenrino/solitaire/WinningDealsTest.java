/*
 * Drives Solitaire under Robolectric through the deal menu, the toolbar, touch events and the
 * solution player, reaching private fields of the view by reflection. Stored deals come from the
 * winners.txt asset, which winners() parses into deal orders and solution moves; winByTouch
 * replays a solution as taps and drags, while the last test steps the built-in solution player
 * through every stored deal. Each test launches one activity, and dealt() waits out the deal after
 * every menu pick, closing an interstitial first if one is showing. Stack indices 7 to 10 are
 * counted as foundations and 11 is tapped as the stock.
 */
package com.fenrino.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The deal kinds from the game menu (random with the Vegas hidden winner, winning,
 * replay, first-time), "Show Me How", the per-deal leaderboards, the congratulations screen and
 * the rate / tell-a-friend prompts; and every stored solution played to a win.
 */
@RunWith(RobolectricTestRunner.class)
public class WinningDealsTest {
    /**
     * Item positions in the deal type dialog, so they must follow that list's order.
     */
    private static final int RANDOM = 0, WINNING = 1, REPLAY = 4;

    private org.robolectric.android.controller.ActivityController<Solitaire> controller;
    private Solitaire activity;
    private MWView view;

    /** A stored deal: game id, draw mode, card codes in deal order, solution moves. */
    private static class Line {
        String gid;
        int draw;
        /**
         * Card codes are suit index times 13 plus rank index, matching encodeDeckCompact so the
         * two can be compared.
         */
        byte[] order = new byte[52];
        /**
         * Each move is from stack, to stack and card count.
         */
        List<int[]> moves = new ArrayList<>();
    }

    /**
     * Builds the activity without tearing down an earlier one; a test that restarts destroys the
     * old controller itself.
     */
    private void launch() {
        controller = Robolectric.buildActivity(Solitaire.class).setup();
        activity = controller.get();
        view = Solitaire.mwview;
        dealt();
    }

    private static void idle(int secs) {
        ShadowLooper.idleMainLooper(secs, TimeUnit.SECONDS);
    }

    private static void idleMs(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private List<Line> winners() throws Exception {
        List<Line> l = new ArrayList<>();
        // Lines are a game id, the draw mode, 52 two-letter cards, then moves written as
        // from-to-count.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(activity.getAssets().open("winners.txt")))) {
            String s;
            while ((s = r.readLine()) != null) {
                // Blank lines and lines starting with # are skipped.
                if (s.trim().isEmpty() || s.startsWith("#")) {
                    continue;
                }
                String[] t = s.trim().split("\\s+");
                Line w = new Line();
                w.gid = t[0];
                w.draw = Integer.parseInt(t[1]);
                for (int i = 0; i < 52; i++) {
                    // Rank letter first, suit second: "Th" gives 3*13+9=48 and "As" gives 0.
                    w.order[i] = (byte) ("sdch".indexOf(t[2 + i].charAt(1)) * 13 + "A23456789TJQK".indexOf(t[2 + i].charAt(0)));
                }
                // Moves start at token 54, after the id, the draw mode and the 52 cards.
                for (int i = 54; i < t.length; i++) {
                    String[] m = t[i].split("-");
                    w.moves.add(new int[] {Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2])});
                }
                l.add(w);
            }
        }
        return l;
    }

    /**
     * Reads the file again on each call and fails with the id when no line has it.
     */
    private Line winner(String gid) throws Exception {
        for (Line w : winners()) {
            if (w.gid.equals(gid)) {
                return w;
            }
        }
        throw new AssertionError(gid);
    }

    private Deck deck() {
        return view.getDeck();
    }

    private CardStack[] stacks() {
        // The view's private array of every stack, in the index order the moves use.
        return ReflectionHelpers.getField(view, "allStacks");
    }

    private int onFoundations() {
        int n = 0;
        // All 52 cards here means the game is won.
        for (int i = 7; i < 11; i++) {
            n += stacks()[i].size();
        }
        return n;
    }

    /** A toolbar button by its field name in Toolbar. */
    private View button(String name) {
        // The toolbar is private to the view, and its buttons are private to the toolbar.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "toolbar"), name);
    }

    private AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A button of the latest alert; its listener runs from the main looper. */
    private void press(int which) {
        // The click's listener runs from the main looper, so the looper is drained before the test
        // checks the result.
        latest().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Game menu (toolbar play button) and a pick in the deal type dialog. */
    private void menu(int item) {
        // Asserting the title first makes a pick land only on the deal type dialog.
        button("playButton").performClick();
        AlertDialog d = latest();
        assertEquals(activity.getString(R.string.dealtype), shadowOf(d).getTitle().toString());
        shadowOf(d).clickOnItem(item);
        dealt();
    }

    /** Lets a deal finish, closing the interstitial the deal may show first as the player does. */
    private void dealt() {
        // One second lets the pick post its work, which may include an interstitial shown before
        // the deal.
        idle(1);
        android.app.Dialog ad = ShadowDialog.getLatestDialog();
        View close = ad != null && ad.isShowing() ? find(ad.getWindow().getDecorView(), "Close") : null;
        if (close != null) {
            close.performClick();
        }
        // Waits at most twenty seconds for dealing to finish.
        for (int i = 0; i < 20 && view.isDealing(); i++) {
            idle(1);
        }
        idle(1);
    }

    private static View find(View v, String text) {
        // Only a Button whose text is exactly the search text matches; the search is depth first
        // and returns the first hit.
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private void setting(String key, Object value) {
        if (value instanceof Boolean) {
            // Any value other than a Boolean is cast to Integer, so another type fails with a
            // ClassCastException.
            Solitaire.settings.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            Solitaire.settings.edit().putInt(key, (Integer) value).apply();
        }
        // Makes the view read the changed settings at once.
        view.newSettings();
    }

    private void touch(int action, int x, int y, long down) {
        // Down and up share one down time, so the view sees them as a single gesture.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private void tapStock() {
        CardStack s = stacks()[11];
        long t = SystemClock.uptimeMillis();
        // Touches the middle of the stock stack.
        touch(MotionEvent.ACTION_DOWN, s.getStackX() + s.getW() / 2, s.getStackY() + s.getH() / 2, t);
        touch(MotionEvent.ACTION_UP, s.getStackX() + s.getW() / 2, s.getStackY() + s.getH() / 2, t);
    }

    /** Plays one solution move as the player does: a tap on the stock, or a drag and drop. */
    private void playByTouch(int[] m) {
        CardStack[] s = stacks();
        // A move from stack 11, or from 12 back to 11, is played as a tap on the stock rather than
        // a drag.
        if (m[0] == 11 || m[0] == 12) {
            if (m[1] == 11 || m[0] == 11) {
                tapStock();
                idleMs(600);
                return;
            }
        }
        // The lowest of the moved cards: with 5 cards on the stack and a count of 3, index 2,
        // taking cards 2, 3 and 4.
        Card c = s[m[0]].get(s[m[0]].size() - m[2]);
        int x = c.getCardX() + c.getW() / 2;
        // Grabs the card 3 pixels below its top edge.
        int y = c.getCardY() + 3;
        CardStack to = s[m[1]];
        int tx = to.getStackX() + c.getW() / 2;
        // On a tableau the drop point is where the next card would go; on any other stack it is
        // the stack's top edge.
        int ty = (to instanceof Tableau ? ((Tableau) to).newCardY() : to.getStackY()) + 3;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        // Six moves to a point off the board come before the move onto the target.
        for (int i = 0; i < 6; i++) {
            touch(MotionEvent.ACTION_MOVE, -500, -500, t);
        }
        touch(MotionEvent.ACTION_MOVE, tx, ty, t);
        touch(MotionEvent.ACTION_UP, tx, ty, t);
        // 600 ms let the move finish before the next one reads card positions.
        idleMs(600);
    }

    private void winByTouch(Line w) {
        for (int[] m : w.moves) {
            playByTouch(m);
        }
        assertEquals(52, onFoundations());
    }

    private String msg() {
        return ((TextView) activity.findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void randomDealAndTheVegasHiddenWinner() throws Exception {
        launch();
        // The opening deal, to check that a random pick deals other cards.
        byte[] before = deck().encodeDeckCompact();
        menu(RANDOM);
        assertFalse(deck().playingAWinner);
        assertNull(deck().getGid());
        assertFalse(java.util.Arrays.equals(before, deck().encodeDeckCompact()));
        // A fresh deal leaves 24 cards in the stock.
        assertEquals(24, stacks()[11].size());

        // Vegas: one random deal in four is a winnable deal, played as a random one.
        setting("Score", 2);
        // With nextInt fixed at 2, the Vegas random pick turns into stored deal 1001, yet it plays
        // as a random deal with the winning button hidden.
        ReflectionHelpers.setField(view, "vegasRand", new Random() {
            @Override
            public int nextInt(int bound) {
                return 2;
            }
        });
        menu(RANDOM);
        assertEquals("1001", deck().getGid());
        assertFalse(deck().playingAWinner);
        assertArrayEquals(winner("1001").order, deck().encodeDeckCompact());
        assertEquals(View.GONE, button("winningButton").getVisibility());

        // At 0 the pick stays an ordinary random deal with no id.
        ReflectionHelpers.setField(view, "vegasRand", new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
        menu(RANDOM);
        assertNull(deck().getGid());
    }

    @Test
    public void winningDealsInTurnWithTheirIdsThenNoneLeft() throws Exception {
        launch();
        menu(WINNING);
        assertTrue(deck().playingAWinner);
        assertEquals("1001", deck().getGid());
        assertArrayEquals(winner("1001").order, deck().encodeDeckCompact());
        assertEquals(View.VISIBLE, button("winningButton").getVisibility());
        button("winningButton").performClick();
        // The winning button's dialog titles the deal with its id.
        assertEquals(activity.getString(R.string.menu_win) + " #1001", shadowOf(latest()).getTitle().toString());
        latest().dismiss();
        // Destroying and relaunching checks that the deal and its button come back.
        controller.pause().stop().destroy();     // the next start brings the deal back with its star
        launch();
        assertEquals("1001", deck().getGid());
        assertEquals(View.VISIBLE, button("winningButton").getVisibility());

        // The next winning pick takes the next id in the draw-one sequence.
        menu(WINNING);
        assertEquals("1002", deck().getGid());

        setting("DrawThree", true);
        // Draw-three deals keep their own sequence, starting at 3001.
        menu(WINNING);
        assertEquals("3001", deck().getGid());
        assertTrue(deck().drawThree);

        // All draw-one deals used: the player is offered a random deal instead.
        int ones = 0;
        for (Line w : winners()) {
            ones += w.draw == 1 ? 1 : 0;
        }
        setting("DrawThree", false);
        // Setting the next index to the number of draw-one deals leaves none, so the pick offers a
        // random deal and keeps the current deal until answered.
        Solitaire.settings.edit().putInt("NextWinner1", ones).apply();
        menu(WINNING);
        assertEquals(activity.getString(R.string.playrandominstead), shadowOf(latest()).getMessage().toString());
        assertEquals("3001", deck().getGid());
        // The negative answer deals a random game.
        press(DialogInterface.BUTTON_NEGATIVE);
        dealt();
        assertNull(deck().getGid());
        assertFalse(deck().playingAWinner);

        // Vegas scoring offers no winning deal.
        setting("Score", 2);
        // Under Vegas scoring the pick is refused with a message even though draw-one deals are
        // available again.
        Solitaire.settings.edit().putInt("NextWinner1", 0).apply();
        menu(WINNING);
        assertEquals(activity.getString(R.string.vegasnowin), shadowOf(latest()).getMessage().toString());
        assertNull(deck().getGid());
    }

    @Test
    public void replayDealsTheSameCardsButNotUnderVegasCumulative() throws Exception {
        launch();
        menu(WINNING);
        byte[] order = deck().encodeDeckCompact();
        // Drawing one card leaves 23 in the stock, so a replay can be seen to restore the deal.
        tapStock();
        idle(1);
        assertEquals(23, stacks()[11].size());

        // Replay deals the same order with the same id, marks the game as replayed and not a first
        // play, and refills the stock to 24.
        menu(REPLAY);
        assertArrayEquals(order, deck().encodeDeckCompact());
        assertEquals("1001", deck().getGid());
        assertTrue(deck().playingAWinner);
        assertTrue(view.replayed);
        assertFalse(Score.isFirstPlay());
        assertEquals(24, stacks()[11].size());

        tapStock();
        idle(1);
        setting("Score", 2);
        setting("VegasCumulative", true);
        // Vegas cumulative refuses the replay, and the board keeps its 23-card stock.
        menu(REPLAY);
        assertEquals(activity.getString(R.string.vegasnoreplay), shadowOf(latest()).getMessage().toString());
        assertEquals(23, stacks()[11].size());
    }

    @Test
    public void aNewInstallStartsOnTheFirstTimeDeal() throws Exception {
        // No earlier run has written the preferences, so this launch is a new install; its first
        // deal stores dealFTUE as false.
        launch();
        assertTrue(Solitaire.isNewInstall);
        assertFalse(Solitaire.settings.getBoolean("dealFTUE", true));
        byte[] dealt = deck().encodeDeckCompact();
        assertFalse(deck().playingAWinner);
        menu(RANDOM);
        // dealFTUE deals the same cards the first start dealt.
        deck().dealFTUE();
        assertArrayEquals(dealt, deck().encodeDeckCompact());
    }

    @Test
    public void showMeHowPlaysTheSolutionWithThePlayerButtons() throws Exception {
        launch();
        menu(WINNING);
        button("winningButton").performClick();
        // Accepting Show Me How starts the solution player with its buttons on screen, from a
        // freshly dealt board.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.playingSolution());
        assertNotNull(view.solStop);
        assertNotNull(view.solPlay.getParent());
        assertEquals(24, stacks()[11].size());

        idle(2);
        // After two seconds, one move has been played and all 52 cards are visible.
        assertEquals(1, step());
        assertEquals(52, shown());
        // Pause steps one move and gives the pause button the asserted background color; no move
        // follows while it is paused.
        view.solPause.performClick();
        assertEquals(2, step());
        assertEquals(0xff1e90ff, ((android.graphics.drawable.ColorDrawable) view.solPause.getBackground()).getColor());
        idle(5);
        assertEquals(2, step());
        // Play starts stepping again.
        view.solPlay.performClick();
        idle(1);
        assertEquals(3, step());
        // Pausing and resuming the activity does not stop the solution.
        controller.pause().resume();             // leaving the app pauses it; play goes on
        view.solPlay.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, step());

        view.solFwd.performClick();
        idle(3);
        view.solFastFwd.performClick();
        // Fast forward is given up to 60 seconds to reach the end.
        for (int i = 0; i < 12 && view.playingSolution(); i++) {
            idle(5);
        }
        assertFalse(view.playingSolution());
        assertEquals(52, onFoundations());
        assertEquals(52, shown());
        AlertDialog d = latest();
        assertEquals(activity.getString(R.string.solu_replay_title), shadowOf(d).getTitle().toString());
        // Item 1 of the dialog after the solution replays the same deal.
        shadowOf(d).clickOnItem(1);
        dealt();
        assertEquals("1001", deck().getGid());
        assertTrue(view.replayed);
        assertEquals(24, stacks()[11].size());

        // Stop ends the solution at once and offers a new game.
        button("winningButton").performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        idle(3);
        // Stop ends play at once and removes the stop button; item 0 of the dialog it shows opens
        // the deal type menu.
        view.solStop.performClick();
        assertFalse(view.playingSolution());
        assertNull(view.solStop);
        shadowOf(latest()).clickOnItem(0);
        assertEquals(activity.getString(R.string.dealtype), shadowOf(latest()).getTitle().toString());
    }

    /** Card views the player can see. */
    private int shown() {
        // Counts the deck's cards whose view is VISIBLE.
        int n = 0;
        for (Card c : deck().getCards()) {
            n += c.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** Moves the solution player has played. */
    private int step() {
        // Reads the solution player's private move counter.
        return (Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(view, "solutionPlayer"), "step");
    }

    @Test
    public void winningAWinningDealRanksOnItsBoards() throws Exception {
        launch();
        Solitaire.settings.edit().putString("Alias", "Ann").apply();
        // The alias is read again so the win is recorded under it.
        view.aliasChanged();
        setting("Congrats", true);
        menu(WINNING);
        winByTouch(winner("1001"));
        // A first play ranks first on the first-play board.
        assertEquals(activity.getString(R.string.leaderboardRanked, 1, activity.getString(R.string.firstPlay)), msg());
        assertEquals(1, deck().getFirstPlays().size());
        assertEquals("Ann", deck().getBestScores().get(0).alias);
        assertEquals(Score.stdScore, deck().getBestScore());
        int firstScore = Score.stdScore;
        int firstTime = deck().getBestTime();
        // Touch play may take up to 20 moves more or fewer than the stored solution.
        assertEquals(winner("1001").moves.size(), deck().getBestMoves(), 20);

        // The replay is no first play: it goes on the other two boards, kept in the settings.
        tapStock();
        idle(1);
        menu(REPLAY);
        winByTouch(winner("1001"));
        // The replay is no first play, so it ranks on one of the two other boards.
        assertTrue(msg(), msg().matches("Ranked #[12] for (best score|fewest moves)!"));
        assertEquals(1, deck().getFirstPlays().size());
        assertEquals(2, deck().getBestScores().size());
        // The moves board is stored as entries separated by semicolons, two after two wins.
        assertEquals(2, Solitaire.settings.getString("WinLB_1001_moves", "").split(";").length);
        // The best score is the larger of the two wins.
        assertEquals(Math.max(firstScore, Score.stdScore), deck().getBestScore());
        assertTrue(deck().getBestTime() <= firstTime);
        button("winningButton").performClick();
        assertTrue(shadowOf(latest()).getMessage().toString().contains("1. Ann"));
    }

    @Test
    public void congratulationsThenTheRateAndTellAFriendPrompts() throws Exception {
        launch();
        // One win adds one event to each count: 4 becomes 5, which brings the rate prompt; 8
        // becomes 9.
        Solitaire.settings.edit().putInt("RateEvents", 4).putInt("TellFriendEvents", 8).apply();
        menu(WINNING);
        winByTouch(winner("1001"));
        int moves = deck().getBestMoves();
        // The congratulations follow the winning animation.
        idle(10);
        assertTrue(Solitaire.isCongratsShowing());
        // The dialog is a private field of the congratulations popup.
        android.app.Dialog congrats = ReflectionHelpers.getField(activity.congratsPopup, "dialog");
        assertEquals(String.valueOf(Score.stdScore), text(congrats, R.id.winScore));
        assertEquals(String.valueOf(Score.stdScore), text(congrats, R.id.bestScore));
        assertEquals(String.valueOf(moves), text(congrats, R.id.winMoves));
        assertEquals(String.valueOf(moves), text(congrats, R.id.bestMoves));
        assertEquals(activity.getString(R.string.leaderboardRanked, 1, activity.getString(R.string.firstPlay)),
                text(congrats, R.id.congratsText));

        // Fifth win: the rate prompt; Rate opens the store page.
        assertEquals(activity.getString(R.string.pleaserate), shadowOf(latest()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith(activity.getPackageName()));

        // New Deal closes the congratulations and opens the deal type menu, where REPLAY is
        // picked.
        congrats.findViewById(R.id.congratsNewDeal).performClick();
        assertFalse(Solitaire.isCongratsShowing());
        assertEquals(activity.getString(R.string.dealtype), shadowOf(latest()).getTitle().toString());
        shadowOf(latest()).clickOnItem(REPLAY);
        dealt();

        // Tenth win counted for tell-a-friend (rating is done): its prompt follows the congratulations.
        winByTouch(winner("1001"));
        idle(10);
        assertTrue(Solitaire.isCongratsShowing());
        assertEquals(activity.getString(R.string.pleasetellafriend), shadowOf(latest()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Tell-a-friend opens a chooser around a send intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // ---- all stored solutions ----

    @Test
    public void everyStoredSolutionPlaysToAWin() throws Exception {
        launch();
        List<Line> all = winners();
        // The file must hold at least 20 deals.
        assertTrue(all.size() >= 20);
        for (Line w : all) {
            // Deals the stored game by its id.
            assertTrue(deck().getThisWinner(Integer.parseInt(w.gid), true));
            deck().drawThree = w.draw == 3;
            view.playSolution();
            assertTrue(w.gid, view.playingSolution());
            for (int[] m : w.moves) {
                if (m[0] == 11) {
                    // a draw takes as many cards as the game's draw does
                    assertEquals(w.gid, Math.min(w.draw, stacks()[11].size()), m[2]);
                }
                // Each pause click steps the solution one move.
                view.solPause.performClick();
            }
            assertEquals(w.gid, 52, onFoundations());
            // The player's step count equals the number of stored moves.
            assertEquals(w.moves.size(), step());
            // the last step ends the solution
            idle(3);
            assertFalse(view.playingSolution());
            // Closes the dialog shown at the end before the next deal.
            latest().dismiss();
        }
    }
}
