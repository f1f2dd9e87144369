package com.fenrino.solitaire;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.flurry.android.FlurryAgent;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.DeviceLanguage;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {
    private static int animationsAndSounds;
    public static boolean sounds;
    public static boolean useNewSounds;

    private static int LABEL_OVERFLOW_LIMIT = 99999;
    private static String LABEL_OVERFLOW_TEXT = "-----";

    private Boolean HW_ACCELERATION_ENABLED;
    public boolean backUndo;
    public int mw, mh;
    protected Deck deck;
    public Resources resources;
    private Solitaire activity;
    private CardStack[] allStacks;
    private AlertDialog askAlert;
    private boolean terminating;
    private String moveString;
    public Statistics stats;
    private boolean replay;
    public boolean completing;
    private SolutionPlayer solutionPlayer;
    ImageButton solStop, solPlay, solPause, solFwd, solFastFwd;
    private int orientation;

    private Toolbar toolbar;
    private ViewGroup main;
    private TextView scoreLabel;
    private TextView movesLabel;
    private TextView msgLabel;
    private TextView timeLabel;

    private int backgroundIndex;
    private int cardBackIndex;
    private Card[] cards;
    private Context context;
    private int cycleStartWasteSize;
    private boolean cycledThroughEntireStock;
    private boolean dealing;
    public int dpi;
    private boolean drawThree;
    private boolean drawThreeChanged;
    private boolean gameOver;
    private long gameTimeElapsed;
    private long gameTimeStarted;
    private ImageManager imageManager;
    private int moves;
    private boolean multi;
    private ShuffleType prevDealShuffle;
    private int randomDeals;
    private int randomReplayedWins;
    private int randomWins;
    private int replayDeals;
    public boolean rightHand;
    private boolean seenValidMove;
    private boolean skipFirstAd;
    private Score score;
    private Tableau[] tableaus;
    private boolean tapMove;
    private boolean timeMoves;
    private Stack<Move> undos;
    private boolean useAutoHints;
    private int winningDeals;
    private int winningReplayedWins;
    private int winningWins;
    private boolean avoidLoadingCustomBackground;

    private enum ShuffleType {
        RANDOM,
        WINNING,
        DAILY,
        MULTI,
        REPLAY;

        @Override
        public String toString() {
            String s;
            switch (this) {
                case WINNING:
                    s = "Winning";
                    break;
                case DAILY:
                    s = "Daily";
                    break;
                case MULTI:
                    s = "Multi";
                    break;
                case REPLAY:
                    s = "Replay";
                    break;
                // Any other value, including RANDOM, reports as Random.
                default:
                    s = "Random";
                    break;
            }
            return s;
        }
    }

    /**
     * TV devices use a software layer. Any failure is ignored, so the flag records what the view
     * actually ended up with.
     */
    private void setupLayerType() {
        try {
            if (Solitaire.appInstance.isTV()) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        } catch (Throwable t) {}
        HW_ACCELERATION_ENABLED = isHardwareAccelerated();
    }

    public void analyticsEnd() {
        try {
            if (Solitaire.appInstance != null) {
                // Counters are only reset after a successful log, so if logging throws they carry
                // over to the next call. Nothing is logged when all are zero.
                if (randomDeals > 0 || winningDeals > 0 || replayDeals > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("R", String.valueOf(randomDeals));
                    params.put("W", String.valueOf(winningDeals));
                    params.put("Z", String.valueOf(replayDeals));
                    FlurryAgent.logEvent("GStart", params);
                    randomDeals = 0;
                    winningDeals = 0;
                    replayDeals = 0;
                }
                if (randomWins > 0 || winningWins > 0 || randomReplayedWins > 0 || winningReplayedWins > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("R", String.valueOf(randomWins));
                    params.put("W", String.valueOf(winningWins));
                    params.put("RR", String.valueOf(randomReplayedWins));
                    params.put("RW", String.valueOf(winningReplayedWins));
                    FlurryAgent.logEvent("GWin", params);
                    randomWins = 0;
                    winningWins = 0;
                    randomReplayedWins = 0;
                    winningReplayedWins = 0;
                }
            }
        } catch (Throwable t) {}
    }

    /**
     * Example: a shorter side of 400 after convertToDp gives 400*0.05=20. The size never exceeds
     * 23, and Portuguese uses the smaller 0.045 factor.
     */
    public static float labelTextSize() {
        int width = Solitaire.calculateWidth();
        int height = Solitaire.calculateHeight();
        float f = DeviceLanguage.isPortuguese() ? 0.045f : 0.05f;
        return Math.min( convertToDp(Math.min(width, height)) * f, 23f );            
    }

    public void refreshStats() {
        stats = new Statistics(Solitaire.settings);
        stats.setSounds(sounds);
    }

    private void setMsgOnUIThread(final String s) {
        Solitaire.appInstance.runOnUiThread( new Runnable() {
            public void run() {
                // terminating is checked when the runnable runs on the UI thread, not when it is
                // posted.
                if (!terminating) {
                    setMsg(s);
                }
            }
        } );
    }

    private void setMsg(String s) {
        int width = mw;
        // In landscape the message area leaves room for two card widths plus four 5 dp gaps. It is
        // centred, starting one text height above the middle.
        if (mw > mh) {
            width -= ImageManager.getCardW() * 2 + convertToPixel(5) * 4;
        }
        int x = mw / 2 - width / 2;
        int y = mh / 2 - (int)msgLabel.getTextSize();
        msgLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, x, y));
        msgLabel.setText(s);
        msgLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private void setOrientation() {
        // Small screens never get a requested orientation.
        if (!Solitaire.smallScreen && activity != null) {
            activity.setRequestedOrientation(getDesiredOrientationFlags(orientation));
        }
    }

    private void verifyOrientationIsSet() {
        if (Solitaire.appInstance != null) {
            // Re-requests only when the activity's requested orientation differs from the setting.
            if (Solitaire.appInstance.getRequestedOrientation() != getDesiredOrientationFlags(orientation)) {
                setOrientation();
            }
        }
    }

    /**
     * 1 means portrait and 2 landscape, both following the sensor. Any other value allows full
     * sensor rotation.
     */
    public static int getDesiredOrientationFlags(int orientationSetting) {
        int i;
        switch (orientationSetting) {
            case 1:
                i = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case 2:
                i = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                i = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
        }
        return i;
    }

    public void loadSettings() {
        Solitaire.refreshSettings();

        tapMove = Solitaire.settings.getBoolean("TapMove", true);
        backUndo = Solitaire.settings.getBoolean("BackUndo", false);
        rightHand = Solitaire.settings.getBoolean("RightHand", true);
        useAutoHints = Solitaire.settings.getBoolean("AutoHints", false);
        sounds = Solitaire.settings.getBoolean("Sounds", true);
        animationsAndSounds = Solitaire.settings.getInt("AnimationsAndSounds", 1);
        useNewSounds = (animationsAndSounds == 1);
        loadSounds();
        loadParticlesAndGlows();

        boolean newDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
        // A draw-three change is ignored during a multiplayer game and when scoring mode is 2;
        // drawThree then keeps its current value.
        if (drawThree != newDrawThree) {
            if (this.multi) {
                Log.d("SolitaireMulti", "changed draw3 during multiplayer game");
            } else if (Score.getScoring() != 2) {
                drawThree = newDrawThree;
            }
        }
        score.setScoring(Solitaire.settings.getInt("Score", 1));
        score.setVegasCumulative(Solitaire.settings.getBoolean("VegasCumulative", false));

        timeMoves = Solitaire.settings.getBoolean("TimeMoves", true);

        int oldOrientation = orientation;
        orientation = Solitaire.settings.getInt("Orientation", 0);
        // Orientation is only requested again when the setting changed.
        if (orientation != oldOrientation) {
            setOrientation();
        }

        // background 3 is refreshed even when unchanged
        if ( (Solitaire.settings.getInt("Background", 0) != backgroundIndex) || (Solitaire.settings.getInt("Background", 0) == 3) ) {
            backgroundIndex = Solitaire.settings.getInt("Background", 0);
            if (imageManager != null) {
                imageManager.setBackground(backgroundIndex, mw, mh);
                updateBackground();
            }
        }

        // card back 999 is refreshed even when unchanged
        if ( (Solitaire.settings.getInt("CardBacks", 0) != cardBackIndex)  || (Solitaire.settings.getInt("CardBacks", 0) == 999) ) {
            cardBackIndex = Solitaire.settings.getInt("CardBacks", 0);
            if (imageManager != null) {
                imageManager.setCardBacks(cardBackIndex);
                deck.changeCardBack(imageManager);
            }
        }

        // With timing off, the time and moves labels are blanked.
        if (!timeMoves) {
            if (timeLabel != null) {
                timeLabel.setText("");
            }
            if (MWView.this.movesLabel != null) {
                MWView.this.movesLabel.setText("");
            }
        }

        Solitaire.congratsOff = Solitaire.settings.getBoolean("Congrats", false);

    }

    public void newSettings() {
        loadSettings();
        // Set after loadSettings, so the background reload inside it is not affected.
        avoidLoadingCustomBackground = true;
        deck.refreshWinDeal();
        toolbar.setSounds(sounds);
        stats.setSounds(sounds);
        // Scoring mode 2 has no winning-deal button.
        if (Score.getScoring() == 2) {
            toolbar.removeWinningButton();
        }
        updateSettingsMaps();
        Solitaire.uploadPendingTreasureDataEvents();
    }

    public void saveVegasCumulativeScore() {
        score.saveVegasCumulativeScore();
    }

    public void restoreVegasCumulativeScore() {
        score.restoreVegasCumulativeOnNextGame();
    }

    public void eraseSavedVegasCumulativeScore() {
        score.eraseVegasCumulativeScore();
    }

    /**
     * Re-runs the size layout with the current size unchanged.
     */
    public void syncSize() {
        onSizeChanged(mw, mh, mw, mh);
    }

    /**
     * Resets every control to the unselected colour and restores the pause icon. Callers then
     * highlight the one that was chosen.
     */
    private void setSolutionButtonsColor() {
        if (solStop != null) {
            solStop.setBackgroundColor(0xffe6e8fa);
            solPause.setBackgroundColor(0xffe6e8fa);
            solPlay.setBackgroundColor(0xffe6e8fa);
            solFwd.setBackgroundColor(0xffe6e8fa);
            solFastFwd.setBackgroundColor(0xffe6e8fa);
            solPause.setImageResource(R.drawable.playerpause);
        }
    }

    /**
     * Lays out five equal buttons in a row, left to right: stop, pause, play, forward, fast
     * forward.
     */
    private void positionSolutionControls() {
        float widthPercent;
        if (mw > mh) { // fix size for landscape
            widthPercent = 0.0625F;
        } else {
            widthPercent = 0.1F;    // 10%
        }

        float minAllButtonWidthInches = 1.9F;
        float maxAllButtonWidthInches = 2.5F;
        // Each button starts at 6.25% (landscape) or 10% (portrait) of the width. The total of all
        // five is then clamped to 1.9–2.5 inches at the current dpi. Example: mw=1080, dpi=420,
        // portrait gives bw=108, 540 px = 1.29 in. That is too small, so bw=round(1.9*420/5)=160.
        int bw = Math.round(mw * widthPercent);  // width of each button
        float widthInches = (bw * 5) / (float)dpi;
        if (widthInches > maxAllButtonWidthInches) {
            bw = Math.round((maxAllButtonWidthInches * dpi) / 5.0F);
        } else if (widthInches < minAllButtonWidthInches) {
            bw = Math.round((minAllButtonWidthInches * dpi) / 5.0F);
        }
        // The clamp can exceed the screen on narrow displays, so the row is finally limited to the
        // view width.
        if ((bw * 5) > mw) {
            bw = (int) Math.floor(mw / 5.0);
        }
        // With bw=160 this gives bh=128 and x=(1080-800)/2=140, placed 15 dp above the bottom
        // edge.
        int bh = Math.round(bw * 0.8f);                 // height of each button
        int x = (int) Math.round((mw - (bw * 5)) / 2.0);
        int y = mh - (convertToPixel(15) + bh);
        solStop.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, x, y));
        x += bw;
        solPause.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, x, y));
        x += bw;
        solPlay.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, x, y));
        x += bw;
        solFwd.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, x, y));
        x += bw;
        solFastFwd.setLayoutParams(new AbsoluteLayout.LayoutParams(bw, bh, x, y));
    }

    public void bringSolutionControlsToFront() {
        if (playingSolution() && solStop != null) {
            solStop.bringToFront();
            solPlay.bringToFront();
            solPause.bringToFront();
            solFwd.bringToFront();
            solFastFwd.bringToFront();
        }
    }

    /**
     * Needs main and the three stat labels to exist. The labels are blanked while the solution
     * plays.
     */
    private void setupSolutionControls() {
        if (context != null) {
            solStop = new ImageButton(context);
            solStop.setSoundEffectsEnabled(sounds);
            solStop.setImageResource(R.drawable.playerstop);
            main.addView(solStop);
            solStop.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    stopSolutionPlayer();
                }
            });

            solPause = new ImageButton(context);
            solPause.setSoundEffectsEnabled(sounds);
            solPause.setImageResource(R.drawable.playerpause);
            main.addView(solPause);
            solPause.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (solutionPlayer != null) {
                        // Only when a single step was taken does pause become highlighted and
                        // switch to the single-step icon.
                        if (solutionPlayer.stepOne()) {
                            setSolutionButtonsColor();
                            if (solPause != null) {
                                solPause.setBackgroundColor(0xff1e90ff);
                                solPause.setImageResource(R.drawable.playersinglestep);
                            }
                        }
                    }
                }
            });

            solPlay = new ImageButton(context);
            solPlay.setSoundEffectsEnabled(sounds);
            solPlay.setImageResource(R.drawable.playerplay);
            main.addView(solPlay);
            solPlay.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (solutionPlayer != null) {
                        solutionPlayer.setSpeed(SolutionPlayer.SPEED.SLOW);
                        solutionPlayer.restart();
                        setSolutionButtonsColor();
                        if (solPlay != null) {
                            solPlay.setBackgroundColor(0xff1e90ff);
                        }
                    }                }
            });

            solFwd = new ImageButton(context);
            solFwd.setSoundEffectsEnabled(sounds);
            solFwd.setImageResource(R.drawable.playerfwd);
            main.addView(solFwd);
            solFwd.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (solutionPlayer != null) {
                        solutionPlayer.setSpeed(SolutionPlayer.SPEED.NORMAL);
                        solutionPlayer.restart();
                        setSolutionButtonsColor();
                        if (solFwd != null) {
                            solFwd.setBackgroundColor(0xff1e90ff);
                        }
                    }
                }
            });

            solFastFwd = new ImageButton(context);
            solFastFwd.setSoundEffectsEnabled(sounds);
            solFastFwd.setImageResource(R.drawable.playerfastfwd);
            main.addView(solFastFwd);
            solFastFwd.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (solutionPlayer != null) {
                        solutionPlayer.setSpeed(SolutionPlayer.SPEED.FAST);
                        solutionPlayer.restart();
                        setSolutionButtonsColor();
                        if (solFastFwd != null) {
                            solFastFwd.setBackgroundColor(0xff1e90ff);
                        }
                    }
                }
            });

            positionSolutionControls();
            setSolutionButtonsColor();
            solPlay.setBackgroundColor(0xff1e90ff);

            timeLabel.setText("");
            movesLabel.setText("");
            scoreLabel.setText("");
        }
    }

    public void stopSolutionPlayer() {
        if (solutionPlayer != null) {
            // Completion removes the controls and may open the replay dialog; the cards are
            // cleared after that.
            solutionPlayer.stop();
            solutionComplete();
            clearCards();
        }
    }

    public boolean playingSolution() {
        return (solutionPlayer != null);
    }

    public void playSolution() {
        // Ignored while the game is auto-completing or when the deck has no solution ready.
        if (!completing) {
            if (deck.solutionReady() == true) {
                toolbar.hide(false);
                msgLabel.setText("");
                clearCards();
                dealing = true;
                layoutCardsForSolution();
                // An unfinished game is counted as lost once before being marked over, so watching
                // the solution cannot later count as a win.
                if (!gameOver) {
                    statsGameLost();
                    gameOver = true;
                }
                solutionPlayer = new SolutionPlayer(this, deck, allStacks);
                setupSolutionControls();
                solutionPlayer.start();

                Map<String, String> params = new HashMap<String, String>();
                params.put("dealType", deck.isPlayingDailyChallenge() ? "daily" : "winning");
                params.put("drawType", drawThree ? "draw3" : "draw1");
                Solitaire.logEvent("SMHTW", params, true);
            }
        }
    }

    /**
     * Guarded by solutionPlayer so a second call does nothing. The controls are removed and
     * nulled, which the click handlers check for.
     */
    public void solutionComplete() {
        if (solutionPlayer != null) {
            solutionPlayer = null;
            main.removeView(solStop);
            main.removeView(solPause);
            main.removeView(solPlay);
            main.removeView(solFwd);
            main.removeView(solFastFwd);
            solStop = null;
            solPause = null;
            solPlay = null;
            solFwd = null;
            solFastFwd = null;
            toggleToolbarAndMultiScore();
            // A daily challenge with the crown animation pending continues the win flow instead of
            // offering the replay dialog.
            if (deck.isPlayingDailyChallenge() && Solitaire.appInstance != null && Solitaire.appInstance.showCrownGetAnimation) {
                Solitaire.appInstance.onWinGameFlowFinished();
            } else {
                solutionReplay();
            }
        }
    }

    private CharSequence[] replayItems;

    private void solutionReplay() {
        try {
            replayItems = new CharSequence[2];
            replayItems[0] = resources.getString(R.string.solu_replay_new_game);
            replayItems[1] = resources.getString(R.string.solu_replay);
            CharSequence pi[] = replayItems;
            AlertDialog.Builder builder = new AlertDialog.Builder(Solitaire.appInstance);
            builder.setTitle(deck.isPlayingDailyChallenge() ? R.string.solu_replay_title_daily : R.string.solu_replay_title);
            builder.setItems(pi, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    askAlert = null;
                    switch (item) {
                        // Item 0 clears the table and asks for a new deal type. Item 1 replays the
                        // same deal.
                        case 0:
                            clearCards();
                            askDealType();
                            break;
                        case 1:
                            replay = true;
                            deal(false);
                            break;
                        default:
                    }
                }
            });
            askAlert = builder.create();
            Shared.showDialog(askAlert);
        } catch (Throwable t) {
            Log.e("Solitaire", "Exception", t);
        }
    }

    /**
     * Validates a restored layout across the 7 tableaus. Empty tableaus are skipped and a
     * face-down top card is turned face up. Scanning from the top card down, once a face-down card
     * is seen, any face-up card below it fails the check. A null top card also fails.
     */
    public boolean checkGame() {
        boolean hitHiddenCards = false;
        Card c;
        for (int i = 0; i < 7; i++) {
            if (tableaus[i].size() > 0) {
                c = tableaus[i].getLastCard();
                if (c == null) {
                    Log.d("checkGame", "null tableau card");
                    return false;
                }
                if (c.getShowFront() == false) {
                    c.setShowFront(true);
                }
                // Reset for each tableau so a hidden card in one column does not affect the next.
                hitHiddenCards = false;
                for (int j = tableaus[i].size() - 1; j >= 0; j--) {
                    if ((tableaus[i].get(j).getShowFront() == true) && (hitHiddenCards == true)) {
                        Log.d("checkGame", "hidden card on top of face up card");
                        return false;
                    }
                    if (tableaus[i].get(j).getShowFront() == false) {
                        hitHiddenCards = true;
                    }
                }
            }
        }
        return true;
    }

    private void deleteSaveGame(GameDB gameDB){
        // Also clears the cards on screen. Any failure here is ignored so the load can still fall
        // back to a new game.
        try { gameDB.deleteSaveGame(); gameDB.deleteUndos(); clearCards(); } catch (Throwable t) {}    
    }

    public void loadGame() {
        GameDB gameDB = new GameDB(context);
        gameDB.open();
        if (GameDB.newDB) { skipFirstAd = true; };
        ArrayList<SaveGameCard> scards = gameDB.loadGame();

        // A save is only used when it holds exactly 52 cards. Otherwise it is deleted and only the
        // label values remembered in settings are shown, with the game marked over.
        if ( (scards != null) && (scards.size() == 52) ) {
            try {
                deck.orderCards(scards);
            } catch (Throwable t) {
                deleteSaveGame(gameDB);
                gameDB.close();
                gameOver = true;
                return;
            }
        } else {
            deleteSaveGame(gameDB);
            gameDB.close();

            boolean showScore = Solitaire.settings.getBoolean("WasScoreLabelShowing", false);
            if (showScore) {
                updateScoreLabel();
            }

            boolean showTime = Solitaire.settings.getBoolean("WasTimeLabelShowing", false);
            if (showTime) {
                gameTimeElapsed = Solitaire.settings.getLong("Elapsed", 0l);
                updateTimeLabel();
            }

            boolean showMoves = Solitaire.settings.getBoolean("WasMovesLabelShowing", false);
            if (showMoves) {
                moves = Solitaire.settings.getInt("Moves", 0);
                updateMovesLabel();
            }

            gameOver = true;
            return;
        }

        // Set while the 13 stacks are refilled and cleared again on every exit path, including a
        // failed stack read.
        Score.loadingGame = true;
        for (int i = 0; i < 13; i++) {
            int[] indexes = null;
            try {
                indexes = gameDB.getCardIndexesForStack(i);
            } catch (Throwable t) {
                deleteSaveGame(gameDB);
                gameDB.close();
                gameOver = true;
                Score.loadingGame = false;
                return;
            }
            if (indexes != null) {
                // Saved values are indexes into cards, so each saved card is added to its stack in
                // the stored order.
                for (int idx : indexes) {
                    allStacks[i].add(cards[idx]);
                }
            }
            allStacks[i].repaint();
        }
        Score.loadingGame = false;

        loadUndos(gameDB);

        // A layout that fails the face-up/face-down check is discarded along with its undos rather
        // than shown.
        if (checkGame() == false) {
            deleteSaveGame(gameDB);
            gameDB.close();
            gameOver = true;
        } else {
            gameDB.close();

            moves = Solitaire.settings.getInt("Moves", 0);
            gameTimeElapsed = Solitaire.settings.getLong("Elapsed", 0l);
            // Only the elapsed time is restored here; the start time stays 0.
            gameTimeStarted = 0;

            boolean prefDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
            drawThree = Solitaire.settings.getBoolean("CurrDrawThree", prefDrawThree);
            drawThreeChanged = Solitaire.settings.getBoolean("CurrDrawThreeChanged", prefDrawThree);
            cycleStartWasteSize = Solitaire.settings.getInt("CycleStartWasteSize", 0);
            seenValidMove = Solitaire.settings.getBoolean("SeenValidMove", false);
            cycledThroughEntireStock = Solitaire.settings.getBoolean("CycledThroughEntireStock", false);

            // Counts above LABEL_OVERFLOW_LIMIT are shown as LABEL_OVERFLOW_TEXT so the label
            // keeps a fixed width.
            if (timeMoves) {
                if (moves > LABEL_OVERFLOW_LIMIT) {
                    movesLabel.setText(moveString + " " + LABEL_OVERFLOW_TEXT);
                }
                else {
                    movesLabel.setText(moveString + " " + moves);
                }
                updateTimeLabel();
            } else {
                movesLabel.setText("");
            }

            score.gameInProgress = true;
            updateScoreLabel();

            // A restored daily challenge resumes server time requests and records DAILY as the
            // previous shuffle.
            if (deck.isPlayingDailyChallenge()) {
                DailyCalendar.startRequestingServerTime(false);
                prevDealShuffle = ShuffleType.DAILY;
            }

            deck.show();

            gameOver = false;
        }
    }

    private void loadUndos(GameDB gameDB){
        ArrayList<Move> moves = gameDB.loadUndos();
        if(moves != null){
            // Pushed in list order, so the last loaded move ends on top of the undo stack.
            for (Move m : moves) {
               undos.push(m);
            }
        }
    }
}
