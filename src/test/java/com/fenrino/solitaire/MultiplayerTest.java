/*
 * Runs the Solitaire activity under Robolectric and plays multiplayer matches against a GameServer
 * on loopback, with Opponent clients on the other side. Every match message is an EsObject whose
 * integer "t" gives its type. Client threads fill each Opponent's lists while the test thread
 * polls them through waitUntil, which also runs the main looper and can move its fake clock
 * forward. Private fields of the board are read by reflection to check its state. The fields hold
 * the server, the opponents and the activity of the current test, and tearDown closes them in
 * order.
 */
package com.fenrino.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.electrotank.electroserver5.client.api.EsMessageType;
import com.electrotank.electroserver5.client.api.EsPrivateMessageEvent;
import com.electrotank.electroserver5.client.api.EsUserUpdateEvent;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.electrotank.electroserver5.server.GameServer;
import com.fenrino.ElectroClient.MWEsConstants.MWEsNotification;
import com.fenrino.ElectroClient.MWEsServer;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * Multiplayer from the game menu, through the game-server stand-in on loopback. The app's board is
 * one player; the other is a plain client (Opponent) driving MWEsServer directly.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

    /** The second player: a plain client that sends and receives the match messages. */
    public static class Opponent implements MWEsServer.IMWEsServerListener {
        /**
         * The client connection; tearDown closes it, and closing it early is how a test makes this
         * player drop out.
         */
        final MWEsServer es;
        /**
         * Written on the client's threads and read by the test thread, so every access is
         * synchronized on the Opponent.
         */
        final List<MWEsNotification> notes = new ArrayList<>();
        final List<EsObject> inbox = new ArrayList<>();
        /**
         * Volatile because a client thread sets it and the test thread polls it.
         */
        volatile boolean otherLeft;

        Opponent(String alias, boolean drawThree) {
            // The draw mode picks the zone pair, "SD3"/"SD3L" or "SD1"/"SD1L", so a draw-three
            // player is never paired with the app, which plays draw-one in these tests.
            String zone = drawThree ? "SD3" : "SD1";
            es = new MWEsServer(zone + "L", zone);
            es.setUserName("A_" + alias);
            es.addListener(this);
            // The engine is given these handlers by method name, so renaming onEsPrivateMessage or
            // onEsUserUpdate stops their events from arriving without a compile error.
            es.getElectroServer().getEngine().addEventListener(EsMessageType.PrivateMessageEvent, this,
                    "onEsPrivateMessage", EsPrivateMessageEvent.class);
            es.getElectroServer().getEngine().addEventListener(EsMessageType.UserUpdateEvent, this,
                    "onEsUserUpdate", EsUserUpdateEvent.class);
            // Connects only after every listener is registered, so no early notification or
            // message can be missed.
            es.connect();
        }

        public synchronized void onMWEsServerNotification(MWEsNotification n) {
            notes.add(n);
        }

        public synchronized void onEsPrivateMessage(EsPrivateMessageEvent e) {
            inbox.add(e.getEsObject());
        }

        /**
         * Any user update counts as the other player leaving; the event is not inspected.
         */
        public void onEsUserUpdate(EsUserUpdateEvent e) {
            otherLeft = true;
        }

        synchronized boolean has(MWEsNotification n) {
            return notes.contains(n);
        }

        /** Sends message type t with integer values given as name, value pairs. */
        void send(int t, Object... kv) {
            EsObject o = new EsObject();
            o.setInteger("t", t);
            for (int i = 0; i < kv.length; i += 2) {
                o.setInteger((String) kv[i], (Integer) kv[i + 1]);
            }
            es.sendData(o);
        }

        /**
         * Type 2 is the deal: draw-one, GI 0 and the deck bytes under "D", the same keys the app's
         * own deal carries.
         */
        void sendDeal(byte[] deck) {
            EsObject o = new EsObject();
            o.setInteger("t", 2);
            o.setBoolean("D3", false);
            o.setInteger("GI", 0);
            o.setByteArray("D", deck);
            es.sendData(o);
        }

        /**
         * Removes and returns the oldest message of type t, or null if none has come yet, which
         * next() polls on. Returning right after remove keeps the for-each loop from going on over
         * a changed list.
         */
        synchronized EsObject take(int t) {
            for (EsObject o : inbox) {
                if (o.getInteger("t") == t) {
                    inbox.remove(o);
                    return o;
                }
            }
            return null;
        }
    }

    /**
     * Set only by tests that start one; tearDown closes it last.
     */
    private GameServer server;
    /**
     * Every Opponent made through opponent(), so tearDown can close each connection.
     */
    private final List<Opponent> opponents = new ArrayList<>();
    private ActivityController<Solitaire> controller;
    private Solitaire activity;
    /**
     * The app's preferences, read by tests to check match statistics.
     */
    private SharedPreferences settings;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // ends the app's own connection first, so closing the server tells it nothing
            controller.pause().stop().destroy();
            // Runs the main-looper tasks posted by destroy before the connections close.
            idle(0);
        }
        for (Opponent o : opponents) {
            o.es.close();
        }
        if (server != null) {
            server.close();
        }
    }

    // ---- tests ----

    @Test
    public void withoutAliasTheAliasScreenComesFirst() throws Exception {
        launch(null, startServer(1));
        chooseMultiplayer();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent aliasIntent = started.intent;
        assertEquals(AliasConfig.class.getName(), aliasIntent.getComponent().getClassName());
        // The alias screen is started for a result, and its request code is pinned here.
        assertEquals(10101, started.requestCode);
        assertFalse(Solitaire.mwview.isMultiplayer());

        AliasConfig screen = Robolectric.buildActivity(AliasConfig.class, aliasIntent).setup().get();
        screen.findViewById(R.id.aliasdone).performClick();
        // An empty alias keeps the screen open and shows an error on the field.
        assertFalse(screen.isFinishing());
        assertNotNull(((EditText) screen.findViewById(R.id.alias)).getError());
        ((EditText) screen.findViewById(R.id.alias)).setText("Ann");
        screen.findViewById(R.id.aliasdone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Hands the alias screen's OK back to the game, which then starts connecting.
        shadowOf(activity).receiveResult(aliasIntent, Activity.RESULT_OK, null);
        idle(200);
        assertTrue(Solitaire.mwview.isMultiplayer());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog goes on to the waiting stage once the server is reached.
        waitUntil("waiting stage", () -> message(progress).equals(str(R.string.multi_connected_waiting)));
    }

    @Test
    public void connectingShowsEachStageAndCanBeCancelled() throws Exception {
        launch("Ann", startServer(1));
        chooseMultiplayer();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        final List<String> stages = new ArrayList<>();
        stages.add(message(progress));
        ((TextView) progress.findViewById(android.R.id.message)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                stages.add(s.toString());
            }
        });
        waitUntil("waiting stage", () -> stages.contains(str(R.string.multi_connected_waiting)));
        Opponent bob = opponent("Bob", false);
        waitUntil("setup stage", () -> stages.contains(str(R.string.multi_connected_setup)));
        // The stages must come in exactly this order, with none repeated or skipped.
        assertEquals(Arrays.asList(str(R.string.multi_connecting), str(R.string.multi_connected_login),
                str(R.string.multi_connected_joining), str(R.string.multi_connected_waiting),
                str(R.string.multi_connected_setup)), stages);

        // Cancelling must close the dialog, leave multiplayer and tell the waiting opponent.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(progress.isShowing());
        assertFalse(Solitaire.mwview.isMultiplayer());
        waitUntil("the opponent is told", () -> bob.otherLeft);
    }

    @Test
    public void aFailedConnectIsRetriedFor45Seconds() throws Exception {
        // Nothing listens on the port, so every connect fails. Real sleeps let the failures come
        // back, and each fake second lets a retry fire, while the dialog stays at the connecting
        // stage.
        int port = chooseMultiplayerWithNoServer();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            idle(1000);
        }
        assertEquals(str(R.string.multi_connecting), message(progress));
        server = new GameServer(port, 1);
        server.start();
        // Idling inside the condition moves the fake clock, since waitUntil with no step never
        // does, and the retry timer needs it to fire.
        waitUntil("a retry gets through", () -> {
            idle(200);
            return message(progress).equals(str(R.string.multi_connected_waiting));
        });
        progress.cancel();
        idle(100);
        server.close();

        chooseMultiplayer();
        // 47 rounds of one fake second run past the 45 second retry window, and the 50 ms real
        // sleeps let each failed attempt return.
        for (int i = 0; i < 47; i++) {
            Thread.sleep(50);
            idle(1000);
        }
        assertFalse(Solitaire.mwview.isMultiplayer());
        assertEquals(str(R.string.multi_failed_connect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aCancelBeforeAConnectRetryLeavesNoOneWaiting() throws Exception {
        int port = chooseMultiplayerWithNoServer();
        Thread.sleep(300);
        idle(0);
        // The connect failed; its retry is due in 1 s. The player cancels, then the server is up.
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        server = new GameServer(port, 1);
        server.start();
        // Moves the fake clock past the pending retry's due time.
        idle(1000);
        Thread.sleep(500);
        Opponent bob = opponent("Bob", false);
        waitUntil("Bob waits", () -> bob.has(MWEsNotification.JoinedRoom));
        Thread.sleep(300);
        // Bob is in the room but no match is made, so the cancelled retry did not join.
        assertFalse(bob.has(MWEsNotification.MatchCreated));
    }

    @Test
    public void playersOfOneDrawModeAreMatchedAndTheHostDeals() throws Exception {
        launch("Ann", startServer(1));
        Opponent drawThree = opponent("Dora", true);
        waitUntil("Dora waits", () -> drawThree.has(MWEsNotification.JoinedRoom));
        chooseMultiplayer();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil("Ann waits", () -> message(progress).equals(str(R.string.multi_connected_waiting)));
        Opponent bob = opponent("Bob", false);
        // Ann waited first, so the app hosts and sends Bob the deal.
        EsObject game = next(bob, 2);
        assertFalse(drawThree.has(MWEsNotification.MatchCreated));
        assertFalse(game.getBoolean("D3"));
        // Type 4 answers a deal; the app deals its hand only after it.
        bob.send(4);
        // Each round moves the fake clock 500 ms so the dealing runs to its end.
        waitUntil("dealt", () -> flag("multiFinishedDealingHand"), 500);
        assertArrayEquals(game.getByteArray("D"), Solitaire.mwview.getDeck().encodeDeckCompact());

        MWProgressBar bar = (MWProgressBar) field("multiProgressBar");
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        TextView time = (TextView) field("timeLabel");
        int left = secondsLeft(time);
        // The match clock starts at 300 s; dealing may already have used up to two seconds.
        assertTrue(left >= 298 && left <= 300);
        bob.send(3, "M", 4, "C", 50, "S", 40);
        waitUntil("stats", () -> (Integer) field("multiTheirScore") == 40);
        // Ten fake seconds refresh the bar, lower the clock by exactly 10, and make the app send
        // its own type 3 stats.
        idle(10000);
        assertEquals("Bob: 40", field(bar, "leftText"));
        // Only the prefix is checked, since Ann's score depends on her play.
        assertEquals("Ann: ", ((String) field(bar, "rightText")).substring(0, 5));
        assertEquals(left - 10, secondsLeft(time));
        assertNotNull(next(bob, 3));
    }

    @Test
    public void forfeitAndDisconnectEndTheMatchAndLeaveMultiplayer() throws Exception {
        launch("Ann", startServer(1));
        Opponent bob = startMatch("Bob", easyDeck(0));
        // Type 10 is a forfeit; a win by forfeit is counted in StatsMultiWinsForfeit.
        bob.send(10);
        AlertDialog rematch = alert("Bob forfeited.");
        assertEquals(1, settings.getInt("StatsMultiWinsForfeit", 0));
        rematch.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(Solitaire.mwview.isMultiplayer());
        waitUntil("Bob is told", () -> bob.otherLeft);

        Opponent carl = startMatch("Carl", easyDeck(1));
        // Carl drops without a message; the app must notice the disconnect by itself.
        carl.es.close();
        AlertDialog notice = alert(String.format(str(R.string.multi_opponent_disconnected), "Carl"));
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertFalse(Solitaire.mwview.isMultiplayer());
        // After leaving, the play menu offers Multiplayer again.
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
                .contains(str(R.string.menu_multiplayer)));
    }

    @Test
    public void anEarlyDisconnectReachesTheOpponentEveryTime() throws Exception {
        launch("Ann", startServer(1));
        // Ten rounds, each with a new opponent and suits rotated by round % 4, check that the type
        // 9 disconnect arrives every time.
        for (int round = 0; round < 10; round++) {
            Opponent bob = startMatch("Bob" + round, easyDeck(round % 4));
            shadowOf(activity).clickMenuItem(R.id.menu_play);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(str(R.string.multi_menu_disconnect), shadowOf(menu).getItems()[0]);
            shadowOf(menu).clickOnItem(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNotNull(next(bob, 9));
            assertFalse(Solitaire.mwview.isMultiplayer());
            bob.es.close();
        }
    }

    @Test
    public void anOutdatedProtocolAsksForAnUpdate() throws Exception {
        // The server runs protocol version 2, which the app treats as outdated.
        launch("Ann", startServer(2));
        chooseMultiplayer();
        AlertDialog notice = alert(str(R.string.multi_protocol_outdated));
        assertFalse(Solitaire.mwview.isMultiplayer());
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenrino.solitaire", store.getDataString());
    }

    /** Done: a win, then a rematch ending by time's up, then a rematch ending by a forfeit. */
    @Test
    public void wholeMatchesEndByWinTimesUpAndForfeitWithRematches() throws Exception {
        launch("Ann", startServer(1));
        Opponent bob = startMatch("Bob", easyDeck(0));
        assertArrayEquals(easyDeck(0), Solitaire.mwview.getDeck().encodeDeckCompact());
        playToWin(false);
        // Type 5 reports a finished game, with its move count under "M".
        EsObject won = next(bob, 5);
        assertTrue(won.getInteger("M") > 0);
        assertEquals(str(R.string.multi_win_waiting), ((TextView) field("msgLabel")).getText().toString());
        // A win is not confirmed until the opponent answers with type 6.
        assertEquals(0, settings.getInt("StatsMultiConfirmedWins", 0));
        bob.send(6, "S", 0);
        rematch(bob, alert("You beat Bob!"), easyDeck(1));
        assertEquals(1, settings.getInt("StatsMultiConfirmedWins", 0));
        assertEquals(1, settings.getInt("Stats1MultiWon", 0));
        assertArrayEquals(easyDeck(1), Solitaire.mwview.getDeck().encodeDeckCompact());

        // Bob reports -1000 for all 300 seconds, so Ann leads when the clock runs out and type 8
        // is sent.
        playOut(bob, 300, -1000);
        assertNotNull(next(bob, 8));
        rematch(bob, alert(str(R.string.multi_timesup) + "  " + str(R.string.multi_you_won)), easyDeck(2));
        assertEquals(1, settings.getInt("StatsMultiWinsTimesUp", 0));

        // Thirty seconds are played before Ann forfeits from the menu.
        playOut(bob, 30, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.multi_menu_forfeit), shadowOf(menu).getItems()[0]);
        shadowOf(menu).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(next(bob, 10));
        // Declining the rematch after a forfeit records a loss and tells Bob.
        alert("Bob won.").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, settings.getInt("StatsMultiLosses", 0));
        waitUntil("Bob is told", () -> bob.otherLeft);
        assertFalse(Solitaire.mwview.isMultiplayer());
    }

    // ---- result rules ----

    @Test
    public void finishingTogetherTiesOnTimeThenMoves() throws Exception {
        launch("Ann", startServer(1));
        Opponent bob = startMatch("Bob", easyDeck(0));
        playToWin(false);
        EsObject mine = next(bob, 5);
        // Bob echoes Ann's time and moves, so both rules tie.
        bob.send(5, "T", mine.getInteger("T"), "M", mine.getInteger("M"), "U", 0, "H", 0, "S", 0);
        alert("You tied with Bob.");
        assertEquals(1, settings.getInt("StatsMultiTies", 0));
        assertEquals(0, settings.getInt("StatsMultiConfirmedWins", 0));
    }

    @Test
    public void timesUpGoesToTheHigherScore() throws Exception {
        launch("Ann", startServer(1));
        Opponent bob = startMatch("Bob", easyDeck(0));
        // Bob's 5000 beats anything Ann scores in the first game.
        playOut(bob, 300, 5000);
        assertTrue(next(bob, 8).getInteger("S") < 5000);
        alert(str(R.string.multi_timesup) + "  Bob won.");
        assertEquals(1, settings.getInt("StatsMultiLosses", 0));
    }

    @Test
    public void aForfeitWhileCompletingLetsTheGameFinish() throws Exception {
        launch("Ann", startServer(1));
        Opponent bob = startMatch("Bob", easyDeck(0));
        playToWin(true);
        // Accepts auto-complete; the board then plays out the remaining cards itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs at most 20 tasks, one at a time, so completing has begun but not ended before the
        // forfeit is sent.
        for (int i = 0; i < 20 && !flag("completing"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(flag("completing"));
        bob.send(10);
        // The message is handled on the client's reader thread: the main looper waits for it, so the
        // completing does not end first.
        for (long end = System.currentTimeMillis() + 20000; !flag("multiReceivedForfeitWhileCompleting")
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        assertTrue(flag("multiReceivedForfeitWhileCompleting"));
        waitUntil("won", () -> foundationCards() == 52, 500);
        alert("You beat Bob!");
        assertEquals(1, settings.getInt("StatsMultiConfirmedWins", 0));
        assertEquals(0, settings.getInt("StatsMultiWinsForfeit", 0));
        // Bob must get no type 5 after the forfeit.
        assertNull(bob.take(5));
    }

    // ---- helpers ----

    /** Starts the app pointed at a free port where no server runs yet, and chooses Multiplayer. */
    private int chooseMultiplayerWithNoServer() throws Exception {
        int port;
        // Binds port 0 to learn a free port, then closes it, so nothing listens there until a test
        // starts a server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        launch("Ann", port);
        chooseMultiplayer();
        return port;
    }

    private int startServer(int protocolVersion) throws Exception {
        // Port 0 lets the server choose; getPort returns the one chosen.
        server = new GameServer(0, protocolVersion);
        server.start();
        return server.getPort();
    }

    private void launch(String alias, int port) {
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("MWSolitaire", 0);
        // Written with commit before the activity is built, so the app sees the server and alias
        // as it starts.
        SharedPreferences.Editor e = settings.edit().putString("EsServer", "127.0.0.1:" + port);
        if (alias != null) {
            e.putString("Alias", alias);
        }
        e.commit();
        controller = Robolectric.buildActivity(Solitaire.class).setup();
        activity = controller.get();
        // Twenty fake seconds let startup tasks finish before the test acts.
        idle(20000);
    }

    private Opponent opponent(String alias, boolean drawThree) {
        Opponent o = new Opponent(alias, drawThree);
        opponents.add(o);
        return o;
    }

    private void chooseMultiplayer() {
        shadowOf(activity).clickMenuItem(R.id.menu_play);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by label, so the test does not depend on the menu's order.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(str(R.string.menu_multiplayer)));
    }

    /** The opponent waits first (so it hosts), the app joins, and the opponent deals the deck. */
    private Opponent startMatch(String name, byte[] deck) throws Exception {
        Opponent o = opponent(name, false);
        waitUntil(name + " waits", () -> o.has(MWEsNotification.JoinedRoom));
        chooseMultiplayer();
        waitUntil("match", () -> o.has(MWEsNotification.MatchCreated));
        o.sendDeal(deck);
        // The app acknowledges the deal with type 4 before dealing its hand.
        next(o, 4);
        waitUntil("dealt", () -> flag("multiFinishedDealingHand"), 500);
        return o;
    }

    /** Says yes to the rematch; the opponent offers it, then deals the next deck. */
    private void rematch(Opponent o, AlertDialog prompt, byte[] deck) throws Exception {
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Bob offers the rematch with type 11 after Ann's yes, and the app answers with type 12
        // before the new deal.
        o.send(11);
        next(o, 12);
        o.sendDeal(deck);
        next(o, 4);
        waitUntil("dealt again", () -> flag("multiFinishedDealingHand"), 500);
    }

    /** Lets the match clock run the given seconds while the opponent reports its score. */
    private void playOut(Opponent o, int seconds, int score) {
        // One round per ten seconds: 300 seconds is 30 rounds. Each round waits until the app has
        // logged the stats sent at or after now, so the clock only moves after Bob's score has
        // been taken in.
        for (int s = 0; s < seconds; s += 10) {
            long now = SystemClock.uptimeMillis();
            o.send(3, "M", 1, "C", 52, "S", score);
            waitUntil("stats", () -> (Long) field("multiStatsLastTimeReceived") >= now);
            idle(10000);
        }
    }

    /**
     * Deals whose stock draws the aces to sixes in order and whose columns hold the sevens to kings,
     * lowest on top, so every card can go straight to a foundation. shift varies the suits.
     */
    private static byte[] easyDeck(int shift) {
        // Cards are taken rank by rank, four suits each. The 24 aces to sixes fill d[51] down to
        // d[28], so the ace of the first suit is at d[51]. The 28 sevens to kings fill d[27] down
        // to d[0], so the last king is at d[0]. The code is ((suit + shift) % 4) * 13 + rank - 1:
        // with shift 1, suit 3 and rank 1 it is 0.
        byte[] d = new byte[52];
        int i = 0;
        for (int rank = 1; rank <= 13; rank++) {
            for (int suit = 0; suit < 4; suit++) {
                int code = (suit + shift) % 4 * 13 + rank - 1;
                // the stock draws from the end of the deal; the tableau gets the deal's start,
                // lower ranks in later passes so they lie on top
                d[i < 24 ? 51 - i : 27 - (i - 24)] = (byte) code;
                i++;
            }
        }
        return d;
    }

    /** Taps cards to the foundations (and the stock when none fits) until won or auto-complete asks. */
    private void playToWin(boolean stopAtAutoComplete) {
        MWView v = Solitaire.mwview;
        // At most 300 steps; stops early once all 52 cards are on the foundations.
        for (int step = 0; step < 300 && foundationCards() < 52; step++) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The auto-complete prompt is known by its message; it is accepted, or it ends the
            // loop when stopAtAutoComplete is set.
            if (d != null && d.isShowing() && str(R.string.auto_complete).equals(String.valueOf(shadowOf(d).getMessage()))) {
                if (stopAtAutoComplete) {
                    return;
                }
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(1000);
                continue;
            }
            Card tap = null;
            for (Card c : v.getDeck().cards) {
                CardStack s = c.getStack();
                // Only the top card of a waste or tableau pile can move; of several fitting cards
                // the last in deck order is tapped.
                if (s != null && (s instanceof Waste || s instanceof Tableau) && s.getLastCard() == c && fits(c)) {
                    tap = c;
                }
            }
            if (tap != null) {
                tap(tap.getCardX() + tap.getW() / 2, tap.getCardY() + tap.getH() / 2);
            } else {
                // No card fits, so the stock is tapped five pixels inside its corner.
                tap(v.getStock().getStackX() + 5, v.getStock().getStackY() + 5);
            }
            idle(600);
        }
        // 500 fake ms per round let the last moves and the completing finish.
        waitUntil("won", () -> foundationCards() == 52 && !flag("completing"), 500);
        idle(1000);
    }

    private boolean fits(Card c) {
        for (Foundation f : Solitaire.mwview.getFoundations()) {
            // An empty foundation takes an ace (rank 1); otherwise a card must match the top
            // card's suit and be one rank above it.
            if (f.size() == 0 ? c.getRank() == 1
                    : f.getLastCard().getSuit() == c.getSuit() && f.getLastCard().getRank() == c.getRank() - 1) {
                return true;
            }
        }
        return false;
    }

    private int foundationCards() {
        int n = 0;
        for (Foundation f : Solitaire.mwview.getFoundations()) {
            n += f.size();
        }
        return n;
    }

    private void tap(int x, int y) {
        // A down and an up 50 ms apart at one point make a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        Solitaire.mwview.onTouchEvent(down);
        Solitaire.mwview.onTouchEvent(up);
        // Returns both events to the MotionEvent pool.
        down.recycle();
        up.recycle();
    }

    /** The next message of type t from the app to the opponent. */
    private EsObject next(Opponent o, int t) {
        // A one-element array lets the lambda hand back the message it took.
        final EsObject[] got = new EsObject[1];
        waitUntil("message " + t, () -> (got[0] = o.take(t)) != null);
        return got[0];
    }

    /** Waits for the app's latest alert to show a message containing text. */
    private AlertDialog alert(String text) {
        waitUntil("alert: " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int secondsLeft(TextView time) {
        // The greedy pattern strips everything up to the last space, so a text ending in "4:58"
        // gives 4 * 60 + 58 = 298.
        String[] t = time.getText().toString().replaceAll(".* ", "").split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    private String message(ProgressDialog d) {
        // The cast to Dialog picks the shadowOf overload whose result can be cast to
        // ShadowProgressDialog.
        return String.valueOf(((ShadowProgressDialog) shadowOf((Dialog) d)).getMessage());
    }

    private void waitUntil(String what, BooleanSupplier cond) {
        waitUntil(what, cond, 0);
    }

    /** Runs the main looper (advancing its clock by fakeStepMs a round) until cond holds. */
    private void waitUntil(String what, BooleanSupplier cond, long fakeStepMs) {
        // A 20 second real-time limit; fail throws an AssertionError that names what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // A step of 0 runs only tasks already due and leaves the fake clock where it is.
            ShadowLooper.idleMainLooper(fakeStepMs, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short real sleep gives the client threads time to deliver.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Unboxes the field; a null value throws NullPointerException.
     */
    private boolean flag(String name) {
        return (Boolean) field(name);
    }

    private Object field(String name) {
        return field(Solitaire.mwview, name);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and fails as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
