package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CalendarRanges;
import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoTray;
import com.fenrino.sfl.common.SFLFlurryEventQueue;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;
import java.util.Stack;

/**
 * Board view for a solitaire game. It owns the 13 card stacks, the game timer, hints,
 * auto-complete and multiplayer match state, all driven by Handler-posted Runnables that check
 * terminating first.
 */
public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

    private Solitaire activity;
    private ViewGroup main;

    private ViewGroup toolbarLayout;
    private Toolbar toolbar;

    private CrossPromoTray crossPromoTray;

    private TextView movesLabel;
    private TextView scoreLabel;
    private TextView timeLabel;

    private TextView msgLabel;

    private TextView hintLabel;

    private MWProgressBar multiProgressBar;

    private String moveString;
    private String scoreString;
    private String timeString;

    public Statistics stats;

    private Score score;

    private Card[] cards;

    private Waste waste;
    private Stock stock;
    private Tableau[] tableaus;
    private Foundation[] foundations;

    /**
     * Static, so this state outlives any one view instance.
     */
    private static WhatsNewDialog wnd = null;
    private static boolean delaySettingsMapSetup = true;

    protected Deck deck;
    private boolean drawThree;

    private AlertDialog multiAskRematchAlert;

    private int moves, backgroundIndex, cardBackIndex;
    private Context context;
    private ImageManager imageManager;

    private SoundPool soundPool;
    public static boolean sounds, useNewSounds;

    public static int celebrationIntensityLevel;

    private boolean gameOver, timerStarted;

    public int dpi, mw, mh;
    private static float density;

    private Stack<Move> undos;
    private Stack<HintMove> hintMoves;

    private long lastTouchDownTime, lastDrawTime;
    private long gameTimeStarted, gameTimeElapsed;

    private Handler handler = null, handler2 = null, handlerMultiConnect, autoHintsHandler, cleanupHandler;

    private boolean dealing;
    public boolean completing;

    private CardStack[] allStacks;

    private boolean hintsActive, autoHintsActive;
    private boolean useAutoHints;

    private int hintNum;

    public Resources resources;

    private String winText = "";

    private ProgressDialog multiConnectProgress;
    private long multiConnectTimeStarted;
    /**
     * volatile, so writes are seen by the timer task whichever thread makes them.
     */
    private volatile long multiStatsLastTimeReceived;
    private boolean multiFoundOpponent,
            multiConnectFailed,
            multiWantRematch,
            multiDealtHand,
            multi,
            multiMatchEnded,
            multiAskedUserRematch;

    private boolean placedLeaderboard = false;
    public boolean placedLeaderboardIneligibleNotify = false;

    private boolean terminating;

    private final int NUM_STOCK_FLIP_SOUNDS = 2;
    private int[] stockFlipSounds = new int[NUM_STOCK_FLIP_SOUNDS];

    public MWView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void loadStrings() {
        this.moveString = this.resources.getString(R.string.movesLabel);
        this.timeString = this.resources.getString(R.string.timeLabel);
        this.scoreString = this.resources.getString(R.string.scoreLabel);
    }

    /**
     * Uses the static density set in setMain. Before setMain it is 0, so this returns Infinity or
     * NaN.
     */
    private static float convertToDp(float px) {
        return (px/density);
    }
    /**
     * For example, at density 1.5, 30 dp rounds to 45 px.
     */
    private int convertToPixel(float dp) {
        return Math.round(density * dp);
    }

    public void setMain(ViewGroup vg, int cardW, int cardH, Solitaire act) {
        this.context = act.getApplication();

        this.main = vg;
        this.activity = act;
        this.terminating = false;

        this.setupLayerType();

        this.lastTouchDownTime = 0;
        this.lastDrawTime = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.densityDpi;
        // DENSITY_DEFAULT is 160, so a 480 dpi screen gives density 3.0. This static value is
        // shared by every instance.
        MWView.density = (float)dpi/(float)DisplayMetrics.DENSITY_DEFAULT;
        mw = metrics.widthPixels;
        mh = metrics.heightPixels;

        resources = context.getResources();
        loadStrings();

        score          = new Score(this.activity);

        // The pool plays up to 8 streams at once on the music stream.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

        // Kept ahead of the constructors below, which read drawThree, backgroundIndex,
        // cardBackIndex and sounds.
        loadSettings();
        DailyCalendar.loadSettings();
        aliasChanged();

        stats     = new Statistics(Solitaire.settings);

        stats.setSounds(sounds);

        timerStarted = false;
        gameOver = true;

        imageManager = new ImageManager(context, cardW, cardH, backgroundIndex, cardBackIndex, mw, mh);
        updateBackground();

        undos = new Stack<Move>();
        hintMoves = new Stack<HintMove>();
        hintNum = 0;
        hintsActive = false;
        autoHintsActive = false;

        deck = new Deck(this.context, imageManager, drawThree, this.activity);

        cards = deck.getCards();

        allStacks = new CardStack[13];

        // Stack ids: tableaus 0-6, foundations 7-10, stock 11, waste 12
        foundations = new Foundation[4];
        for (int i = 0; i < 4; ++i)
        {
            // Foundations get ids 7-10, so each stack's id equals its index in allStacks.
            foundations[i] = new Foundation(context, imageManager, i + 7, undos);
            allStacks[i + 7] = foundations[i];
            main.addView(foundations[i]);
        }

        tableaus = new Tableau[7];
        for (int i = 0; i < 7; ++i)
        {
            tableaus[i] = new Tableau(context, imageManager, i, undos);
            allStacks[i] = tableaus[i];
            main.addView(tableaus[i]);
        }

        stock = new Stock(context, imageManager, 11, undos);
        allStacks[11] = stock;
        main.addView(stock);

        waste = new Waste(context, imageManager, 12, undos);
        allStacks[12] = waste;

        // The cards are added after the stacks, so they draw above them. 43x64 at 0,0 is only
        // their starting size and position.
        for (int i = 0; i < 52; ++i)
            main.addView(cards[i], new AbsoluteLayout.LayoutParams(0, 0, 43, 64));

        movesLabel = (TextView) main.findViewById(R.id.moves);
        timeLabel = (TextView) main.findViewById(R.id.time);
        scoreLabel = (TextView) main.findViewById(R.id.score);
        msgLabel = (TextView) main.findViewById(R.id.msg);
        hintLabel = (TextView) main.findViewById(R.id.hint);

        float ts = MWView.labelTextSize();
        movesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        msgLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts * 1.4f);
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts * 1.2f);

        movesLabel.setTextColor(Color.WHITE);
        timeLabel.setTextColor(Color.WHITE);
        scoreLabel.setTextColor(Color.WHITE);

        // This local density shadows the static field and comes from Solitaire.calculateDensity().
        // For example, at 2.0 the shadow radius is 1.5 px and the offset is 2.5 px.
        float density = (float)Solitaire.calculateDensity();
        float sr = density * 0.75f;
        float dx = density * 1.25f;
        float dy = density * 1.25f;
        int scolor = Color.argb(255, 0, 0, 0);
        movesLabel.setShadowLayer(sr, dx, dy, scolor);
        timeLabel.setShadowLayer(sr, dx, dy, scolor);
        scoreLabel.setShadowLayer(sr, dx, dy, scolor);

        initCrossPromo();

        this.toolbarLayout = (ViewGroup) main.findViewById(R.id.toolbar);
        this.toolbar = new Toolbar(context, toolbarLayout, activity.getWindowManager().getDefaultDisplay().getHeight(), activity.getWindowManager().getDefaultDisplay().getWidth(), activity, this, dpi);
        this.toolbar.setSounds(sounds);
        // The tray is created only when it is enabled and has at least one button.
        if (CrossPromo.instance().isTrayEnabled() && CrossPromo.instance().getTrayButtons().size() > 0) {
            crossPromoTray = new CrossPromoTray(main);
            showCrossPromoBadge();
        }

        if (deck.playingAWinner) {
            if (deck.isPlayingDailyChallenge()) {
                this.toolbar.showDailyButton();
            } else if (!(Score.getScoring() == 2)) {
                    this.toolbar.showWinningButton();
            }
        }

        // Any Throwable here is swallowed. If construction fails, multiProgressBar can stay null
        // or never be added.
        try {
            multiProgressBar = new MWProgressBar(context);
            multiProgressBar.setMax(300000);
            multiProgressBar.setVisibility(View.GONE);
            main.addView(multiProgressBar);

            layoutMultiScore();
        } catch(Throwable t) {
        }

        loadGame();

        // The timer is resumed only when the loaded game already has play time.
        if (gameTimeElapsed > 0)  {
            startTimer();
            resumeTimer();
        }

        // An unfinished game in scoring mode 2 gets the stock's red X.
        if (!gameOver && Score.getScoring() == 2) {
            stock.needRedX();
        }

        toolbar.show(false);
        invalidate();

        // Only one first-run message is shown per setup: FTUE, then the new-feature box, then the
        // update prompt, then the whats-new and reminder chain.
        if (Solitaire.isNewInstall && gameOver && Solitaire.settings.getBoolean("dealFTUE", true)) {
            this.setWhatsNewShown();

            // Posted so the deal runs after setup returns. The flag is cleared only once dealFTUE
            // has actually run.
            Shared.post(new Runnable() {
                public void run() {
                    dealFTUE();
                    Solitaire.settings.edit().putBoolean("dealFTUE", false).apply();
                }
            });
        }
        else if (shouldShowNewFeatureBox()) {
            showNewFeatureBoxMessage();
        }
        else if (shouldShowUpdateVersionPrompt()) {
            showUpdateVersionPrompt();
        }
        else {
            if (Solitaire.settings.getBoolean("whatsnew-8", true)) {
                whatsNew(false);

                // The Summer and Sports keys are written only when the current year is 2016.
                if (CalendarRanges.TODAY.year == 2016) {
                    Solitaire.settings.edit().putInt("Summer", 2016).apply();
                    Solitaire.settings.edit().putInt("Sports", 2016).apply();
                }
            }
            else if (Solitaire.settings.getBoolean("whatsnew-forceShow", false)) {
                whatsNew(true);
            }
            else {
                showHolidayThemeMessageIfNeeded();
                if (isReminderScheduledAndReady("BgCbReminder")) {
                    showBackgroundCardBackReminderMessage();
                }
            }

            if (gameOver) {
                this.toolbar.startFlashingPlayButton();
                // The daily challenge reminder is skipped while a WhatsNewDialog is held.
                if (wnd == null) {
                    showDailyChallengeReminder();
                }
            }
        }

        celebrationIntensityLevel = 0;
        SFLFlurryEventQueue.sendQueuedEvents();

        // Update player's Settings
        postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySettingsMapSetup = false;
                updateSettingsMaps();
                sendUserSettingsEvents();

                Solitaire.uploadPendingTreasureDataEvents();
            }
        }, 10 * Shared.MILLIS_IN_A_SECOND);

        // Native ad frequency from the ad parameters
        if (Solitaire.getAdParams() != null) {
            // Falls back to the current value when the key is missing. The game counter restarts
            // at the frequency.
            nativeAdFrequency = Solitaire.getAdParams().getInt("NativeAdsFrequency", nativeAdFrequency);
            nativeAdGameCount = nativeAdFrequency;
        }
    }

    private Runnable DealTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        layoutCards();

                        // Reposts itself every 13 ms for as long as handler2 is non-null and the
                        // view is not terminating. Clearing handler2 is what stops the loop.
                        if (handler2 != null)
                            handler2.postDelayed(DealTask, 13);
                    }
                }
            };

    private Runnable multiConnectProgressTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        // Connecting gives up after 45 s. Before an opponent is found, a reported
                        // connect failure also stops it at once.
                        boolean mcTimedout = ((SystemClock.uptimeMillis() - multiConnectTimeStarted) > 45000);
                        boolean mcShouldContinue = false;

                        if (multi && !multiDealtHand) {
                            if (multi) {
                                if (!multiFoundOpponent)
                                    mcShouldContinue = !multiConnectFailed && !mcTimedout ? true : false;
                                else if (!multiDealtHand)
                                    mcShouldContinue = !mcTimedout ? true : false;
                            }

                            // The task polls once per second until the hand is dealt. Otherwise it
                            // ends multiplayer before dismissing the progress dialog and alerting.
                            if (mcShouldContinue) {
                                handlerMultiConnect.postDelayed(multiConnectProgressTask, 1000);
                            } else {
                                endMultiplayer(false);
                                multiConnectProgress.dismiss();
                                Solitaire.alertbox(resources.getString(R.string.multi_failed_connect), sounds);
                            }
                        } else {
                            multiConnectProgress.dismiss();
                        }
                    }
                }
            };

    private Runnable RematchTimerTask =
            new Runnable() {
                public void run() {
                    // The body runs on the UI thread because it touches dialogs.
                    Solitaire.appInstance.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!terminating && multiMatchEnded) {
                                        // Treats the opponent as gone if the user was never asked,
                                        // is still looking at the rematch dialog, or already chose
                                        // a rematch.
                                        if (!multiAskedUserRematch || (multiAskRematchAlert != null && multiAskRematchAlert.isShowing()) || multiWantRematch) {
                                            multiEndNotify(R.string.multi_opponent_disconnected);
                                        }
                                    }
                                }
                            }
                    );
                }
            };

    private Runnable TimerTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        if (multi) {
                            if (multiMatchEnded)
                                return;

                            // If no opponent stats have arrived for 30 s, the match ends. The
                            // message depends on whether the network is still available. A value
                            // of 0 means nothing has been received yet, and never triggers this.
                            if (multiStatsLastTimeReceived > 0 && (SystemClock.uptimeMillis() - multiStatsLastTimeReceived) > 30000) {
                                multiEndMatch();
                                multiEndNotify(isNetAvail() ? R.string.multi_opponent_disconnected : R.string.multi_lost_network);
                                return;
                            }
                        }

                        if (!gameOver) {
                            updateTimeLabel();
                            if (gameTimeStarted != 0) {
                                // The cast applies to the whole long sum before the division, so
                                // this is whole seconds played across all runs. For example, 25000
                                // ms already elapsed plus a run started 5000 ms ago gives 30, and
                                // score.tenseconds(30) is called.
                                int tot = (int) (gameTimeElapsed + (SystemClock.uptimeMillis() - gameTimeStarted)) / 1000;
                                if ((tot % 10) == 0) score.tenseconds(tot);
                                updateScoreLabel();

                                // Multiplayer stats are sent every third whole second.
                                if (multi && ((tot % 3) == 0))
                                    sendMultiStats();
                            }

                            try {
                                if (!gameOver)
                                    handler.postDelayed(TimerTask, 1000);
                            } catch (Throwable t) {
                            }
                        } else {
                            try {
                                handler.removeCallbacks(TimerTask);
                            } catch (Throwable t) {
                            }

                            // Nulling the handler ends the timer loop. HintTextTask checks for
                            // this null before using it.
                            handler = null;
                        }
                    }
                }
            };

    private Runnable cleanupTask =
            new Runnable() {
                public void run() {
                    if (!terminating && !(multi && multiMatchEnded)) {
                        if (completing) {
                            // Pausing with the game unfinished cancels auto-complete. It also
                            // clears autoCompleteAsked so the prompt can be offered again.
                            if (Solitaire.isPaused() && !isGameOver()) {
                                completing = false;
                                autoCompleteAsked = false;
                            } else {
                                // The next tick is scheduled first, so each return below performs
                                // exactly one step per 150 ms tick. The order of steps is: waste
                                // to foundation, tableau to foundation, waste to tableau, flip
                                // stock, recycle waste.
                                cleanupHandler.postDelayed(cleanupTask, 150);
                                int i;
                                if (waste.size() <= 0 || !cleanupTryMoveToFoundation(waste.getLastCard())) {
                                    for (i = 0; i < 7; ++i)
                                        if (cleanupTryMoveToFoundation(tableaus[i].getLastCard())) return;
                                    if (waste.size() > 0) {
                                        CardGroup wasteCardGroup = new CardGroup(waste.getLastCard());
                                        for (i = 0; i < 7; ++i)
                                            if (tableaus[i].add(wasteCardGroup, true)) {
                                                incMoves();
                                                return;
                                            }
                                    }
                                    if (stock.size() > 0) {
                                        flipStockCard();
                                        return;
                                    }
                                    if (waste.size() > 0) {
                                        recycleWasteCards();
                                        return;
                                    }
                                    // None of the steps applied, so auto-complete stops. The
                                    // game-over check runs and the handler is dropped.
                                    for (i = 0; i < 4; ++i) foundations[i].repaint();
                                    checkGameOver();
                                    try {
                                        cleanupHandler.removeCallbacks(cleanupTask);
                                    } catch (Throwable t) {
                                    }
                                    cleanupHandler = null;
                                    completing = false;
                                }
                            }
                        }
                    }
                }
            };

    private Runnable cleanupSoundTask =
            new Runnable() {
                public void run() {
                    if (completing) {
                        incrementCelebrationIntensityLevel();
                        playScoreSound(true);

                        long delay = 600;
                        // At intensity level 9 with the new sounds, the pause before the next
                        // sound stretches to 2500 ms.
                        if (useNewSounds && celebrationIntensityLevel == 9) {
                            delay = 2500;
                        }
                        cleanupHandler.postDelayed(cleanupSoundTask, delay);
                    }
                }
            };

    private long debugLastHintTime = 0;
    private Runnable HintTimerTask =
            new Runnable() {
                public void run() {
                    if (!terminating && hintMoves != null) {
                        // The previous hint's glow, at hintNum - 1, is removed before the next one
                        // is shown or the sequence ends.
                        if (hintNum > 0 && hintMoves.size() > hintNum - 1) {
                            HintMove phm = hintMoves.get(hintNum - 1);
                            phm.remove(main);
                        }

                        // All hints have been shown, so hints stop and the auto-hint countdown
                        // restarts.
                        if (hintMoves.size() <= hintNum) {
                            hintsActive = false;
                            resetAutoHintTimer();
                            try {
                                handler.removeCallbacks(HintTimerTask);
                            } catch (Throwable t) {
                            }
                        } else {
                            HintMove hm = hintMoves.get(hintNum);
                            showMove(hm);
                        }
                    }
                }
            };

    private Runnable HintTextTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        fadeOutHintText();
                        try {
                            if (MWView.this.handler != null)
                                handler.removeCallbacks(HintTextTask);
                        } catch (Throwable t) {
                        }
                    }
                }
            };

    private Runnable AutoHintStartTask =
            new Runnable() {
                public void run() {
                    if (useAutoHints && !autoHintsActive && !hintsActive && !gameOver && !dealing && !completing && !Solitaire.isPaused()) {
                        try {
                            if (Solitaire.appInstance != null && Solitaire.appInstance.adControl != null) {
                                // Auto hints wait until 15 s after the last ad and repost for the
                                // remainder. For example, an ad shown 4 s ago gives a repost in 11
                                // s.
                                int timeSinceLastAd = (int) (SystemClock.uptimeMillis() - Solitaire.appInstance.adControl.getLastAdTime());
                                if (timeSinceLastAd < (15 * Shared.MILLIS_IN_A_SECOND)) {
                                    autoHintsHandler.postDelayed(MWView.this.AutoHintStartTask, (15 * Shared.MILLIS_IN_A_SECOND) - timeSinceLastAd);
                                    return;
                                }
                            }

                            hintMoves.clear();
                            findAllMoves(false);
                            if (MWView.this.hintMoves.size() > 0) {
                                hintMoves.get(0).animateGlowOnly(true);
                            }
                            else if (checkForNoMoreMovesPrompt()) {
                                showNoMoves();
                            }
                            // Set even when no move was found, so this task does nothing more
                            // until autoHintsActive is reset.
                            autoHintsActive = true;
                        }
                        catch (Throwable t) { }
                    }
                }
            };
    private boolean particlesAndGlowsLoaded = false;

    private boolean autoCompleteAsked;

    private int congratsTime = 0;

    int tempnum = 0;
    private boolean avoidLoadingCustomBackground = false;
    int layouti = 0;
    int layoutk = 0;
    int layoutCount = 0;

    private boolean shownDailyNoMoreMovesPromptThisDeal = false;
    private int randomItemIndex = -1;
    private int winningItemIndex = -1;
    private int dailyItemIndex = -1;
    private int multiItemIndex = -1;
    private int replayItemIndex = -1;
    private int cancelItemIndex = -1;

    long lastIntensityChangeTime = 0;
    private final int MIN_PARTICLES_PER_BURST = 8;
    private final int MAX_PARTICLES_PER_BURST = 16;
    private final int MIN_ARCSIZE = 5;
    private final int MAX_ARCSIZE = 20;
    private final int MIN_DISTANCE = 20;
    private final int MAX_DISTANCE = 40;
    private final int MIN_DURATION = 900;
    private final int MAX_DURATION = 1400;
    private final float MIN_SCALE = 0.9f;
    private final float MAX_SCALE = 1.9f;

    private int nativeAdHeight = 0;
    private int minTitleBarHeight = (int) Shared.convertDpToPixel(54);

    private boolean nativeAdEvent_Impression = true, nativeAdEvent_Click = true;
    private boolean nativeAdEvent_NoAd_Landscape = true, nativeAdEvent_NoAd_Loading = true;

    /**
     * nativeAdGameCount is initialised from nativeAdFrequency, which is still 0 at this point.
     */
    private int nativeAdFrequency = 0, nativeAdGameCount = nativeAdFrequency;
    private int orientation = -1;


}
