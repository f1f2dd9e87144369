package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Playing Klondike: each part of play is driven from the start as the player does it, with
 * touches on the board, the toolbar, the back key and the dialogs. Without a saved game the app
 * deals its fixed first-run deal:
 * T0 2D; T1 ~KS 3C; T2 ~QS ~JH 9S; T3 ~QH ~JC ~TD 9H; T4 ~7D ~5C ~QD ~AD QC;
 * T5 ~KD ~3S ~5H ~AH ~6D 2H; T6 ~5S ~KH ~8C ~6H ~3D ~4C 5D; the stock draws
 * 7S 4H JD 3H 7H JS 8S TC 2S 8H 8D 9C 6S 9D AC 7C TH TS 6C 4S 2C KC 4D AS.
 * Later boards come from a saved game the app restores.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private ActivityController<Solitaire> ac;
    private MWView v;

    @After
    public void tearDown() {
        if (ac != null) {
            ac.pause().stop().destroy();
        }
    }

    // ---- the tests ----

    /** Touch moves, with the tableau and foundation rules as the touches meet them. */
    @Test
    public void touchMovesFollowTheRules() {
        start();
        drag(card("2D"), card("3C"));            // red 2 on black 3
        assertSame(t(1), card("2D").getStack());
        assertEquals(0, t(0).size());
        drag(card("9H"), card("QC"));            // wrong rank: back it goes
        assertSame(t(3), card("9H").getStack());
        assertEquals(t(3).cardY(3), card("9H").getCardY());
        tapAt(card("9S"), 0);                    // a tap with no legal move shakes the card
        assertTrue(card("9S").shaking);
        idle(1000);
        assertSame(t(2), card("9S").getStack());
        drag(card("2H"), f(0));                  // only an ace on an empty foundation
        drag(card("QC"), t(0));                  // only a king on an empty column
        drag(card("QC"), card("2H"));
        assertSame(t(5), card("2H").getStack());
        assertSame(t(4), card("QC").getStack());
        draw(3);
        tap(card("JD"));                         // tap: no foundation takes it, the QC does
        assertSame(t(4), card("JD").getStack());
        draw(4);
        drag(card("8S"), card("9H"));
        draw(1);
        tap(card("TC"));
        drag(card("9H"), card("TC"));            // a run of two
        assertEquals(9, t(4).size());
        assertTrue(card("TD").getShowFront());   // the card left on top turns face up
        tap(card("9S"));
        assertSame(t(3), card("9S").getStack());
        assertTrue(card("JH").getShowFront());
        draw(7);
        tap(card("AC"));                         // a tap tries the foundations first
        assertSame(f(0), card("AC").getStack());
        draw(6);
        drag(card("2C"), card("AC"));            // same suit, one rank up
        assertSame(f(0), card("2C").getStack());
        drag(card("8S"), card("2C"));
        assertSame(t(4), card("8S").getStack());
        draw(1);
        drag(card("KC"), t(0));
        assertSame(t(0), card("KC").getStack());
        assertEquals("Moves: 31", label(R.id.moves));

        // with tap-to-move off a tap leaves the card where it is; a double tap sends it up
        prefs().edit().putBoolean("TapMove", false).apply();
        Solitaire.newSettings();
        draw(2);
        tap(card("AS"));
        assertSame(waste(), card("AS").getStack());
        doubleTap(card("AS"));
        assertSame(f(1), card("AS").getStack());
    }

    /** Draw one, draw three (from the settings), recycle. */
    @Test
    public void stockDrawsOneOrThreeAndRecycles() {
        start();
        draw(1);
        assertSame(waste(), card("7S").getStack());
        assertTrue(card("7S").getShowFront());
        draw(23);
        assertEquals(0, v.getStock().size());
        assertEquals(24, waste().size());
        draw(1);                                 // the empty stock recycles the waste
        assertEquals(24, v.getStock().size());
        assertNull(waste());
        assertSame(card("7S"), v.getStock().get(0));
        assertFalse(card("7S").getShowFront());

        prefs().edit().putBoolean("DrawThree", true).apply();
        Solitaire.newSettings();
        draw(1);
        assertEquals(3, waste().size());
        assertSame(card("JD"), waste().getLastCard());
        assertTrue(card("JD").getCardX() > card("7S").getCardX());   // the three fan out
        draw(1);
        undoButton();                            // undo of a draw fans the draw before it again
        assertTrue(card("JD").getCardX() > card("7S").getCardX());
        draw(7);
        draw(1);
        assertEquals(24, v.getStock().size());
    }

    /** The Vegas pass limit: one pass in draw one, three in draw three; undo lifts the block. */
    @Test
    public void vegasLimitsThePassesThroughTheStock() {
        prefs().edit().putInt("Score", 2).apply();
        start();
        assertEquals(-52, Score.score);
        draw(24);
        assertTrue(Score.stockBlocked());
        draw(1);                                 // the red X: no recycle
        assertEquals(24, waste().size());
        undoButton();
        assertFalse(Score.stockBlocked());
        draw(1);
        assertTrue(Score.stockBlocked());

        prefs().edit().putBoolean("DrawThree", true).apply();
        newRandomGame();
        assertEquals(-52, Score.score);
        for (int pass = 1; pass <= 3; pass++) {
            assertFalse(Score.stockBlocked());
            draw(9);                             // 8 draws, then a recycle or the blocked stock
        }
        assertTrue(Score.stockBlocked());
        assertEquals(0, v.getStock().size());
        assertEquals(24, waste().size());
    }

    /** The toolbar's undo and the back key take back every kind of move with its points. */
    @Test
    public void undoTakesBackEveryKindOfMove() {
        prefs().edit().putBoolean("TimeMoves", false).putBoolean("BackUndo", true).apply();
        start();
        drag(card("2D"), card("3C"));
        draw(3);
        tap(card("JD"));
        draw(4);
        drag(card("8S"), card("9H"));
        draw(1);
        tap(card("TC"));
        drag(card("9H"), card("TC"));
        draw(7);
        tap(card("AC"));
        drag(card("AC"), card("2H"));            // foundation to tableau
        assertEquals(5 + 5 + 5 + 5 + 10 - 15, Score.score);

        undoButton();
        assertSame(f(0), card("AC").getStack());
        assertEquals(30, Score.score);
        undoButton();
        assertSame(card("AC"), waste().getLastCard());
        assertEquals(20, Score.score);
        back();                                  // the back key undoes too
        assertSame(card("AC"), v.getStock().get(0));
        assertFalse(card("AC").getShowFront());
        for (int i = 0; i < 6; i++) {
            back();
        }
        undoButton();                            // the run goes back and the TD turns down
        assertSame(t(3), card("9H").getStack());
        assertFalse(card("TD").getShowFront());
        assertEquals(15, Score.score);
        undoButton();                            // TC back to the waste
        undoButton();
        assertSame(card("TC"), v.getStock().get(0));
        assertEquals(10, Score.score);
        undoButton();
        assertSame(waste(), card("8S").getStack());
        assertEquals(5, Score.score);
        for (int i = 0; i < 9; i++) {
            undoButton();
        }
        assertSame(t(0), card("2D").getStack());
        assertEquals(24, v.getStock().size());
        assertEquals(0, Score.score);

        draw(24);
        draw(1);                                 // recycle, then undo it
        undoButton();
        assertEquals(24, waste().size());
        assertSame(card("AS"), waste().getLastCard());
        prefs().edit().putBoolean("DrawThree", true).apply();
        Solitaire.newSettings();
        undoButton();                            // the last single draw
        draw(3);                                 // AS alone, recycle, then three
        assertEquals(3, waste().size());
        undoButton();
        assertEquals(24, v.getStock().size());
        assertSame(card("7S"), v.getStock().get(0));
    }

    /** Undo of a move whose points were held at zero gives back only the points it took. */
    @Test
    public void undoOfAMoveHeldAtZeroGivesBackWhatItTook() {
        prefs().edit().putBoolean("TimeMoves", false).apply();
        start();
        draw(15);
        tap(card("AC"));
        assertEquals(10, Score.score);
        drag(card("AC"), card("2D"));            // -15, held at 0
        assertEquals(0, Score.score);
        undoButton();
        assertEquals(10, Score.score);
    }

    /** Standard points and the Vegas score, cumulative from game to game. */
    @Test
    public void scoringStandardAndVegasCumulative() {
        prefs().edit().putBoolean("TimeMoves", false).apply();
        start();
        draw(3);
        tap(card("JD"));                         // waste to tableau +5
        draw(4);
        drag(card("8S"), card("9H"));
        draw(1);
        tap(card("TC"));
        drag(card("9H"), card("TC"));            // a card turned over +5
        tap(card("9S"));
        draw(7);
        tap(card("AC"));                         // to a foundation +10
        assertEquals(35, Score.score);
        drag(card("AC"), card("2H"));            // back from a foundation -15
        assertEquals(20, Score.score);
        idle(1000);
        assertEquals("Score: 20", label(R.id.score));
        draw(10);
        draw(1);                                 // recycle in draw one -100, never below 0
        assertEquals(0, Score.score);

        prefs().edit().putInt("Score", 2).putBoolean("VegasCumulative", true).apply();
        Solitaire.newSettings();
        newRandomGame();
        assertEquals(2, Score.getScoring());
        assertEquals(-52, Score.score);
        Card ace = null;
        int deals = 1;
        while (true) {
            for (int i = 0; i < 24 && ace == null; i++) {
                draw(1);
                if (waste().getLastCard().getRank() == 1) {
                    ace = waste().getLastCard();
                }
            }
            if (ace != null) {
                break;
            }
            newRandomGame();                     // no Ace in this stock: another deal, another 52
            deals++;
        }
        tap(ace);
        assertEquals(-52 * deals + 5, Score.score);      // +5 a card on a foundation
        newRandomGame();                                 // the total carries over
        assertEquals(-52 * (deals + 1) + 5, Score.score);
    }

    /** The clock starts with the first move, costs 2 points every ten seconds and stops while the app is away. */
    @Test
    public void gameClockRunsAndPausesWithTheApp() {
        start();
        assertEquals(0, v.getGameTime());
        draw(3);
        tap(card("JD"));
        draw(4);
        drag(card("8S"), card("9H"));
        int before = Score.score;
        int secs = v.getGameTime();
        assertTrue(secs > 0);
        idle(10000);
        assertEquals(before - 2, Score.score);
        int now = v.getGameTime();
        assertEquals(secs + 10, now);
        assertTrue(label(R.id.time).startsWith("Time: 0:"));
        ac.pause();
        idle(30000);
        assertEquals(now, v.getGameTime());
        ac.resume();
        idle(5000);
        assertEquals(now + 5, v.getGameTime(), 1);
    }

    /** The clock stops at the win; the next start shows the game's time. */
    @Test
    public void clockStopsAtTheWinAndTheNextStartShowsIt() {
        saveBoard("KH", "", "", "", "", "", "", run("S", 1, 13), run("D", 1, 13), run("C", 1, 13),
                run("H", 1, 12), "", "");
        prefs().edit().putLong("Elapsed", 40000).apply();
        start(5000);                             // the restored clock goes on 3 s after the start
        tap(card("KH"));
        idle(5000);
        assertEquals("Time: 0:42", label(R.id.time));
        ac.pause().stop().destroy();
        start(100);
        assertEquals("Time: 0:42", label(R.id.time));
    }

    /** The hint button shows each move in turn, then draw; nothing left says so. */
    @Test
    public void hintsShowEachMoveInTurn() {
        start();
        toolbarButton(R.drawable.hinttool64);
        assertEquals("Move 1 of 2", label(R.id.hint));
        idle(1400);
        assertEquals("Move 2 of 2", label(R.id.hint));
        idle(2000);
        drag(card("2D"), card("3C"));
        toolbarButton(R.drawable.hinttool64);
        assertEquals("Draw a card", label(R.id.hint));
        idle(2000);
        draw(24);
        tap(card("AS"));
        toolbarButton(R.drawable.hinttool64);
        assertEquals("Recycle the deck", label(R.id.hint));
        idle(2000);

        ac.pause().stop().destroy();
        ac = null;
        saveBoard("~AH ~KH ~QH ~JH ~TH ~9H ~8H ~7H ~6H ~5H ~4H ~3H 2H", "", "", "", "", "", "",
                run("S", 1, 13), run("D", 1, 13), run("C", 1, 13), "", "", "");
        start();
        toolbarButton(R.drawable.hinttool64);
        assertEquals("No more moves", label(R.id.hint));
    }

    /** With auto hints on, 15 s without a touch make a move glow. */
    @Test
    public void autoHintGlowsAfterFifteenIdleSeconds() {
        prefs().edit().putBoolean("AutoHints", true).apply();
        start();
        tap(card("2H"));
        int views = ((ViewGroup) v.getParent()).getChildCount();
        idle(10000);
        assertEquals(views, ((ViewGroup) v.getParent()).getChildCount());
        idle(6000);
        assertEquals(views + 2, ((ViewGroup) v.getParent()).getChildCount());
        tap(card("9S"));                         // a touch takes the glow away
        assertEquals(views, ((ViewGroup) v.getParent()).getChildCount());
    }

    /** Every card face up, stock and waste empty: auto-complete is offered and plays out. */
    @Test
    public void autoCompleteIsOfferedAndPlaysOut() {
        saveBoard("KS QH JC TD", "KD QC JH TS 9D", "KC QD JS TH", "KH QS JD TC", "", "", "",
                run("S", 1, 9), run("D", 1, 8), run("C", 1, 9), run("H", 1, 9), "", "");
        start();
        tap(card("9D"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finish the game automatically?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20000);
        for (int i = 0; i < 4; i++) {
            assertEquals(13, f(i).size());
        }
        assertEquals("You won!", label(R.id.msg));
    }

    /** "No" to auto-complete puts AUTO in Undo's place; when AUTO goes, Undo comes back. */
    @Test
    public void undoComesBackWhenAutoCompleteGoes() {
        prefs().edit().putBoolean("BackUndo", true).apply();
        saveBoard("KS QH JC TD", "KD QC JH TS 9D", "KC QD JS TH", "KH QS JD TC", "", "", "",
                run("S", 1, 9), run("D", 1, 8), run("C", 1, 9), run("H", 1, 9), "", "");
        start();
        tap(card("9D"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(View.GONE, button(R.drawable.undotool64).getVisibility());
        assertEquals(View.VISIBLE, button(R.drawable.completetool64).getVisibility());
        back();
        assertEquals(View.VISIBLE, button(R.drawable.undotool64).getVisibility());
        assertEquals(View.GONE, button(R.drawable.completetool64).getVisibility());
    }

    /**
     * The last card home wins; the statistics keep the win across runs; the winning
     * animation runs until a tap; each card reaching a foundation is celebrated.
     */
    @Test
    public void winIsRecordedAcrossRunsAndCelebrated() {
        for (int game = 1; game <= 2; game++) {
            saveBoard("KH", "QH", "", "", "", "", "", run("S", 1, 13), run("D", 1, 13), run("C", 1, 13),
                    run("H", 1, 11), "", "");
            start();
            final int[] glows = new int[1];
            ((ViewGroup) v.getParent()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    glows[0] += child instanceof ImageView ? 1 : 0;
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            tap(card("QH"));
            assertEquals(1, glows[0]);                    // a glow behind the card
            tapAt(card("KH"), 0);
            assertTrue(Solitaire.blocked);                // the winning animation runs
            assertEquals("You won!", label(R.id.msg));
            touch(MotionEvent.ACTION_DOWN, 100, 300);     // until a tap
            assertFalse(Solitaire.blocked);
            assertTrue(Solitaire.isCongratsShowing());
            assertEquals(game, prefs().getInt("Stats1Won", 0));
            assertEquals(game, prefs().getInt("Stats1CurStreak", 0));
            ac.pause().stop().destroy();
            ac = null;
        }
        start();                                          // Replay after the finished game: its cards again
        toolbarButton(R.drawable.playtool64);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        idle(20000);
        assertSame(card("KH"), t(0).getLastCard());
    }

    /** Leaving mid-game saves it; the next start brings it back and undo still works. */
    @Test
    public void saveAndRestoreKeepTheGameAndItsUndo() {
        start();
        drag(card("2D"), card("3C"));
        draw(3);
        tap(card("JD"));
        String moves = label(R.id.moves);
        int score = Score.score;
        int secs = v.getGameTime();
        ac.pause().stop().destroy();
        Score.score = 999;

        start(100);
        assertSame(t(1), card("2D").getStack());
        assertSame(t(4), card("JD").getStack());
        assertSame(card("4H"), waste().getLastCard());
        assertEquals(21, v.getStock().size());
        assertFalse(card("AD").getShowFront());
        assertEquals(moves, label(R.id.moves));
        assertEquals(score, Score.score);
        assertEquals(secs, v.getGameTime());
        undoButton();
        assertSame(card("JD"), waste().getLastCard());
        assertEquals(score - 5, Score.score);
        undoButton();
        undoButton();
        undoButton();
        undoButton();
        assertSame(t(0), card("2D").getStack());
        assertEquals(24, v.getStock().size());
    }

    /** The settings row opens the statistics screen, which shows the figures per draw mode. */
    @Test
    public void statisticsScreenShowsTheFigures() {
        prefs().edit().putInt("Stats1Won", 3).putInt("Stats1Lost", 2).putInt("Stats3Won", 1)
                .putInt("Stats1ShortWinTime", 75).putInt("Stats1HighStdScore", 4200).apply();
        start();
        toolbarButton(R.drawable.settingstool64);
        Intent i = shadowOf(ac.get()).getNextStartedActivity();
        Preferences settings = Robolectric.buildActivity(Preferences.class, i).setup().get();
        android.preference.Preference row = settings.findPreference("statsScreen");
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        Intent stats = shadowOf(settings).getNextStartedActivity();
        assertEquals(Statistics.class.getName(), stats.getComponent().getClassName());
        Statistics screen = Robolectric.buildActivity(Statistics.class, stats).setup().get();
        assertEquals("3", text(screen, R.id.gameswon1));
        assertEquals("2", text(screen, R.id.gameslost1));
        assertEquals("1", text(screen, R.id.gameswon3));
        assertEquals("4200", text(screen, R.id.highstdscore1));
        assertEquals("1:15", text(screen, R.id.shortwintime1));
    }

    /** A rotation during the deal and after it lays the board out again, same Solitaire. */
    @Test
    public void rotationLaysTheBoardOutAgainInPlace() {
        start();
        Solitaire s = ac.get();
        toolbarButton(R.drawable.playtool64);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        touch(MotionEvent.ACTION_DOWN, 5, 5);    // no ad
        assertTrue(v.isDealing());
        rotate("+land");
        idle(20000);
        assertFalse(v.isDealing());
        assertTrue(f(1).getStackY() > f(0).getStackY());  // the foundations run down one side
        assertEquals(t(6).getStackX(), t(6).getLastCard().getCardX());
        rotate("+port");
        idle(1000);
        assertSame(s, ac.get());
        assertEquals(f(0).getStackY(), f(1).getStackY());
        assertEquals(t(6).getStackX(), t(6).getLastCard().getCardX());
    }

    /** The rules of the stacks: which groups a tableau and a foundation take. */
    @Test
    public void tableauAndFoundationAcceptance() {
        saveBoard("", "~KS 3C", "9S", "8H 7C", "", "", "", "AD", "", "", "", "", "KD 2D 3D 2H 8S");
        start();
        assertFalse(t(0).add(group("3D"), false));        // an empty column takes only a king
        assertTrue(t(0).add(group("KD"), false));
        assertFalse(t(4).add(group("KS"), false));        // never a face-down card
        assertFalse(t(1).add(group("3D"), false));        // one rank lower
        assertFalse(t(2).add(group("8S"), false));        // and of the other colour
        assertTrue(t(2).add(group("8H", "7C"), false));   // a run
        assertEquals(3, t(2).size());
        assertFalse(f(1).add(group("2H"), false));        // an empty foundation takes only an ace
        assertFalse(f(0).add(group("2H"), false));        // the same suit
        assertFalse(f(0).add(group("3D"), false));        // one rank higher
        assertTrue(f(0).add(group("2D"), false));
        assertFalse(f(0).add(group("8H", "7C"), false));  // one card at a time
    }

    // ---- harness ----

    private MWView start() {
        return start(20000);
    }

    /** Launches the app; a first run deals, which takes a while. */
    private MWView start(long ms) {
        ac = Robolectric.buildActivity(Solitaire.class).setup();
        idle(ms);
        v = Solitaire.mwview;
        return v;
    }

    /** Writes a game in progress as the app saves it: stack i bottom first, "~" face down. */
    private static void saveBoard(String... stacks) {
        ArrayList<SaveGameCard> l = new ArrayList<SaveGameCard>();
        for (int s = 0; s < stacks.length; s++) {
            int pos = 0;
            for (String n : stacks[s].split(" ")) {
                if (n.isEmpty()) {
                    continue;
                }
                boolean down = n.startsWith("~");
                n = n.replace("~", "");
                l.add(new SaveGameCard(l.size(), "SDCH".indexOf(n.charAt(1)) + 1,
                        "A23456789TJQK".indexOf(n.charAt(0)) + 1, s, pos++, down ? 0 : 1));
            }
        }
        for (int suit = 0; suit < 4; suit++) {           // the cards not named lie in the stock
            for (int r = 1; r <= 13; r++) {
                String n = "" + "A23456789TJQK".charAt(r - 1) + "SDCH".charAt(suit);
                if (!String.join(" ", stacks).contains(n)) {
                    l.add(new SaveGameCard(l.size(), suit + 1, r, 11, l.size(), 0));
                }
            }
        }
        GameDB db = new GameDB(RuntimeEnvironment.getApplication());
        db.open();
        db.saveGame(l);
        db.deleteUndos();
        db.close();
        prefs().edit().putBoolean("whatsnew-8", false).putLong("NewInstallTimestamp", 1).apply();
    }

    private static String run(String suit, int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int r = from; r <= to; r++) {
            b.append("A23456789TJQK".charAt(r - 1)).append(suit).append(' ');
        }
        return b.toString().trim();
    }

    private CardGroup group(String... names) {
        CardGroup g = new CardGroup();
        for (String n : names) {
            g.add(card(n));
        }
        return g;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MWSolitaire", 0);
    }

    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        ac.configurationChange();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private Tableau t(int i) {
        return v.getTableaus()[i];
    }

    private Foundation f(int i) {
        return v.getFoundations()[i];
    }

    /** The card of that name ("TC" ten of clubs). */
    private Card card(String n) {
        int rank = "A23456789TJQK".indexOf(n.charAt(0)) + 1;
        int suit = "SDCH".indexOf(n.charAt(1)) + 1;
        for (Card c : v.getDeck().getCards()) {
            if (c.getRank() == rank && c.getSuit() == suit) {
                return c;
            }
        }
        throw new AssertionError(n);
    }

    private CardStack waste() {
        for (Card c : v.getDeck().getCards()) {
            if (c.getStack() instanceof Waste) {
                return c.getStack();
            }
        }
        return null;
    }

    private String label(int id) {
        return ((TextView) ac.get().findViewById(id)).getText().toString();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    private void tapAt(int x, int y, long after) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(MotionEvent.ACTION_UP, x, y);
        if (after > 0) {
            idle(after);
        }
    }

    /** Taps the visible top strip of the card. */
    private void tap(Card c) {
        tapAt(c, 400);
    }

    private void tapAt(Card c, long after) {
        tapAt(c.getCardX() + c.getW() / 2, c.getCardY() + 3, after);
    }

    private void doubleTap(Card c) {
        int x = c.getCardX() + c.getW() / 2;
        int y = c.getCardY() + 3;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(100);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(1000);
    }

    private void draw(int n) {
        for (int i = 0; i < n; i++) {
            Stock s = v.getStock();
            tapAt(s.getStackX() + s.getW() / 2, s.getStackY() + s.getH() / 2, 400);
        }
    }

    /** Drags the card (and those above it) so that it lands on the card or empty slot target. */
    private void drag(Card c, Object target) {
        int tx;
        int ty;
        if (target instanceof Card) {
            tx = ((Card) target).getCardX();
            ty = ((Card) target).getCardY() + ImageManager.getCardH() / 4;
        } else {
            tx = ((CardStack) target).getStackX();
            ty = ((CardStack) target).getStackY();
        }
        int gx = c.getCardX() + c.getW() / 2;
        int gy = c.getCardY() + 3;
        int ex = tx + c.getW() / 2;
        int ey = ty + 3;
        touch(MotionEvent.ACTION_DOWN, gx, gy);
        for (int i = 1; i <= 8; i++) {
            idle(20);
            touch(MotionEvent.ACTION_MOVE, gx + (ex - gx) * i / 8, gy + (ey - gy) * i / 8);
        }
        touch(MotionEvent.ACTION_UP, ex, ey);
        idle(1000);
    }

    private void newRandomGame() {
        toolbarButton(R.drawable.playtool64);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        touch(MotionEvent.ACTION_DOWN, 5, 5);    // a touch lets the deal go on without its ad
        touch(MotionEvent.ACTION_UP, 5, 5);
        idle(20000);
    }

    /** Clicks the toolbar button that shows that picture. */
    private void toolbarButton(int drawable) {
        button(drawable).performClick();
    }

    private ImageView button(int drawable) {
        ViewGroup bar = (ViewGroup) ac.get().findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ImageView b = (ImageView) bar.getChildAt(i);
            if (shadowOf(b.getDrawable()).getCreatedFromResId() == drawable) {
                return b;
            }
        }
        throw new AssertionError("no button " + drawable);
    }

    private void back() {
        ac.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ac.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(400);
    }

    private void undoButton() {
        toolbarButton(R.drawable.undotool64);
        idle(400);
    }
}
