package com.fenrino.solitaire;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.ads.NativeAd;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CrossPromoTray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Game board view for a Klondike-style layout with seven tableau columns, four foundations, a
 * stock and a waste. It also receives multiplayer server callbacks and animation callbacks, so
 * much of its state is changed from those callbacks as well as from touch handling.
 */
public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {
	public static final String HOLIDAY_PREF_NAME_RAIN = "Rain";
	public static final String HOLIDAY_PREF_NAME_FALL = "Fall";
	public static final String HOLIDAY_PREF_NAME_WINTER = "Winter";
	public static final String HOLIDAY_PREF_NAME_NEW_YEARS = "NewYears";
	public static final String HOLIDAY_PREF_NAME_VALENTINES = "Valentines";
	public static final String HOLIDAY_PREF_NAME_SPRING = "Spring";
	public static final String HOLIDAY_PREF_NAME_SUMMER = "Summer";
	public static final String HOLIDAY_PREF_NAME_SUMMER_GAMES = "Sports";
	public static final String HOLIDAY_PREF_NAME_HALLOWEEN = "Halloween";
	public static final String REMINDER_PREF_NAME_BACKGROUND_CARDBACK = "BgCbReminder";
	public static final String REMINDER_PREF_NAME_TIME_SUFFIX = "Time";

	private static final int DRAW_MOVE_THRESHOLD = 500;
	private static final int TOUCHDOWN_MOVE_THRESHOLD = 1000;

	private static final String TAG = "Solitaire.MWView";
	/**
	 * Both defaults list two names separated by a single space.
	 */
	private static final String CROSS_PROMO_TRAY_CONTENTS_DEFAULT = "spider freecell";
	private static final String CROSS_PROMO_CONGRATS_CONTENTS_DEFAULT = "spider freecell";
	private static final boolean CROSS_PROMO_ENABLED_DEFAULT = true;
	private static final String ADPARAMS_CROSS_PROMO_CONGRATS_CONTENTS_KEY = "CrossPromoCongrats";
	private static final String ADPARAMS_CROSS_PROMO_ENABLED_KEY = "CrossPromo";
	private static final String ADPARAMS_CROSS_PROMO_TRAY_BADGE_STRING_ID = "TrayBadgeStringID";
	private static final String ADPARAMS_CROSS_PROMO_TRAY_CONTENTS_KEY = "CrossPromoTray";
	private static final String ADPARAMS_NATIVE_AD_FREQUENCEY_KEY = "NativeAdsFrequency";
	private static final String TRAY_BADGE_VIEWED_ID = "TrayBadgeViewedID";

	// cross promo attribution links, formatted with the device id
	private static final boolean EXCITE_BEAR_AVAILABLE_AMAZON = false;
	/**
	 * Each template holds exactly one %s and no other % sign, so it takes exactly one format
	 * argument.
	 */
	private static final String EXCITE_BEAR_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=EXCITE_BEAR_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int EXCITE_BEAR_MIN_SDK_LEVEL = 14;
	private static final String EXCITE_BEAR_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=EXCITE_BEAR_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final boolean FIFTY_TWO_PICKUP_AVAILABLE_AMAZON = false;
	private static final String FIFTY_TWO_PICKUP_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=FIFTY_TWO_PICKUP_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int FIFTY_TWO_PICKUP_MIN_SDK_LEVEL = 14;
	private static final String FIFTY_TWO_PICKUP_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=FIFTY_TWO_PICKUP_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String FREECELL_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=FREECELL_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String FREECELL_CONGRATS_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=FREECELL_CONGRATS_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String FREECELL_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=FREECELL_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String FREECELL_TRAY_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=FREECELL_TRAY_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final boolean JIGSAW_PUZZLE_AVAILABLE_AMAZON = true;
	private static final String JIGSAW_PUZZLE_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String JIGSAW_PUZZLE_CONGRATS_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_CONGRATS_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int JIGSAW_PUZZLE_MIN_SDK_LEVEL = 16;
	private static final String JIGSAW_PUZZLE_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String JIGSAW_PUZZLE_TRAY_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_TRAY_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String JIGSAW_PUZZLE_UNDERGROUND_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_UNDERGROUND_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String JIGSAW_PUZZLE_UNDERGROUND_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=JIGSAW_PUZZLE_UNDERGROUND_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final boolean MATCH_RESCUE_AVAILABLE_AMAZON = false;
	private static final String MATCH_RESCUE_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=MATCH_RESCUE_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String MATCH_RESCUE_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=MATCH_RESCUE_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int MATCH_RESUCE_MIN_SDK_LEVEL = 14;
	private static final boolean PYRAMID_AVAILABLE_AMAZON = false;
	private static final String PYRAMID_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=PYRAMID_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int PYRAMID_MIN_SDK_LEVEL = 14;
	private static final String PYRAMID_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=PYRAMID_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String SPIDER_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=SPIDER_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String SPIDER_CONGRATS_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=SPIDER_CONGRATS_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String SPIDER_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=SPIDER_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final String SPIDER_TRAY_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=SPIDER_TRAY_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final boolean TRI_PEAKS_AVAILABLE_AMAZON = true;
	private static final String TRI_PEAKS_CONGRATS_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=TRI_PEAKS_CONGRATS_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided";
	private static final String TRI_PEAKS_CONGRATS_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=TRI_PEAKS_CONGRATS_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
	private static final int TRI_PEAKS_MIN_SDK_LEVEL = 14;
	private static final String TRI_PEAKS_TRAY_ATTR_LINK = "https://control.kochava.com/v1/cpi/click?campaign_id=TRI_PEAKS_TRAY_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided";
	private static final String TRI_PEAKS_TRAY_ATTR_LINK_AMZ = "https://control.kochava.com/v1/cpi/click?campaign_id=TRI_PEAKS_TRAY_AMZ_CAMPAIGN_ID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1";
    
    /**
     * Records how a deal was chosen. toString gives the capitalized label for each kind.
     */
    private enum ShuffleType {
    	RANDOM, WINNING, DAILY, MULTI, REPLAY;

    	@Override
		public String toString() {
    		// RANDOM, and any constant added later without its own case, falls through to this
    		// initial value.
    		String result = "Random";
			switch (this) {
				case WINNING:
					result = "Winning";								
					break;
				case DAILY:
					result = "Daily";
					break;
				case MULTI:
					result = "Multi";
					break;
				case REPLAY:
					result = "Replay";
					break;
				default:
					break;
			}
			return result;
		}
    };
    
	private static final int AUTO_HINT_DELAY = 15000;
	private static final int HINT_DELAY = 1300;
	private static final int DAYS_SINCE_INSTALL_DELAY = 3;
	private static final int HARP_SOUND_DURATION = 2500;
	private static final int SCORE_SOUND_DURATION = 600;
	/**
	 * 8000 ms is eight seconds.
	 */
	private static final long INTENSITY_RESET_AFTER_MILLIS = 8000L;
	private static final int RESUME_TIMER_DELAY = 3000;
	private static final int TRIES_BEFORE_SHOW_SOLUTION_PROMPT = 3;
	/**
	 * Same value as ViewGroup.LayoutParams.WRAP_CONTENT.
	 */
	private static final int WRAP_CONTENT = -2;

	public static final int MULTI_ALIAS_REQUEST = 10101;
	private static final int MULTI_CONNECT_RETRY_DELAY = 1000;
	private static final int MULTI_CONNECT_TIMEOUT = 45000;
	private static final boolean MULTI_ENABLED = true;
	private static final int MULTI_FORFEIT_THRESHOLD = 29000;
	private static final int MULTI_REMATCH_TIMEOUT = 45000;
	private static final int MULTI_STATS_TIMEOUT = 30000;
	private static final int MULTI_TIME_MAX = 300000;
	
	/**
	 * Stack indices form one contiguous range of 13: tableaus 0 to 6, foundations 7 to 10, stock
	 * 11 and waste 12. FOUNDATION must equal TABLEAU + TABLEAU_COUNT, and STOCK must equal
	 * FOUNDATION + FOUND_COUNT, so changing a count means shifting every index after it.
	 */
	public static final int TABLEAU = 0;
    public static final int TABLEAU_COUNT = 7;
    public static final int FOUNDATION = 7;
    public static final int FOUND_COUNT = 4;
    public static final int STOCK = 11;
    public static final int WASTE = 12;
    public static final int MAX_CELEBRATION_INTENSITY = 9;
    /**
     * Maps each of the 28 cards dealt to the tableau at the start to its column. Cards go out in
     * rows: the first 7 land in columns 0 to 6, the next 6 in columns 1 to 6, and so on, giving
     * 7+6+5+4+3+2+1 = 28 entries. Index 7 lands in column 1 and index 27 in column 6.
     */
    private static final int CARD_INDEX_TO_STACK_INDEX[] = {0, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6,
    	2, 3, 4, 5, 6, 3, 4, 5, 6, 4, 5, 6, 5, 6, 6};
    /**
     * Position of the same card within its column, counted from the bottom. It equals the row the
     * card was dealt in, so index 7 is position 1 of column 1 and index 27 is position 6 of column
     * 6. This array and the ones above and below must keep the same length and stay aligned entry
     * for entry.
     */
    private static final int CARD_INDEX_TO_CARD_IN_STACK_INDEX[] = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1,
        1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 5, 5, 6};
    /**
     * A 1 marks the last card dealt into each column, the only one that starts face up. These are
     * indices 0, 7, 13, 18, 22, 25 and 27, where the position above equals the column number.
     */
    private static final int CARD_INDEX_FRONT_SHOWING[] = {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1,
    	0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1};
	
    public static final int MAX_SOUND_STREAMS = 8;
    
    private static int animationsAndSounds;
    public static boolean sounds;
    private static float density;
    /**
     * These statics are shared by every MWView in the process and outlive any single instance.
     * HashMap does no locking of its own.
     */
    private static boolean delaySettingsMapSetup = true;
    private static Map<String, String> userSettingsMap1 = new HashMap<String, String>();
    private static Map<String, String> userSettingsMap2 = new HashMap<String, String>();
    private static Map<String,Object> treasureDataSettingsMap = new HashMap<String, Object>();
    public static int celebrationIntensityLevel; //intensity of the victory animation
    public static boolean useNewSounds;
    private static float LABEL_MIN_RATIO = 0.6f;
    private static int LABEL_MIN_SIZE = 8;
    /**
     * The overflow text is five characters long, the same width as the five digits of the limit.
     */
    private static int LABEL_OVERFLOW_LIMIT = 99999;
    private static String LABEL_OVERFLOW_TEXT = "-----";
    private static WhatsNewDialog wnd = null;
	public int mw, mh, dpi;
	public boolean highestIntensity;
	private AbsoluteLayout nativeAdLayout;
	private boolean nativeAdLoading;
	private boolean nativeAdReady;
	private NativeAd currPlayMenuAd;
	private float nativeAdScaleFactor;
	private int randomWins;
	private int randomDeals;
	private int randomReplayedWins;
	private int winningWins;
	private int winningDeals;
	private int winningReplayedWins;
	private int replayDeals;
    int tempnum;
    int layouti;
    int layoutk;
    int layoutCount;
    private boolean movedTooFar;
    private String uuid;    
    private boolean multi;
    private boolean multiConnected;
    private boolean multiDealtFirstHand;
    private boolean multiDealtHand = false;
    private boolean multiFinishedDealingHand = false;
    private boolean multiMatchStarted = false;
    private boolean multiMatchEnded = false;
    private int multiLastSentScore = 0;
    private int multiTheirScore = 0;
    /**
     * Volatile so a write made on one thread is seen by reads on another, and so this 64-bit long
     * is never read half updated.
     */
    private volatile long multiStatsLastTimeReceived = 0;
    private int multiProgressHeight;
    private MWProgressBar multiProgressBar;
    private boolean multiFoundOpponent;
    private boolean multiReceivedWinConfirmation = false;
    private boolean multiSentConfirmRematch;
    private boolean multiShowedNotifyEnd;
    private boolean multiReceivedDisconnectWhileCompleting;
    private boolean multiReceivedForfeitWhileCompleting;
    
    private boolean replay;
    
    private Solitaire activity;
    private TextView msgLabel;
    public boolean backUndo;
    private boolean multiConnectFailed;
    private long multiConnectTimeStarted;    
	private int randomItemIndex;
	private int replayItemIndex;
	private int cancelItemIndex;
	private boolean timeMoves;
	private int shakeSound;
	private int autoCompleteSound;    
    private long lastTouchDownTime;
    private int downX, downY, offsetX, offsetY;
    private boolean seenValidMove, terminating;
	public boolean completing, replayed, rightHand;
	public Statistics stats;
	public Resources resources;
	protected Deck deck;
	private ShuffleType prevDealShuffle;
	private Waste waste;
	private TextView movesLabel;
	private TextView scoreLabel, hintLabel;
	private TextView timeLabel;
	private String moveString, scoreString, timeString;
	private int moves, moved, undoSound;
	private long lastDrawTime;
	private ImageManager imageManager;
	private int prevY;
	private int prevX;
	private ViewGroup main;
    private Card prevCard;
	private CardStack[] allStacks;
	private Foundation[] foundations; 
	private Tableau[] tableaus;
	private Stock stock;
    private long prevDownTime;
    private int currStockFlipSound;
    private boolean cycledThroughEntireStock;
    private int cycleStartWasteSize;
    private int dropCardSound;
    private int classicCardMoveSound;
    private int tapMoveSound;
    private boolean tapMove;
    private WinningAnimation winAnim;
    private Card[] cards;
    private Score score;
    private CardGroup movingCardGroup = null;
    private Random vegasRand;
    
    private Drawable heartParticleDrawable, clubParticleDrawable, diamondParticleDrawable, spadeParticleDrawable;
    private Drawable redGlowDrawable;
    private Drawable blackGlowDrawable;
    private ViewGroup toolbarLayout;
    private ArrayList<ImageView> heartParticles, clubParticles, diamondParticles, spadeParticles; //pools of particle ImageViews for the victory animation
    private boolean particlesAndGlowsLoaded;
    /**
     * These are final with no initializer, so every constructor must assign each of them exactly
     * once.
     */
    private final int MIN_PARTICLES_PER_BURST;
    private final int MAX_PARTICLES_PER_BURST;

    private boolean gameOver;
    private boolean orientationChanged;
    private boolean drawThree, drawThreeChanged;
	private int backgroundIndex;
	private int cardBackIndex;
	private SolutionPlayer solutionPlayer;
    private boolean paused;
	private int NUM_SCORE_SOUNDS = 10;
	/**
	 * Instance fields are initialized in declaration order, so NUM_SCORE_SOUNDS must stay above
	 * this line. Assigning NUM_SCORE_SOUNDS a new value later does not resize the array.
	 */
	private int scoreSounds[] = new int[NUM_SCORE_SOUNDS];
	private MediaPlayer shuffleSound, oldShuffleSound;
	private boolean loadingSounds = false;
	private MediaPlayer newDealSound;
	private int victorySound;
	private boolean dealing;
	private boolean hintsActive;
	private boolean autoHintsActive;
	private Handler autoHintsHandler;
	private int hintNum; //current hint shown
	/**
	 * Hints are popped in the reverse of the order they were pushed.
	 */
	private Stack<HintMove> hintMoves;
	private Handler cleanupHandler;
	private ObjectAnimator hintLabelAnimator;
    private int cardCount; //number of cards in stack being dragged
    public boolean soundsLoaded = false;
    private boolean newSoundsLoaded = false;
    private int numHintTapsInARow;
    private long debugLastHintTime;
	private Runnable HintTextTask;
	private Runnable HintTimerTask;
	private Runnable AutoHintStartTask;
	private Runnable DealTask;
	private Runnable multiConnectProgressTask;
	private Runnable RematchTimerTask;
	private Runnable TimerTask;
	private Runnable cleanupTask;
	private Runnable cleanupSoundTask;
	private Handler handler;
	private Handler handlerMultiConnect;
	private long gameTimeStarted;
	private long gameTimeElapsed;
	private boolean timerStarted;
	private boolean timerPaused;
	private int tolerance;
	/**
	 * Moves are pushed as they are made, so the most recent move is the first one undone.
	 */
	private Stack<Move> undos;
	private Context context;
	private Handler resumeTimerHandler;
	private Handler handler2;
	private String pendingDailyChallengeToastToShow;
	private Toolbar toolbar;
	private String alias;
	private ProgressDialog multiConnectProgress;
	private SoundPool soundPool;
	private MWEsServer electroServer;
	private AlertDialog multiAskRematchAlert;
	private boolean multiReceivedRematch;
	private boolean multiWantRematch;
	private boolean multiExchangedGameInfo;
	private boolean multiAskedUserRematch;
	private CharSequence[] playItems;
	private CharSequence[] replayItems;
	private boolean multiShowingMenuForfeit;
	private boolean multiShowingMultiPlayMenu;
	private Intent multiAliasConfig;
	private CharSequence[] playItemsMulti;
	private int winningItemIndex;
    /**
     * Boxed, so it can hold null until a value is known. Unboxing it while it is null throws
     * NullPointerException.
     */
    private Boolean HW_ACCELERATION_ENABLED;
	ImageButton solPlay, solStop, solPause, solFwd, solFastFwd;
	private int dailyItemIndex;
	long lastIntensityChangeTime;
	/**
	 * Like the particle bounds, this must be assigned exactly once in every constructor. The
	 * compiler does not tie the length of stockFlipSounds to it.
	 */
	private final int NUM_STOCK_FLIP_SOUNDS;
	private int[] stockFlipSounds;
	private int multiItemIndex;
	private AlertDialog multiVerifyDisconnectAlert;
	private CrossPromoTray crossPromoTray;
	private boolean avoidLoadingCustomBackground;
	private AlertDialog askAutoCompleteAlert;
	private boolean autoCompleteAsked;
	private int congratsTime;
	private AlertDialog askAlert;
	private boolean placedLeaderboard;
	public boolean placedLeaderboardIneligibleNotify;
	private boolean skipFirstAd;
	private String winText;
	private int celebrationCountAutoComplete;
	private boolean shownDailyNoMoreMovesPromptThisDeal;
	private boolean useAutoHints;
	private int lastAutoCompleteStreamPlayed;
	private int lastStreamPlayed;
}
