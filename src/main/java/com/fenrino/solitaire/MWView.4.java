package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.Shared;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

    public static boolean sounds;
    private Context context;
    private boolean paused;
    public Resources resources;
    // whether the current game has ended
    private boolean gameOver;

    // auto-complete is in progress
    public boolean completing;
    private CardStack[] allStacks;
    private Foundation[] foundations;
    private Tableau[] tableaus;
    private Stock stock;
    private Waste waste;

    /**
     * The cycle fields, drawThreeChanged and seenValidMove are persisted with the game
     * preferences.
     */
    private int cycleStartWasteSize;
    private boolean cycledThroughEntireStock;
    // draw-three mode of the current game
    private boolean drawThree;

    private boolean drawThreeChanged;

    // all the cards in the deal
    private Card[] cards;

    // moves that can be undone, most recent on top
    private Stack<Move> undos;

    protected Deck deck;

    public Statistics stats;
    private boolean seenValidMove;
    private Score score;

    /**
     * Uptime in milliseconds when the clock last started. 0 means the clock isn't running.
     */
    private long gameTimeStarted;
    /**
     * Play time built up before the current run of the clock, in milliseconds.
     */
    private long gameTimeElapsed;
    ImageButton solPause;
    private SolutionPlayer solutionPlayer;

    private boolean timerPaused;
    private TextView timeLabel;
    private TextView scoreLabel;
    private TextView movesLabel;
    private Toolbar toolbar;
    private int moves;

    public void pause() {
        // In multiplayer the match keeps running while the view is paused.
        if ( !multi ) {
            stopHintsIfActive();
            if ( solutionPlayer != null ) {
                solutionPlayer.stop();
                setSolutionButtonsColor();
                solPause.setBackgroundColor(-14774017);
            }

            stopTimer();

            paused = true;

            // The running time is folded into gameTimeElapsed only once. A zero gameTimeStarted
            // marks the clock as stopped, so a second pause adds nothing.
            if ( !gameOver && gameTimeStarted != 0 ) {
                gameTimeElapsed += (SystemClock.uptimeMillis() - gameTimeStarted);
                gameTimeStarted = 0;
            }
        }
    }

    public void resume() {
        stopHintsIfActive();
        resetAutoHintTimer();

        if ( !multi ) {
            if ( paused ) {
                paused = false;

                // The clock restarts only for an unfinished game that had already built up time. A
                // game that never started timing stays stopped.
                if ( !gameOver && gameTimeElapsed > 0 ) {
                    if ( timerPaused ) {
                        gameTimeStarted = 0;
                        resumeTimer();
                    }
                    else {
                        gameTimeStarted = SystemClock.uptimeMillis();
                    }
                    startTimer();
                }
                if ( toolbar != null ) {
                    toolbar.startFlashingButtons();
                }
            }
        }
    }

    /**
     * Deal order for the first 28 cards, dealt row by row across tableau stacks 0 to 6. Card 0
     * goes to stack 0 and cards 1 to 6 start stacks 1 to 6. Card 7 then starts the second row on
     * stack 1. Stack k ends with k+1 cards.
     */
    private static final int[] CARD_INDEX_TO_STACK_INDEX = {0,
            1, 2, 3, 4, 5, 6,
            1, 2, 3, 4, 5, 6,
            2, 3, 4, 5, 6,
            3, 4, 5, 6,
            4, 5, 6,
            5, 6,
            6,
    };
    /**
     * Position of each of the first 28 dealt cards within its stack. For example, card 13 is the
     * third card (index 2) of stack 2.
     */
    private static final int[] CARD_INDEX_TO_CARD_IN_STACK_INDEX = {0,
            0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2,
            3, 3, 3, 3,
            4, 4, 4,
            5, 5,
            6,
    };
    /**
     * A 1 marks the last card dealt to each stack, which is the only one face up. For example,
     * card 0 closes stack 0 and card 27 closes stack 6.
     */
    private static final int[] CARD_INDEX_FRONT_SHOWING = {1,
            0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0,
            1, 0, 0, 0,
            1, 0, 0,
            1, 0,
            1,
    };

    public boolean saveGamePrefs() {
        boolean saved = false;
        try {
            SharedPreferences.Editor editor = Solitaire.settings.edit();

            editor.putInt("Moves", moves);
            editor.putLong("Elapsed", gameTimeElapsed);

            editor.putBoolean("CurrDrawThree", drawThree);
            editor.putBoolean("CurrDrawThreeChanged", drawThreeChanged);
            editor.putInt("CycleStartWasteSize", cycleStartWasteSize);
            editor.putBoolean("SeenValidMove", seenValidMove);
            editor.putBoolean("CycledThroughEntireStock", cycledThroughEntireStock);

            editor.putBoolean("WasScoreLabelShowing", checkTextViewVisiblity(scoreLabel));
            editor.putBoolean("WasTimeLabelShowing", checkTextViewVisiblity(timeLabel));
            editor.putBoolean("WasMovesLabelShowing", checkTextViewVisiblity(movesLabel));

            editor.commit();
            saved  = true;
        }
        catch (Throwable ignored) {
        }
        return saved;
    }

    /**
     * A label counts as showing only if it is non-null, has non-empty text and is VISIBLE.
     */
    private boolean checkTextViewVisiblity(TextView label) {
        boolean isShowing;
        if ( label == null || label.getText() == null || label.getText().length() <= 0 ||
                label.getVisibility() != View.VISIBLE ) {
            isShowing = false;
        }
        else {
            isShowing = true;
        }
        return isShowing;
    }

    // saves the position of every card and the undo history
    public void saveGame() {
        if ( score != null ) {
            score.saveScore();
        }
        // Nothing is saved until the deal exists, which is checked through its first card.
        if ( cards != null && cards[0] != null ) {
            if ( deck != null ) {
                deck.save();
            }

            ArrayList<SaveGameCard> scards = new ArrayList<SaveGameCard>(52);
            GameDB db = new GameDB(context);
            db.open();

            // A finished game leaves no saved deal or undo history behind, only the preferences.
            if ( gameOver ) {
                db.deleteSaveGame();
                db.deleteUndos();
                db.close();
                saveGamePrefs();
            }
            else {
                if (db.beginTransaction()) {
                    int i = 0;
                    int s;
                    int c;
                    int f;
                    for (Card card : cards) {
                        if (dealing) {
                            // while dealing, save the cards where the deal will put them
                            if (i < 28) {
                                s = CARD_INDEX_TO_STACK_INDEX[i];
                                c = CARD_INDEX_TO_CARD_IN_STACK_INDEX[i];
                                f = (CARD_INDEX_FRONT_SHOWING[i] == 1) ? 1 : 0;
                            } else {
                                // The 24 cards left after the tableau go to stack 11 in reverse
                                // order. Card 28 gets position 23 and card 51 gets position 0.
                                s = 11;
                                c = 52 - i - 1;
                                f = 0; // dealt stock cards are not showing
                            }
                        } else {
                            if (card.getStack() == null) {
                                // card is not on any stack, its position can't be saved
                                break;
                            } else {
                                s = card.getStack().getIndex();
                                c = card.getStackIndex();
                                f = card.getShowFront() ? 1 : 0;
                            }
                        }

                        scards.add(new SaveGameCard(i, card.getSuit(), card.getRank(), s, c, f));

                        i++;
                    }

                    // Fewer than 52 entries means the loop stopped at a card with no stack. The
                    // partial deal is never written, and any older save is deleted instead.
                    if (scards.size() == 52) {
                        db.saveGame(scards);

                        saveUndos(db);
                    } else {
                        db.deleteSaveGame();
                        db.deleteUndos();
                    }

                    db.endTransaction();
                    db.close();

                    // A failed save of the preferences is retried once. The result of the retry is
                    // ignored.
                    boolean saved = saveGamePrefs();
                    if ( !saved ) {
                        saveGamePrefs();
                    }
                }
            }
        }
    }

    private void saveUndos(GameDB db) {
        // With no history left, the stored undos are deleted so a reload doesn't bring back stale
        // moves.
        if ( undos == null || undos.empty() ) {
            db.deleteUndos();
        }
        else {
            ArrayList<Move> u = new ArrayList<>();
            Move m;
            // Popping empties the stack, and inserting at the front keeps the list oldest first.
            // Pushing the list back in order rebuilds the stack exactly as it was.
            while ( !undos.empty() ) {
                m = undos.pop();
                u.add(0, m);
            }
            db.saveUndos(u);
            for ( Move i : u ) {
                undos.push(i);
            }
        }
    }

    public void clearCards() {
        // Nothing is cleared while terminating. Errors while clearing are swallowed so that
        // clearing never throws.
        if ( !terminating ) {
            try {
                for (int i = 0; i < 4; ++i) {
                    foundations[i].clear();
                }

                for (int i = 0; i < 7; ++i) {
                    tableaus[i].clear();
                }

                waste.clear();
                stock.clear();
                deck.hide();

                if (gameOver) {
                    // The play button flashes only after a finished game, and not in the middle of
                    // a deal.
                    if (!dealing) {
                        toolbar.startFlashingPlayButton();
                    }
                }
            }
            catch (Throwable ignored) {
            }
        }
    }

    // the game is over when every foundation holds all 13 cards of its suit
    private boolean isGameOver() {
        // Once gameOver is set this returns true without checking the foundations again.
        if ( !gameOver ) {
            for ( Foundation f : foundations ) {
                if ( f.size() != 13 ) {
                    return false;
                }
            }
            return true;
        }
        else {
            return true;
        }
    }

    private void setGameOver() {
        stopTimer();

        gameOver = true;
        updateTimeLabel();
    }

    public boolean isGameDealt() {
        // This is true for any game that hasn't ended, including one restored from a save.
        return !gameOver;
    }

    public void undo() {
        if ( !gameOver && !completing && !dealing && (!multi || !multiMatchEnded) ) {
            stopHintsIfActive();

            if (!playingSolution() && !isGameOver() && undos != null && !undos.empty()) {
                if (autoCompleteAsked) {
                    toolbar.removeAutoComplete();
                    autoCompleteAsked = false;
                }

                playUndoSound();
                // A clock stopped by pause has gameTimeStarted at 0, so undo restarts it before
                // changing the board.
                if (gameTimeStarted == 0 && !gameOver) {
                    startTimer();
                    resumeTimer(false);
                }

                // Score and undo statistics change only when incMoves reports that the move was
                // counted.
                boolean moveWasCounted = incMoves(true);

                Move m1 = undos.pop();
                if ( moveWasCounted ) {
                    stats.incUndos();

                    // Undoing a draw from stack 11 to stack 12 that left stack 11 empty also
                    // reverses the pass-through scoring and clears the stock's red X.
                    if (m1.toStack == 12 && m1.fromStack == 11) {
                        if (stock.size() == 0) {
                            score.undoThru();
                            stock.noRedX();
                        }
                    }

                    if (m1.toStack < 7 && m1.fromStack == 12) {
                        Score.undoFromTableau();
                    }
                    score.undo();
                }

                // a move onto its own stack records a card flip,
                // the real move is the one below it
                if (m1.toStack == m1.fromStack) {
                    // A flip record on an empty stack can't be undone, so the whole history is
                    // discarded.
                    if (allStacks[m1.toStack].size() == 0) {
                        undos.clear();
                        Log.d("undo", "corrupted: from=" + m1.fromStack + " to=" + m1.toStack + " count=" + m1.count);
                        return;
                    }
                    // The flip record has already been popped, so this returns without undoing a
                    // move.
                    if (undos.empty()) {
                        Log.d("undo", "corrupted undos," +
                                "missing undo after card flip");
                        return;
                    }
                    allStacks[m1.toStack].unflipCard();
                    m1 = undos.pop();
                }

                int ssize = allStacks[m1.toStack].size();
                // The target stack holds fewer cards than the move claims. The history can't be
                // trusted, so all of it is dropped.
                if ( ssize < m1.count ) {
                    undos.clear();
                    Log.d("undo", "corrupted: from=" + m1.fromStack + " to=" + m1.toStack + " count=" + m1.count);
                }
                else {
                    // keep the moved cards in stack order
                    ArrayList<Card> cs = new ArrayList<>(ssize);
                    for (int i = 0; i < m1.count; ++i) {
                        // Cards are taken from the top down and each is inserted at the front.
                        // With ssize 10 and count 3, indexes 9, 8, 7 end up as [7, 8, 9], bottom
                        // to top.
                        cs.add(0, allStacks[m1.toStack].get(ssize - 1 - i));
                    }

                    if ( m1.count == 1 || m1.fromStack == 11 ) {
                        allStacks[m1.fromStack].undoAdd(cs);
                    }
                    else {
                        allStacks[m1.fromStack].undoAdd(cs);
                    }

                    // Undoing a move that landed on stacks 7 through 10 lowers the celebration
                    // intensity.
                    if ( m1.toStack >= 7 &&
                            m1.toStack < 11 ) {
                        decrementCelebrationIntensityLevel();
                    }

                    Solitaire.logEvent("ToolbarUndo");
                }
            }
        }
    }

    private AlertDialog askAlert;
    private boolean autoCompleteAsked;
    private boolean multiMatchStarted;
    private boolean multiShowingMenuForfeit;
    private boolean multiShowingMultiPlayMenu;
    private boolean multiMatchEnded;
    private boolean dealing;
    private boolean terminating;
    private boolean multi;
    private AlertDialog multiVerifyDisconnectAlert;
    private CharSequence[] playItems;
    private int randomItemIndex;
    private int winningItemIndex;
    private int dailyItemIndex;
    private int replayItemIndex,multiItemIndex, cancelItemIndex;
    private CharSequence[] playItemsMulti;
    private boolean replay;

    public boolean isDealAlertShowing() {
        return askAlert != null && askAlert.isShowing();
    }

    public void askDealType() {
        // don't show the dealing alert while dealing or completing
        if ( !terminating && Solitaire.appInstance != null && !isDealAlertShowing() &&
                !dealing && !completing ) {

            Solitaire.appInstance.adDisplayHandler.onTouchCheckCancelAdShowing();

            if ( playItems == null ) {
                int currIndex = 0;
                playItems = new CharSequence[8];
                playItems[randomItemIndex =currIndex++] =
                        resources.getString(R.string.menu_deal);
                playItems[winningItemIndex = currIndex++] = resources.getString(R.string.menu_win);
                playItems[dailyItemIndex = currIndex++] =
                        resources.getString(R.string.menu_daily_challenge);
                playItems[multiItemIndex = currIndex++] =
                        resources.getString(R.string.menu_multiplayer);
                playItems[replayItemIndex = currIndex++] =
                        resources.getString(R.string.menu_replay);
                playItems[cancelItemIndex = currIndex++] =
                        resources.getString(R.string.cancel);

                CharSequence[] tempPlayItems = playItems;
                // The array was sized for 8 items but only currIndex (6) were filled. Trimming it
                // keeps null rows out of the dialog.
                playItems = new CharSequence[currIndex];
                System.arraycopy(tempPlayItems, 0, playItems, 0, currIndex);
            }

            if ( playItemsMulti == null ) {
                playItemsMulti = new CharSequence[2];
                playItemsMulti[1] = resources.getString(R.string.cancel);
            }

            CharSequence[] pi;
            if ( !multi ) {
                pi = playItems;
            }
            else {
                // a match that has run for more than 29 seconds and hasn't ended
                // counts as in progress, so leaving it is a forfeit
                multiShowingMenuForfeit = multiMatchStarted && !multiMatchEnded && (SystemClock.uptimeMillis() - gameTimeStarted > 29000);

                // The first label is rebuilt each time because it depends on whether leaving now
                // would be a forfeit.
                playItemsMulti[0] = resources.getString((multiShowingMenuForfeit ?
                        R.string.multi_menu_forfeit : R.string.multi_menu_disconnect));

                pi = playItemsMulti;
            }
            // This is captured when the menu opens. A click on a menu that was opened in
            // multiplayer is ignored if multiplayer has ended by the time of the click.
            multiShowingMultiPlayMenu = multi;
            AlertDialog.Builder builder = new AlertDialog.Builder(Solitaire.appInstance);

            if ( !multi ) {
                builder.setTitle(R.string.dealtype);
            }
            else {
                builder.setTitle(R.string.app_name);
            }

            builder.setItems(pi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if ( multi ) {
                        switch ( item )
                        {
                            case 0:
                                multiVerifyDisconnectAlert =
                                        new AlertDialog.Builder(Solitaire.appInstance).
                                                setMessage(resources.getString(R.string.multi_verify_forfeit)).
                                                setTitle(resources.getString(R.string.app_name)).
                                                setCancelable(true).
                                                setPositiveButton(R.string.yes,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                multiEndMatch();
                                                                stats.multiEndMatch(Statistics.MultiEndState.LOST);

                                                                // A forfeit sends 10 and offers a rematch. A plain
                                                                // disconnect sends 9 and leaves multiplayer.
                                                                if ( multiShowingMenuForfeit ) {
                                                                    sendMulti(10);
                                                                    multiAskUserRematchFormat(R.string.multi_you_lost);
                                                                }
                                                                else {
                                                                    sendMulti(9);
                                                                    endMultiplayer(true);
                                                                }
                                                            }
                                                        }
                                                ).
                                                setNegativeButton(R.string.no,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                            }
                                                        }
                                                ).
                                                create();
                                Shared.showDialog(multiVerifyDisconnectAlert);
                                break;
                        }
                    }
                    else {
                        if (!multiShowingMultiPlayMenu) {
                            // The menu is done once an item is picked, so a later
                            // isDealAlertShowing check reports false.
                            askAlert = null;
                            if (item == randomItemIndex) {
                                deal(false);
                                MobclickAgent.onEvent(Solitaire.appInstance, "Random_Deal");
                            } else if (item == winningItemIndex) {
                                MobclickAgent.onEvent(Solitaire.appInstance, "Winning_Deal");
                                // Under configured scoring 2 the vegasnowin alert is shown instead
                                // of a winning deal.
                                if (Score.getConfiguredScoring() != 2) {
                                    deal(true);
                                } else {
                                    Solitaire.alertbox(resources.getString(R.string.vegasnowin), sounds, true);
                                }
                            } else if (item == dailyItemIndex) {
                                Solitaire appInstance = Solitaire.appInstance;
                                MobclickAgent.onEvent(appInstance, "Daily_chaallenge");
                                if (appInstance != null) {
                                    Solitaire.appInstance.daily();
                                }
                            } else if (item == multiItemIndex) {
                                MobclickAgent.onEvent(Solitaire.appInstance, "Multiplayer");
                                // Without a connected network the player gets an alert and
                                // multiplayer isn't started.
                                if (checkMultiplayerAvailable()) {
                                    beginMultiplayer();
                                }
                            } else if (item == replayItemIndex) {
                                MobclickAgent.onEvent(Solitaire.appInstance, "Replay_Deal");
                                if (Score.getConfiguredScoring() == 2 &&
                                        Score.isVegasCumulative() && !deck.isPlayingDailyChallenge()) {
                                    // replaying is not allowed with cumulative Vegas scoring
                                    Solitaire.alertbox(resources.getString(R.string.vegasnoreplay), sounds, true);
                                } else if (!showDailyChallengeStuckPrompt()) {
                                    replay = true;
                                    deal(false);
                                }
                            }
                        }
                    }
                }
            });

            try {
                overrideAskAlertTitleIfNeeded(builder);
                askAlert = builder.create();

                askAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The game clock is held while the menu is up and resumed on any
                        // dismissal, including cancel.
                        pauseTimer();
                        calculateNativeAdHeight();
                    }
                });
                askAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resumeTimer();
                    }
                });

                Shared.showDialog(askAlert);

                afterAskAlertShown();
            }
            catch (Throwable t) {
                Log.e("Solitaire", "Exception", t);
                return;
            }

            // With sounds off, taps on the menu list make no click sound either.
            if (!sounds) {
                ListView lv = askAlert.getListView();
                if (lv != null) {
                    lv.setSoundEffectsEnabled(false);
                }
            }
        }
    }

    private boolean checkMultiplayerAvailable() {
        boolean available = true;

        if ( !isNetAvail() ) {
            Solitaire.alertbox(resources.getString(R.string.nonet), sounds,true);
            available = false;
        }

        return available;
    }

    public boolean isNetAvail() {
        // Any failure while querying connectivity is treated as having no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) Solitaire.appInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if ( ni != null ) {
                if ( ni.isConnected() ) {
                    return true;
                }
            }
        }
        catch (Throwable ignored) {
        }
        return false;
    }

    public void dealFTUE() {
        // The first-time deal passes no daily challenge date.
        deal(false, false, true, null);
    }

    public void deal(boolean winner) {
        // A new deal keeps the deck's daily challenge date, or null when there is no deck.
        deal(winner, false, false, (deck != null) ? deck.getDailyChallengeDate() : null);
    }

}
