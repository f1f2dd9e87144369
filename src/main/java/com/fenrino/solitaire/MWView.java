/*
 * Drives a seven-column solitaire table as an Android view. setMain builds four foundations, seven
 * tableaus, a stock and a waste that all share one undo stack, adds the deck's 52 card views, and
 * restores any saved game. After that, deal, onTouchEvent, undo, hints and autoComplete change
 * those stacks, while incMoves and checkGameOver keep the move count, score, statistics and win
 * flow in step. Timers and animations run as Runnables posted to Handlers on the UI thread;
 * DealTask, TimerTask, cleanupTask, HintTimerTask and HintTextTask return early once terminate
 * sets the terminating flag. A two-player mode exchanges typed messages through a server listener,
 * and the remaining helpers handle sounds, celebrations, settings analytics, startup prompts and a
 * native ad in the play menu.
 */
package com.fenrino.solitaire;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.electrotank.electroserver5.client.api.EsMessageType;
import com.electrotank.electroserver5.client.api.EsPrivateMessageEvent;
import com.electrotank.electroserver5.client.api.EsUserUpdateAction;
import com.electrotank.electroserver5.client.api.EsUserUpdateEvent;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fenrino.ElectroClient.MWEsConstants;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.animation.MWViewPropertyAnimator;
import com.fenrino.sfl.animation.MWViewPropertyAnimatorManager;
import com.fenrino.sfl.animation.RandomUtil;
import com.fenrino.sfl.common.CalendarRanges;
import com.fenrino.sfl.common.CrossPromo;
import com.fenrino.sfl.common.CrossPromoButtonData;
import com.fenrino.sfl.common.CrossPromoTray;
import com.fenrino.sfl.common.DeviceLanguage;
import com.fenrino.sfl.common.MWImage;
import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.common.SFLFlurryEventQueue;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive;
import com.fenrino.sfl.dailychallenge.DailyChallengePrompt;
import com.fenrino.sfl.dailychallenge.DailyStyleScreen;
import com.fenrino.sfl.dailychallenge.DailyStyleTutorial;
import com.fenrino.sfl.dailychallenge.DailyToast;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {
	/**
	 * Settings keys for the seasonal themes. showHolidayThemeMessageIfNeeded stores the range's
	 * year value under the matching key once that theme's message has been handled, and compares
	 * against it on later launches. That method and showHolidayThemeMessage use the same literal
	 * strings, not these constants.
	 */
	public static final String HOLIDAY_PREF_NAME_RAIN = "Rain";
	public static final String HOLIDAY_PREF_NAME_FALL = "Fall";
	public static final String HOLIDAY_PREF_NAME_WINTER = "Winter";
	public static final String HOLIDAY_PREF_NAME_NEW_YEARS = "NewYears";
	public static final String HOLIDAY_PREF_NAME_VALENTINES = "Valentines";
	public static final String HOLIDAY_PREF_NAME_SPRING = "Spring";
	public static final String HOLIDAY_PREF_NAME_SUMMER = "Summer";
	public static final String HOLIDAY_PREF_NAME_SUMMER_GAMES = "Sports";
	public static final String HOLIDAY_PREF_NAME_HALLOWEEN = "Halloween";
	/**
	 * Reminder key pattern. The key itself holds a scheduled flag, and the key plus
	 * REMINDER_PREF_NAME_TIME_SUFFIX holds the due time in epoch milliseconds.
	 * scheduleFutureReminder and cancelScheduledReminderMessage write that pair under the literal
	 * "BgCbReminder".
	 */
	public static final String REMINDER_PREF_NAME_BACKGROUND_CARDBACK = "BgCbReminder";
	public static final String REMINDER_PREF_NAME_TIME_SUFFIX = "Time";

	/**
	 * Window after a stock flip (lastDrawTime) during which onTouchEvent will not drag a group
	 * whose stack is the waste. This keeps the gesture that flipped a card from also picking it
	 * up.
	 */
	private static final int DRAW_MOVE_THRESHOLD = 500;
	/**
	 * While a touch has stayed within tolerance of its down point, move events that arrive less
	 * than this many milliseconds after the down are ignored. A slow tap therefore stays a tap
	 * instead of turning into a drag.
	 */
	private static final int TOUCHDOWN_MOVE_THRESHOLD = 1000;

	private static final String TAG = "Solitaire.MWView";
	/**
	 * Default filters for which promoted games appear in the tray and on the congrats screen.
	 * initCrossPromo repeats these literals and lets ad parameters replace them.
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
	 * Idle time before AutoHintStartTask runs. resetAutoHintTimer reposts it on every touch, on
	 * size changes and when a deal ends, so the auto-hint glow only appears after this much
	 * inactivity.
	 */
	private static final int AUTO_HINT_DELAY = 15000;
	private static final int HINT_DELAY = 1300;
	private static final int DAYS_SINCE_INSTALL_DELAY = 3;
	/**
	 * Gaps between cleanupSoundTask plays. The short score gap is used normally; the longer harp
	 * gap applies once new sounds are on and the celebration level has reached its maximum.
	 */
	private static final int HARP_SOUND_DURATION = 2500;
	private static final int SCORE_SOUND_DURATION = 600;
	/**
	 * incrementCelebrationIntensityLevel drops the level back to zero when more than this long has
	 * passed since the last change, so a fresh streak starts at the quiet end.
	 */
	private static final long INTENSITY_RESET_AFTER_MILLIS = 8000L;
	/**
	 * resumeTimer(true) waits this long before restarting the game clock, which gives the player a
	 * grace period after a dialog closes or the app returns.
	 */
	private static final int RESUME_TIMER_DELAY = 3000;
	/**
	 * showDailyChallengeStuckPrompt fires when the recorded plays of an unwon daily date, plus the
	 * attempt about to start, reach this count.
	 */
	private static final int TRIES_BEFORE_SHOW_SOLUTION_PROMPT = 3;
	private static final int WRAP_CONTENT = -2;

	/**
	 * Request code for startActivityForResult when beginMultiplayer first needs an alias.
	 * onActivityResult matches it to retry matchmaking.
	 */
	public static final int MULTI_ALIAS_REQUEST = 10101;
	private static final int MULTI_CONNECT_RETRY_DELAY = 1000;
	/**
	 * Limit for each connection stage. multiConnectProgressTask gives up once this much time has
	 * passed since multiConnectTimeStarted, which every server progress notification resets, and
	 * ConnectFailed retries stop after it.
	 */
	private static final int MULTI_CONNECT_TIMEOUT = 45000;
	private static final boolean MULTI_ENABLED = true;
	/**
	 * A running match whose clock started more than this long ago turns the menu entry into a
	 * forfeit, sent as message type 10. A younger match offers a plain disconnect, sent as type 9.
	 */
	private static final int MULTI_FORFEIT_THRESHOLD = 29000;
	private static final int MULTI_REMATCH_TIMEOUT = 45000;
	/**
	 * TimerTask ends the match when no opponent stats message (type 3) has arrived for this long
	 * after the first one.
	 */
	private static final int MULTI_STATS_TIMEOUT = 30000;
	/**
	 * Match length in milliseconds. updateTimeLabel counts down from it, multiProgressBar uses it
	 * as its maximum, and resetTimeAndMovesLabel shows the matching 5:00 at a deal.
	 */
	private static final int MULTI_TIME_MAX = 300000;
	
	/**
	 * Indices into allStacks: tableaus 0 to 6, foundations 7 to 10, stock 11 and waste 12. Range
	 * tests such as toStack >= FOUNDATION && toStack < STOCK depend on this order, and saved games
	 * and undo records store these numbers.
	 */
	public static final int TABLEAU = 0;
    public static final int TABLEAU_COUNT = 7;
    public static final int FOUNDATION = 7;
    public static final int FOUND_COUNT = 4;
    public static final int STOCK = 11;
    public static final int WASTE = 12;
    public static final int MAX_CELEBRATION_INTENSITY = 9;
    /**
     * For each of the first 28 dealt cards, the tableau it lands on, in the row order layoutCards
     * uses: row 0 fills tableaus 0 to 6, row 1 fills tableaus 1 to 6, and so on. saveGame uses it
     * to record final spots when a save happens mid deal; for example, card 7 goes to tableau 1.
     */
    private static final int CARD_INDEX_TO_STACK_INDEX[] = {0, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6,
    	2, 3, 4, 5, 6, 3, 4, 5, 6, 4, 5, 6, 5, 6, 6};
    /**
     * Position within that tableau for each of the first 28 cards. Card 7 sits at position 1 of
     * tableau 1, and card 27 at position 6 of tableau 6.
     */
    private static final int CARD_INDEX_TO_CARD_IN_STACK_INDEX[] = {0, 0, 0, 0, 0, 0, 0, 1, 1, 1,
        1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 5, 5, 6};
    /**
     * 1 marks the cards that end up on top of their tableau, which are the first card of each
     * dealt row (indices 0, 7, 13, 18, 22, 25 and 27). saveGame records those as face up while a
     * deal is running.
     */
    private static final int CARD_INDEX_FRONT_SHOWING[] = {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1,
    	0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1};
	
    /**
     * Maximum number of simultaneous streams for the SoundPool built in setMain.
     */
    public static final int MAX_SOUND_STREAMS = 8;
    
    /**
     * Animation and sound style from settings. The value 1 turns on the newer sound set, particle
     * bursts and glows; other values keep the classic card sound and skip celebrations.
     */
    private static int animationsAndSounds;
    public static boolean sounds;
    private static float density;
    /**
     * Keeps updateSettingsMaps from doing anything until the runnable that setMain posts clears
     * it, about ten seconds after startup.
     */
    private static boolean delaySettingsMapSetup = true;
    /**
     * Static settings snapshots. updateSettingsMaps fills them, and sendUserSettingsEvents logs
     * them as two events at most once a day.
     */
    private static Map<String, String> userSettingsMap1 = new HashMap<String, String>();
    private static Map<String, String> userSettingsMap2 = new HashMap<String, String>();
	// user prefs for treasure data
    private static Map<String,Object> treasureDataSettingsMap = new HashMap<String, Object>();
    public static boolean useNewSounds;
    /**
     * Label fitting limits for resizeValueLabel. Text shrinks 1 dip at a time, but not below 60%
     * of the normal size or 8 dip. Values that still do not fit, and move counts above 99999, show
     * the dash placeholder instead.
     */
    private static float LABEL_MIN_RATIO = 0.6f;
    private static int LABEL_MIN_SIZE = 8;
    private static int LABEL_OVERFLOW_LIMIT = 99999;
    private static String LABEL_OVERFLOW_TEXT = "-----";
    /**
     * The what's-new dialog while it is open, otherwise null. dismissWhatsNew clears it, and the
     * daily reminder logic stays quiet while it is set.
     */
    private static WhatsNewDialog wnd = null;
	public int mw, mh, dpi;
	public boolean highestIntensity;
	private AbsoluteLayout nativeAdLayout;
	private boolean nativeAdLoading;
	private boolean nativeAdReady;
	private NativeAd currPlayMenuAd;
	private float nativeAdScaleFactor;
	/**
	 * Deal and win counters by deal type. They grow as games are dealt and won, and analyticsEnd
	 * sends them to analytics and zeroes them.
	 */
	private int randomWins;
	private int randomDeals;
	private int randomReplayedWins;
	private int winningWins;
	private int winningDeals;
	private int winningReplayedWins;
	private int replayDeals;
    /**
     * Set once a touch strays more than tolerance from its down point. It marks the touch as a
     * drag, cancels running shakes, and disables tap-to-move and the shake on release.
     */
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
     * Uptime of the last opponent stats message. It is written on the server callback thread and
     * read by TimerTask on the UI thread, hence volatile. TimerTask only checks for staleness
     * while it is above 0, so the initial 0 and the -1 set by multiResetMatch keep the timeout off
     * until stats arrive.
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
    
    /**
     * One-shot request to redeal the same cards. deal copies it into replayed and then clears it,
     * and playShuffleSound stays silent while it is set.
     */
    private boolean replay;
    
    private Solitaire activity;
    private TextView msgLabel;
    public boolean backUndo;
    private boolean multiConnectFailed;
    private long multiConnectTimeStarted;    
	private boolean timeMoves;
	private int shakeSound;
	private int autoCompleteSound;    
    /**
     * Event time of the last down. ACTION_MOVE compares against it for TOUCHDOWN_MOVE_THRESHOLD
     * and zeroes it once that wait has passed.
     */
    private long lastTouchDownTime;
    private int downX, downY, offsetX, offsetY;
    private boolean seenValidMove, terminating;
	public boolean replayed;
	public boolean rightHand;
	public Statistics stats;
	public Resources resources;
	protected Deck deck;
	private ShuffleType prevDealShuffle;
	private Waste waste;
	private TextView movesLabel;
	private TextView scoreLabel, hintLabel;
	private TextView timeLabel;
	private String moveString, scoreString, timeString;
	/**
	 * moves is the counted move total shown in the label. moved counts move samples since the down
	 * so that the first few can be ignored. undoSound is a SoundPool sample id.
	 */
	private int moves, moved, undoSound;
	/**
	 * Uptime of the last stock flip, compared against DRAW_MOVE_THRESHOLD.
	 */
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
    /**
     * Event time of the previous release. Tap-to-move needs more than 250 ms since it, and a
     * double tap to a foundation needs less than 750 ms.
     */
    private long prevDownTime;
    private int currStockFlipSound;
    /**
     * Hint bookkeeping. cycleStartWasteSize is the waste size when the current pass through the
     * stock began. cycledThroughEntireStock becomes true once flips bring the waste back past that
     * size with no valid move seen, after which findAllMoves stops suggesting draws.
     */
    private boolean cycledThroughEntireStock;
    private int cycleStartWasteSize;
    private int dropCardSound;
    private int classicCardMoveSound;
    private int tapMoveSound;
    private boolean tapMove;
    private WinningAnimation winAnim;
    // all the cards in the deal
    private Card[] cards;
    private Score score;
    private CardGroup movingCardGroup = null;
	// Vegas scoring
    private Random vegasRand;
    
    private Drawable heartParticleDrawable, clubParticleDrawable, diamondParticleDrawable, spadeParticleDrawable;
    private Drawable redGlowDrawable;
    private Drawable blackGlowDrawable;
    private ViewGroup toolbarLayout;
    private ArrayList<ImageView> heartParticles, clubParticles, diamondParticles, spadeParticles; //pools of particle ImageViews for the victory animation

    // whether the current game has ended
    private boolean gameOver;
    // draw-three mode of the current game
    private boolean drawThree, drawThreeChanged;
	private int backgroundIndex;
	private int cardBackIndex;
	private SolutionPlayer solutionPlayer;
    private boolean paused;
	private int NUM_SCORE_SOUNDS = 10;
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
	private Stack<HintMove> hintMoves;
	private Handler cleanupHandler;
    // ObjectAnimator requires API 11+
	private ObjectAnimator hintLabelAnimator;
    /**
     * Reset at each deal. animationFinished increments it for every finished non-hint card
     * animation; reaching 52 ends dealing and sets it back to 0.
     */
    private int cardCount; //number of cards in stack being dragged
    public boolean soundsLoaded = false;
    private boolean newSoundsLoaded = false;
    /**
     * Hint requests since the last counted move. incMoves resets it, and checkForNoMoreMovesPrompt
     * needs three or more in a row.
     */
    private int numHintTapsInARow;
	private Handler handlerMultiConnect;
	/**
	 * Game clock. gameTimeStarted is the uptime when the clock last started and is 0 while it is
	 * stopped; gameTimeElapsed holds banked milliseconds, so the running total is elapsed + (now -
	 * started). timerStarted means TimerTask is scheduled, and timerPaused means pauseTimer banked
	 * the time for a dialog.
	 */
	private long gameTimeStarted;
	private long gameTimeElapsed;
	private boolean timerStarted;
	private boolean timerPaused;
	/**
	 * Drag threshold in pixels, set in onSizeChanged to 3% of the shorter side and capped at 20.
	 */
	private int tolerance;
	/**
	 * Undo history. setMain hands this same Stack object to every CardStack constructor, so moves
	 * made inside the stacks are recorded here and then read by undo, incMoves and saveUndos.
	 */
	private Stack<Move> undos;
	private Context context;
	private Handler resumeTimerHandler;
	/**
	 * Daily toast text composed in deal. resumeDealSequence shows it after any full-screen ad and
	 * then clears it.
	 */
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
	/**
	 * Menu item arrays, built lazily by askDealType and solutionReplay. The play list is built
	 * only once, so the item index fields stay valid for its lifetime.
	 */
	private CharSequence[] playItems;
	private CharSequence[] replayItems;
	private boolean multiShowingMenuForfeit;
	private boolean multiShowingMultiPlayMenu;
	private Intent multiAliasConfig;
	private CharSequence[] playItemsMulti;
    private Boolean HW_ACCELERATION_ENABLED;
	ImageButton solPlay, solStop, solPause, solFwd, solFastFwd;
	private AlertDialog multiVerifyDisconnectAlert;
	private CrossPromoTray crossPromoTray;
	private AlertDialog askAutoCompleteAlert;
	// winning
	private boolean autoCompleteAsked;
	// prompt offering a random deal when no winning deal is available
	private AlertDialog askAlert;
	// skips the full screen ad on the next deal
	private boolean skipFirstAd;
	private boolean useAutoHints;
	/**
	 * Stream ids returned by SoundPool.play: the last one played, and the last one played at top
	 * intensity, which cancelAutocompleteSound stops when the game is won.
	 */
	private int lastAutoCompleteStreamPlayed;
	private int lastStreamPlayed;

    /**
     * Handler for TimerTask and the hint tasks. It is null while the timer is stopped, and
     * startTimer, hintTimer, setHintTextLength and animationFinished recreate it on demand.
     */
    private Handler handler = null;
    /**
     * Non-null while DealTask is looping; layoutCards nulls it after the last card, which ends the
     * loop.
     */
    private Handler dealHandler = null;

    /**
     * Personal-best or leaderboard text chosen in checkGameOver and passed to the congrats screen.
     */
    private String winText = "";

    private boolean placedLeaderboard = false;
    public boolean placedLeaderboardIneligibleNotify = false;

    /**
     * Two fling sounds that playStockFlipSound alternates between.
     */
    private final int NUM_STOCK_FLIP_SOUNDS = 2;
    private int[] stockFlipSounds = new int[NUM_STOCK_FLIP_SOUNDS];

    /**
     * Only the View constructor runs here. setMain must be called before any other method, because
     * it creates the stacks, deck, handlers and labels that the rest of the class relies on.
     */
    public MWView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void loadStrings() {
        this.moveString = this.resources.getString(R.string.movesLabel);
        this.timeString = this.resources.getString(R.string.timeLabel);
        this.scoreString = this.resources.getString(R.string.scoreLabel);
    }

    /**
     * Converts pixels to dp with the static density set in setMain, so callers rely on setMain
     * having run first.
     */
    private static float convertToDp(float px) {
        return (px/density);
    }
    /**
     * Rounds dp to whole pixels; for example, 5 dp at density 2.0 gives 10.
     */
    private int convertToPixel(float dp) {
        return Math.round(density * dp);
    }

    /**
     * Builds the table. Order matters: score and soundPool must exist before loadSettings, which
     * sets their options along with the draw mode, background and card back that ImageManager and
     * Deck are built from. The stacks exist before loadGame fills them, and the labels are found
     * before loadGame writes them. It ends by choosing at most one startup prompt and scheduling
     * delayed analytics.
     */
    public void setMain(ViewGroup vg, int cardW, int cardH, Solitaire act) {
        this.context = act.getApplication();

        this.main = vg;
        this.activity = act;
        this.terminating = false;

        this.setupLayerType();

        this.lastTouchDownTime = 0;
        this.lastDrawTime = 0;

        // density is dpi over the 160 default, so 480 dpi gives 3.0. It is static and shared with
        // convertToDp and labelTextSize.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.densityDpi;
        MWView.density = (float)dpi/(float)DisplayMetrics.DENSITY_DEFAULT;
        mw = metrics.widthPixels;
        mh = metrics.heightPixels;

        resources = context.getResources();
        loadStrings();

        score          = new Score(this.activity);

        // Created before loadSettings, because loadSounds loads samples into it from a background
        // thread.
        soundPool = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_MUSIC, 0);

        // imageManager is still null at this point, so loadSettings records the background and
        // card back indexes without applying them. The ImageManager built below is created from
        // those indexes.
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

        // Thirteen slots indexed by the stack constants, so code such as allStacks[move.toStack]
        // in undo and incMoves can use an undo record's numbers directly.
        allStacks = new CardStack[13];

        // Stack ids: tableaus 0-6, foundations 7-10, stock 11, waste 12
        foundations = new Foundation[4];
        for (int i = 0; i < 4; ++i)
        {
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

        stock = new Stock(context, imageManager, STOCK, undos);
        allStacks[STOCK] = stock;
        main.addView(stock);

        waste = new Waste(context, imageManager, WASTE, undos);
        allStacks[WASTE] = waste;

        // Cards are added after every stack view so that they sit above the stacks in child order.
        // onTouchEvent walks the children from the last one down to find the topmost card.
        for (int i = 0; i < 52; ++i)
            main.addView(cards[i], new AbsoluteLayout.LayoutParams(0, 0, 43, 64));

        movesLabel = (TextView) main.findViewById(R.id.moves);
        timeLabel = (TextView) main.findViewById(R.id.time);
        scoreLabel = (TextView) main.findViewById(R.id.score);
        msgLabel = (TextView) main.findViewById(R.id.msg);
        hintLabel = (TextView) main.findViewById(R.id.hint);

        // All three info labels use the shared size; the message uses 1.4 times it and the hint
        // 1.2 times it, all in dip.
        float ts = MWView.labelTextSize();
        movesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        scoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        msgLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts * 1.4f);
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts * 1.2f);

        movesLabel.setTextColor(Color.WHITE);
        timeLabel.setTextColor(Color.WHITE);
        scoreLabel.setTextColor(Color.WHITE);

        // Shadow radius and offsets scale with screen density so the drop shadow looks the same
        // across devices.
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
        // The tray is created only when cross promotion is enabled and has tray buttons. Otherwise
        // crossPromoTray stays null, and every caller checks for that.
        if (CrossPromo.instance().isTrayEnabled() && CrossPromo.instance().getTrayButtons().size() > 0) {
            crossPromoTray = new CrossPromoTray(main);
            showCrossPromoBadge();
        }

        // A restored winning or daily deal brings back its toolbar button. Vegas scoring (2) never
        // shows the winning button.
        if (deck.playingAWinner) {
            if (deck.isPlayingDailyChallenge()) {
                this.toolbar.showDailyButton();
            } else if (!(Score.getScoring() == 2)) {
                    this.toolbar.showWinningButton();
            }
        }

        // Any failure while creating the match bar is swallowed, so the rest of setup still runs.
        try {
            multiProgressBar = new MWProgressBar(context);
            multiProgressBar.setMax(MULTI_TIME_MAX);
            multiProgressBar.setVisibility(View.GONE);
            main.addView(multiProgressBar);

            layoutMultiScore();
        } catch(Throwable t) {
        }

        // Restores a saved game if a valid one exists; otherwise gameOver stays true.
        loadGame();

        // A restored game with time already on the clock schedules TimerTask now and restarts the
        // clock after the resume delay.
        if (gameTimeElapsed > 0)  {
            startTimer();
            resumeTimer();
        }

        // In Vegas scoring, a game in progress shows the red X on the stock.
        if (!gameOver && Score.getScoring() == 2) {
            stock.needRedX();
        }

        toolbar.show(false);
        invalidate();

        // The startup prompts are mutually exclusive and checked in priority order: first-run
        // deal, new card font offer, update prompt, what's new, then the holiday theme or a due
        // reminder. The first-run deal is posted so it runs after setup finishes, and it marks
        // what's new as seen so that dialog does not follow.
        if (Solitaire.isNewInstall && gameOver && Solitaire.settings.getBoolean("dealFTUE", true)) {
            this.setWhatsNewShown();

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

                // Writing this year into the Summer and Sports keys makes
                // showHolidayThemeMessageIfNeeded treat those themes as already announced whenever
                // the stored and current year values match.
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

            // With no game in progress, the play button flashes and the daily reminder is
            // considered, unless a what's-new dialog is open.
            if (gameOver) {
                this.toolbar.startFlashingPlayButton();
                if (wnd == null) {
                    showDailyChallengeReminder();
                }
            }
        }

        // Static level shared with the celebration code; it is zeroed so a new view does not
        // inherit an old streak.
        celebrationIntensityLevel = 0;
        SFLFlurryEventQueue.sendQueuedEvents();

        // Update player's Settings
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag has to be cleared before updateSettingsMaps runs; otherwise that method
                // returns without filling the maps that sendUserSettingsEvents then logs.
                delaySettingsMapSetup = false;
                updateSettingsMaps();
                sendUserSettingsEvents();

                Solitaire.uploadPendingTreasureDataEvents();
            }
        }, 10 * Shared.MILLIS_IN_A_SECOND);

        // Native ad frequency from the ad parameters
        if (Solitaire.getAdParams() != null) {
            // nativeAdGameCount starts equal to the frequency, so the increment in the first deal
            // puts it at the threshold and requestNativeAdIfNeeded asks for an ad right away. With
            // a frequency of 3, the count becomes 4 at the first deal.
            nativeAdFrequency = Solitaire.getAdParams().getInt("NativeAdsFrequency", nativeAdFrequency);
            nativeAdGameCount = nativeAdFrequency;
        }
    }

    /**
     * Deal loop started by finishDeal; each run calls layoutCards once. A full deal takes 28 card
     * ticks, 6 row-change ticks and one tick that sends the remaining 24 cards to the stock. That
     * is 35 runs, or about half a second at 13 ms apart.
     */
    private Runnable DealTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        layoutCards();

                        // Reposts itself every 13 ms for as long as dealHandler is non-null and the
                        // view is not terminating. Clearing dealHandler is what stops the loop.
                        if (dealHandler != null)
                            dealHandler.postDelayed(DealTask, 13);
                    }
                }
            };

    /**
     * Polls once a second while connecting. Before an opponent is found, it keeps waiting unless
     * the connection failed or the current stage exceeded MULTI_CONNECT_TIMEOUT; after that, only
     * the timeout counts until the hand is dealt. Giving up ends multiplayer and shows the failure
     * alert. Once the hand is dealt, or multiplayer is off, it just dismisses the progress dialog.
     */
    private Runnable multiConnectProgressTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        boolean mcTimedout = ((SystemClock.uptimeMillis() - multiConnectTimeStarted) > MULTI_CONNECT_TIMEOUT);
                        boolean mcShouldContinue = false;

                        if (multi && !multiDealtHand) {
                            if (multi) {
                                if (!multiFoundOpponent)
                                    mcShouldContinue = !multiConnectFailed && !mcTimedout ? true : false;
                                else if (!multiDealtHand)
                                    mcShouldContinue = !mcTimedout ? true : false;
                            }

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

    /**
     * Posted MULTI_REMATCH_TIMEOUT after a match ends or a rematch is requested. If the match is
     * still over and the user has not answered, is still looking at the rematch alert, or is
     * waiting on an accepted rematch, the opponent is treated as gone. The work is posted to the
     * UI thread because the dialogs it may show need that thread.
     */
    private Runnable RematchTimerTask =
            new Runnable() {
                public void run() {
                    Solitaire.appInstance.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!terminating && multiMatchEnded) {
                                        if (!multiAskedUserRematch || (multiAskRematchAlert != null && multiAskRematchAlert.isShowing()) || multiWantRematch) {
                                            multiEndNotify(R.string.multi_opponent_disconnected);
                                        }
                                    }
                                }
                            }
                    );
                }
            };

    /**
     * Once-a-second clock. In a match it stops at match end, and it ends the match itself if
     * opponent stats have gone stale. While the game runs it updates the time and score labels,
     * applies the ten-second score rule and, in a match, sends stats every third second. When the
     * game is over it removes itself and drops handler, so startTimer will create a new one.
     */
    private Runnable TimerTask =
            new Runnable() {
                public void run() {
                    if (!terminating) {
                        if (multi) {
                            if (multiMatchEnded)
                                return;

                            if (multiStatsLastTimeReceived > 0 && (SystemClock.uptimeMillis() - multiStatsLastTimeReceived) > MULTI_STATS_TIMEOUT) {
                                multiEndMatch();
                                multiEndNotify(isNetAvail() ? R.string.multi_opponent_disconnected : R.string.multi_lost_network);
                                return;
                            }
                        }

                        if (!gameOver) {
                            updateTimeLabel();
                            if (gameTimeStarted != 0) {
                                // Whole seconds played: 20000 ms banked plus 5500 ms running gives
                                // 25. The ten-second and three-second checks assume one tick per
                                // second, so a tick that runs late can skip a multiple.
                                int tot = (int) (gameTimeElapsed + (SystemClock.uptimeMillis() - gameTimeStarted)) / 1000;
                                if ((tot % 10) == 0) score.tenseconds(tot);
                                updateScoreLabel();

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

                            handler = null;
                        }
                    }
                }
            };

    /**
     * Autocomplete step, rescheduled every 150 ms at the top so that each early return keeps the
     * loop going. Each run makes one move, in this order: waste top to a foundation, any tableau
     * top to a foundation, waste top onto a tableau, flip the stock, recycle the waste. When none
     * applies, it repaints the foundations, runs checkGameOver and stops. A match that has ended
     * stops the loop by skipping the reschedule.
     */
    private Runnable cleanupTask =
            new Runnable() {
                public void run() {
                    if (!terminating && !(multi && multiMatchEnded)) {
                        if (completing) {
                            // If the app is paused before the game is won, autocomplete is
                            // abandoned without a reschedule and autoCompleteAsked is reset, so it
                            // can be offered again later.
                            if (Solitaire.isPaused() && !isGameOver()) {
                                completing = false;
                                autoCompleteAsked = false;
                            } else {
                                // Rescheduling first means a move found below can simply return,
                                // and the next step follows 150 ms later.
                                cleanupHandler.postDelayed(cleanupTask, 150);
                                int i;
                                // The waste is tried first; only if it is empty or its top card
                                // cannot go up do the tableau and stock steps run.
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
                                    // Flips and recycles each count as one step, so the waste is
                                    // re-examined on the next run.
                                    if (stock.size() > 0) {
                                        flipStockCard();
                                        return;
                                    }
                                    if (waste.size() > 0) {
                                        recycleWasteCards();
                                        return;
                                    }
                                    // Nothing else can move: the foundations are redrawn, the win
                                    // is checked and the loop shuts itself down by dropping its
                                    // handler.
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

    /**
     * Sound loop for autocomplete, started alongside cleanupTask. Each run raises the intensity
     * and plays the matching score sound, and the loop stops by itself once completing turns
     * false.
     */
    private Runnable cleanupSoundTask =
            new Runnable() {
                public void run() {
                    if (completing) {
                        incrementCelebrationIntensityLevel();
                        playScoreSound(true);

                        long delay = SCORE_SOUND_DURATION;
                        if (useNewSounds && celebrationIntensityLevel == MAX_CELEBRATION_INTENSITY) {
                            delay = HARP_SOUND_DURATION;
                        }
                        cleanupHandler.postDelayed(cleanupSoundTask, delay);
                    }
                }
            };

    private long debugLastHintTime = 0;
    /**
     * Advances the hint sequence after a hint animation ends; animationFinished posts it 650 ms
     * later. It removes the previous hint's overlay, then either shows hintMoves[hintNum] or, past
     * the last hint, ends hinting, fades the text and rearms auto hints. With three hints, hints
     * 0, 1 and 2 are shown in turn, and the run with hintNum at 3 ends the sequence.
     */
    private Runnable HintTimerTask =
            new Runnable() {
                public void run() {
                    if (!terminating && hintMoves != null) {
                        if (hintNum > 0 && hintMoves.size() > hintNum - 1) {
                            HintMove phm = hintMoves.get(hintNum - 1);
                            phm.remove(main);
                        }

                        if (hintMoves.size() <= hintNum) {
                            hintsActive = false;
                            fadeOutHintText();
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

    /**
     * Fades the hint label once its display time has passed; setHintTextLength posts it.
     */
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

    /**
     * Auto hint. It runs after AUTO_HINT_DELAY of idle time, and only if auto hints are enabled
     * and no hint, deal, autocomplete or pause is in progress. It makes the first found move glow
     * without animating it, or shows the no-moves text when the daily prompt logic allows. It then
     * sets autoHintsActive so the next touch clears the glow.
     */
    private Runnable AutoHintStartTask =
            new Runnable() {
                public void run() {
                    if (useAutoHints && !autoHintsActive && !hintsActive && !gameOver && !dealing && !completing && !Solitaire.isPaused()) {
                        try {
                            if (Solitaire.appInstance != null && Solitaire.appInstance.adControl != null) {
                                // Waits out 15 s after the last full-screen ad: if an ad was shown
                                // 4 s ago, the task is reposted for the remaining 11 s.
                                int timeSinceLastAd = (int) (SystemClock.uptimeMillis() - Solitaire.appInstance.adControl.getLastAdTime());
                                if (timeSinceLastAd < (15 * Shared.MILLIS_IN_A_SECOND)) {
                                    autoHintsHandler.postDelayed(MWView.this.AutoHintStartTask, (15 * Shared.MILLIS_IN_A_SECOND) - timeSinceLastAd);
                                    return;
                                }
                            }

                            // Hints are recomputed from scratch so the glow reflects the current
                            // table.
                            hintMoves.clear();
                            findAllMoves(false);
                            if (MWView.this.hintMoves.size() > 0) {
                                hintMoves.get(0).animateGlowOnly(true);
                            }
                            else if (checkForNoMoreMovesPrompt()) {
                                showNoMoves();
                            }
                            autoHintsActive = true;
                        }
                        catch (Throwable t) { }
                    }
                }
            };
    /**
     * Set after loadParticlesAndGlows builds the particle pools; generateParticleBurst does
     * nothing before that.
     */
    private boolean particlesAndGlowsLoaded = false;

    private int congratsTime = 0;

	// layout order
    int cardsDealt = 0;
    /**
     * Set by newSettings so that the onSizeChanged which follows does not reload the custom
     * background a second time; onSizeChanged clears it.
     */
    private boolean avoidLoadingCustomBackground = false;
    /**
     * Cursor for layoutCards: layouti is the row, layoutk the tableau within that row, and
     * layoutCount the next card index. deal zeroes all of them along with cardsDealt.
     */
    int layouti = 0;
    int layoutk = 0;
    int layoutCount = 0;

    /**
     * Not reset on replays, so the daily no-more-moves prompt appears at most once across a deal
     * and its replays.
     */
    private boolean shownDailyNoMoreMovesPromptThisDeal = false;
    /**
     * Positions of the play menu entries in playItems, set when askDealType builds the array.
     * onClick compares the tapped index against them, and each stays -1 until then.
     */
    private int randomItemIndex = -1;
    private int winningItemIndex = -1;
    private int dailyItemIndex = -1;
    private int multiItemIndex = -1;
    private int replayItemIndex = -1;
    private int cancelItemIndex = -1;

    /**
     * elapsedRealtime of the last celebration level change, read by
     * incrementCelebrationIntensityLevel.
     */
    long lastIntensityChangeTime = 0;
    /**
     * Ranges for generateParticleBurst: particles per burst, arc offset and travel distance in
     * pixels, duration in ms, and size scale. Higher celebration levels pick from higher slices of
     * each range.
     */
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

    /**
     * Native ad title height in pixels. It stays 0 until calculateNativeAdHeight runs from the
     * menu's show listener, so the first play menu has no ad.
     */
    private int nativeAdHeight = 0;
    /**
     * Default title bar height of 54 dp; the ad is never made shorter than this.
     */
    private int minTitleBarHeight = (int) Shared.convertDpToPixel(54);

    /**
     * Once-per-request logging flags. requestNativeAd sets them to false, and each logging site
     * sets its own flag back to true after logging. Starting at true means nothing is logged
     * before the first request.
     */
    private boolean nativeAdEvent_Impression = true, nativeAdEvent_Click = true;
    private boolean nativeAdEvent_NoAd_Landscape = true, nativeAdEvent_NoAd_Loading = true;

    /**
     * Games between play menu ads; 0 disables ads. setMain reads the value from the ad parameters.
     */
    private int nativeAdFrequency = 0, nativeAdGameCount = nativeAdFrequency;
	// orientation
    private int orientation = -1;

    /**
     * TV devices get a software layer and others a hardware layer; any failure is ignored. The
     * result of isHardwareAccelerated is stored for isHardwareAccelerationEnabled.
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

    /**
     * Sends the deal counters as one event and the win counters as another, zeroing each group
     * after it is logged. Nothing is sent for a group whose counters are all zero.
     */
    public void analyticsEnd() {
        try {
            if (Solitaire.appInstance != null) {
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
     * Shared label size in dp: 5% of the shorter screen side (4.5% for Portuguese), capped at 23.
     * A 1080-pixel side at density 3.0 is 360 dp, which gives 18.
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
                if (!terminating) {
                    setMsg(s);
                }
            }
        } );
    }

    /**
     * Lays out the centre message. In landscape the width drops by two card widths and four 5-dp
     * gaps so the text stays between the side columns; 1920 pixels with 150-pixel cards at density
     * 3 gives 1920 - 300 - 60 = 1560. The label is centred horizontally and sits one text height
     * above the middle.
     */
    private void setMsg(String s) {
        int width = mw;
        if (mw > mh) {
            width -= ImageManager.getCardW() * 2 + convertToPixel(5) * 4;
        }
        int x = mw / 2 - width / 2;
        int y = mh / 2 - (int)msgLabel.getTextSize();
        msgLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, x, y));
        msgLabel.setText(s);
        msgLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Small screens keep whatever orientation the activity already requests.
     */
    private void setOrientation() {
        if (!Solitaire.smallScreen && activity != null) {
            activity.setRequestedOrientation(getDesiredOrientationFlags(orientation));
        }
    }

    /**
     * Reapplies the orientation when the activity's current request no longer matches the setting.
     */
    private void verifyOrientationIsSet() {
        if (Solitaire.appInstance != null) {
            if (Solitaire.appInstance.getRequestedOrientation() != getDesiredOrientationFlags(orientation)) {
                setOrientation();
            }
        }
    }

    /**
     * Maps the Orientation setting: 1 to portrait, 2 to landscape, anything else to full sensor.
     * The sensor variants let the device flip within the chosen mode.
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

    /**
     * Rereads every setting into fields and applies the side effects: sound and particle loading,
     * scoring mode, orientation, background, card back and label visibility. Background and card
     * back changes are applied only once imageManager exists.
     */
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

        // A changed draw mode is not taken during a match or under Vegas scoring. deal rereads
        // DrawThree anyway, so a change held back here takes effect on the next deal.
        boolean newDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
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

        // orientation starts at -1, so the first call always applies the setting.
        int oldOrientation = orientation;
        orientation = Solitaire.settings.getInt("Orientation", 0);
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

        // Hiding time and moves blanks both labels; updateTimeLabel returns early while timeMoves
        // is off.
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

    /**
     * Called after the settings screen. It reloads the settings, refreshes the winning deal,
     * passes the sound flag to the toolbar and stats, and updates the analytics maps. Vegas
     * scoring also removes the winning button.
     */
    public void newSettings() {
        loadSettings();
        avoidLoadingCustomBackground = true;
        deck.refreshWinDeal();
        toolbar.setSounds(sounds);
        stats.setSounds(sounds);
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
     * Reruns onSizeChanged with the current size to redo all of the layout.
     */
    public void syncSize() {
        onSizeChanged(mw, mh, mw, mh);
    }

    /**
     * Resets all five solution buttons to the idle colour and the pause button to its pause icon;
     * callers then highlight whichever button is active.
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
     * Lays out the five solution buttons in a centred row near the bottom of the screen.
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
        // Button width starts as a share of the screen width and is then clamped so the whole row
        // spans 1.9 to 2.5 inches and never exceeds the screen. In portrait at 1080 px and 480
        // dpi, 108 px gives 1.125 inches, which is too small, so the width becomes round(1.9 * 480
        // / 5) = 182; the row is 910 px wide and starts at x 85.
        int bw = Math.round(mw * widthPercent);  // width of each button
        float widthInches = (bw * 5) / (float)dpi;
        if (widthInches > maxAllButtonWidthInches) {
            bw = Math.round((maxAllButtonWidthInches * dpi) / 5.0F);
        } else if (widthInches < minAllButtonWidthInches) {
            bw = Math.round((minAllButtonWidthInches * dpi) / 5.0F);
        }
        if ((bw * 5) > mw) {
            bw = (int) Math.floor(mw / 5.0);
        }
        // Height is 80% of the width, and the row sits 15 dp above the bottom edge.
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

    /**
     * Keeps the solution controls above the cards that animate during playback.
     */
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
     * Creates the five playback buttons. Stop ends playback and pause advances one step at a time;
     * play, forward and fast forward restart at slow, normal and fast speed. The active button is
     * highlighted, play starts highlighted, and the score, time and moves labels are blanked.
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
                        // The icon switches to single-step and pause is highlighted only when
                        // stepOne reports that it stepped.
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

    /**
     * Stops playback, removes the controls through solutionComplete and clears the table.
     */
    public void stopSolutionPlayer() {
        if (solutionPlayer != null) {
            solutionPlayer.stop();
            solutionComplete();
            clearCards();
        }
    }

    public boolean playingSolution() {
        return (solutionPlayer != null);
    }

    /**
     * Plays the deck's stored solution from a fresh layout. It does nothing during autocomplete or
     * when the deck has no solution ready. A game in progress is recorded as a loss and ended
     * first.
     */
    public void playSolution() {
        if (!completing) {
            if (deck.solutionReady() == true) {
                toolbar.hide(false);
                msgLabel.setText("");
                clearCards();
                // dealing stays true until the 52 card animations started by
                // layoutCardsForSolution finish. Meanwhile undo, hints and the deal menu are
                // blocked, and touches are already ignored while solutionPlayer is set.
                dealing = true;
                layoutCardsForSolution();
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
     * Removes the playback controls and nulls solutionPlayer, so playingSolution turns false. A
     * daily whose crown animation is pending finishes the win flow; anything else offers the
     * replay menu.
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
            if (deck.isPlayingDailyChallenge() && Solitaire.appInstance != null && Solitaire.appInstance.showCrownGetAnimation) {
                Solitaire.appInstance.onWinGameFlowFinished();
            } else {
                solutionReplay();
            }
        }
    }

    /**
     * Two-item menu shown after a solution: item 0 opens the deal type menu, and item 1 replays
     * the same deal.
     */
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
     * Checks that every tableau is consistent after a restore. Its top card is turned face up if
     * needed; then, walking from the top down, no face-up card may appear below a face-down one.
     * [down, up, up] passes and [up, down, up] fails. A null top card also fails.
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

    /**
     * Deletes the saved layout and undo history and clears the table; errors are ignored because
     * this only runs on failure paths.
     */
    private void deleteSaveGame(GameDB gameDB){
        try { gameDB.deleteSaveGame(); gameDB.deleteUndos(); clearCards(); } catch (Throwable t) {}    
    }

    /**
     * Restores a saved game from GameDB. A save must hold exactly 52 cards that the deck can
     * order; otherwise it is deleted and gameOver stays true, although the last shown score, time
     * and moves are redisplayed. Cards are put back stack by stack, the undo history follows, and
     * checkGame has the final say before gameOver becomes false.
     */
    public void loadGame() {
        GameDB gameDB = new GameDB(context);
        gameDB.open();
        // A freshly created database means a first run, so the next deal skips its full-screen ad.
        if (GameDB.newDB) { skipFirstAd = true; GameDB.newDB = false; };
        ArrayList<SaveGameCard> scards = gameDB.loadGame();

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

        // Score.loadingGame is raised while saved cards are re-added, and lowered again on every
        // exit from the loop, including the failure path.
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
                for (int idx : indexes) {
                    allStacks[i].add(cards[idx]);
                }
            }
            allStacks[i].repaint();
        }
        Score.loadingGame = false;

        // Undos are restored before validation, so a failed checkGame deletes them together with
        // the layout.
        loadUndos(gameDB);

        if (checkGame() == false) {
            deleteSaveGame(gameDB);
            gameDB.close();
            gameOver = true;
        } else {
            gameDB.close();

            moves = Solitaire.settings.getInt("Moves", 0);
            gameTimeElapsed = Solitaire.settings.getLong("Elapsed", 0l);
            gameTimeStarted = 0;

            // The current game's draw mode was saved separately from the setting, so a restored
            // game keeps the mode it was dealt with; the setting is only the fallback.
            boolean prefDrawThree = Solitaire.settings.getBoolean("DrawThree", false);
            drawThree = Solitaire.settings.getBoolean("CurrDrawThree", prefDrawThree);
            drawThreeChanged = Solitaire.settings.getBoolean("CurrDrawThreeChanged", prefDrawThree);
            cycleStartWasteSize = Solitaire.settings.getInt("CycleStartWasteSize", 0);
            seenValidMove = Solitaire.settings.getBoolean("SeenValidMove", false);
            cycledThroughEntireStock = Solitaire.settings.getBoolean("CycledThroughEntireStock", false);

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

            // A restored daily restarts server time requests and records the previous deal type as
            // daily for the analytics in sendGameDealtEvent.
            if (deck.isPlayingDailyChallenge()) {
                DailyCalendar.startRequestingServerTime(false);
                prevDealShuffle = ShuffleType.DAILY;
            }

            deck.show();

            gameOver = false;
        }
    }

    /**
     * Undos are loaded oldest first and pushed in that order, which leaves the newest move on top.
     */
    private void loadUndos(GameDB gameDB){
        ArrayList<Move> moves = gameDB.loadUndos();
        if(moves != null){
            for (Move m : moves) {
               undos.push(m);
            }
        }
    }

    /**
     * App going to the background. Multiplayer keeps running. Otherwise hints stop, solution
     * playback pauses with pause highlighted in the same blue as the other active buttons,
     * TimerTask stops, and running time is banked so time away is not counted.
     */
    public void pause() {
        if ( !multi ) {
            stopHintsIfActive();
            if ( solutionPlayer != null ) {
                solutionPlayer.stop();
                setSolutionButtonsColor();
                solPause.setBackgroundColor(-14774017);
            }

            stopTimer();

            paused = true;

            if ( !gameOver && gameTimeStarted != 0 ) {
                gameTimeElapsed += (SystemClock.uptimeMillis() - gameTimeStarted);
                gameTimeStarted = 0;
            }
        }
    }

    /**
     * App returning. The auto-hint idle timer starts over. Outside multiplayer, a paused game in
     * progress restarts TimerTask: if a dialog had paused the clock it restarts after the resume
     * delay, otherwise it restarts immediately.
     */
    public void resume() {
        stopHintsIfActive();
        resetAutoHintTimer();

        if ( !multi ) {
            if ( paused ) {
                paused = false;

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
     * Stores the move count, elapsed time, the current game's draw mode, the hint cycle state, and
     * whether each label was showing. commit writes synchronously; the result is false only if an
     * exception was thrown, and saveGame then tries once more.
     */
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
     * True only for a non-null, visible label with non-empty text.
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
        // cards[0] is null after terminate, so nothing is saved then.
        if ( cards != null && cards[0] != null ) {
            if ( deck != null ) {
                deck.save();
            }

            ArrayList<SaveGameCard> scards = new ArrayList<SaveGameCard>(52);
            GameDB db = new GameDB(context);
            db.open();

            // A finished game leaves no saved layout, only the preferences.
            if ( gameOver ) {
                db.deleteSaveGame();
                db.deleteUndos();
                db.close();
                saveGamePrefs();
            }
            else {
                // All rows go into one database transaction; if it cannot begin, nothing is saved.
                if (db.beginTransaction()) {
                    int i = 0;
                    int s;
                    int c;
                    int f;
                    for (Card card : cards) {
                        // While dealing, cards are not yet on their stacks, so positions come from
                        // the deal tables. The first 28 cards get their final tableau spots, and
                        // the rest go to the stock in reverse: card 28 at position 23 and card 51
                        // at position 0.
                        if (dealing) {
                            // while dealing, save the cards where the deal will put them
                            if (i < 28) {
                                s = CARD_INDEX_TO_STACK_INDEX[i];
                                c = CARD_INDEX_TO_CARD_IN_STACK_INDEX[i];
                                f = (CARD_INDEX_FRONT_SHOWING[i] == 1) ? 1 : 0;
                            } else {
                                s = 11;
                                c = 52 - i - 1;
                                f = 0; // dealt stock cards are not showing
                            }
                        } else {
                            // Outside a deal, a card with no stack ends the loop early. That
                            // leaves fewer than 52 rows, so the save below is discarded.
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

                    // Only a complete 52-card save is written, together with its undos; anything
                    // less deletes the old save so a partial one is never restored.
                    if (scards.size() == 52) {
                        db.saveGame(scards);

                        saveUndos(db);
                    } else {
                        db.deleteSaveGame();
                        db.deleteUndos();
                    }

                    db.endTransaction();
                    db.close();

                    boolean saved = saveGamePrefs();
                    if ( !saved ) {
                        saveGamePrefs();
                    }
                }
            }
        }
    }

    /**
     * Writes the undo history oldest first without losing it. Popping [a, b, c] (c on top) and
     * inserting each at the front gives [a, b, c], which is saved and then pushed back in order,
     * leaving the stack as it was.
     */
    private void saveUndos(GameDB db) {
        if ( undos == null || undos.empty() ) {
            db.deleteUndos();
        }
        else {
            ArrayList<Move> u = new ArrayList<>();
            Move m;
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

    /**
     * Empties every stack and hides the deck's cards. With no game in progress and no deal
     * running, the play button starts flashing. Errors are swallowed.
     */
    public void clearCards() {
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
        // Once gameOver is set this returns true straight away, without inspecting the
        // foundations.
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

    /**
     * Stops TimerTask, banks running time outside multiplayer, and refreshes the time label with
     * the final value.
     */
    private void setGameOver() {
        stopTimer();
        // The running time is banked, so the clock stays at the finish and the saved time is whole.
        if (!multi && gameTimeStarted != 0) {
            gameTimeElapsed += SystemClock.uptimeMillis() - gameTimeStarted;
            gameTimeStarted = 0;
        }

        gameOver = true;
        updateTimeLabel();
    }

    public boolean isGameDealt() {
        return !gameOver;
    }

    /**
     * Reverses the top undo entry. It is ignored while dealing, completing or playing a solution,
     * after a match has ended, and when the history is empty. A pending autocomplete offer is
     * withdrawn, and a stopped clock restarts immediately.
     */
    public void undo() {
        if ( !gameOver && !completing && !dealing && (!multi || !multiMatchEnded) ) {
            stopHintsIfActive();

            if (!playingSolution() && !isGameOver() && undos != null && !undos.empty()) {
                if (autoCompleteAsked) {
                    toolbar.removeAutoComplete();
                    autoCompleteAsked = false;
                }

                playUndoSound();
                if (gameTimeStarted == 0 && !gameOver) {
                    startTimer();
                    resumeTimer(false);
                }

                // incMoves peeks at the top entry to decide whether it counts, so it must run
                // before the pop. An undo that counts adds to the move total too, and updates the
                // undo stats and score.
                boolean moveWasCounted = incMoves(true);

                Move m1 = undos.pop();
                if ( moveWasCounted ) {
                    stats.incUndos();

                    // Undoing the flip that emptied the stock reverses the pass-through penalty
                    // and removes the red X.
                    if (m1.toStack == WASTE && m1.fromStack == STOCK) {
                        if (stock.size() == 0) {
                            score.undoThru();
                            stock.noRedX();
                        }
                    }

                    // A waste card that had been moved to a tableau has that scoring reversed.
                    if (m1.toStack < FOUNDATION && m1.fromStack == WASTE) {
                        Score.undoFromTableau();
                    }
                    score.undo();
                }

                // a move onto its own stack records a card flip,
                // the real move is the one below it
                if (m1.toStack == m1.fromStack) {
                    // If the stack is empty, the whole history is cleared; if no move lies beneath
                    // the flip entry, the undo stops after the log line.
                    if (allStacks[m1.toStack].size() == 0) {
                        undos.clear();
                        Log.d("undo", "corrupted: from=" + m1.fromStack + " to=" + m1.toStack + " count=" + m1.count);
                        return;
                    }
                    if (undos.empty()) {
                        Log.d("undo", "corrupted undos," +
                                "missing undo after card flip");
                        return;
                    }
                    allStacks[m1.toStack].unflipCard();
                    m1 = undos.pop();
                }

                // The destination must still hold at least count cards. If it does not, the
                // history no longer matches the table and is cleared.
                int ssize = allStacks[m1.toStack].size();
                if ( ssize < m1.count ) {
                    undos.clear();
                    Log.d("undo", "corrupted: from=" + m1.fromStack + " to=" + m1.toStack + " count=" + m1.count);
                }
                else {
                    // keep the moved cards in stack order
                    ArrayList<Card> cs = new ArrayList<>(ssize);
                    // Taking 2 cards from a 5-card stack inserts card 4 and then card 3 at the
                    // front, giving [card 3, card 4].
                    for (int i = 0; i < m1.count; ++i) {
                        cs.add(0, allStacks[m1.toStack].get(ssize - 1 - i));
                    }

                    if ( m1.count == 1 || m1.fromStack == STOCK ) {
                        allStacks[m1.fromStack].undoAdd(cs);
                    }
                    else {
                        allStacks[m1.fromStack].undoAdd(cs);
                    }

                    // Taking a card back off a foundation lowers the celebration level.
                    if ( m1.toStack >= FOUNDATION &&
                            m1.toStack < STOCK ) {
                        decrementCelebrationIntensityLevel();
                    }

                    Solitaire.logEvent("ToolbarUndo");
                }
            }
        }
    }

    public boolean isDealAlertShowing() {
        return askAlert != null && askAlert.isShowing();
    }

    /**
     * Shows the play menu. Outside multiplayer it offers random, winning, daily, multiplayer,
     * replay and cancel; during a match it offers forfeit or disconnect. The game clock pauses
     * while the menu shows and resumes after the resume delay when it is dismissed. A native ad
     * may replace the title.
     */
    public void askDealType() {
        // don't show the dealing alert while dealing or completing
        if ( !terminating && Solitaire.appInstance != null && !isDealAlertShowing() &&
                !dealing && !completing ) {

            // Touching the menu also cancels a full-screen ad that is about to show.
            Solitaire.appInstance.adDisplayHandler.onTouchCheckCancelAdShowing();

            // Built once. Each item index field records its slot, and the array is trimmed to the
            // six entries actually used.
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
                multiShowingMenuForfeit = multiMatchStarted && !multiMatchEnded && (SystemClock.uptimeMillis() - gameTimeStarted > MULTI_FORFEIT_THRESHOLD);

                // For example, a running match whose clock started 35 s ago shows forfeit, while
                // one started 20 s ago shows disconnect.
                playItemsMulti[0] = resources.getString((multiShowingMenuForfeit ?
                        R.string.multi_menu_forfeit : R.string.multi_menu_disconnect));

                pi = playItemsMulti;
            }
            // Records which menu this dialog shows; a single-player tap is ignored if the dialog
            // was created during a match.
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

                                                                // A forfeit sends type 10 and moves on to the
                                                                // rematch prompt; a disconnect sends type 9 and ends
                                                                // multiplayer with an ad.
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
                            askAlert = null;
                            if (item == randomItemIndex) {
                                deal(false);
                                MobclickAgent.onEvent(Solitaire.appInstance, "Random_Deal");
                            } else if (item == winningItemIndex) {
                                MobclickAgent.onEvent(Solitaire.appInstance, "Winning_Deal");
                                // Winning deals are refused with an alert under configured Vegas
                                // scoring.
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
                                if (checkMultiplayerAvailable()) {
                                    beginMultiplayer();
                                }
                            } else if (item == replayItemIndex) {
                                MobclickAgent.onEvent(Solitaire.appInstance, "Replay_Deal");
                                // Replay is refused with cumulative Vegas scoring outside a daily.
                                // Otherwise, if the daily stuck prompt shows, it takes over; if
                                // not, the same deal is replayed.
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
                // May install the native ad title, which needs nativeAdHeight measured when an
                // earlier menu was shown.
                overrideAskAlertTitleIfNeeded(builder);
                askAlert = builder.create();

                // On show, the clock pauses and the ad height is measured for the next menu; once
                // the dialog is up, afterAskAlertShown applies that height to the ad title.
                askAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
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

            // Turns off list click sounds when sounds are off.
            if (!sounds) {
                ListView lv = askAlert.getListView();
                if (lv != null) {
                    lv.setSoundEffectsEnabled(false);
                }
            }
        }
    }

    /**
     * Multiplayer needs an active connection; without one, an alert explains why it cannot start.
     */
    private boolean checkMultiplayerAvailable() {
        boolean available = true;

        if ( !isNetAvail() ) {
            Solitaire.alertbox(resources.getString(R.string.nonet), sounds,true);
            available = false;
        }

        return available;
    }

    /**
     * True only when an active network reports itself connected; any error counts as offline.
     */
    public boolean isNetAvail() {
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

    /**
     * First-run deal: not a winner request, and it uses the deck's tutorial layout.
     */
    public void dealFTUE() {
        deal(false, false, true, null);
    }

    /**
     * Keeps the current daily date so that the loss of an unfinished daily is recorded against it.
     */
    public void deal(boolean winner) {
        deal(winner, false, false, (deck != null) ? deck.getDailyChallengeDate() : null);
    }

	/**
	 * Deal categories for analytics; toString gives the label sent as the shuffle parameter.
	 */
	private enum ShuffleType {
		RANDOM, WINNING, DAILY, MULTI, REPLAY;

		@Override
		public String toString() {
			String str;

			switch (this) {
				case WINNING: {
					str = "Winning";
					break;
				}
				case DAILY: {
					str = "Daily";
					break;
				}
				case MULTI: {
					str = "Multi";
					break;
				}
				case REPLAY: {
					str = "Replay";
					break;
				}
				default: {	// RANDOM
					str = "Random";
					break;
				}
			}
			return str;
		}
	}

	/**
	 * Celebration level from 0 to MAX_CELEBRATION_INTENSITY. Foundation moves raise it and undos
	 * lower it, and it selects score sounds and particle amounts.
	 */
	public static int celebrationIntensityLevel = 0;
	/**
	 * Foundation arrivals during autocomplete; only even counts are celebrated.
	 */
	private int celebrationCountAutoComplete = 0;

	/**
	 * Starts a new deal. A winner request with no winner available, outside a daily or a match,
	 * asks whether to deal a random game instead. Otherwise it resets deal state, records a loss
	 * for an unfinished single-player game, picks the deal type, resets score and labels, and
	 * continues through an optional full-screen ad to resumeDealSequence. Nothing happens during
	 * autocomplete or after terminate.
	 */
	public void deal(boolean winner, boolean daily, boolean dealFTUE, DailyChallengeArchive.DailyDate prevDailyChallengeDate) {

if (!completing && !terminating) {
	if (multi || !winner || daily || deck.getAWinner()) {

		// A match never keeps a daily date.
		if (multi && deck.isPlayingDailyChallenge()) {
			deck.clearDailyChallengeDate();
		}
		// The toast is shown later by resumeDealSequence, after any ad.
		if (daily || (replay && deck.isPlayingDailyChallenge())) { // normal or replayed "daily challenge"
			pendingDailyChallengeToastToShow = Solitaire.appInstance.getString(R.string.playing_daily_challenge, deck.getDailyChallengeDate().toUserFriendlyString());

			// remember when the Daily Challenge was last played
			Solitaire.settings.edit().putLong("treasureDataLastDailyChallengeDate", System.currentTimeMillis()/1000).apply();
		}

		if (Solitaire.appInstance != null) {
			Solitaire.appInstance.showCrownGetAnimation = false;
		}		

		// Zeroes the layoutCards cursor so DealTask starts from card 0.
		layouti = layoutk = layoutCount = cardsDealt = 0;
		replayed = replay;
		toolbar.removeAutoComplete();
		toolbar.stopFlashingPlayButton();

		// clear the red X on the stock
		stock.noRedX();

		// dealing blocks touches, undo, hints and the deal menu until layoutCards places the last
		// card.
		dealing = true;
		timerStarted = false;

		// Clears the per-deal hint cycle state and the hint tap streak.
		cardCount = cycleStartWasteSize = 0;
		cycledThroughEntireStock = seenValidMove = false;
		numHintTapsInARow = 0;

		// A replay keeps the daily prompt flag, so the prompt does not repeat for the same deal.
		if (!replay) {
			shownDailyNoMoreMovesPromptThisDeal = false;
		}

		// ensure the timer is stopped
		stopTimer();

		// for hints
		for (HintMove hm : hintMoves) hm.remove(main);
		hintMoves.clear();
		
		// A pending hint step is cancelled and the hint label hidden.
		if (handler != null) {
			// cancel the pending hint timer
			handler.removeCallbacks(HintTimerTask);
			hintLabel.setText("");
			hintLabel.setVisibility(View.INVISIBLE);
		}
		if (autoHintsHandler != null) {
			autoHintsHandler.removeCallbacks(AutoHintStartTask);
		}
		
		// record a loss if the previous game was not won
		if (!gameOver && !multi) {
			statsGameLost(prevDailyChallengeDate);
		}
		
		// Held true until layoutCards places the last card.
		Score.loadingGame = true;
		
		// reload the draw setting; a replay keeps the deck's own
		if (Solitaire.settings != null) {
			drawThree = Solitaire.settings.getBoolean("DrawThree", false);
			// A replay keeps the deck's own draw mode; incMoves later flags the change if the
			// setting differs.
			if (!replay) deck.drawThree = drawThree;
		}
		
		// A new deal restarts leaderboard eligibility.
		drawThreeChanged = placedLeaderboardIneligibleNotify = false;
		
		clearCards();
		
		// set up the deal type
		if (multi) {
			toolbar.removeWinningButton();
			toolbar.removeDailyButton();
		} else if (winner) {
			++winningDeals;

			boolean firstPlay = true;

			// A daily date already played in this draw mode is no longer a first play for scoring
			// and leaderboard reporting.
			if (deck.isPlayingDailyChallenge() && DailyChallengeArchive.instance().hasDateBeenPlayed(deck.getDailyChallengeDate(), getDailyArchiveGameType(deck.drawThree))) {
				firstPlay = false; // this Daily Challenge date was already played
			}

			Score.setFirstPlay(firstPlay);

			if (deck.isPlayingDailyChallenge()) {
				toolbar.showDailyButton();
			} else if (Score.getConfiguredScoring() != 2) {
				toolbar.showWinningButton();
			}

			toolbar.hideWinningBadge();
		} else if (replay) {
			++replayDeals;
			
			// Replays never count as first plays.
			Score.setFirstPlay(false);

			if (Score.getConfiguredScoring() == 2) {
				toolbar.removeWinningButton();
			}
		} else {
			// normal deal 

			++randomDeals;
			
			toolbar.removeWinningButton();
			toolbar.removeDailyButton();

			if (Score.getConfiguredScoring() == 2) {

				if (vegasRand == null) {
					vegasRand = new Random();
				}

				// winner on 1 in 4 deals in Vegas scoring 
				if (vegasRand.nextInt(4) == 2) {
					// deal the winner if there is one
					if (deck.getAWinner()) {
						// The winner held by the deck is dealt but flagged as not a winner, so it
						// counts as a random deal. One draw in four (nextInt(4) == 2) takes this
						// path.
						deck.setPlayingAWinner(false);
					} else { 
						deck.shuffle();
					}
				} else {
					deck.shuffle();
				}

			} else if (dealFTUE) {
				// First-run layout supplied by the deck.
				deck.dealFTUE();
			} else {
				deck.shuffle();
			}
		}
		
		// Sent before replay is cleared, so the shuffle label can still say Replay.
		sendGameDealtEvent();
		
		// always disable replay flag
		replay = autoCompleteAsked = false;

		// set game state
		gameOver = false;
		// Moves and clocks restart at zero. The clock stays stopped until the first touch that
		// grabs a card or recycles, or the first undo.
		moves = 0;
		gameTimeElapsed = gameTimeStarted = 0l;
		celebrationIntensityLevel = celebrationCountAutoComplete = 0; // for celebrations system
	
		// clear the message and reset the time/moves labels
		msgLabel.setText("");

		// stack the piles
		deck.stack();

		// show piles in their new layout
		deck.show();

		// throw away the old undos and reset score
		undos.clear();
		// Tells the score whether time counts and whether this is a match.
		score.newGame(timeMoves, multi);
	
		updateScoreLabel();
		resetTimeAndMovesLabel();

		// Closes any congrats, win, sign-in and daily calendar screens that are still open.
		if (Solitaire.appInstance != null) {
			Solitaire.appInstance.congratsDone(false);

			Solitaire.appInstance.winGameDone();

			Solitaire.appInstance.googleDone(false);

			Solitaire.appInstance.dailyCalendarDone(true);
		}

		// Counts games toward the next native ad request.
		++nativeAdGameCount;

		requestNativeAdIfNeeded();

		// No full-screen ad in a match, or when loadGame set skipFirstAd for a new database; the
		// flag is one-shot. resumeDealSequence runs either after the ad or right away.
		boolean showAd = !multi && !skipFirstAd;

		skipFirstAd = false;

		if (showAd && Solitaire.appInstance != null) {
			Solitaire.appInstance.adDisplayHandler.attemptToShowAd(new Runnable() {
				@Override
				public void run() {
					resumeDealSequence();
				}
			});
		} else {
			resumeDealSequence();
		}
	} else {
		// no winning deal available
		askIfNoWinningAvailable();
	}
} // if not completing
	}

	/**
	 * Second half of a deal. It shows the pending daily toast, plays the shuffle sound, and starts
	 * the card deal after the sound's length (650 ms new, 800 ms classic), or immediately when no
	 * sound played.
	 */
	private void resumeDealSequence() {

		if (pendingDailyChallengeToastToShow != null) {
			DailyToast.show(pendingDailyChallengeToastToShow, false);

			this.pendingDailyChallengeToastToShow = null;
		}

		// If the handler cannot be created or scheduled, the deal finishes without waiting.
		if (playShuffleSound()) {
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishDeal();
					}
				}, getShuffleSoundDuration());
			} catch (Throwable t) {
				// could not schedule the delayed finish, so finish the deal now
				finishDeal();
			}
		} else { // no shuffle sound was played, finish the deal
			finishDeal();
		}
	}
	
	/**
	 * Priority order: match, then replay (only when useReplay is true), then daily, winner and
	 * finally random.
	 */
	private ShuffleType getCurrentShuffleType(boolean useReplay) {

		 return multi ? ShuffleType.MULTI : (useReplay && replayed) ? ShuffleType.REPLAY : deck.isPlayingDailyChallenge() ? ShuffleType.DAILY : deck.playingAWinner ? ShuffleType.WINNING : ShuffleType.RANDOM;
	}

	/**
	 * Logs the deal, a daily-specific event, and which deal type followed a daily. prevDealShuffle
	 * is compared before it is overwritten, and it is stored without the replay case, so a
	 * replayed daily still counts as daily for the next deal.
	 */
	private void sendGameDealtEvent() {
		sendGameEvent(true);

		if (deck.isPlayingDailyChallenge()) {

			final Map<String, String> params = new HashMap<String, String>();

			params.put("Notifications", DailyCalendar.notificationsEnabled ? "On" : "Off");
			
			params.put("isReplay", replayed ? "Yes" : "No");
			
			Solitaire.logEvent("DailyDealDealt", params);
		}

		// track which deal type follows a Daily Challenge
		if (prevDealShuffle != null && prevDealShuffle == ShuffleType.DAILY) {

			switch (getCurrentShuffleType(true)) {
				case RANDOM:
					// changed from Daily Challenge to Random
					Solitaire.logEvent("RD_after_DC");

					break;
				case WINNING:
					// changed from Daily Challenge to Winning
					Solitaire.logEvent("WD_after_DC");

					break;
				case DAILY:
					// changed from a Daily Challenge to another Daily Challenge
					Solitaire.logEvent("DC_after_DC");

					break;
				default: break;
			}
		}
		prevDealShuffle = getCurrentShuffleType(false);
	}
	
	private void sendGameWonEvent() {
		sendGameEvent(false);
	}
	
	// Win and Deal game events share a lot of things - consolidate that here
	private void sendGameEvent(boolean isDeal) {

		// Deal and win events share these parameters: draw mode, scoring, orientation from the
		// current size, shuffle type, and whether a wearable launched the app. The daily date is
		// added only for deals.
		final String eventName = isDeal ? "Game dealt" : "Game won";

		final Map<String, String> params = new HashMap<String, String>();

		addBasicGameSettingsToMap(params);

		params.put("orientation", (Solitaire.width < Solitaire.height) ? "portrait" : "landscape");

		params.put("shuffle", getCurrentShuffleType(true).toString());

		// the Daily Challenge date, only for dealt games
		if (isDeal && deck.isPlayingDailyChallenge()) {
			final String date = deck.getDailyChallengeDate().toUserFriendlyString();

			params.put("DailyChallengeDate", date);
		}

		if (Solitaire.appInstance != null) {
			params.put("causedByWatch", (Solitaire.appInstance.wasLaunchCausedByWearable()) ? "yes" : "no");
		}

		Solitaire.logEvent(eventName, params, true);
	}
	
	// adds the draw and scoring settings to the map
	private void addBasicGameSettingsToMap(Map<String, String> params) {
		
		// the basic game settings ...
		params.put("draw", drawThree ? "3" : "1");

		String setting;
		
		switch (Score.getConfiguredScoring()) {
			case 0: setting = "None"; break;

			case 2:
				if (Score.isVegasCumulative()) setting = "Vegas Cumulative";
				else setting = "Vegas";
				break;

			default: setting = "Standard";
		}
		
		params.put("scoring", setting);
	}

	/**
	 * Only the values 1 and 100 produce an event; anything else is just logged locally.
	 */
	public void sendGamesWonXEvent(int xValue) {
		// value must be 1 or 100
		if (xValue != 1 && xValue != 100) {
			Log.i("MWView", "sendGamesWonXEvent() with value: " + xValue + ", should only be 1 or 100");
		} else {
			Solitaire.logEvent("Games Won: "+Integer.toString(xValue));
		}
	}
	
	/**
	 * Logs both settings maps at most once per calendar day, tracked by a stored date string, and
	 * never on a new install.
	 */
	public void sendUserSettingsEvents() {

		if (Solitaire.appInstance != null && !Solitaire.isNewInstall) {

			DailyChallengeArchive.DailyDate lastDateSent = DailyChallengeArchive.DailyDate.parseFromString(Solitaire.settings.getString("UserSettingsLastDate",null));

			// don't send these out more than once per day
			if ((lastDateSent == null) || !lastDateSent.isSameDay(DailyChallengeArchive.DailyDate.today())) {
				// remember the day the settings were sent

				Solitaire.settings.edit().putString("UserSettingsLastDate", DailyChallengeArchive.DailyDate.today().toParsableString()).apply();

				// send the events
				Solitaire.logEvent("User_Settings_1", userSettingsMap1);
				Solitaire.logEvent("User_Settings_2", userSettingsMap2);
			}
		}
	}
	
	/**
	* Update settings maps based on current settings.
	*/
	public void updateSettingsMaps() {
		
		// Does nothing until setMain's delayed runnable lifts delaySettingsMapSetup. It turns
		// settings into descriptive labels and writes them into the two event maps and the
		// prefixed upload map. Background 3 and card back 999 are reported as Custom.
		if (Solitaire.appInstance != null && !delaySettingsMapSetup) {

			String googlePlaySetting = "Unknown";
			if (Solitaire.playServices != null) {
				if (!Solitaire.playServices.isAvailable()) googlePlaySetting = "Unavailable";
				else if (Solitaire.playServices.isConnected()) googlePlaySetting = "LoggedIn";
				else googlePlaySetting = "LoggedOut";
			}
			
			String orientationSetting = "Auto";
			
			if (orientation == 1) orientationSetting = "Portrait";
			else if (orientation == 2) orientationSetting = "Landscape";
			
			int tempImg = Solitaire.settings.getInt("Background", 0);
			String tempS = Integer.toString(tempImg);
			
			if (tempImg == 3) tempS = "Custom";
			
			String backSetting = tempS;
			
			tempImg = Solitaire.settings.getInt("CardBacks", 0);
			tempS = Integer.toString(tempImg);
			
			if (tempImg == 999) tempS = "Custom";
			
			String cardBacksSetting = tempS;
			
			// Fullscreen label: New variants (on, nav bar only, off) where immersive mode applies,
			// Old variants elsewhere.
			String fullscreenSetting;

			if (Shared.isImmersiveModeNeeded(Solitaire.appInstance)) {
				if (Solitaire.appInstance.isFullscreenImmersive()) fullscreenSetting = "NewOn";
				else if (Solitaire.appInstance.isFullscreen()) fullscreenSetting = "NewNavBarOnly";
				else fullscreenSetting = "NewOff";
			} else {
				if (Solitaire.appInstance.isFullscreen()) fullscreenSetting = "OldOn";
				else fullscreenSetting = "OldOff";
			}
			
			String soundSetting = (sounds ? "On" : "Off");
			
			String animationSetting = (animationsAndSounds == 1 ? "Many" : "Fewer");
			
			String congratsScreenSetting = (Solitaire.congratsOff ? "Off" : "On");
			
			String tapToMoveSetting = (tapMove ? "On" : "Off");
			
			String rightHandedSetting = (rightHand ? "On" : "Off");
			
			String dontKeepActivitiesSetting = (Solitaire.isDontKeepActivitiesOptionSet(Solitaire.appInstance) ? "On" : "Off");
			
			String backButtonUndoSetting = (backUndo ? "On" : "Off");
			
			String notificationsSetting = (DailyCalendar.notificationsEnabled ? "On" : "Off");
			
			String autoHintsSetting = (useAutoHints ? "On" : "Off");
			
			String showTimeMovesSetting = (timeMoves ? "On" : "Off");
			
			// An alias of one character, such as the "." placeholder that aliasChanged stores,
			// counts as no nickname.
			String nicknameCreatedSetting = (alias != null && alias.length() > 1) ? "Yes" : "No";
			
			String cardsFaceKey = Solitaire.settings.getString("cfValue", "STD_BOLD");

			String drawThreeSetting = drawThree ? "3" : "1";
			String scoringSetting;
			
			switch (Score.getConfiguredScoring()) {
				case 0: scoringSetting = "None"; break;
				case 2: scoringSetting = (Score.isVegasCumulative() ? "Vegas Cumulative" : "Vegas"); break;
				default: scoringSetting = "Standard";
			}
			
			// basic settings
			userSettingsMap1.put("orientation", orientationSetting);
			userSettingsMap1.put("sounds", soundSetting);
			userSettingsMap1.put("animAndSounds", animationSetting);
			userSettingsMap1.put("congratsScreen", congratsScreenSetting);
			userSettingsMap1.put("tapToMove", tapToMoveSetting);
			userSettingsMap1.put("backButtonUndo", backButtonUndoSetting);
			userSettingsMap1.put("autoHints", autoHintsSetting);
			userSettingsMap1.put("showTimeMoves", showTimeMovesSetting);

			userSettingsMap1.put("draw", drawThreeSetting);

			userSettingsMap1.put("scoring", scoringSetting);

			// update the other map that contains "extended" settings
			userSettingsMap2.put("rightHanded", rightHandedSetting);
			userSettingsMap2.put("fullscreen", fullscreenSetting);
			userSettingsMap2.put("backgroundIndex", backSetting);
			userSettingsMap2.put("cardBackIndex", cardBacksSetting);
			userSettingsMap2.put("cardFaceIndex", cardsFaceKey);
			userSettingsMap2.put("notifications", notificationsSetting);
			userSettingsMap2.put("nicknameCreated", nicknameCreatedSetting);
			userSettingsMap2.put("googlePlayLoggedIn", googlePlaySetting);
			userSettingsMap2.put("dontKeepActivities", dontKeepActivitiesSetting);
			
			// Treasure Data keys use the prefix 'setting_'
			treasureDataSettingsMap.put("setting_animAndSounds", animationSetting);
			treasureDataSettingsMap.put("setting_autoHints", autoHintsSetting);
			treasureDataSettingsMap.put("setting_backButtonUndo", backButtonUndoSetting);
			treasureDataSettingsMap.put("setting_backgroundIndex", backSetting);
			treasureDataSettingsMap.put("setting_cardBackIndex", cardBacksSetting);
			treasureDataSettingsMap.put("setting_cardFaceIndex", cardsFaceKey);
			treasureDataSettingsMap.put("setting_congratsScreen", congratsScreenSetting);
			treasureDataSettingsMap.put("setting_dailyNotifications", notificationsSetting);
			treasureDataSettingsMap.put("setting_dontKeepActivities", dontKeepActivitiesSetting);
			treasureDataSettingsMap.put("setting_draw", drawThreeSetting);
			treasureDataSettingsMap.put("setting_fullscreen", fullscreenSetting);
			treasureDataSettingsMap.put("setting_googlePlayLoggedIn", googlePlaySetting);
			treasureDataSettingsMap.put("setting_nicknameCreated", nicknameCreatedSetting);
			treasureDataSettingsMap.put("setting_orientation", orientationSetting);
			treasureDataSettingsMap.put("setting_rightHanded", rightHandedSetting);
			treasureDataSettingsMap.put("setting_showTimeMoves", showTimeMovesSetting);
			treasureDataSettingsMap.put("setting_scoring", scoringSetting);
			treasureDataSettingsMap.put("setting_sounds", soundSetting);
			treasureDataSettingsMap.put("setting_tapToMove", tapToMoveSetting);

			treasureDataSettingsMap.put("setting_adNet", Solitaire.appInstance.adControl.getLastAdNets());

			treasureDataSettingsMap.put("setting_adVersion", "2.3.0");
		}
	}
	
	/**
	 * Returns the live static map, so callers see later updates.
	 */
	public Map<String, Object> getTreasureDataSettingsMap() {
		return treasureDataSettingsMap;
	}
	
	// no winning deal available: offer a random deal instead
	private void askIfNoWinningAvailable() {

		// Offered when no winning deal is available. The negative button deals a random game and
		// the positive one cancels; tapping outside does not close it. The clock pauses while it
		// shows and resumes after the resume delay.
		if (Solitaire.appInstance != null) {
			
			try { 
				askAlert = new AlertDialog.Builder(Solitaire.appInstance)
						.setMessage(R.string.playrandominstead)
						.setTitle(R.string.app_name)
						.setNegativeButton(R.string.menu_deal, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// make sure this is set to null so no one else dismisses this Alert
								askAlert = null;
								deal(false);
							}
						})
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
							// no winning game and the user did not want a random deal
							public void onClick(DialogInterface dialog, int whichButton) {
								// make sure this is set to null so no one else dismisses this Alert
								askAlert = null;
							}
						}).create();
				
				// don't cancel by tapping outside its borders
				askAlert.setCanceledOnTouchOutside(false);

				// pause game timer while this AlertDialog is showing
				askAlert.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						pauseTimer();
					}
				});

				askAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						resumeTimer();
					}
				});

				Shared.showDialog(askAlert);
			
			} catch (Throwable t) {
				// ignore failures showing the dialog
			}
		}
	}

	// record a loss for the current game
	private void statsGameLost() {
		// Records a loss against the current deck's daily date, if there is one.
		statsGameLost(deck.getDailyChallengeDate());
	}

	// record a loss if any move was made
	private void statsGameLost(DailyChallengeArchive.DailyDate dailyChallengeDate) {

		// A game with no counted moves is not recorded at all. A daily date also gets a loss for
		// its draw mode in the archive.
		if (moves > 0) {
			int tot = 0;

			if (dailyChallengeDate != null) { 
				DailyChallengeArchive.instance().recordDayLost(dailyChallengeDate, getDailyArchiveGameType(deck.drawThree));
			}

			// game timer (not the stopwatch)
			tot = getGameTime();
			stats.gameLost(drawThree, drawThreeChanged, false, moves, tot);
		}
	}

	// update the opponent's score
	private void multiUpdateScoreLabel(EsObject eso) {
		// Stores the opponent's score from key S and ignores a missing value. During a match,
		// TimerTask refreshes the label every second; after the match ends, the refresh is posted
		// here to the UI thread because server callbacks do not run on it.
		try {
			multiTheirScore = eso.getInteger("S");
		} catch (Throwable t) {
		}
		if (multiMatchEnded) {
			// callbacks arrive on a background thread
			Solitaire.appInstance.runOnUiThread(new Runnable() {
				public void run() {
					updateScoreLabel();
				}
			});
		}
	}

	/**
	 * Refreshes score, time and moves only while a game is in progress.
	 */
	public void refreshLabels() {
		if (!gameOver) {
			updateScoreLabel();
			updateTimeLabel();
			updateMovesLabel();
		}
	}

    /**
     * Set when a resize happens mid deal; animationFinished then calls refresh once the deal ends,
     * so the stacks take their new places.
     */
    private boolean orientationChanged = false;
    // auto-complete is in progress
    public boolean completing = false;

    /**
     * Gap between card columns. Portrait splits the leftover width into 8 gaps: 1080 px with
     * 140-pixel tableaus gives (1080 - 980) / 8 = 12. Landscape uses a ninth of a foundation
     * width.
     */
    private int calcCardGap(int w, int h) {
        if (h > w) { // portrait
            return (w - tableaus[0].getW() * 7) / 8;
        } else { // landscape
            return foundations[0].getW() / 9;
        }
    }

    /**
     * Left edge of seven centred columns with six gaps between them; in the example above, (1080 -
     * 980 - 72) / 2 = 14.
     */
    private int calcLocationXPort(int w, int h) {
        return (w - tableaus[0].getW() * 7 - calcCardGap(w, h) * 6) / 2;
    }

    /**
     * Score label x: the larger of the gap and the column start in portrait, a sixth of the width
     * in landscape.
     */
    private int calcScoreX(int w, int h) {
        if (h > w) { // portrait
            return Math.max(calcCardGap(w, h), calcLocationXPort(w, h));
        } else { // landscape
            return w / 6;
        }
    }

    /**
     * Time label x: a third of the width in portrait, 42% in landscape. The score label's width
     * runs up to it.
     */
    private int calcTimeX(int w, int h) {
        if (h > w) { // portrait
            return w / 3;
        } else { // landscape
            return w * 42 / 100;
        }
    }

    private int calcScoreLabelWidth(int w, int h) {
        return calcTimeX(w, h) - calcScoreX(w, h);
    }

    /**
     * Labels sit at the top in portrait, and 1.4 text heights above the bottom in landscape.
     */
    private int calcLabelY(int w, int h) {
        if (h > w) { // portrait
            return 0;
        } else { // landscape
            return h - (int) (1.4 * movesLabel.getTextSize());
        }
    }

    /**
     * Positions the score label. When it has shrunk below the time label's size, it is pushed down
     * by half the difference in glyph height ("i" at the time size against "9" at the score size)
     * so both read on one line, plus 1 dp outside landscape.
     */
    private void setScoreLabelDimensions(int w, int h) {
        int yAdjust = 0;
        if (Math.ceil(scoreLabel.getTextSize()) < Math.floor(timeLabel.getTextSize())) {
            Paint paint = new Paint();
            paint.setTextSize(timeLabel.getTextSize());
            Rect bounds = new Rect();
            paint.getTextBounds("i", 0, 1, bounds);
            int timesHeight = bounds.height();
            paint = new Paint();
            paint.setTextSize(scoreLabel.getTextSize());
            bounds = new Rect();
            paint.getTextBounds("9", 0, 1, bounds);
            int scoreHeight = bounds.height();
            yAdjust = Math.max((int) Math.ceil((timesHeight - scoreHeight) / 2f), 0);

            if (h >= w)      // small extra offset when not in landscape
                yAdjust += convertToPixel(1f);
        }

        android.widget.AbsoluteLayout.LayoutParams scoreParams =
                new android.widget.AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        calcScoreX(w, h),
                        calcLabelY(w, h) + yAdjust);
        scoreLabel.setLayoutParams(scoreParams);
    }

    /**
     * Lays out the whole table for a new size. It stores the size, sets the drag tolerance, and
     * places foundations, tableaus, stock, waste and labels for portrait or landscape and for
     * right- or left-hand play. It then hides the labels and toolbar and restores them in a posted
     * runnable once the toolbar has resized. Overlays, dialogs and the background are told about
     * the new size. Skipped after terminate or before setMain has found the labels.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!terminating && msgLabel != null) {
            Solitaire.animationManager.stopAnimations();
            if (dealing)
                orientationChanged = true;
            Solitaire.width = w;
            Solitaire.height = h;
            mw = w;
            mh = h;
            // Tolerance is 3% of the shorter side, capped at 20 px: 480x800 gives 14 and 1080x1920
            // gives 20.
            if (mw > mh)
                tolerance = mh * 3 / 100;
            else
                tolerance = mw * 3 / 100;
            if (tolerance > 20)
                tolerance = 20;
            Log.d("Solitaire.MWView", "w=" + w + " h=" + h + " oldw=" + oldw +
                    " oldh=" + oldh + " tolerance=" + tolerance);

            Paint p = new Paint();
            p.setTextSize(msgLabel.getTextSize());
            if (mw / 2 - p.measureText(msgLabel.getText().toString()) / 2f < 0f) {
            }

            if (h > w) { // portrait
                // Portrait: foundations, stock and waste share a top row 1.5 label heights down,
                // and the tableaus start half that gap again below the foundations.
                int fLocY = (int) (3f * movesLabel.getTextSize() / 2f);
                int tLocY = fLocY * 3 / 2 + foundations[0].getH();
                int wLocY = fLocY;
                int sLocY = fLocY;
                int tCardGap = calcCardGap(w, h);
                int fCardGap = tCardGap;
                int tLocX = (mw - tableaus[0].getW() * 7 - tCardGap * 6) / 2;
                // wasteX is a fifth of a card width (W minus 80% of W); two thirds of it offsets
                // the waste position.
                int wasteX = tableaus[0].getW() - tableaus[0].getW() * 2 * 40 / 100;
                int fLocX;
                int sLocX;
                int wLocX;
                // Right-hand play puts the foundations at the left of the top row and the stock in
                // the right column; left-hand play mirrors this.
                if (rightHand) {
                    fLocX = tLocX;
                    sLocX = tableaus[0].getW() * 6 + tCardGap * 7;
                    wLocX = tableaus[0].getW() * 4 + tCardGap * 4 + tLocX + wasteX * 2 / 3;
                } else {
                    fLocX = tableaus[0].getW() * 3 + tCardGap * 4;
                    sLocX = tLocX;
                    wLocX = tableaus[0].getW() + tCardGap * 2 + wasteX * 2 / 3;
                }
                int labelY = 0;
                int timeX = calcTimeX(w, h);
                // The moves label sits at two thirds of the width, or 62% for Portuguese text.
                int movesX = mw * 2 / 3;
                if (DeviceLanguage.isPortuguese())
                    movesX = (int) (mw * 0.62f);

                for (int i = 0; i < 4; i++) {
                    foundations[i].setLocation(fLocX, fLocY);
                    foundations[i].invalidate();
                    fLocX += foundations[i].getW() + fCardGap;
                }
                for (int i = 0; i < 7; i++) {
                    tableaus[i].setLocation(tLocX, tLocY);
                    tableaus[i].invalidate();
                    tLocX += tableaus[i].getW() + tCardGap;
                }
                stock.setLocation(sLocX, sLocY);
                stock.invalidate();
                waste.setLocation(wLocX, wLocY);
                setScoreLabelDimensions(w, h);
                timeLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, timeX, labelY));
                movesLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, movesX, labelY));
            } else { // landscape
                // Landscape: the foundations stack vertically down one side, the stock and waste
                // use the other side, and the seven tableaus sit between them, starting 5 dp from
                // the top.
                int wLocY = mh / 20;
                int tLocY = convertToPixel(5f);
                int sLocY = wLocY * 3 / 2 + foundations[0].getH();
                int fLocY = wLocY / 2;
                int tCardGap = calcCardGap(w, h);
                int fCardGap = convertToPixel(2f);
                // Centres the tableau block using the width left after ten card widths and seven
                // gaps, halved.
                int midpoint = (mw - foundations[0].getW() * 10 - tCardGap * 7) / 2;
                int fLocX;
                int sLocX;
                int tLocX;
                int wLocX;
                // fLocX reuses the 5-dp tableau top as its side margin.
                if (rightHand) {
                    fLocX = tLocY;
                    sLocX = mw - foundations[0].getW() - fLocX;
                    tLocX = foundations[0].getW() + fLocX + midpoint;
                    wLocX = mw - foundations[0].getW() * 2;
                } else {
                    sLocX = tLocY;
                    fLocX = mw - foundations[0].getW() - sLocX;
                    tLocX = foundations[0].getW() * 2 + midpoint;
                    wLocX = foundations[0].getW() / 4;
                }
                int labelY = mh - (int) (1.4 * movesLabel.getTextSize());
                int timeX = calcTimeX(w, h);
                int movesX = mw * 7 / 10;

                for (int i = 0; i < 4; i++) {
                    foundations[i].setLocation(fLocX, fLocY);
                    foundations[i].invalidate();
                    fLocY += foundations[i].getH() + fCardGap;
                }
                for (int i = 0; i < 7; i++) {
                    tableaus[i].setLocation(tLocX, tLocY);
                    tableaus[i].invalidate();
                    tLocX += tableaus[i].getW() + tCardGap;
                }
                stock.setLocation(sLocX, sLocY);
                stock.invalidate();
                waste.setLocation(wLocX, wLocY);
                setScoreLabelDimensions(w, h);
                timeLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, timeX, labelY));
                movesLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, movesX, labelY));
            }

            // Re-centres any message for the new width.
            String msg = msgLabel.getText().toString();
            if (msg != null && !msg.equals(""))
                setMsg(msg);
            msgLabel.bringToFront();
            try {
                Solitaire.congratsDim.bringToFront();
            } catch (Throwable t) {
            }
            if (solutionPlayer != null)
                positionSolutionControls();
            if (winAnim != null)
                winAnim.stopAnimation();

            // hide the labels and toolbar until the new layout is in place
            if (mw > mh) {
                timeLabel.setVisibility(View.INVISIBLE);
                scoreLabel.setVisibility(View.INVISIBLE);
                movesLabel.setVisibility(View.INVISIBLE);
            }
            toolbarLayout.setVisibility(View.INVISIBLE);

            // Hints are stopped after the current layout pass, since their overlays were placed
            // for the old size.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopHintsIfActive();
                }
            }, 0);
            // Runs after the size change settles: the toolbar is resized, the tray re-laid and
            // raised, and then the labels and toolbar are shown again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!terminating && toolbar != null) {
                        toolbar.setSize(mw, mh);
                        if (!toolbar.visible)
                            toolbar.hideOnRotation(false);
                        else
                            toolbar.showOnRotation(false);
                        if (crossPromoTray != null)
                            crossPromoTray.bringToFront();
                        refreshTray();
                        toolbarLayout.setVisibility(View.VISIBLE);
                        timeLabel.setVisibility(View.VISIBLE);
                        scoreLabel.setVisibility(View.VISIBLE);
                        movesLabel.setVisibility(View.VISIBLE);
                    }
                }
            }, 0);

            resetAutoHintTimer();
            if (wnd != null)
                wnd.onSizeChanged(mw, mh);

            // The match bar is hidden during relayout and shown again at its new spot if it was
            // visible.
            if (multiProgressBar != null) {
                final boolean scoreWasVisible = multiProgressBar.getVisibility() == View.VISIBLE;
                if (scoreWasVisible)
                    multiProgressBar.setVisibility(View.INVISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!terminating) {
                            layoutMultiScore();
                            if (scoreWasVisible)
                                multiProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }, 0);
            }

            DailyStyleScreen.onSizeChanged();
            DailyChallengePrompt.onSizeChanged();
            DailyStyleTutorial.onSizeChanged();
            DailyToast.onSizeChanged();
            MessageBox.onSizeChanged();
            PreviewScreen.onSizeChanged();
            // An open play menu is rebuilt so its native ad fits the new size.
            if (isDealAlertShowing())
                refreshPlayMenuNativeAd();
            if (Solitaire.appInstance != null && Solitaire.appInstance.congratsPopup != null)
                Solitaire.appInstance.congratsPopup.updatePopup();

            // Custom background 3 is reloaded for the new size unless newSettings has just done
            // it; crop-to-fit backgrounds only refresh their view.
            if (!avoidLoadingCustomBackground && imageManager != null && backgroundIndex == 3) {
                imageManager.setBackground(backgroundIndex, mw, mh);
                updateBackground();
            } else if (imageManager != null && imageManager.cropToFitBackground(backgroundIndex)) {
                updateBackground();
            }
            avoidLoadingCustomBackground = false;
            verifyOrientationIsSet();
        }
    }
    /**
     * In a match, both names and scores go on the bar (0 until the match starts) and the score
     * label is blank. Otherwise the score shows whenever scoring is on.
     */
    private void updateScoreLabel() {
        try {
            if (multi) {
                multiProgressBar.setLeftText(
                        electroServer.getTheirName() + ": " +
                                ((multiMatchStarted? multiTheirScore : 0)),
                        false);
                multiProgressBar.setRightText(
                        electroServer.getMyName() + ": " +
                                ((multiMatchStarted? Score.stdScore : 0)),
                        true);
                scoreLabel.setText("");
            } else if (Score.getScoring() > 0) {
                resizeValueLabel(scoreLabel, scoreString, Score.score);
            } else {
                scoreLabel.setText("");
            }
        } catch (Throwable t) {}
    }

    /**
     * Fits "prompt value" into the score label's width by shrinking the font. Example: normal size
     * 18, minimum max(10.8, 8) = 10.8. It tries 18, 17 and so on down to 11; if it would need 10,
     * it gives up and shows the dash placeholder at the normal size.
     */
    private void resizeValueLabel(TextView label, String prompt, int value) {
        float ts = labelTextSize();
        float newTs = ts;
        float minTs = Math.max(LABEL_MIN_RATIO * ts, LABEL_MIN_SIZE);
        // The maximum width is the space up to the time label, less a margin taken from the screen
        // width.
        int labelMaxSize = calcScoreLabelWidth(Solitaire.width, Solitaire.height) -
                (int)convertToDp(Solitaire.width / 22); // arbitrary

        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        Paint paint = new Paint();
        paint.setTextSize(ts);
        String text = prompt;
        text += " " + value;
        while (convertToPixel(paint.measureText(text)) > labelMaxSize && newTs >= minTs) {
            newTs -= 1f;
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTs);
            paint.setTextSize(newTs);
        }
        if (newTs >= minTs) {
            label.setText(text);
        } else {
            label.setTextSize(ts);
            label.setText(prompt + " " + LABEL_OVERFLOW_TEXT);
        }
        setScoreLabelDimensions(Solitaire.width, Solitaire.height);
    }
    private void layoutCardsForSolution() {
        // this is a one-off method to get the right data into the right stacks to show how to play
        // out the solution while ignoring all of the bookkeeping a normal game will require.

        int k;
        int cardsAdded = 0;

        deck.stack();
        deck.show();

        // All 28 tableau cards are placed in one pass with each tableau's top card face up, then
        // the 24 remaining cards go to the stock. Each card reports to animationFinished, whose
        // count reaching 52 ends dealing.
        for (int i = 0; i < 7; i++) {
            for (k = i; k < 7; k++) {
                if (k == i)
                    cards[cardsAdded].setShowFront(true);
                else
                    cards[cardsAdded].setShowFront(false);
                int destY = tableaus[k].newCardY();
                tableaus[k].add(cards[cardsAdded]);
                cards[cardsAdded].animateToDest(tableaus[k].getStackX(), destY);
                cards[cardsAdded].notifyWhenAnimateFinish(this);
                cardsAdded++;
            }
        }

        for (k = cardsAdded; k < 52; k++) {
            stock.addFromDeal(cards[cardsAdded]);
            cards[cardsAdded].animateToDest(stock.getStackX(), stock.getStackY());
            cards[cardsAdded].notifyWhenAnimateFinish(this);
            cardsAdded++;
        }

        // Placing cards may record moves, so the history is cleared and playback starts from an
        // empty one.
        undos.clear();
    }
    public boolean isDealing() {return dealing;}
    public void layoutCards(){
        // Deals one card per call, with layouti, layoutk, layoutCount and cardsDealt all starting at
        // 0. A call that finishes a row only moves on to the next row and places no card.
        if(cardsDealt<28)
        {
            if(layouti<7)
            {
                if(layoutk<7)
                {
                    cards[layoutCount].setShowFront(false);
                    int ny = tableaus[layoutk].newCardY();
                    tableaus[layoutk].add(cards[layoutCount]);
                    cards[layoutCount].animateToDest(tableaus[layoutk].getStackX(), ny);
                    cards[layoutCount].notifyWhenAnimateFinish(this);
                    layoutCount++;
                    cardsDealt++;
                    layoutk++;
                }
                else{
                    layouti++;
                    layoutk=layouti;
                }
            }
        }else {
            // Once 28 cards are out, a single call sends all the remaining cards to the stock.
            if (cardsDealt < 52 && cardsDealt > 27) {
                for (int i = cardsDealt; i < 52; i++) {
                    stock.addFromDeal(cards[layoutCount]);
                    cards[layoutCount].animateToDest(stock.getStackX(), stock.getStackY());
                    cards[layoutCount].notifyWhenAnimateFinish(this);
                    layoutCount++;
                    cardsDealt++;
                }
            }
        }
        // After the last card, the loop stops, dealing ends, Score.loadingGame is lowered and auto
        // hints are armed.
        if(cardsDealt==52) {
            if (dealHandler != null) {
                try {
                    dealHandler.removeCallbacks(DealTask);
                } catch (Throwable t) {
                }
                dealHandler = null;
            }
            dealing = false;
            Score.loadingGame = false;
            resetAutoHintTimer();
        }
    }
    /**
     * Labels at deal time: 5:00 and no moves in a match; 0:00 and the move count when time and
     * moves are shown; blank otherwise.
     */
    private void resetTimeAndMovesLabel() {
        if (multi) {
            timeLabel.setText(timeString + " 5:" + String.format("%02d", 0));
            movesLabel.setText("");
        } else if (timeMoves) {
            timeLabel.setText(timeString + " 0:00");
            if (moves > LABEL_OVERFLOW_LIMIT)
                movesLabel.setText(moveString + " " + LABEL_OVERFLOW_TEXT);
            else
                movesLabel.setText(moveString + " " + moves);
        } else {
            timeLabel.setText("");
            movesLabel.setText("");
        }
    }
    /**
     * Starts DealTask on a fresh handler, plays the deal sound and shows the undo button.
     */
    private void finishDeal() {
        if (!terminating) {
            dealHandler = new Handler();
            dealHandler.post(DealTask);
            playDealSound();
            toolbar.showUndo();
        }
    }
    /**
     * Moves every stack to its current location after a rotation that happened during a deal.
     */
    private void refresh(){
        for(int i =0;i<allStacks.length;i++){
            allStacks[i].refreshLocation();
        }
    }
    /**
     * Called when a card animation ends. A hint card schedules the next hint step 650 ms later.
     * Any other card may flip face up on a tableau, finishes a foundation celebration, and is
     * counted; at 52 the deal is over, tableau tops are made face up, a mid-deal rotation is
     * applied, and in a match the clock starts.
     */
    @Override
    public void animationFinished(Card movingCard) {
        if (movingCard != null && movingCard.hint) {
            movingCard.hint = false;
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(HintTimerTask, 650);
        } else {
            // A tableau card whose position equals its tableau's index is the last card dealt
            // there (tableau k gets k + 1 cards), so it turns face up as it lands.
            if (movingCard.getStack() != null && movingCard.getStack().getClass().equals(Tableau.class))
                if (movingCard.getStackIndex() == movingCard.getStack().getIndex())
                    movingCard.setShowFrontAnimate(true);

            if (movingCard.getStack() != null &&
                    movingCard.getStack().getClass().equals(Foundation.class) &&
                    movingCard.movingToFoundation) {
                finishFoundationAnimation(movingCard);
                movingCard.movingToFoundation = false;
            }

            // The listener is removed so the same card cannot be counted twice.
            cardCount++;
            movingCard.notifyWhenAnimateFinish(null);

            if (cardCount >= 52) {
                dealing = false;
                cardCount = 0;
                if (orientationChanged) {
                    orientationChanged = false;
                    refresh();
                }

                if (cards!=null) {
                    for (Card c : cards) {
                        if (c.getStack() != null && c.getStack().getClass().equals(Tableau.class))
                            if (c.getStackIndex() == c.getStack().getIndex())
                                c.setShowFront(true);
                    }
                }

                // A match's clock starts only after all 52 cards have landed, unless the match
                // ended in the meantime.
                if (multi) {
                    if (!multiMatchEnded && !completing) {
                        multiMatchStarted = true;
                        gameTimeStarted = SystemClock.uptimeMillis();
                        startTimer();
                    }
                    multiFinishedDealingHand = true;
                }
            }
        }
    }

    private boolean incMoves() {
        return incMoves(false);
    }

    public void killWinningAnimation() {
        if (Solitaire.blocked && winAnim != null && !winAnim.killingWinAnimation())
            winAnim.stopAnimation();
    }
    /**
     * Drops a dragged group wherever its first card overlaps a stack, trying foundations first and
     * then tableaus; each stack accepts or refuses through add. If the group overlapped some other
     * stack but none accepted it, the shake sound plays.
     */
    private boolean dropCardGroup(CardGroup cg) {
        CardStack cs = cg.getStack();
        boolean triedToDropOnTableau = false;

        for (int i = 0; i < 4; i++) {
            if (foundations[i].intersects(cg.getFirst().getRect())) {
                if (foundations[i] != cs)
                    triedToDropOnTableau = true;

                if (foundations[i].add(cg, true)) {
                    // After a card lands on the fourth foundation in landscape, the visible
                    // toolbar is raised again, and so is the match bar.
                    if (i == 3 && mw > mh && toolbar.visible)
                        toolbarLayout.bringToFront();
                    if (multi && multiProgressBar!=null) {
                        multiProgressBar.bringToFront();
                    }

                    return true;
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            if (tableaus[i].intersects(cg.getFirst().getRect())) {
                if (tableaus[i] != cs)
                    triedToDropOnTableau = true;
                if (tableaus[i].add(cg, true))
                    return true;
            }
        }

        if (triedToDropOnTableau)
            this.playShakeSound();
        return false;
    }
    /**
     * Offers the group to each foundation in turn; used for double taps.
     */
    private boolean moveToFoundation(CardGroup cg) {
        for (int i = 0; i < 4; i++) {
            if (foundations[i].add(cg, true)) {
                if (i == 3 && mw > mh && toolbar.visible)
                    toolbarLayout.bringToFront();
                if (multi && multiProgressBar!=null)
                    multiProgressBar.bringToFront();
                return true;
            }
        }
        return false;
    }

	/**
	 * Achievement when every card is face up on the tableaus while the stock, waste and
	 * foundations are all empty.
	 */
	private void checkAllFaceUpAchievement() {
		if (Solitaire.playServices != null && (stock.size() == 0 && waste.size() == 0)) {
			for (Foundation f : foundations) {
				if (f.size() != 0) {
					return;
				}
			}

			int count = 0;
			for (Tableau t : tableaus) {
				for (Card c : t.cards) {
					if (c.getShowFront()) {
						++count;
					} else {
						return;
					}
				}
			}

			if (count == 52) {
				Solitaire.playServices.unlockAchievement(R.string.achievement_allhandsondeck);
			}
		}
	}

	/**
	 * Achievement when every foundation has a card while the stock still holds all 24 cards and
	 * the deck has never been passed through.
	 */
	private void checkAllAcesAchievement() {
		if (Score.getTimesThroughDeck() == 0 && stock.size() == 24 && Solitaire.playServices != null) {
			for (Foundation f : foundations) {
				if (f.size() == 0) {
					return;
				}
			}

			Solitaire.playServices.unlockAchievement(R.string.achievement_acesup);
		}
	}

	/**
	 * Records a move made by a stack or by undo. The top undo entry must exist, since it is
	 * peeked. Returns false, leaving the count unchanged, for moves that change nothing
	 * meaningful; otherwise it increments moves and refreshes the labels. It also runs the
	 * achievement checks, resets the hint tap streak, notes a draw-mode change and updates the
	 * hint cycle state.
	 */
	private boolean incMoves(boolean isUndo) {
		checkAllFaceUpAchievement();
		checkAllAcesAchievement();

		numHintTapsInARow = 0;
		// The deck's draw mode differing from the setting means the setting changed mid game. This
		// is flagged once, and the flag keeps the win off the leaderboard in checkGameOver.
		if (!drawThreeChanged && deck.drawThree != drawThree) {
			if (!drawThree) {
				cycledThroughEntireStock = false;
			}

			drawThreeChanged = true;
			Solitaire.logEvent("DrawNumChanged");
		}

		updateHintsAfterMoveMade(undos.peek(), isUndo);

		Move move = undos.peek();
		// Moves from one foundation to another are not counted.
		if (((move.fromStack >= FOUNDATION) && (move.fromStack < STOCK))
				&& ((move.toStack >= FOUNDATION) && (move.toStack < STOCK))) {
			return false;
		}

		if ((move.fromStack >= TABLEAU) && (move.fromStack < FOUNDATION)
				&& (move.toStack >= TABLEAU) && (move.toStack < FOUNDATION)) {
			// A king heading a whole pile moved to an empty pile is not counted: the source is now
			// empty, and the destination holds just the moved cards, starting with a king.
			if (allStacks[move.fromStack].size() == 0 && allStacks[move.toStack].size() == move.count
					&& allStacks[move.toStack].get(0).getRank() == 13) {
				return false;
			}
			// Also not counted when the destination is empty and the source starts with a king.
			if (allStacks[move.toStack].size() == 0
					&& allStacks[move.fromStack].get(0).getRank() == 13) {
				return false;
			}
		}

		moves++;

		try {
			if (multi) {
				movesLabel.setText("");
			} else if (timeMoves) {
				if (moves > LABEL_OVERFLOW_LIMIT) {
					movesLabel.setText(moveString + " " + LABEL_OVERFLOW_TEXT);
				} else {
					movesLabel.setText(moveString + " " + moves);
				}
				updateTimeLabel();
			} else {
				movesLabel.setText("");
			}
		}
		catch (Throwable t) {
		}

		return true;
	}

	private void updateMovesLabel() {
		try {
			if (multi) {
				movesLabel.setText("");
			} else if (timeMoves) {
				if (moves > LABEL_OVERFLOW_LIMIT) {
					movesLabel.setText(moveString + " " + LABEL_OVERFLOW_TEXT);
				} else {
					movesLabel.setText(moveString + " " + moves);
				}
				updateTimeLabel();
			} else {
				movesLabel.setText("");
			}
		}
		catch (Throwable t) {
		}
	}

	public void resetMsg() {
		setMsg("");
	}

	/**
	 * Seconds played: banked time plus any running time. For example, 61000 ms banked with the
	 * clock stopped gives 61.
	 */
	public int getGameTime() {
		return (int) (gameTimeStarted == 0 ? gameTimeElapsed : gameTimeElapsed
				+ (SystemClock.uptimeMillis() - gameTimeStarted)) / 1000;
	}

	/**
	 * Runs after each move. It checks for a win, or otherwise decides whether to offer
	 * autocomplete.
	 */
	private void checkGameOver() {
		if (terminating || gameOver) {
			return;
		}

		if (isGameOver()) {
			if (multi) {
				multiEndMatch();
			}

			// On a win it stops any autocomplete harp, plays the victory sound, freezes the clock
			// and records the score with the final time.
			cancelAutocompleteSound();
			playVictorySound();
			setGameOver();

			toolbar.removeAutoComplete();
			toolbar.startFlashingPlayButton();

			int time = getGameTime();
			score.endGame(time);

			// Analytics win counters, split by deal type and by replay.
			if (deck.playingAWinner) {
				if (replayed) {
					++winningReplayedWins;
				} else {
					++winningWins;
				}
			} else {
				if (replayed) {
					++randomReplayedWins;
				} else {
					++randomWins;
				}
			}

			checkBetterSolution();

			if (!multi) {
				// Reports a single-player win to the deck's leaderboard with undo and hint counts.
				// A game whose draw mode changed cannot place, and flags
				// placedLeaderboardIneligibleNotify instead.
				placedLeaderboard = deck.reportWinner(stats.undos,
						stats.hints, uuid, new WinDealScore(alias,
						Score.stdScore, moves, time), Score.isFirstPlay());

				if (placedLeaderboard) {
					if (drawThreeChanged) {
						placedLeaderboard = false;
						placedLeaderboardIneligibleNotify = true;
					}
				}

				stats.gameWon(drawThree, drawThreeChanged, moves, time);
				if (placedLeaderboard) {
					if (Solitaire.playServices != null) {
						Solitaire.playServices.unlockAchievement(R.string.achievement_ontheboard);
					}
				}

				if (Solitaire.appRater != null) {
					Solitaire.appRater.newSignificantEvent();
				}

				if (Solitaire.friendPrompter != null) {
					Solitaire.friendPrompter.newSignificantEvent();
				}
			} else {
				stats.gameWonMulti(drawThree);
			}

			updateScoreLabel();
			sendGameWonEvent();

			// The first and the hundredth single-player wins get their own events.
			int totalWins = stats.getTotalWinsNoMulti();
			if (totalWins == 1 || totalWins == 100) {
				sendGamesWonXEvent(totalWins);
			}

			congratsTime = time;

			if (!multi) {
				int bestScore = stats.getBestScore();
				int bestTime = stats.getBestTime();
				// A stored best of 0 or less means there is no best yet; it is treated as
				// Integer.MAX_VALUE, so any finish counts as a time or moves best.
				bestTime = bestTime <= 0 ? Integer.MAX_VALUE : bestTime;
				int bestMoves = stats.getBestMoves();
				bestMoves = bestMoves <= 0 ? Integer.MAX_VALUE : bestMoves;

				// Picks the richest personal-best message, with ties counting as bests: score with
				// time and moves, then score with moves, score with time, score alone, time and
				// moves, time, and moves.
				if (Score.stdScore >= bestScore
						&& time <= bestTime && moves <= bestMoves) {
					winText = resources.getString(R.string.personalscoretimemoves);
				} else if (Score.stdScore >= bestScore
						&& moves <= bestMoves) {
					winText = resources.getString(R.string.personalscoremoves);
				} else if (Score.stdScore >= bestScore
						&& time <= bestTime) {
					winText = resources.getString(R.string.personalscoretime);
				} else if (Score.stdScore >= bestScore) {
					winText = resources.getString(R.string.personalscore);
				} else if (time <= bestTime && moves <= bestMoves) {
					winText = resources.getString(R.string.personaltimemoves);
				} else if (time <= bestTime) {
					winText = resources.getString(R.string.personaltime);
				} else if (moves <= bestMoves) {
					winText = resources.getString(R.string.personalmoves);
				} else {
					winText = "";
				}

				// On screens above 120 dpi, a placing win names the best of its first-play,
				// best-score and fewest-moves ranks whose entry holds this score, and shows the
				// winning badge.
				if (deck.playingAWinner && dpi > 120) {
					if (placedLeaderboard) {
						WinGame.LeaderboardEntry nfew, nscr, nquk;

						nquk = WinGame.getPlayerLeaderboardEntry(deck.getFirstPlays());
						nscr = WinGame.getPlayerLeaderboardEntry(deck.getBestScores());
						nfew = WinGame.getPlayerLeaderboardEntry(deck.getFewestMoveScores());

						if (nquk.rank <= nscr.rank && nquk.rank <= nfew.rank && nquk.wds.score == Score.stdScore) {
							winText = resources
									.getString(R.string.leaderboardRanked,
											nquk.rank, resources
													.getString(R.string.firstPlay));
						} else if (nscr.rank <= nfew.rank && nscr.wds.score == Score.stdScore) {
							winText = resources
									.getString(R.string.leaderboardRanked,
											nscr.rank, resources
													.getString(R.string.bestScore));
						} else {
							winText = resources
									.getString(R.string.leaderboardRanked,
											nfew.rank, resources
													.getString(R.string.fewestMoves));
						}

						toolbar.showWinningBadge();
					}
				}

				// A first win on a daily date triggers the crown animation later.
				if (deck.isPlayingDailyChallenge()) {
					boolean firstTimeWon = DailyChallengeArchive.instance().recordDayWon(
							deck.getDailyChallengeDate(), Score.stdScore, time, moves, getDailyArchiveGameType(deck.drawThree));
					if (firstTimeWon && Solitaire.appInstance != null) {
						Solitaire.appInstance.showCrownGetAnimation = true;
					}
				}
			}

			// The personal-best text becomes the message only when the congrats screen will not
			// show it.
			if (!multi) {
				if (Solitaire.congratsOff || dpi <= 120) {
					if (winText.length() == 0) {
						setMsg(resources.getString(R.string.you_won));
					} else {
						setMsg(winText);
					}
				} else {
					setMsg(resources.getString(R.string.you_won));
				}

				// Starts a random winning animation and hides the toolbar; failures are ignored.
				try {
					winAnim = WinningAnimation.generateRandomAnimation(cards, foundations);
					toolbar.hide(true);
				} catch (Exception e) {
				}
			} else {
				// In a match the win is claimed and confirmed over the network. If the opponent
				// left or forfeited during autocomplete, the win is confirmed locally as if a type
				// 6 reply had arrived.
				setMsgOnUIThread(resources.getString(R.string.multi_win_waiting));
				sendMultiStats();

				if (multiReceivedForfeitWhileCompleting || multiReceivedDisconnectWhileCompleting) {
					EsObject e = new EsObject();
					e.setInteger("t", 6);

					confirmMultiWin(e);
				} else {
					sendMultiWin();
				}

				// Starts the rematch timeout.
				postDelayed(RematchTimerTask, MULTI_REMATCH_TIMEOUT);
			}

			// In single player, the match bar position is refreshed if the toolbar is hidden.
			if (!multi) {
				if (!toolbar.visible) {
					layoutAndToggleMultiScore();
				}
			}
		}
		else if (!Toolbar.autoCompleteShown
				&& (useAggressiveAutoComplete() || (stock.size() == 0 && waste.size() <= 1))) {
			// make sure all cards are face up.
			for (int ii = 0; ii < tableaus.length; ++ii) {
				// Autocomplete is offered only when every tableau card is face up, either in
				// draw-one non-Vegas play or once the stock is empty and at most one waste card
				// remains.
				if (!tableaus[ii].allCardsShowingFront()) {
					return;
				}
			}

			askAutoComplete();
		}
	}

	private boolean useAggressiveAutoComplete() {
		return !drawThree && Score.getScoring() != 2;
	}

	/**
	 * Archive index per draw mode: 1 for draw three, 0 for draw one.
	 */
	public static int getDailyArchiveGameType(boolean isDrawThree) {
		return isDrawThree ? 1 : 0;
	}

	/**
	 * Shortly after startup, with no what's-new dialog open, it shows one of three things: the
	 * try-dailies prompt after three wins, the daily reminder once per day with notifications on,
	 * or the rollover message.
	 */
	public void showDailyChallengeReminder() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (wnd == null) {
					if (!DailyCalendar.hasTriedDailyChallenges() && stats != null && stats.getTotalWinsNoMulti() >= 3) {
						showTryDailyChallengePrompt();
					} else if (DailyCalendar.notificationsEnabled && DailyCalendar.wasLastRemindDateBeforeToday()) {
						DailyChallengePrompt.show();
						DailyCalendar.setLastRemindDateToToday();
					} else {
						DailyCalendar.showRolloverMessageIfNeeded();
					}
				}
			}
		}, 25);
	}

	/**
	 * Shown at most once every 7 days.
	 */
	public void showTryDailyChallengePrompt() {
		DailyChallengeArchive.DailyDate lastPromptDate = DailyCalendar.getLastTryPromptDate();
		if (lastPromptDate == null || new DailyChallengeArchive.DailyDate().getDaysSince(lastPromptDate) >= 7) {
			DailyChallengePrompt.show();
			DailyCalendar.setLastTryPromptDateToToday();
			Solitaire.logEvent("DailyPromptFirstTime", true);
		}
	}

	/**
	 * Offers help on a daily after two recorded plays without a win (2 + 1 >= 3), once ever
	 * according to the calendar flag, and not again this deal. Replay redeals, and Show me how
	 * opens the daily screen with the solution guide. Returns true when shown, so the caller skips
	 * its own replay.
	 */
	public boolean showDailyChallengeStuckPrompt() {
		try {
			if (deck.isPlayingDailyChallenge() && !DailyCalendar.shownStuckViewSolutionPrompt && !shownDailyNoMoreMovesPromptThisDeal) {
				DailyChallengeArchive.DayArchive da = DailyChallengeArchive.instance().getDayArchive(deck.getDailyChallengeDate());
				if (da != null && !da.won && da.playedGameType[getDailyArchiveGameType(deck.drawThree)] + 1 >= TRIES_BEFORE_SHOW_SOLUTION_PROMPT) {
					DailyCalendar.shownStuckViewSolutionPrompt = true;
					DailyCalendar.saveSettings();
					Solitaire.logEvent("DailyStuckPrompt");

					AlertDialog.Builder builder = new AlertDialog.Builder(Solitaire.appInstance).setTitle(R.string.app_name);
					Dialog listDialog =
							builder.setMessage(R.string.daily_stuck_prompt)
									.setNegativeButton(R.string.menu_replay,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													replay = true;
													deal(false);
													Solitaire.logEvent("DailyStuckPrompt_Replay", true);
												}
											})
									.setPositiveButton(R.string.show_me_how,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													DailyCalendar.showViewSolutionGuide = true;
													if (Solitaire.appInstance != null) {
														Solitaire.appInstance.daily();
													}
													Solitaire.logEvent("DailyStuckPrompt_ShowHow", true);
												}
											}).create();
					Shared.showDialog(listDialog);
					return true;
				}
			}
		} catch (Throwable t) {
		}

		return false;
	}

	/**
	 * Achievement when a winning deal is won in fewer net moves than the stored solution: 100
	 * moves with 5 undos counts as 90, which beats a 95-move solution.
	 */
	public void checkBetterSolution() {
		if (deck.playingAWinner
				&& stats != null
				&& ((moves - (stats.undos * 2)) < deck.getSolutionLength())) {
			if (Solitaire.playServices != null) {
				Solitaire.playServices.unlockAchievement(R.string.achievement_prospector);
			}
		}
	}

	public boolean shouldShowCongrats() {
		return Solitaire.appInstance != null
				&& Solitaire.appInstance.congratsPopup != null
				&& !Solitaire.congratsOff
				&& dpi > 120;
	}

	/**
	 * Shows congrats with best values. A winning deal mixes the deck's bests with this game's time
	 * and moves; other deals use personal stats. Without congrats, the win flow ends and the
	 * toolbar returns. Either way a rating or friend prompt may follow.
	 */
	public void showCongratsScreen() {
		if (Solitaire.appInstance != null) {
			if (shouldShowCongrats()) {
				if (deck.playingAWinner) {
					int bestScore = deck.getBestScore();

					int bestTime = deck.getBestTime();
					bestTime = congratsTime < bestTime ? congratsTime : bestTime;

					int bestMoves = deck.getBestMoves();
					bestMoves = moves < bestMoves ? moves : bestMoves;

					Solitaire.appInstance.showCongrats(Score.stdScore,
							bestScore, congratsTime, bestTime, moves, bestMoves,
							deck, winText, placedLeaderboard);
				} else {
					int bestScore = stats.getBestScore();
					int bestTime = stats.getBestTime();
					int bestMoves = stats.getBestMoves();

					Solitaire.appInstance.showCongrats(Score.stdScore,
							bestScore, congratsTime, bestTime, moves,
							bestMoves, deck, winText, false);
				}
			} else {
				Solitaire.appInstance.onWinGameFlowFinished();
				Solitaire.logEvent("CongratsNotShown");
				toolbar.show(true);
			}

			if (Solitaire.appRater == null
					|| !Solitaire.appRater.showRateDialogIfNeeded()) {
				if (Solitaire.friendPrompter != null) {
					Solitaire.friendPrompter.showRateDialogIfNeeded();
				}
			}
		}
	}

	/**
	 * Flips one or three cards. Emptying the stock applies the pass-through score and shows the
	 * red X, and the flip is counted as a move.
	 */
	public void flipStockCard() {
		if (drawThree) {
			flip3();
		} else {
			flip1();
		}

		if (stock.size() == 0) {
			score.thruDeck(drawThree ? 3 : 1);
			stock.needRedX();
		}

		incMoves();
	}

	/**
	 * Moves up to three stock cards as one group, taking them from index 0 just as flip1 does.
	 */
	public void flip3() {
		int nbr = stock.size();
		if (nbr > 3) {
			nbr = 3;
		}

		CardGroup cg = new CardGroup();
		for (int ii = 0; ii < nbr; ++ii) {
			Card c = stock.get(ii);
			cg.add(c);
		}
		waste.add(cg, true);

		lastDrawTime = SystemClock.uptimeMillis();
	}

	public void flip1() {
		Card c = stock.get(0);
		stock.remove(c);
		waste.animateAdd(c, true);

		lastDrawTime = SystemClock.uptimeMillis();
	}

	/**
	 * Turns the waste back into the stock and applies the pass-through score.
	 */
	public void recycleWasteCards() {
		waste.moveToStack(stock);
		score.thruDeckForScore(drawThree ? 3 : 1);
	}

	/**
	 * Single entry point for table touches. Any touch cancels hints, rearms auto hints and hides
	 * the tray. Touches are swallowed while dealing, completing, terminating, playing a solution
	 * or showing congrats. With the game over, a down stops the win animation, opens the deal menu
	 * from the stock, or toggles the toolbar. Otherwise down picks a group, move drags it, and up
	 * drops, flips, double-taps or tap-moves it.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (Solitaire.appInstance != null)
			Solitaire.appInstance.adDisplayHandler.onTouchCheckCancelAdShowing();

		boolean hintCancelled = false;
		if (hintsActive) {
			stopHintsIfActive();
			if (handler != null)
				handler.removeCallbacks(HintTimerTask);
			for (HintMove hm : hintMoves)
				hm.remove(main);
			hintLabel.clearAnimation();
			hintLabel.setText("");
			hintMoves.clear();
			hintsActive = false;
			hintCancelled = true;
		}
		if (autoHintsActive) {
			stopHintsIfActive();
			hintMoves.clear();
			autoHintsActive = false;
			hintCancelled = true;
		}
		resetAutoHintTimer();
		if (crossPromoTray != null)
			crossPromoTray.hide();

		if (dealing)
			return true;

		if (completing)
			return true;

		if (terminating)
			return true;

		if (solutionPlayer != null)
			return true;

		if (Solitaire.isCongratsShowing())
			return true;

		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (gameOver && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (Solitaire.blocked) {
				if (winAnim != null && !winAnim.killingWinAnimation())
					killWinningAnimation();
			} else {
				if (stock.hit(x, y)) {
					askDealType();
				} else if (toolbar != null && (!toolbar.visible || (int) event.getY() <= mh - toolbar.getToolbarHeight())) {
					toggleToolbarAndMultiScore();
					return true;
				}
			}
			return true;
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				lastTouchDownTime = event.getEventTime();

				// outside a running match a tap only toggles the toolbar
				if (multi && !(multiMatchStarted && !multiMatchEnded)) {
					if (hintCancelled)
						return false;
					toggleToolbarAndMultiScore();
					return false;
				}

				moved = 0;
				prevX = x;
				prevY = y;
				downX = x;
				downY = y;
				movedTooFar = false;

				boolean startedTimer = false;
				// Children are scanned from the top down, so the card drawn topmost wins.
				final int cnt = main.getChildCount();

				movingCardGroup = null;

				// When the touch hits the stock area, cards belonging to other stacks are passed
				// over and only stock cards can be picked.
				final boolean wasStockHit = stock.hit(x, y);

				// find the topmost card under the touch point
				for (int i = cnt - 1; i >= 1; i--) {
					View obj = main.getChildAt(i);
					if (obj != null && obj.getClass() == Card.class) {
						boolean fromStock = false;
						final Card c = (Card) obj;
						if (c.getStack() != null && c.getStack().getClass() == Stock.class) {
							fromStock = true;
						}

						if (c.hit(x, y)) {
						 if (!wasStockHit || fromStock) {
							if (c.getStack() != null) {
								// Only face-up cards or stock cards start a group. The group runs
								// from that card to the top of its stack, and the offset keeps the
								// grab point under the finger.
								if (c.getShowFront() || fromStock) {
									movingCardGroup = c.getStack().getCardGroup(c);
									movingCardGroup.bringToFront();
									offsetX = x - c.getCardX();
									offsetY = y - c.getCardY();
								}
							}
							break;
						 }
						}
					}
				}

				if (movingCardGroup != null) {
					startedTimer = true;
				}

				if (movingCardGroup == null) {
					// Tapping an empty stock recycles the waste unless Score.stockBlocked forbids
					// it, and starts the clock.
					if (stock.hit(x, y) && stock.size() == 0 && !Score.stockBlocked() && waste.size() != 0) {
						recycleWasteCards();
						playStockFlipSound();
						startedTimer = true;
					} else {
						// Taps on the visible toolbar are left to it. Taps in the lower half of
						// the table toggle the toolbar unless the touch only cancelled a hint.
						if (toolbar.visible && y > mh - toolbar.getToolbarHeight()) {
							break;
						}
						if (y > mh - (mh / 2) && !hintCancelled) {
							toggleToolbarAndMultiScore();
						}
					}
				}

				// The clock starts immediately on the first touch that grabs a card or recycles.
				if (startedTimer && gameTimeStarted == 0 && !gameOver) {
					startTimer();
					resumeTimer(false);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				moved++;

				moved += event.getHistorySize();

				// Move filtering: the first 5 samples are ignored, as are movements under a third
				// of tolerance since the last handled point. Until the finger strays beyond
				// tolerance, nothing moves for TOUCHDOWN_MOVE_THRESHOLD after the down.
				if (moved < 6) {
					break;
				}
				if (Math.abs(prevX - x) < tolerance / 3 && Math.abs(prevY - y) < tolerance / 3) {
					break;
				}

				if (!movedTooFar) {
					int absx = Math.abs(downX - x);
					int absy = Math.abs(downY - y);
					if (absx > tolerance || absy > tolerance) {
						movedTooFar = true;
					}
				}

				if (!movedTooFar) {
					if (event.getEventTime() - lastTouchDownTime < TOUCHDOWN_MOVE_THRESHOLD)
						break;
					lastTouchDownTime = 0;
				}

				if (movingCardGroup != null) {

					if (movedTooFar) {
						for (Card c : movingCardGroup.cards) {
							c.cancelShake();
						}
					}

					// Stock groups never drag, and a waste group cannot be dragged within
					// DRAW_MOVE_THRESHOLD of the last flip.
					CardStack stack = movingCardGroup.getStack();
					if (stack == null || stack.getClass() != Stock.class) {
						if (stack == null || stack.getClass() != Waste.class || event.getEventTime() - lastDrawTime >= DRAW_MOVE_THRESHOLD) {
							if (movingCardGroup.getFirst() != null && movingCardGroup.getFirst().getShowFront()) {
								movingCardGroup.setLocation((int) event.getX() - offsetX, (int) event.getY() - offsetY);
							}
						}
					}
				}
				prevX = x;
				prevY = y;
				break;

			case MotionEvent.ACTION_UP:
				// Release. A stock pick flips. A face-up group is dropped where it overlaps, or
				// sent to a foundation on a quick second tap of the same lone card, or tap-moved
				// to the first foundation and then the first tableau that accepts it. Otherwise it
				// shakes or slides back.
				final long eventTime = event.getEventTime();
				if (movingCardGroup != null) {
					CardStack stack = movingCardGroup.getStack();
					if (stack != null && stack.getClass() == Stock.class && stack.size() > 0) {
						flipStockCard();
						playStockFlipSound();
						checkGameOver();
						break;
					} else if (movingCardGroup.getFirst() != null && movingCardGroup.getFirst().getShowFront()) {
						if (dropCardGroup(movingCardGroup)) {
							incMoves();
							playDropCardSound();
							checkGameOver();
							break;
						} else {

							long elapsedMillis = eventTime - prevDownTime;

							// A double tap means the same lone card as the previous release, less
							// than 750 ms later.
							if (elapsedMillis < 750
									&& (movingCardGroup.getFirst() == prevCard && moveToFoundation(movingCardGroup))) {
								incMoves();
								playTapMoveSound();
								checkGameOver();
								break;
							} else {
								if (tapMove && !movedTooFar) {
									// Tap-move needs tapMove on, no drag, the card not
									// mid-animation (waste cards excepted), and more than 250 ms
									// since the previous release, so a double tap is not handled
									// twice.
									if ((!movingCardGroup.getFirst().animating || (stack != null && stack.getClass() == Waste.class))
											&& eventTime - prevDownTime > 250) {

										for (int i = 0; i < 4; i++) {
											if (foundations[i].add(movingCardGroup, true)) {
												if (i == 3 && mw > mh && toolbar.visible)
													toolbarLayout.bringToFront();

												movingCardGroup = null;
												incMoves();
												playTapMoveSound();
												checkGameOver();
												return true;
											}
										}

										for (int i = 0; i < 7 && i < tableaus.length; i++) {
											if (tableaus[i].add(movingCardGroup, true)) {
												movingCardGroup = null;
												incMoves();
												playTapMoveSound();
												checkGameOver();
												return true;
											}
										}

										MWViewPropertyAnimatorManager.getSharedInstance();
										// no legal move for the tapped cards: shake them
										if (animationsAndSounds == 1
												&& movingCardGroup.size() > 0 && !movedTooFar) {
											// No legal spot: with new animations the group
											// repaints in place and shakes, unless every card is
											// already shaking, and the sound plays once for the
											// first card.
											movingCardGroup.getStack().repaint();

											boolean allShaking = true;
											for (Card c : movingCardGroup.cards) {
												if (!c.shaking)
													allShaking = false;
											}

											if (!allShaking) {
												for (Card c : movingCardGroup.cards) {
													c.cancelShake();
													c.shake();
													if (c == movingCardGroup.getFirst())
														playShakeSound();
												}
											}
											movingCardGroup = null;
											toolbarLayout.bringToFront();
											return true;
										}

									}
								}
								// Anything else slides the group back to its stack.
								movingCardGroup.animateToDest();
							}
						}
					}
					// Remembers a lone released card and the release time for the next double-tap
					// check.
					if (movingCardGroup.size() == 1)
						prevCard = movingCardGroup.getFirst();
					else
						prevCard = null;
					prevDownTime = eventTime;
				}
				movingCardGroup = null;
				break;

			// A cancelled gesture just redraws the group's stack.
			case MotionEvent.ACTION_CANCEL:
				if (movingCardGroup != null) {
					CardStack stack = movingCardGroup.getStack();
					if (stack != null)
						stack.repaint();
				}
				movingCardGroup = null;
				break;

		}

		return true;
	}

	/**
	 * Starts matchmaking. Without an alias, the alias screen opens and onActivityResult retries
	 * afterwards. Otherwise an unfinished game is recorded as lost, any old session is ended,
	 * match state is reset, a cancellable progress dialog is shown, the poll task starts 100 ms
	 * later and the server connection is opened.
	 */
	private void beginMultiplayer() {
		if (aliasIsEmpty()) {
			multiAliasConfig = new Intent(context, AliasConfig.class);
			multiAliasConfig.putExtra("MULTI_ALIAS_REQUEST", true);
			activity.startActivityForResult(multiAliasConfig, MULTI_ALIAS_REQUEST);
		} else {

			if (!gameOver)
				statsGameLost();
			endMultiplayer(false);

			multi = true;
			stopTimer();

			multiConnected = false;
			multiConnectFailed = false;
			multiFoundOpponent = false;
			multiDealtFirstHand = false;
			multiShowedNotifyEnd = false;
			multiResetMatch();
			multiResetRematch();

			multiConnectProgress = new ProgressDialog(getContext());
			multiConnectProgress.setTitle(resources.getString(R.string.app_name));
			multiConnectProgress.setMessage(resources.getString(R.string.multi_connecting));
			multiConnectProgress.setCancelable(true);
			multiConnectProgress.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							endMultiplayer(false);
						}
					});
			multiConnectProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					endMultiplayer(false);
				}
			});
			multiConnectProgress.setIndeterminate(true);
			if (handlerMultiConnect != null)
				handlerMultiConnect.removeCallbacks(multiConnectProgressTask);
			handlerMultiConnect = new Handler();
			multiConnectTimeStarted = SystemClock.uptimeMillis();

			Shared.showDialog(multiConnectProgress);
			handlerMultiConnect.postDelayed(multiConnectProgressTask, 100);

			connectElectroServer();

		}
	}

	/**
	 * Cancels manual hints (overlays, label, pending steps and card listeners) and auto-hint
	 * glows, leaving hintMoves empty.
	 */
	public void stopHintsIfActive() {

		if (hintsActive) {

			if (hintNum > 0 && hintMoves.size() > hintNum - 1) {
				HintMove phm = hintMoves.get(hintNum - 1);
				phm.remove(main);
			}
			hintsActive = false;
			if (hintLabel != null) {
				hintLabel.setText("");
				hintLabel.setVisibility(View.INVISIBLE);
			}
			try {
				handler.removeCallbacks(HintTimerTask);
				handler.removeCallbacks(HintTextTask);
			} catch (Exception e) {
			}
			for (int i = 0; i < hintMoves.size(); i++) {
				hintMoves.get(i).remove(main);
				for (int j = 0; j < hintMoves.get(i).cards.length; j++) {
					hintMoves.get(i).cards[j].hint = false;
					hintMoves.get(i).cards[j].setAnimationListener(null);
				}
				hintMoves.get(i).setAnimationListener(null);
			}
			hintMoves.clear();
			if (toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE)
				toolbarLayout.bringToFront();
		}
		if (autoHintsActive) {
			for (final HintMove hm : hintMoves) {
				hm.remove(main);
			}
			hintMoves.clear();
			autoHintsActive = false;
		}
	}

	/**
	 * When the alias screen returns OK, matchmaking is retried 100 ms later unless the view is
	 * terminating.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MULTI_ALIAS_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				multiAliasConfig = null;
				postDelayed(new Runnable() {
					@Override
					public void run() {

						if (!terminating)
							beginMultiplayer();
					}
				}, 100);
			}
		}
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	private void layoutAndToggleMultiScore() {
		layoutMultiScore();
		toggleMultiScore();
	}

	/**
	 * Places the match bar: 32 dp tall, up to 360 dp wide and centred, above the toolbar when the
	 * toolbar shows and near the bottom otherwise. Skipped while the bar is animating.
	 */
	private void layoutMultiScore() {
		if (multiProgressBar != null && !multiProgressBar.isInMotion()) {

			float scale = getResources().getDisplayMetrics().density;
			multiProgressHeight = (int) (32 * scale + 0.5);
			int multiProgressWidth = Math.min(mw, (int) (360 * scale + 0.5));

			AbsoluteLayout.LayoutParams layoutProgress = new AbsoluteLayout.LayoutParams(multiProgressWidth, multiProgressHeight,
					mw / 2 - multiProgressWidth / 2, toolbar.visible ? getMultiScoreHighPosition() : getMultiScoreLowPosition());

			multiProgressBar.setLayoutParams(layoutProgress);
			multiProgressBar.bringToFront();
		}
	}

	/**
	 * In landscape, the low spot clears the bottom labels by one label height plus 2.
	 */
	private int getMultiScoreLowPosition() {
		return mh - multiProgressHeight - (mw > mh ? (timeLabel.getHeight() + 2) : 0);
	}

	private int getMultiScoreHighPosition() {
		return mh - toolbar.getHeight() - multiProgressHeight;
	}

	/**
	 * Slides the bar between its low and high spots in steps of 4 times density; the direction
	 * depends on the toolbar state.
	 */
	private void toggleMultiScore() {
		if (multiProgressBar != null && !multiProgressBar.isInMotion()) {
			multiProgressBar.bringToFront();
			if (toolbar.visible) {
				multiProgressBar.animateToDest(getMultiScoreLowPosition(), getMultiScoreHighPosition(),
						(int) (-4 * density));
			} else {
				multiProgressBar.animateToDest(getMultiScoreHighPosition(), getMultiScoreLowPosition(),
						(int) (4 * density));
			}
		}
	}

	/**
	 * Order matters: the layout uses the current toolbar state, then the toolbar toggles, then the
	 * bar animates to match.
	 */
	private void toggleToolbarAndMultiScore() {
		layoutMultiScore();
		toolbar.toggle();
		toggleMultiScore();
	}

	/**
	 * Marks the match as over, stops the clock, removes the autocomplete button on the UI thread
	 * and sends final stats. Several end paths call it, and each call resends the stats.
	 */
	private void multiEndMatch() {
		multiMatchEnded = true;
		stopTimer();
		Solitaire.appInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeAutoComplete();
			}
		});
		sendMultiStats();
	}

	private void multiEndNotifyUpdate(int msgStringId) {
		multiEndNotifyUpdate(String.format(resources.getString(msgStringId), electroServer.getTheirName()));
	}

	/**
	 * Ends the match because the protocol is outdated and offers an update page chosen by
	 * Solitaire.STORE; it then ends multiplayer and closes the match dialogs.
	 */
	private void multiEndNotifyUpdate(final String message) {
		multiShowedNotifyEnd = true;
		multiEndMatch();

		Solitaire.appInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = new AlertDialog.Builder(Solitaire.appInstance).setMessage(message)
						.setTitle(R.string.app_name)
						.setNeutralButton(R.string.update, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String url = (Solitaire.STORE == 1 ?
										"http://www.amazon.com/gp/mas/dl/android?p=" : "market://details?id=");
								url += context.getPackageName();
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						}).create();
				alert.setCanceledOnTouchOutside(false);
				Shared.showDialog(alert);
			}
		});

		endMultiplayer(false);
		multiDismissAlerts();
	}

	private void multiEndNotify(int msgStringId) {
		multiEndNotify(String.format(resources.getString(msgStringId), electroServer.getTheirName()));
	}

	/**
	 * Shows a match-end alert at most once per session (multiShowedNotifyEnd), and dismissing it
	 * ends multiplayer with an ad. Multiplayer ends and the match dialogs close immediately either
	 * way.
	 */
	private void multiEndNotify(final String message) {
		if (!multiShowedNotifyEnd) {
			multiShowedNotifyEnd = true;
			multiEndMatch();

			Solitaire.appInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alert = new AlertDialog.Builder(Solitaire.appInstance).setMessage(message)
							.setTitle(R.string.app_name)
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									endMultiplayer(true);
								}
							}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									endMultiplayer(true);
								}
							}).create();
					alert.setCanceledOnTouchOutside(false);
					Shared.showDialog(alert);
				}
			});
		}
		endMultiplayer(false);
		multiDismissAlerts();
	}

	private void multiDismissAlerts() {

		if (multiConnectProgress != null)
			multiConnectProgress.dismiss();
		if (askAlert != null)
			askAlert.dismiss();
		if (multiVerifyDisconnectAlert != null)
			multiVerifyDisconnectAlert.dismiss();
		if (multiAskRematchAlert != null)
			multiAskRematchAlert.dismiss();
		if (askAutoCompleteAlert != null)
			askAutoCompleteAlert.dismiss();
	}

	/**
	 * "." is the placeholder that aliasChanged stores when no alias exists.
	 */
	private boolean aliasIsEmpty() {
		return alias == null || alias.equals("") || alias.equals(".");
	}

	/**
	 * Replaces any previous connection. The room names depend on the draw mode (draw one gives
	 * SD1L and SD1), and the user name gets an A_ prefix when an alias exists.
	 */
	private void connectElectroServer() {
		if (electroServer != null)
			electroServer.close();

		String s;
		if (drawThree)
			s = "SD3";
		else
			s = "SD1";

		electroServer = new MWEsServer("" + s + "L", s);
		electroServer.clearListeners();
		electroServer.addListener(this);
		if (!aliasIsEmpty())
			electroServer.setUserName("A_" + alias);
		electroServer.connect();
	}

	// connection

	@Override
	public void onMWEsServerNotification(MWEsConstants.MWEsNotification n) {
		// Server events during matchmaking. Connected, logged in, joined and match created each
		// restart the stage clock and update the progress text; Connected and MatchCreated act
		// only once. A match adds the private message and user update listeners and starts the
		// game. Failures retry after a second within the time limit, and a disconnect or outdated
		// protocol ends the session.
		if (multi) {
			if (n == MWEsConstants.MWEsNotification.Connected) {
				if (!multiConnected) { // handle only the first connect notification
					multiConnected = true;
					multiConnectTimeStarted = SystemClock.uptimeMillis();
					Solitaire.appInstance.runOnUiThread(new Runnable() {
						public void run() {
							multiConnectProgress.setMessage(resources.getString(R.string.multi_connected_login));
						}
					});
				}
			} else if (n == MWEsConstants.MWEsNotification.LoggedIn) {
				multiConnectTimeStarted = SystemClock.uptimeMillis();
				Solitaire.appInstance.runOnUiThread(new Runnable() {
					public void run() {
						multiConnectProgress.setMessage(resources.getString(R.string.multi_connected_joining));
					}
				});
			} else if (n == MWEsConstants.MWEsNotification.JoinedRoom) {
				multiConnectTimeStarted = SystemClock.uptimeMillis();
				Solitaire.appInstance.runOnUiThread(new Runnable() {
					public void run() {
						multiConnectProgress.setMessage(resources.getString(R.string.multi_connected_waiting));
					}
				});
			} else if (n == MWEsConstants.MWEsNotification.MatchCreated) {
				if (!multiFoundOpponent) { // handle only the first match notification
					multiFoundOpponent = true;
					multiConnectTimeStarted = SystemClock.uptimeMillis();
					Solitaire.appInstance.runOnUiThread(new Runnable() {
						public void run() {
							multiConnectProgress.setMessage(resources.getString(R.string.multi_connected_setup));
						}
					});
					electroServer.getElectroServer().getEngine().addEventListener(EsMessageType.PrivateMessageEvent, this, "onEsPrivateMessage", EsPrivateMessageEvent.class);
					electroServer.getElectroServer().getEngine().addEventListener(EsMessageType.UserUpdateEvent, this, "onEsUserUpdate", EsUserUpdateEvent.class);
					multiStartMatch();
				}
			} else if (n == MWEsConstants.MWEsNotification.ConnectFailed) {
				if (SystemClock.uptimeMillis() - multiConnectTimeStarted < MULTI_CONNECT_TIMEOUT) {
					final MWEsServer failed = electroServer;
					// The retry runs only if multiplayer is still on and the same server object is
					// still current.
					handlerMultiConnect.postDelayed(new Runnable() { // retry
						public void run() {
							if (multi && electroServer == failed)
								connectElectroServer();
						}
					}, MULTI_CONNECT_RETRY_DELAY);
				} else {
					multiConnectFailed = true;
				}
			} else if (n == MWEsConstants.MWEsNotification.Disconnected) {
				multiEndNotify(R.string.multi_lost_network);
			} else if (n == MWEsConstants.MWEsNotification.ProtocolOutdated) {
				multiEndNotifyUpdate(R.string.multi_protocol_outdated);
			}
		}
	}
	/**
	 * Resets match state. The host shuffles, keeping a winner if the deck has one, and sends the
	 * deck as type 2; the guest waits for that message.
	 */
	private void multiStartMatch() {
		removeCallbacks(RematchTimerTask); // stop any running rematch alert timers
		multiResetMatch();
		if (electroServer.hostIsMe()) {
			multiExchangedGameInfo = true;
			Solitaire.appInstance.runOnUiThread(new Runnable() {
				public void run() {
					setMsg("");
					if (!deck.getAWinner()) {
						deck.shuffle();
					}
					multiResetRematch();
					sendMultiGame();
				}
			});
		}
	}

	/**
	 * The opponent left the room. During autocomplete this is only noted. Otherwise the match
	 * ends, and once any deal in progress finishes or 5 s pass, in 100 ms sleeps on this callback
	 * thread, the disconnect alert shows.
	 */
	public void onEsUserUpdate(EsUserUpdateEvent e) {
		if (multi && e.getRoomId() == electroServer.getRoomId()) {
			if (e.getAction() == EsUserUpdateAction.DeleteUser) {
				if (completing) {
					multiReceivedDisconnectWhileCompleting = true;

				} else {
					multiEndMatch();

					// wait up to 5 seconds for the deal to finish
					int pause = 100;
					int count = 0;
					while (multiDealtHand && !multiFinishedDealingHand && count < 5000) {
						try {
							Thread.sleep(pause);
							count += pause;
						} catch (InterruptedException e1) {
						}
					}

					multiEndNotify(R.string.multi_opponent_disconnected);
				}
			}
		}
	}

	/**
	 * Time's-up result by score, where a lower opponent score means our win; it also records the
	 * outcome in stats.
	 */
	private String getMultiTimesUpString() {
		String s = resources.getString(R.string.multi_timesup) + "  ";
		if (multiTheirScore < Score.stdScore) {
			s = s + resources.getString(R.string.multi_you_won);
			stats.multiEndMatch(Statistics.MultiEndState.WON_TIMESUP);
		} else if (multiTheirScore == Score.stdScore) {
			s = s + resources.getString(R.string.multi_you_tied);
			stats.multiEndMatch(Statistics.MultiEndState.TIED);
		} else {
			s = s + resources.getString(R.string.multi_you_lost);
			stats.multiEndMatch(Statistics.MultiEndState.LOST);
		}
		return String.format(s, electroServer.getTheirName());
	}

	/**
	 * Handles opponent messages by type t: 2 deck, 3 stats, 4 ready, 5 win claim, 6 loss, 7 tie, 8
	 * time up, 9 disconnect, 10 forfeit, 11 rematch offer, 12 rematch confirm, 13 updated result.
	 * Only messages from the current opponent carrying this room id count. Any exception ends the
	 * session.
	 */
	public void onEsPrivateMessage(final EsPrivateMessageEvent e) {
		try {
			boolean matchHasAlreadyEnded = multiMatchEnded; // snapshot; later changes to multiMatchEnded don't affect this call
			if (multi && e.getUserName().equals(electroServer.getTheirNameRaw())) {

				EsObject o = e.getEsObject();

				if (o != null) {
					int i = o.getInteger("rI");
					if (i == electroServer.getRoomId()) {

						i = o.getInteger("t");
						if (i == 2) { // deal hand

							if (!multiExchangedGameInfo) {
								multiExchangedGameInfo = true;
								setMsgOnUIThread("");

								// Guest side: the deck is decoded from bytes. If that fails, the
								// winner with id GI is looked up, and failing that, a random
								// shuffle is used. The guest then replies ready (4) and deals.
								int gid = o.getInteger("GI");
								if (o.getBoolean("D3") != drawThree) {
									android.util.Log.d("SolitaireMulti", "host sent incorrect drawThree");
								}

								// decode deck, or find identical deck by gid, or shuffle a new deck
								byte[] deckBytes = o.getByteArray("D");
								if (!deck.decodeDeckCompact(deckBytes)) {
									if (!deck.getThisWinner(gid, false) || deck.getGid() == null || !deck.getGid().equals("" + gid)) {
										android.util.Log.d("SolitaireMulti", "replaced corrupt deck with random shuffle");
										deck.shuffle();
									}
								}

								sendMulti(4); // ready for deal

								multiResetRematch();
								multiDeal();
							}
						} else if (i == 4) { // ready for deal
							// The host deals once the guest is ready, and only once.
							if (!multiDealtHand) {
								multiDeal();
							}
						} else if (i == 3) { // running total of player score
							multiStatsLastTimeReceived = SystemClock.uptimeMillis();
							multiUpdateScoreLabel(o);
						} else if (i == 5) { // won
							// A win claim that arrives after our own finish is compared by
							// confirmMultiWin; one that arrives before it is judged by
							// checkMultiWin, which also replies.
							if (matchHasAlreadyEnded) {
								if (gameOver) {
									confirmMultiWin(o);
								}
							} else {
								multiEndMatch();
								checkMultiWin(o);
							}
						} else if (i == 6) { // no-win, or lost
							if (matchHasAlreadyEnded) {
								confirmMultiWin(o);
							}
						} else if (i == 7) { // tied
							if (matchHasAlreadyEnded) {
								confirmMultiWin(o);
							}
						} else if (i == 13) { // multi mode updated for win
							if (matchHasAlreadyEnded) {
								confirmMultiWin(o);
							}
						} else if (i == 8) { // times up, lost by points

							// Time up on their side ends the match and sets our clock label to
							// 0:00. Our rematch prompt follows unless we had already ended.
							multiEndMatch();

							multiUpdateScoreLabel(o);

							// set the time label to 0:00
							Solitaire.appInstance.runOnUiThread(
									new Runnable() {
										public void run() {
											timeLabel.setText(timeString + " 0:00");
										}
									}
							);

							if (matchHasAlreadyEnded) {
								if (gameOver) {
									confirmMultiWin(o);
								}
							} else {
								multiAskUserRematch(getMultiTimesUpString());
							}

						} else if (i == 9) { // forfeit (opponent disconnected)
							// A disconnect during autocomplete is remembered and confirmed when
							// our win is checked.
							if (completing) {
								multiReceivedDisconnectWhileCompleting = true;
							} else {
								multiEndMatch();
								stats.multiEndMatch(Statistics.MultiEndState.WON_FORFEIT);

								multiEndNotify(String.format(resources.getString(R.string.multi_opponent_forfeited), electroServer.getTheirName()) + "\n\n" +
										String.format(resources.getString(R.string.multi_opponent_disconnected), electroServer.getTheirName()));
							}
						} else if (i == 10) { // forfeit, lost by points

							if (matchHasAlreadyEnded) {
								if (gameOver) {
									confirmMultiWin(o);
								}
							} else if (completing) {
								multiReceivedForfeitWhileCompleting = true;
							} else {
								multiEndMatch();
								stats.multiEndMatch(Statistics.MultiEndState.WON_FORFEIT);
								multiAskUserRematchFormat(R.string.multi_opponent_forfeited);
							}
						} else if (i == 11) { // offer a rematch

							// A rematch offer is remembered, and after the match has ended it is
							// answered if we also want one.
							if (completing) {
								multiReceivedRematch = true;
							}

							if (matchHasAlreadyEnded) {
								multiReceivedRematch = true;
								multiRespondRematch();
							}
						} else if (i == 12) { // rematch confirmations

							// The confirmation starts the next match.
							if (matchHasAlreadyEnded || multiWantRematch) {
								multiStartMatch();
							}
						}
					}
				}
			}
		} catch (Throwable e1) {
			android.util.Log.d("SolitaireMulti", "exception on EsPrivateMessage, ending multiplayer");
			multiEndNotify(R.string.multi_opponent_disconnected);
		}
	}

	/**
	 * Sends the confirmation (12) once both sides want a rematch, then starts the match.
	 */
	private void multiRespondRematch() {
		if (!multiSentConfirmRematch && multiWantRematch && multiReceivedRematch) {
			multiSentConfirmRematch = true;
			sendMulti(12);
			multiStartMatch();
		}
	}

	/**
	 * Clears match flags, score and clock for a new match. multiStatsLastTimeReceived set to -1
	 * disables the stats timeout until the opponent's first stats arrive. The bar reset runs on
	 * the UI thread.
	 */
	private void multiResetMatch() {
		completing = false;
		dealing = false;
		score.newGame(false, true);
		if (stats != null) {
			stats.multiEndMatch(Statistics.MultiEndState.NULL);
		}

		multiExchangedGameInfo = false;
		multiDealtHand = false;
		multiFinishedDealingHand = false;

		multiMatchStarted = false;
		multiMatchEnded = false;
		multiReceivedWinConfirmation = false;
		multiReceivedForfeitWhileCompleting = false;
		multiReceivedDisconnectWhileCompleting = false;
		multiTheirScore = 0;
		multiStatsLastTimeReceived = -1;

		gameTimeStarted = 0;
		gameTimeElapsed = 0;

		// reset progress bar
		Solitaire.appInstance.runOnUiThread(new Runnable() {
			public void run() {
				if (!terminating && multiProgressBar != null) {
					multiProgressBar.reset();
				}
			}
		});
	}

	private void multiAskUserRematchFormat(int msgStringId) {
		multiAskUserRematch(String.format(resources.getString(msgStringId), electroServer.getTheirName()));
	}

	/**
	 * Asks once per match whether to rematch, after closing the other match dialogs. Yes clears
	 * the table and, if still connected, waits: the host sends an offer (11) and the guest answers
	 * any offer already received; a lost connection shows the disconnect alert instead. No or
	 * cancel ends multiplayer with an ad. The rematch timeout restarts with the alert.
	 */
	private void multiAskUserRematch(final String message) {
		removeCallbacks(RematchTimerTask);

		if (multi && !multiAskedUserRematch) {
			multiAskedUserRematch = true;
			multiDismissAlerts();

			Solitaire.appInstance.runOnUiThread(new Runnable() {
				public void run() {
					multiAskRematchAlert = new AlertDialog.Builder(Solitaire.appInstance)
							.setTitle(R.string.app_name)
							.setMessage(message + "\n\n" + String.format(resources.getString(R.string.multi_rematch), electroServer.getTheirName()))
							.setCancelable(true)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									removeCallbacks(RematchTimerTask);

									multiWantRematch = electroServer.isConnected();
									clearCards();
									timeLabel.setText(timeString + " 0:00");
									if (multiWantRematch) {
										setMsg(String.format(resources.getString(R.string.multi_rematch_waiting), electroServer.getTheirName()));

										if (electroServer.hostIsMe()) {
											sendMulti(11); // ask for one rematch with this user
										} else {
											multiRespondRematch();
										}

										postDelayed(RematchTimerTask, MULTI_REMATCH_TIMEOUT); // start the 45 second rematch timeout

									} else {
										multiEndNotify(R.string.multi_opponent_disconnected);
									}
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id)
								{
									removeCallbacks(RematchTimerTask);
									endMultiplayer(true);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog)
								{
									removeCallbacks(RematchTimerTask);
									endMultiplayer(true);
								}
							})
							.create();

					multiAskRematchAlert.setCanceledOnTouchOutside(false);
					Shared.showDialog(multiAskRematchAlert);

					postDelayed(RematchTimerTask, MULTI_REMATCH_TIMEOUT); // start the 45 second rematch timeout
				}
			});
		}
	}

	private void multiResetRematch() {
		multiAskedUserRematch = false;
		multiWantRematch = false;
		multiReceivedRematch = false;
		multiSentConfirmRematch = false;
	}

	/**
	 * Handles the opponent's reply to our win claim, once per match. A full result (5 or 13) is
	 * compared: a later time, or the same time with more moves, confirms our win; equal time and
	 * moves is a tie; otherwise we lost. Type 7 means a tie, and 6, 8 and 10 confirm our win. Each
	 * outcome leads to the rematch prompt or a disconnect notice.
	 */
	private void confirmMultiWin(EsObject o) {

		if (!multiReceivedWinConfirmation && multiMatchEnded) {
			multiReceivedWinConfirmation = true;

			multiUpdateScoreLabel(o);
			setMsgOnUIThread("");

			int i = o.getInteger("t");

			if (i == 5 || i == 13) { // opponent finished the game; compare results
				int theirTime = o.getInteger("T");
				int theirMoves = o.getInteger("M");
				int theirHints = o.getInteger("H");
				int theirUndos = o.getInteger("U");

				String alertMsg;
				// Example: their 200 s against our 180 s confirms our win; at 180 s each, their 90
				// moves against our 95 means we lost.
				if (theirTime > Score.endTime || (theirTime == Score.endTime && theirMoves > moves)) {
					alertMsg = String.format(resources.getString(R.string.multi_win_confirmed), electroServer.getTheirName());
					stats.multiEndMatch(Statistics.MultiEndState.WON_CONFIRMED);
				} else if (theirTime == Score.endTime && theirMoves == moves) {
					alertMsg = String.format(resources.getString(R.string.multi_you_tied), electroServer.getTheirName());
					stats.multiEndMatch(Statistics.MultiEndState.TIED);
				} else {
					alertMsg = String.format(resources.getString(R.string.multi_you_lost_detailed), electroServer.getTheirName(), theirMoves, theirTime/60, theirTime%60, theirHints, theirUndos);
					stats.multiEndMatch(Statistics.MultiEndState.LOST);
				}

				multiAskUserRematch(alertMsg);

			} else if (i == 7) { // tied
				stats.multiEndMatch(Statistics.MultiEndState.TIED);
				multiAskUserRematchFormat(R.string.multi_you_tied);
			} else if (i == 8 || i == 10 || i == 6) { // opponent confirmed our win
				stats.multiEndMatch(Statistics.MultiEndState.WON_CONFIRMED);
				if (multiReceivedDisconnectWhileCompleting) {
					multiEndNotify(String.format(resources.getString(R.string.multi_win_confirmed), electroServer.getTheirName()) + "\n\n" +
							String.format(resources.getString(R.string.multi_opponent_disconnected), electroServer.getTheirName()));
				} else {
					multiAskUserRematchFormat(R.string.multi_win_confirmed);
				}
			} else {
				multiEndNotify(R.string.multi_opponent_disconnected);
			}
		}
	}

	/**
	 * Judges the opponent's win claim. If we have not finished, or they were faster, or the time
	 * is equal with fewer moves, we lost (6). Equal time and moves is a tie (7). Otherwise we win
	 * and send our own result (13). Our score goes with every reply.
	 */
	private void checkMultiWin(EsObject o) {
		String alertMsg;

		int theirTime = o.getInteger("T");
		int theirMoves = o.getInteger("M");
		int theirHints = o.getInteger("H");
		int theirUndos = o.getInteger("U");

		EsObject oReply = new EsObject();

		if (!gameOver || theirTime < Score.endTime || (theirTime == Score.endTime && theirMoves < moves)) {
			oReply.setInteger("t", 6); // lost

			alertMsg = String.format(resources.getString(R.string.multi_you_lost_detailed), electroServer.getTheirName(), theirMoves, theirTime/60, theirTime%60, theirHints, theirUndos);

			stats.multiEndMatch(Statistics.MultiEndState.LOST);

		} else if (gameOver && theirTime == Score.endTime && theirMoves == moves) {
			oReply.setInteger("t", 7); // tied

			alertMsg = String.format(resources.getString(R.string.multi_you_tied), electroServer.getTheirName());

			stats.multiEndMatch(Statistics.MultiEndState.TIED);

		} else {
			oReply.setInteger("t", 13); // multi mode updated for win
			oReply.setInteger("M", moves);
			oReply.setInteger("T", Score.endTime);
			oReply.setInteger("U", stats.undos);
			oReply.setInteger("H", stats.hints);

			alertMsg = String.format(resources.getString(R.string.multi_win_confirmed), electroServer.getTheirName());

			stats.multiEndMatch(Statistics.MultiEndState.WON_CONFIRMED);
		}

		oReply.setInteger("S", Score.stdScore);
		electroServer.sendData(oReply);

		multiUpdateScoreLabel(o);

		multiAskUserRematch(alertMsg);
	}

	/**
	 * Marks the hand as dealt and deals on the UI thread. deal(true) in a match skips the shuffle
	 * branches, so the deck set up by multiStartMatch or by the type 2 message is the one dealt.
	 */
	private void multiDeal() {
		multiDealtHand = true;
		multiDealtFirstHand = true;

		multiConnectProgress.dismiss();

		Solitaire.appInstance.runOnUiThread(new Runnable() {
            public void run() {
				updateScoreLabel();
				layoutMultiScore();
				multiProgressBar.setVisibility(VISIBLE);
                deal(true);

                try {
                    Toast.makeText(
                            Solitaire.appInstance.getApplicationContext(),
							String.format(getResources().getString(R.string.multi_your_opponent_is), electroServer.getTheirName())
                            ,
                            Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    // ignore failures showing the toast
                }
            }
		});
	}

	/**
	 * Leaves multiplayer. gameOver is set first so no win message fires; timers and match state
	 * reset, the server closes, and clock, moves and score are zeroed. On the UI thread the labels
	 * refresh, the bar hides and the toolbar is restored. Cards are cleared only if no deal is in
	 * flight.
	 */
	public void endMultiplayer(boolean displayAd) {
		multi = false;

		gameOver = true; // prevent win messages
		stopTimer();
		removeCallbacks(RematchTimerTask); // stop any running timers

		multiResetMatch();
		multiResetRematch();

		completing = false;

		dealing = false;

		if (electroServer != null) {
			electroServer.close();
			electroServer.removeListener(this);
		}

		multiConnected = false;
		multiMatchStarted = false;
		multiWantRematch = false;

		gameTimeElapsed = 0;
		gameTimeStarted = 0;
		moves = 0;
		gameTimeStarted = 0;
		score.newGame(false, true);

		Solitaire.appInstance.runOnUiThread(new Runnable() {
            public void run() {
                if (!terminating) {
                    updateTimeLabel();
                    updateScoreLabel();

                    if (multi) {
                        movesLabel.setText("");
                    } else if (moves > LABEL_OVERFLOW_LIMIT) {
						movesLabel.setText(moveString + " " + LABEL_OVERFLOW_TEXT);
                    } else {
                        movesLabel.setText(moveString + " " + moves);
                    }

                    setMsg("");
					if (multiProgressBar != null) multiProgressBar.setVisibility(GONE);

					if (!multiDealtHand || multiFinishedDealingHand) {
						clearCards();
					}

					toolbar.show(false); // updates toolbar state
                }
            }
        });

		// An ad can follow unless skipFirstAd asks to skip one; the flag is cleared either way.
		if (displayAd) {
			if (!skipFirstAd) {
				activity.displayAd();
			}
			skipFirstAd = false;
		}
	}

	public boolean isMultiplayer() {
		return multi;
	}

	public boolean multiHasDealtFirstHand() {
		return multiDealtFirstHand;
	}

	private void sendMulti(int msgType) {
		sendMulti(msgType, null);
	}
	
	/**
	 * The message type goes under key t, and data holds the other keys.
	 */
	private void sendMulti(int msgType, EsObject data) {
		if (data == null) {
			data = new EsObject();
		}
		data.setInteger("t", msgType);
		electroServer.sendData(data);
	}
	
	/**
	 * The host's deck message: draw mode, numeric game id (0 if the id is not a number) and the
	 * compact deck bytes.
	 */
	private void sendMultiGame() {
		EsObject data = new EsObject();
		data.setBoolean("D3", drawThree);
		int gidNumeric = 0;
		try {
			gidNumeric = Integer.parseInt(deck.getGid());
		} catch (Exception e) {
			
		}
		data.setInteger("GI", gidNumeric);
		data.setByteArray("D", deck.encodeDeckCompact());
		sendMulti(2, data);
	}
	
	private void sendMultiWin() {
		EsObject data = new EsObject();
		data.setInteger("M", moves);
		data.setInteger("T", Score.endTime);
		data.setInteger("U", stats.undos);
		data.setInteger("H", stats.hints);
		data.setInteger("S", Score.stdScore);
		sendMulti(5, data);
	}
	
	private void sendMultiTimesUp() {
		EsObject data = new EsObject();
		data.setInteger("S", Score.stdScore);
		sendMulti(8, data);
	}
	
	/**
	 * Stats message: moves, cards not yet on foundations (52 minus the foundation sizes) and
	 * score.
	 */
	private void sendMultiStats() {
		if (multiLastSentScore == Score.score) {
		}
		EsObject data = new EsObject();
		data.setInteger("M", moves);
		int cardsLeft = 52; 
		for (Foundation f : foundations) {
			cardsLeft -= f.size();
		}
		data.setInteger("C", cardsLeft);
		data.setInteger("S", Score.stdScore);
		sendMulti(3, data);
		multiLastSentScore = Score.stdScore;
	}
	/**
	 * Writes the clock label. In a match it counts down the time left, fills the bar on
	 * hardware-accelerated views and, at zero, ends the match, tells the opponent and asks about a
	 * rematch unless the match had already ended. Single player shows elapsed time when enabled:
	 * 3725 s shows 1:02:05, 125 s shows 2:05, and 10 hours or more shows dashes.
	 */
	private void updateTimeLabel() {
		if (!playingSolution()) {
			int tot;
			if (multi) {
				// A match started 290500 ms ago gives (300000 - 290500) / 1000 = 9 s left; the
				// value never goes negative.
				tot = Math.max(0, (int) (MULTI_TIME_MAX - (SystemClock.uptimeMillis() - gameTimeStarted))/1000);
				if (multiProgressBar.isHardwareAccelerated()) {
					multiProgressBar.setProgress(MULTI_TIME_MAX - tot * 1000);
				}
				if (!gameOver && tot == 0) {
					boolean matchHasAlreadyEnded = multiMatchEnded;
					multiEndMatch();
					sendMultiTimesUp();
					if (!matchHasAlreadyEnded) {
						multiAskUserRematch(getMultiTimesUpString());
					}
				}
			} else if (timeMoves) {
				tot = getGameTime();
			} else {
				return;
			}
			int mins = tot/60;
			int hrs = mins/60;
			mins = mins %60;
			int secs = tot % 60;

			try {
				if (tot > 35999) {
					timeLabel.setText(timeString + " -:--:--");
				
				} else if (hrs > 0) {
					timeLabel.setText(timeString + " " + hrs + ":" + String.format("%02d", mins) + ":" 
							+ String.format("%02d", secs));
				} else {
					timeLabel.setText(timeString + " " + mins + ":" + String.format("%02d", secs));
				}
			} catch(Throwable t) {	
			}
		}
	}
	
	/**
	 * Posts TimerTask unless it is already scheduled for a running game, so repeated calls do not
	 * double the ticks; a missing handler is replaced with a new one.
	 */
	public void startTimer() {
		if (handler == null || gameOver || !timerStarted) {
			if (handler != null && !gameOver) {
				handler.post(TimerTask);
				timerStarted = true;
			} else {
				handler = new Handler();
				handler.post(TimerTask);
				timerStarted = true;
			}
		}
	}
	
	/**
	 * Removes TimerTask and any pending resume and drops handler; gameTimeStarted is left as it
	 * is.
	 */
	public void stopTimer() {
		if (handler != null) {
			try {
				handler.removeCallbacks(TimerTask);
			} catch (Throwable t) {				
			}
			handler = null;
		}
		if (resumeTimerHandler != null) {
			resumeTimerHandler.removeCallbacksAndMessages(null);
		}
		timerStarted = false;
	}
	
	/**
	 * Banks running time for a dialog and marks the clock paused. Ignored in a match, where the
	 * clock keeps running.
	 */
	public void pauseTimer(){
		if (!multi) {
			if (resumeTimerHandler == null) {
				resumeTimerHandler = new Handler();
			}
			resumeTimerHandler.removeCallbacksAndMessages(null);
			if (timerStarted && gameTimeStarted > 0) {
				gameTimeElapsed += SystemClock.uptimeMillis() - gameTimeStarted;
				gameTimeStarted = 0;
				timerPaused = true;
			}
		}
	}
	
	public void resumeTimer() {
		resumeTimer(true);
	}
	
	/**
	 * Restarts a stopped clock after delayMs, replacing any earlier pending resume. It acts only
	 * if TimerTask is scheduled and the clock is not already running.
	 */
	public void resumeTimer(boolean delay) {
		int delayMs = delay ? RESUME_TIMER_DELAY : 0;
		if (resumeTimerHandler == null) {
			resumeTimerHandler = new Handler();
		}
		resumeTimerHandler.removeCallbacksAndMessages(null);
		resumeTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (timerStarted && gameTimeStarted == 0) {
					gameTimeStarted = SystemClock.uptimeMillis();
					timerPaused = false;
					updateTimeLabel();
				}
			}
	     }, delayMs);
	}
	
	/**
	 * Offers one card to each foundation and counts the move if one accepts it.
	 */
	private boolean cleanupTryMoveToFoundation(Card c) {
		if (c != null) {
			for (int j = 0; j < 4; j++) {
				if (foundations[j].add(new CardGroup(c), true)) {
					incMoves();
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Yes starts cleanupTask and cleanupSoundTask on a fresh handler, after clearing hints and any
	 * dragged group; no leaves a complete button on the toolbar. The clock resumes at once for
	 * yes, or after the delay for no. Ignored while already completing.
	 */
	public void autoComplete(boolean yes) {
		if (!completing) {
			if (yes) {
				movingCardGroup = null;
				stopHintsIfActive();
				toolbar.removeAutoComplete();
				completing = true;
				cleanupHandler = new Handler();
				cleanupHandler.post(cleanupTask);
				cleanupHandler.post(cleanupSoundTask);
			} else {
				toolbar.showCompleteButton();
			}
			resumeTimer(yes ? false : true);
		}
	}

	/**
	 * Asked once per deal; deal and undo reset autoCompleteAsked. The undo button is removed while
	 * the question is open. The clock pauses on show and autoComplete resumes it, and a failure to
	 * show counts as no.
	 */
	private void askAutoComplete() {
		if (terminating || Solitaire.appInstance == null || autoCompleteAsked) {
			return;
		}
		autoCompleteAsked = true;
		toolbar.removeUndo();
		askAutoCompleteAlert = new AlertDialog.Builder(Solitaire.appInstance)
			.setMessage(resources.getString(R.string.auto_complete))
			.setTitle(resources.getString(R.string.app_name))
			.setCancelable(true)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					autoComplete(true);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					autoComplete(false);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					autoComplete(false);
				}
			}).create();
		askAutoCompleteAlert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
					pauseTimer();
			}
		});
		try {
			Shared.showDialog(askAutoCompleteAlert);
		} catch (Throwable t) {
			// watch out for crashes on show dialog
			autoComplete(false);
			return;
		}
		if (!sounds) {
			Button b = askAutoCompleteAlert.getButton(DialogInterface.BUTTON_POSITIVE);
			if (b != null) {
				b.setSoundEffectsEnabled(false);
			}
			b = askAutoCompleteAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (b != null) {
				b.setSoundEffectsEnabled(false);
			}
			b = askAutoCompleteAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (b != null) {
				b.setSoundEffectsEnabled(false);
			}
		}
	}
	
	/**
	 * Reads the alias, using "." when there is none, and the leaderboard id from Alias_UUID or
	 * else UUID.
	 */
	public void aliasChanged() {
		alias = Solitaire.settings.getString("Alias", null);
		if (alias == null) {
			alias = ".";
		}
		uuid = Solitaire.settings.getString("Alias_UUID", null);
		if (uuid == null) {
			uuid = Solitaire.settings.getString("UUID", null);
		}
		if (Solitaire.appInstance != null) {			
			Solitaire.appInstance.winGameAliasChanged();
		}
	}
	
	public void bringToolbarToFront() {
		if (toolbar.visible) {
			toolbarLayout.bringToFront();
		}
	}
	
	/**
	 * Fills hintMoves, or, with onlyCheckForAnyValidMoves, just sets seenValidMove. It summarises
	 * each tableau's movable run, then adds in order: tableau tops to foundations, runs between
	 * tableaus, waste moves, foundation cards back down when that opens another move, and moving
	 * cards off a face-up card that could then go up. Only when nothing else was found does it
	 * suggest drawing or recycling.
	 */
	public void findAllMoves(boolean onlyCheckForAnyValidMoves) {
		// Counts how many empty piles are still useful. Each empty pile, and each pile headed by a
		// king, lowers it; once it reaches 0, whole piles are not moved just to empty them.
		int emptyTableausNeeded = 4;
		int[] topCard = new int[7];  // Top most card in pile moving as a group - to compare rank to next pile's botcard
		int[] botCard = new int[7];  // Actual bottom most card - to compare rank to foundation and Kings		
		int[] movCount = new int[7];  // how many cards in pile can be moved starting at or below topcard
		
		int[] botSuit = new int[7];   // so we can compare if to black or red piles
		int[] topSuit = new int[7];   //  to compare if can put next pile's botcard here 
		boolean[] botCardCanGotoFoundation = new boolean[7];
		
		int i, j, k, suit, rank;
		// For a pile ending 9, 8, 7 in alternating colours over a face-down card: botCard 7,
		// topCard 9, movCount 3. If the whole pile is one run, topCard is the pile's first card.
		for (i = 0; i < 7; i++) {
			if(tableaus[i] == null || tableaus[i].size() < 1){
				// pile empty
				topCard[i] = -1; botCard[i] = -1;
				movCount[i] = 0; botSuit[i] = -1; topSuit[i] = -1;
				emptyTableausNeeded = Math.max(0, emptyTableausNeeded-1);
				continue;
			}
			// prev* is used inside this loop, not for actual last card
			int prevSuit = tableaus[i].getLastCard().getSuit();
			int prevRank = tableaus[i].getLastCard().getRank();
			
			botCard[i] = prevRank;
			botSuit[i] = prevSuit;

			// go up the pile looking for the top most card able to be moved as a group
			topCard[i] = tableaus[i].cards.get(0).getRank();
			topSuit[i] = tableaus[i].cards.get(0).getSuit();
			movCount[i] = 1;
			for (j = tableaus[i].size() -2; j >= 0; j--) {
				suit=tableaus[i].get(j).getSuit();
				rank=tableaus[i].get(j).getRank();
				// check alternating opposite color, face up and one rank higher
				if(suit % 2 != prevSuit % 2 && rank == prevRank+1  
						&& tableaus[i].get(j).getShowFront()){
					prevSuit = suit;  prevRank = rank;
					movCount[i]++;
				}else{
					topCard[i] = prevRank;  // sequential cards broke off
					topSuit[i] = prevSuit;
					break;
				}
			}
     
			// A king heading the whole pile counts like an empty pile.
			if(topCard[i] == 13 && tableaus[i].cards.get(0).getRank() == 13){
				// the king heads the whole pile, so this pile counts like an empty one
				emptyTableausNeeded = Math.max(0, emptyTableausNeeded-1);
			}
		}
		
		// bottom cards that can go to a foundation
		for( i=0; i < 7; i++){
			if(topCard[i] < 0) continue;  // skip empty piles
			for( j=0; j < 4; j++){
				// An ace goes to an empty foundation, or the next card of the same suit onto its
				// foundation; this also marks that the pile's bottom card can go up.
				if(foundations[j].size() == 0 && tableaus[i].getLastCard().getRank() == 1) { //goto foundation
					addHintMove(1, tableaus[i], foundations[j], onlyCheckForAnyValidMoves);
					botCardCanGotoFoundation[i] = true;
					break;
				}else if (foundations[j].size() != 0){
					if(foundations[j].getLastCard().getSuit()==botSuit[i] && 
							foundations[j].getLastCard().getRank() == botCard[i]-1){ //goto foundation
						addHintMove(1, tableaus[i], foundations[j], onlyCheckForAnyValidMoves);
						botCardCanGotoFoundation[i] = true;
						break;
					}
				}
			}
		}
		
		// move sequences from one tableau to another
		for(  i=0; i < 7; i++){
			if(topCard[i] < 0) continue;  // skip empty piles
			for(  j=0; j < 7; j++){
				if(tableaus[j].size() == 0 && topCard[i] == 13){ //move King to open pile
					if (movCount[i] != tableaus[i].size()){ // not when the king already heads its whole pile
						addHintMove(movCount[i], tableaus[i], tableaus[j], onlyCheckForAnyValidMoves);
						break;
					}
				}else if (botCard[j] >= 0 && i != j && botCard[j] == topCard[i]+1 &&
								// opposite color 
								topSuit[i] % 2 != botSuit[j] % 2 && 
								// don't move a lone ace between tableaus
								(movCount[i] != 1 || topCard[i] != 1) && 
								// don't empty a whole pile unless an open pile is still useful
								(movCount[i] != tableaus[i].size() || emptyTableausNeeded > 0) &&
								// don't move a lone 2 that can go to a foundation
								(movCount[i] > 1 || botCard[i] != 2 || !botCardCanGotoFoundation[i]) ){
							
										addHintMove(movCount[i], tableaus[i], tableaus[j], onlyCheckForAnyValidMoves);
				}
			}
		}

		// move off waste
		if(waste.size() != 0){
		// The waste top may go to a foundation or, if it is rank 2 or more, onto an empty pile
		// (kings only) or an opposite-colour card one rank higher.
		Card c = waste.cards.get(waste.size()-1);
			for( i=0; i < 4; i++){
				if(foundations[i].size() == 0 && c.getRank() == 1){ //goto foundation			
					addHintMove(1, waste, foundations[i], onlyCheckForAnyValidMoves);
					break;
				}else if (foundations[i].size() != 0 &&
						foundations[i].getLastCard().getSuit()==c.getSuit() && 
						foundations[i].getLastCard().getRank() == c.getRank()-1){ //goto foundation
					addHintMove(1, waste, foundations[i], onlyCheckForAnyValidMoves);		
					break;
				}
			}
			
			for( i=0; i < 7 && c.getRank() >= 2; i++){
				if(tableaus[i].size() == 0 && c.getRank() == 13){ //king to empty pile
					addHintMove(1, waste, tableaus[i], onlyCheckForAnyValidMoves);
					break;
				}else if (tableaus[i].size() != 0 && c.getRank() == botCard[i]-1 &&
						c.getSuit() % 2 != botSuit[i] % 2){ // opposite color, one rank lower
					addHintMove(1, waste, tableaus[i], onlyCheckForAnyValidMoves);
					break;
				}
			}
			
		}

		// foundation card back onto a tableau when that opens up another move
		for(  i=0; i < 4; i++){
			if(foundations[i].size() == 0){
				continue;
			}
			Card c = foundations[i].cards.get(foundations[i].size() -1);
			if(c.getRank() == 1 || c.getRank() == 2){
				continue;  // aces and twos are never suggested back
			}
			
			for( j=0; j < 7; j++){
				if(tableaus[j].size() == 0){
					continue;
				}
				
				// A foundation card can come down onto an opposite-colour card one rank higher
				// only if some run or the waste top could then go onto it; in draw one, a 3 rules
				// out the waste case.
				if(botCard[j] == c.getRank()+1 && 
						botSuit[j] % 2 != c.getSuit() % 2){
					
					// some tableau sequence could then go onto the foundation card
					boolean foundMove = false;
					for(  k=0; k < 7; k++){
						if(topCard[k] == c.getRank()-1 && 
								topSuit[k] % 2 != c.getSuit() % 2){
							if(movCount[k] != tableaus[k].size() || emptyTableausNeeded > 0){
								foundMove = true;
							}
						}
					}
					
					// or the top waste card could
					if(!foundMove && waste.size() != 0 &&
							waste.getCards().get(waste.size()-1).getRank() == c.getRank()-1 && 
							waste.getCards().get(waste.size()-1).getSuit() % 2 != c.getSuit() % 2 &&
							(drawThree || c.getRank() != 3)){
								foundMove = true;
							}
					
					if(foundMove){
						addHintMove(1, foundations[i], tableaus[j], onlyCheckForAnyValidMoves);
						break;
					}
				}
			}
		}

		// move the cards below a face up card that could go to a foundation
		for( i=0; i < 7; i++){
			// For runs of two or more cards, a face-up card inside the run that could go to a
			// foundation gets a hint to move the cards below it onto another tableau.
			if(topCard[i] < 0) continue;  // skip empty piles
			if(movCount[i] < 2) continue;  //  need at least 2 cards in the sequence
			// Skip the last card, that is covered above
			for (j = tableaus[i].size() -2; j >= 0; j--) {
				Card c = tableaus[i].get(j);
				if(!c.getShowFront()){
					break;
				}
				// Skips the second-to-last card when the last card can already go up.
				if (tableaus[i].size() -2 == j && botCardCanGotoFoundation[i]) {
					continue;
				}
				boolean canMoveToFoundation = false;
				for (k = 0; k < 4; k++) {
					if(foundations[k].size() != 0 && foundations[k].getLastCard().getSuit()==c.getSuit() && 
							foundations[k].getLastCard().getRank() == c.getRank()-1){
						canMoveToFoundation = true;
						break;
					}
				}
				if (canMoveToFoundation) {
					Card cardBelow = tableaus[i].get(j+1);
					for( k=0; k < 7; k++){
						if (botCard[k] >= 0 && i != k && // skip empty and same tableau
								botCard[k] == cardBelow.getRank()+1 &&
								cardBelow.getSuit() % 2 != botSuit[k] % 2) {
	
							addHintMove(tableaus[i].size() - j - 1, tableaus[i], tableaus[k], onlyCheckForAnyValidMoves);
							break;
						}
					}

				}
				
			}
		}
		
		// Stops here in check mode, or when any real move was found.
		if(onlyCheckForAnyValidMoves || !hintMoves.isEmpty()){
			return;
		}
		
		//Check Stock
		if(!seenValidMove && cycledThroughEntireStock){
			return;  // Seen it all
		}
		// Suggests a draw while the stock has cards. Otherwise it suggests recycling (0 cards)
		// when the waste holds more than 3 cards, or more than 1 in draw one, and Score allows it.
		if(stock.size() >= 1){
			addHintMove(1, stock, waste, false);
		}else{
			if(!Score.stockBlocked() && (
					waste.size() > 3 || (!drawThree && waste.size() > 1))){
				addHintMove(0, waste, stock, false);
			}
		}
	}
	
	/**
	 * Check mode only records that a valid move exists. Otherwise the top cardCnt cards of source
	 * become a HintMove. Stack.push appends, so get(0) is the first move found and hints play in
	 * discovery order.
	 */
	public void addHintMove(int cardCnt, CardStack source, CardStack dest, boolean onlyCheckForAnyValidMoves) {
		if (onlyCheckForAnyValidMoves) {
			seenValidMove = true;
		} else {	
			CardGroup cg = new CardGroup();
			for (int i=source.size()-cardCnt; i<source.size(); i++) {
				cg.add(source.get(i));
			}
			HintMove hm = new HintMove(cg, source, dest, imageManager,
					getContext(), main);
			hm.setAnimationListener(this);
			hintMoves.push(hm);
		}
	}
		
	// tracks whether the stock has been cycled through without any valid move
	private void updateHintsAfterMoveMade(Move move, boolean isUndo){
		// Any move other than a flip, or than a recycle into the stock, restarts the cycle
		// tracking.
		if(move.fromStack == STOCK && move.toStack == WASTE){
			updateHintsAfterStockFlip(move, isUndo);
		}else if(move.toStack != STOCK){
			cycleStartWasteSize = waste.size();
			seenValidMove = false;
			cycledThroughEntireStock = false;
		}
	}
	
	/**
	 * After a flip, checks once for any valid move. An undo moves the cycle start back by the
	 * flipped count, an unset start takes the waste size, and a flip that passes the start size
	 * completes the cycle. In draw one with a start of 5, after recycling, the flip that brings
	 * the waste back to 5 sees 5 > 4 and 5 <= 5.
	 */
	private void updateHintsAfterStockFlip(Move move, boolean isUndo){
		if(seenValidMove || cycledThroughEntireStock){
			return;
		}
		findAllMoves(true);  // just checks 
		
		if(isUndo){
			cycleStartWasteSize = waste.size() - move.count;
		}else if(cycleStartWasteSize <= 0){
			cycleStartWasteSize = waste.size();
		}else if(cycleStartWasteSize > (waste.size() - move.count) &&
				cycleStartWasteSize <= waste.size()){
			cycledThroughEntireStock = true;
		}
	}
	
	
	/**
	 * Manual hint request: counted in stats, recomputed from scratch and shown from the first
	 * hint. Ignored during deals and autocomplete, when the game is over, and after a match ends.
	 */
	public void hints() {
		if (!gameOver && !dealing && !completing && !(multi && multiMatchEnded)) {
			stopHintsIfActive();

			stats.incHints();
			// clean up any artifacts that weren't deleted by animation
			for (int i = hintNum; i < hintMoves.size(); i++) {
				hintMoves.get(i).remove(main);
			}
			hintMoves.clear();
			
			findAllMoves(false);
			
			numHintTapsInARow++;

			hintNum = 0;
			hintTimer();
			Solitaire.logEvent("ToolbarHint");
			debugWinCheck();
		}
	}
	
	/**
	 * Re-lays out the tray, ignoring errors.
	 */
	public void refreshTray() {
		if (crossPromoTray != null) {
			try {
				crossPromoTray.layoutViews();
			} catch (Throwable e) {				
			}			
		}
	}
	
	public CrossPromoTray getCrossPromoTray() {
		return crossPromoTray;
	}
	
	/**
	 * Static, so dialogs can hide the tray through the app's view.
	 */
	public static void hideCrossPromoTray() {
		if (Solitaire.mwview != null && Solitaire.mwview.getCrossPromoTray() != null) {
			 Solitaire.mwview.getCrossPromoTray().hide();
		}
	}

    private void initCrossPromo()
    {
        List<CrossPromoButtonData> ads = new ArrayList<>();

        int[] animFrameSizes = new int[]{48, 64, 96, 128};
        ads.add(new CrossPromoButtonData("freecell", R.string.freecell_app_name, "com.fenrino.freecell", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_freecell_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("freecell", R.string.freecell_app_name, "com.fenrino.freecell", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_freecell))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_FREECELL_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("spider", R.string.spider_app_name, "com.fenrino.spider", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_spider_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));
        ads.add(new CrossPromoButtonData("spider", R.string.spider_app_name, "com.fenrino.spider", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_spider))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_SPIDER_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));

        ads.add(new CrossPromoButtonData("match_rescue", R.string.match_rescue_app_name_short, "com.fenrino.matchrescue", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_match_rescue_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_MATCH_RESCUE_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("match_rescue", R.string.match_rescue_app_name, "com.fenrino.matchrescue", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_match_rescue))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_MATCH_RESCUE_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("52_pickup", R.string.fiftytwo_pickup, "com.fenrino.FiftyTwoCardPickup", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_52_pickup_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_52_PICKUP_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("52_pickup", R.string.fiftytwo_pickup, "com.fenrino.FiftyTwoCardPickup", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_52_pickup))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_52_PICKUP_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("excite_bear", R.string.excite_bear, "com.fenrino.ExciteBear", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_excite_bear_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_EXCITE_BEAR_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("excite_bear", R.string.excite_bear, "com.fenrino.ExciteBear", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_excite_bear))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_EXCITE_BEAR_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));

        ads.add(new CrossPromoButtonData("tri_peaks", R.string.tri_peaks, "com.fenrino.TriPeaksFree", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_tri_peaks_", animFrameSizes))
            .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided").setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("tri_peaks", R.string.tri_peaks, "com.fenrino.TriPeaksFree", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_tri_peaks))
            .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided").setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_TRI_PEAKS_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("pyramid", R.string.pyramid, "com.fenrino.PyramidFree", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_pyramid_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_PYRAMID_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));
        ads.add(new CrossPromoButtonData("pyramid", R.string.pyramid, "com.fenrino.PyramidFree", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_pyramid))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_PYRAMID_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1").setMinSDKLevelSupported(14).setAvailableOnAmazon(false));

        ads.add(new CrossPromoButtonData("jigsaw_puzzle", R.string.jigsaw_puzzle_short, "com.examplestudio.jigsawpuzzle", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_jigsaw_puzzle_", animFrameSizes))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_TRAY_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("jigsaw_puzzle", R.string.jigsaw_puzzle, "com.examplestudio.jigsawpuzzle", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_jigsaw_puzzle))
                .setAttributionUrlDefault("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_CONGRATS_ANDROID&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));


        ads.add(new CrossPromoButtonData("jigsaw_puzzle_underground", R.string.jigsaw_puzzle_short, "com.examplestudio.jigsawpuzzle.underground", CrossPromoButtonData.ButtonType.TRAY, new MWImage("cross_promo_tray_jigsaw_puzzle_", animFrameSizes))
                .setAttributionUrlDefault("")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_UNDERGROUND_TRAY_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));
        ads.add(new CrossPromoButtonData("jigsaw_puzzle_underground", R.string.jigsaw_puzzle, "com.examplestudio.jigsawpuzzle.underground", CrossPromoButtonData.ButtonType.CONGRATS, new MWImage(R.drawable.cross_promo_congrats_jigsaw_puzzle))
                .setAttributionUrlDefault("")
                .setAttributionUrlAmazon("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_CAMPAIGN_ID_JIGSAW_UNDERGROUND_CONGRATS_AMAZON&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1")
                .setMinSDKLevelSupported(16).setAvailableOnAmazon(true));


        boolean enable_cross_promo = true;

        // Ad params, when present, override these defaults.
        String tray_filter = "spider freecell";
        String congrats_filter = "spider freecell";
        if (Solitaire.getAdParams() != null ) {

            enable_cross_promo = Solitaire.getAdParams().getBool("CrossPromo", enable_cross_promo);
            tray_filter = Solitaire.getAdParams().getString("CrossPromoTray", tray_filter);
            congrats_filter = Solitaire.getAdParams().getString("CrossPromoCongrats", congrats_filter);
        }

        CrossPromo.instance().init(enable_cross_promo, enable_cross_promo, tray_filter, congrats_filter, ads);
    }

    public void showCrossPromoBadge()
    {
        // The default is 0, so with no stored install timestamp the three-day
        // test passes.
        long installTimeStamp = Solitaire.settings.getLong("NewInstallTimestamp", 0);
        if (Solitaire.getAdParams() != null && (System. currentTimeMillis() - installTimeStamp) >= Shared.MILLIS_IN_A_DAY * DAYS_SINCE_INSTALL_DELAY) {
            String badgeID = Solitaire.getAdParams().getString("TrayBadgeStringID","");
            String badgeIDSaved = Solitaire.settings.getString("TrayBadgeViewedID","");

            if( ! badgeID.equals(badgeIDSaved)) {
                toolbar.showCrossPromoBadge();
            }
        }
    }

    public void hideCrossPromoBadge()
    {
        if( Toolbar.crossPromoBadgeShown ) {
            toolbar.hideCrossPromoBadge();
            if (Solitaire.getAdParams() != null) {
                String badgeID = Solitaire.getAdParams().getString("TrayBadgeStringID", "");
                String badgeIDSaved = Solitaire.settings.getString("TrayBadgeViewedID", "");

                if (!badgeID.equals(badgeIDSaved)) {
                    Solitaire.settings.edit().putString("TrayBadgeViewedID",badgeID).apply();
                }
            }
        }
    }


    private void debugWinCheck()
    {
    }

    public void debugWin()
    {
        stopHintsIfActive();

        // Keeps track of how many cards are left in the playfield.
        int cardsLeft;
        int oldAnimSetting = animationsAndSounds;
        animationsAndSounds = 0; // Turn off animations and sounds temporarily.

        do {
            cardsLeft = 0;

            for( CardStack cs : allStacks ) {
                if( ! cs.getClass().equals(Foundation.class) ) {

                    cardsLeft += cs.cards.size();

                    for( int i = 0; i < cs.cards.size(); i++ ) {
                        boolean breakOut = false;

                        for( Foundation f : foundations ) {
                            if( f.add(new CardGroup(cs.cards.get(i)), true ) ) {
                                breakOut = true;
                                break;
                            }
                        }

                        if( breakOut ) {
                            break;
                        }
                    }
                }
            }

        } while( cardsLeft > 0 );

        moves = 150;
        gameTimeStarted = SystemClock.uptimeMillis() - 90000L;

        // Produce some randomness in our score.
        Score.stdScore += (int) (Math.random() * 300);
        Score.score = Score.stdScore;

        animationsAndSounds = oldAnimSetting;
        gameOver = true;
        
        Shared.postDelayed(new Runnable() {
           public void run() {
               
               gameOver = false;          
               checkGameOver();
           }
       }, 750);
    }

    public void showMove(HintMove hm)
    {
        try {
            if (hm.sourceStack.getClass().equals(Stock.class) && hm.destStack.getClass().equals(Waste.class)) {
                displayHintMessage(context.getString(R.string.draw), 1300, false);

            } else if( hm.isRecycleHint ) {
                displayHintMessage(context.getString(R.string.recycleDeck), 1300, false);
            } else if (hm.destStack != hm.sourceStack) {

                String moveText = "";
                moveText += context.getString(R.string.move);

                moveText += " " + (hintNum + 1) + " ";

                moveText += context.getString(R.string.of);
                moveText += " " + hintMoves.size();

                displayHintMessage(moveText, 1300, false);
            }

            hm.animateHint();
        }
        catch( Throwable th ) {}

        hintNum += 1;
    }

    public void showNoMoves() {
        try {
            displayHintMessage(resources.getString(R.string.nomoremoves), 2600, true);
        }
        catch( Throwable th ) {}
    }
    public boolean checkForNoMoreMovesPrompt()
    {
        boolean showingNoMoreMovesPrompt = DailyCalendar.showDailyChallengesNoMoreMovesPromptIfNeeded(numHintTapsInARow >= 3, 500);
        if( showingNoMoreMovesPrompt ) {
            numHintTapsInARow = 0;
            shownDailyNoMoreMovesPromptThisDeal = true;
        }

        return showingNoMoreMovesPrompt;
    }

    public void hintTimer()
    {
        if (hintMoves != null) {

            if( handler == null ) {
                handler = new Handler();
            }

            if( hintMoves.size() == 0 ) {
                checkForNoMoreMovesPrompt();

                showNoMoves();
            }

            if( hintMoves.size() > 0 ) {
                hintsActive = true;

                HintMove hm = hintMoves.get(0);
                showMove(hm);
            }
        }
    }

    private void displayHintMessage(String s, int duration, boolean delay) {
        Paint p = new Paint();
        p.setTextSize(hintLabel.getTextSize());
        float msgx =  (mw / 2) - (p.measureText(s)/2);
        if (msgx < 0)
            msgx = 0;
        hintLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(mw - (int)msgx, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int)msgx / 2, mh * 2 / 3)); // Position this text using an  AbsoluteLayout
        hintLabel.setText(s);
        hintLabel.bringToFront();
        if (hintLabelAnimator != null) {
            hintLabelAnimator.cancel();
            hintLabelAnimator = null;
        }
        hintLabel.setAlpha(1.0f);
        hintLabel.setVisibility(View.VISIBLE);
        if (delay) {
            setHintTextLength(duration);
        }
    }

    public void setHintTextLength(int duration) {
        if( handler == null ) {
            handler = new Handler();
        }
        handler.postDelayed(HintTextTask, duration);
    }

    @TargetApi(11)
    public void fadeOutHintText() {
        hintLabelAnimator = ObjectAnimator.ofFloat(hintLabel, "alpha", 0f);
        hintLabelAnimator.setDuration(200);
        hintLabelAnimator.start();
    }

    public void resetAutoHintTimer()
    {
        try {
            if (autoHintsHandler == null) {
                autoHintsHandler = new Handler();
            }
            autoHintsHandler.removeCallbacks(AutoHintStartTask);
            autoHintsHandler.postDelayed(AutoHintStartTask, AUTO_HINT_DELAY);
        } catch( Throwable e ) {}
    }
    
    public void terminate()
    {
    	terminating = true;
    	
    	if (multi) {
    		endMultiplayer(false);
    	}
    	
    	if (cards != null) {
	    	for (int i = 0; i < cards.length; i++) {
	    		if (cards[i] != null)
	    			cards[i].terminate();
	    		cards[i] = null;
	    	}
    	}
    	
    	if (allStacks != null) {
    		for(int i = 0; i < allStacks.length; i++) {
    			allStacks[i].clear();
    			allStacks[i].terminate();
    		}
    	}
    	
    	if (deck != null)
    		deck.clear();
    	cards = null;
    	
    	if (imageManager != null)
    		imageManager.clear();
    	imageManager = null;
    	
    	deck = null;
    	
    	if (undos != null)
    		undos.clear();
    	undos = null;
    	
    	stock = null;
    	waste = null;
    	allStacks = null;
    	
    	foundations = null;
    	tableaus = null;
    	    	
    	stats = null;
    	
    	context = null;
    }

    private void loadParticlesAndGlows() {
        if (animationsAndSounds != 0 && !particlesAndGlowsLoaded) {
            try {
                spadeParticleDrawable = resources.getDrawable(R.drawable.spadeparticle);
                diamondParticleDrawable = resources.getDrawable(R.drawable.diamondparticle);
                heartParticleDrawable = resources.getDrawable(R.drawable.heartparticle);
                clubParticleDrawable = resources.getDrawable(R.drawable.clubparticle);
                redGlowDrawable = resources.getDrawable(R.drawable.foundationglowred);
                blackGlowDrawable = resources.getDrawable(R.drawable.foundationglowblack);
                spadeParticles = new ArrayList<>();
                diamondParticles = new ArrayList<>();
                heartParticles = new ArrayList<>();
                clubParticles = new ArrayList<>();
                for (int ii = 0; ii < 16; ++ii) {
                    ImageView spadePart = new ImageView(getContext());
                    spadePart.setImageDrawable(spadeParticleDrawable);
                    spadePart.setVisibility(INVISIBLE);
                    main.addView(spadePart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    spadeParticles.add(spadePart);
                    ImageView diamondPart = new ImageView(getContext());
                    diamondPart.setImageDrawable(diamondParticleDrawable);
                    diamondPart.setVisibility(INVISIBLE);
                    main.addView(diamondPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    diamondParticles.add(diamondPart);
                    ImageView heartPart = new ImageView(getContext());
                    heartPart.setImageDrawable(heartParticleDrawable);
                    heartPart.setVisibility(INVISIBLE);
                    main.addView(heartPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    heartParticles.add(heartPart);
                    ImageView clubPart = new ImageView(getContext());
                    clubPart.setImageDrawable(clubParticleDrawable);
                    clubPart.setVisibility(INVISIBLE);
                    main.addView(clubPart, new AbsoluteLayout.LayoutParams(0, 0, -1, -1));
                    clubParticles.add(clubPart);
                }
                particlesAndGlowsLoaded = true;
            } catch (Throwable ignore) {
            }
        }
    }

    private void loadSounds() {
        if (sounds && !loadingSounds && !newSoundsLoaded && (!soundsLoaded || useNewSounds)) {
            loadingSounds = true;
            // sounds are loaded off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingSounds && (!soundsLoaded || !newSoundsLoaded && useNewSounds)) {
                            if (!soundsLoaded) {
                                oldShuffleSound = MediaPlayer.create(getContext(), R.raw.shuffle1);
                                classicCardMoveSound = soundPool.load(getContext(), R.raw.classiccardmovesound, 1);
                            }

                            if (useNewSounds) {
                                shuffleSound = MediaPlayer.create(getContext(), R.raw.newshuffle1);

                                newDealSound = MediaPlayer.create(getContext(), R.raw.newdeal);

                                tapMoveSound = soundPool.load(getContext(), R.raw.flingcard1, 1);
                                dropCardSound = soundPool.load(getContext(), R.raw.dropcard, 1);
                                undoSound = soundPool.load(getContext(), R.raw.undo, 1);
                                victorySound = soundPool.load(getContext(), R.raw.victory, 1);
                                shakeSound = soundPool.load(getContext(), R.raw.error, 1);
                                autoCompleteSound = soundPool.load(getContext(), R.raw.harp_flourish_1, 1);

                                scoreSounds[0] = soundPool.load(getContext(), R.raw.score1, 1);
                                scoreSounds[1] = soundPool.load(getContext(), R.raw.score2, 1);
                                scoreSounds[2] = soundPool.load(getContext(), R.raw.score3, 1);
                                scoreSounds[3] = soundPool.load(getContext(), R.raw.score4, 1);
                                scoreSounds[4] = soundPool.load(getContext(), R.raw.score5, 1);
                                scoreSounds[5] = soundPool.load(getContext(), R.raw.score6, 1);
                                scoreSounds[6] = soundPool.load(getContext(), R.raw.score7, 1);
                                scoreSounds[7] = soundPool.load(getContext(), R.raw.score8, 1);
                                scoreSounds[8] = soundPool.load(getContext(), R.raw.score9, 1);
                                scoreSounds[9] = soundPool.load(getContext(), R.raw.score10, 1);

                                stockFlipSounds[0] = soundPool.load(getContext(), R.raw.flingcard1, 1);
                                stockFlipSounds[1] = soundPool.load(getContext(), R.raw.flingcard2, 1);
                                currStockFlipSound = 0;
                                newSoundsLoaded = true;
                            }
                            soundsLoaded = true;
                        }
                    } catch (Throwable ignore) {
                    }
                    loadingSounds = false;
                }
            }).start();
        }
    }

    public int loadSoundPoolSound(int resourceID) {
        return soundPool.load(getContext(), resourceID, 1);
    }

    public boolean playMediaPlayerSound(MediaPlayer sound, String logTag) {
        boolean played = false;
        if (sounds) {
            try {
                sound.seekTo(0);
                sound.start();
                played = true;
            } catch (Exception e) {
                Log.e(logTag, "Exception", e);
            }
        }
        return played;
    }

    public boolean playSoundPoolSound(int sound, float volume, int numberOfLoops) {
        boolean played;
        if (!sounds) {
            played = false;
        } else {
            try {
                int streamID = soundPool.play(sound, volume, volume, 1, numberOfLoops, 1.0f);
                if (streamID == 0) {
                    return false;
                }
                lastStreamPlayed = streamID;
            } catch (Throwable ignore) {
            }
            played = true;
        }
        return played;
    }

    public boolean playDealSound() {
        return useNewSounds ? playMediaPlayerSound(newDealSound, "newDealSound") : false;
    }

    private boolean playShuffleSound() {
        return replay ? false : (useNewSounds ? playMediaPlayerSound(shuffleSound, "shuffleSound") : playMediaPlayerSound(oldShuffleSound, "oldShuffleSound"));
    }

    private boolean playStockFlipSound() {
        boolean played;
        if (useNewSounds) {
            currStockFlipSound %= 2;
            played = playSoundPoolSound(stockFlipSounds[currStockFlipSound++], 1.0f, 0);
        } else {
            played = playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
        }
        return played;
    }

    public boolean playScoreSound(boolean duringAutocomplete) {
        boolean played = false;

        if (useNewSounds) {
            played = playSoundPoolSound(getScoreSoundToPlay(), 1.0f, 0);

            if (highestIntensity) {
                lastAutoCompleteStreamPlayed = lastStreamPlayed;
            }

        } else if (duringAutocomplete)
            played = playSoundPoolSound(classicCardMoveSound, 1.0f, 0);

        return played;
    }

    public boolean playDropCardSound() {
        return useNewSounds ? playSoundPoolSound(dropCardSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playShakeSound() {
        return useNewSounds ? playSoundPoolSound(shakeSound, 1.0f, 0) : false;
    }

    public boolean playTapMoveSound() {
        return useNewSounds ? playSoundPoolSound(tapMoveSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playUndoSound() {
        return useNewSounds ? playSoundPoolSound(undoSound, 1.0f, 0) : playSoundPoolSound(classicCardMoveSound, 1.0f, 0);
    }

    public boolean playVictorySound() {
        return useNewSounds ? playSoundPoolSound(victorySound, 1.0f, 0) : false;
    }

    private int getShuffleSoundDuration() {
        if (useNewSounds) {
            if (shuffleSound != null) return 650;
        } else {
            if (oldShuffleSound != null) return 800;
        }

        return 0;
    }

    private int getScoreSoundToPlay() {
        if (celebrationIntensityLevel < MAX_CELEBRATION_INTENSITY) {
            highestIntensity = false;
        }
        else {
            highestIntensity = true;
        }

        return completing && highestIntensity ? autoCompleteSound : (celebrationIntensityLevel >= 1 && celebrationIntensityLevel <= NUM_SCORE_SOUNDS) ? scoreSounds[celebrationIntensityLevel - 1] : scoreSounds[0];
    }

    private void cancelAutocompleteSound() {
        try {
            if (sounds && useNewSounds) {
                soundPool.stop(lastAutoCompleteStreamPlayed);
            }
        } catch (Throwable t) {
        }
    }

    public void incrementCelebrationIntensityLevel() {

        // the intensity starts over when nothing was celebrated for 8 seconds
        long now = SystemClock.elapsedRealtime();
        if (now - lastIntensityChangeTime > INTENSITY_RESET_AFTER_MILLIS)
            celebrationIntensityLevel = 0;
        lastIntensityChangeTime = now;

        int maxLevel = MAX_CELEBRATION_INTENSITY;
        celebrationIntensityLevel = celebrationIntensityLevel + 1 <= maxLevel ? celebrationIntensityLevel + 1 : maxLevel;
    }

    public void decrementCelebrationIntensityLevel() {
        lastIntensityChangeTime = SystemClock.elapsedRealtime();
        celebrationIntensityLevel = celebrationIntensityLevel - 1 < 0? 0 : celebrationIntensityLevel - 1;
    }

    private void finishFoundationAnimation(Card card) {

        // during autocomplete only every other card is celebrated
        if (!playingSolution() && !gameOver && (animationsAndSounds == 1) && (!completing || celebrationCountAutoComplete++ % 2 == 0)) {
            incrementCelebrationIntensityLevel();

            try {
                makeGlowBehindCard(card);
                generateParticleBurst(card);
            } catch (Throwable ignore) {
            }

            if (!completing) {
                playScoreSound(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void makeGlowBehindCard(Card card) {
        try {
            Drawable imageDrawable;
            switch (card.getSuit()) {
                case 2:
                case 4:
                    imageDrawable = redGlowDrawable;
                    break;
                default:
                    imageDrawable = blackGlowDrawable;
                    break;
            }

            final ImageView glow = new ImageView(main.getContext());
            glow.setImageDrawable(imageDrawable);

            int dominantCardDimensionSize = Math.max(card.getW(), card.getH());
            int glowMargin = (int) (dominantCardDimensionSize * 0.15);

            main.addView(glow, new AbsoluteLayout.LayoutParams(card.getW() + glowMargin * 2, card.getH() + glowMargin * 2, card.getCardX() - glowMargin, card.getCardY() - glowMargin));

            card.bringToFront();
            if (card.getStack().getLastCard() != card) {
                card.getStack().getLastCard().bringToFront();
            }

            MWViewPropertyAnimatorManager am = MWViewPropertyAnimatorManager.getSharedInstance();
            float initialAlpha = RandomUtil.getRandomFloatFromSlice(0.5f, 1.0f, 10, celebrationIntensityLevel);
            if (!MWViewPropertyAnimatorManager.useFallback) glow.setAlpha(initialAlpha);
            MWViewPropertyAnimator fade = am.makeAnimation(glow, null, "").setDuration(1000).alpha(0.0f, initialAlpha).onCompletion(new Runnable() {
                @Override
                public void run() {
                    main.removeView(glow);
                }
            });
            fade.start();
        } catch (Throwable t) {
            Log.i("MWView", "Exception", t);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void generateParticleBurst(Card card) {
        if (particlesAndGlowsLoaded) {

            final int x = card.getCardX();
            final int y = card.getCardY();

            int randomDist = RandomUtil.randIntInRange(MIN_DISTANCE, MAX_DISTANCE);
            int numParticles = RandomUtil.getRandomIntFromSlice(MIN_PARTICLES_PER_BURST, MAX_PARTICLES_PER_BURST, 5, celebrationIntensityLevel / 2);
            int numParticlesPerSide = numParticles / 4;

            if (completing) {
                numParticlesPerSide = Math.min(numParticlesPerSide, 2);
            }

            for (int ii = 0; ii < 4; ++ii) {
                MWViewPropertyAnimatorManager am = MWViewPropertyAnimatorManager.getSharedInstance();

                for (int jj = 0; jj < numParticlesPerSide; ++jj)
                {
                    final ImageView part;
                    switch (card.getSuit()) {
                        case 2:
                            part = diamondParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        case 3:
                            part = clubParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        case 4:
                            part = heartParticles.get(ii * numParticlesPerSide + jj);
                            break;
                        default:
                            part = spadeParticles.get(ii * numParticlesPerSide + jj);
                            break;
                    }
                    am.endAllAnimationsOnView(part);

                    int dominantCardDimensionSize = Math.max(card.getW(), card.getH());
                    float scale = RandomUtil.getRandomFloatFromSlice(MIN_SCALE, MAX_SCALE, 10, celebrationIntensityLevel);
                    final int particleSize = (int)(dominantCardDimensionSize * 0.15f * scale);
                    part.setVisibility(VISIBLE);
                    part.setLayoutParams(new AbsoluteLayout.LayoutParams(particleSize, particleSize, 0, 0));
                    if (!MWViewPropertyAnimatorManager.useFallback) part.setAlpha(1.0f);
                    part.bringToFront();

                    int randomX = RandomUtil.randIntInRange(0, card.getW() + (particleSize * 2)) + x - particleSize;
                    int randomY = RandomUtil.randIntInRange(0, card.getH() + (particleSize * 2)) + y - particleSize;
                    int duration = RandomUtil.getRandomIntFromSlice(MIN_DURATION, MAX_DURATION, 10, celebrationIntensityLevel);
                    int randomArcDistance = RandomUtil.getRandomIntFromSlice(MIN_ARCSIZE, MAX_ARCSIZE, 10, celebrationIntensityLevel);
                    int cardTop = y;
                    int cardBottom = y + card.getH();
                    int cardLeft = x;
                    int cardRight = x + card.getW();

                    // each pass of ii sends particles out from another side of the card
                    Point startPoint;
                    Point controlPoint;
                    Point endPoint;
                    switch (ii % 4) {
                        case 1: {
                            int startX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int startY = cardBottom - particleSize;
                            int endX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int endY = cardBottom - particleSize;
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(randomX, endY + randomArcDistance + particleSize);
                            endPoint = new Point(endX, endY + randomDist + particleSize);
                            break;
                        }

                        case 2: {
                            int startX = cardLeft;
                            int startY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            int endX = cardLeft;
                            int endY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(endX - randomArcDistance, randomY);
                            endPoint = new Point(endX - randomDist - particleSize, endY);
                            break;
                        }

                        case 3: {
                            int startX = cardRight - particleSize;
                            int startY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            int endX = cardRight - particleSize;
                            int endY = RandomUtil.randIntInRange(cardTop, cardBottom - particleSize);
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(endX + randomArcDistance + particleSize, endY);
                            endPoint = new Point(endX + randomDist + particleSize, endY);
                            break;
                        }

                        case 0:
                        default: {
                            int startX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int startY = cardTop;
                            int endX = RandomUtil.randIntInRange(cardLeft, cardRight - particleSize);
                            int endY = cardTop;
                            startPoint = new Point(startX, startY);
                            controlPoint = new Point(randomX, endY - randomArcDistance);
                            endPoint = new Point(endX, endY - randomDist - particleSize);
                            break;
                        }
                    }

                    MWViewPropertyAnimator partMotion = am.makeAnimation(part, null, "");
                    partMotion.setDuration(duration).alongQuadCurve(startPoint, controlPoint, endPoint).alpha(0.0f, 1.0f);

                    partMotion.onCompletion(new Runnable() {
                        @Override
                        public void run() {
                            part.setVisibility(INVISIBLE);
                        }
                    });
                    partMotion.start();
                }
            }
        }
    }

    public static boolean isNewAnimationsAndSoundsOn() {
        return animationsAndSounds == 1;
    }

    public void removeAutoComplete() {
        toolbar.removeAutoComplete();
    }

    public Deck getDeck() {
        return deck;
    }

    public boolean isHardwareAccelerationEnabled() {
        return HW_ACCELERATION_ENABLED;
    }

    public boolean wasDrawNumberChanged() {
        return drawThreeChanged;
    }

    public void whatsNew(boolean fromSettings) {
        try {
            setWhatsNewShown();
            Solitaire.logEvent("WhatsNewTheme");
            wnd = new WhatsNewDialog(getContext(), mw, mh, fromSettings);
            Button button = (Button) wnd.findViewById(R.id.whatsNewDoneButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWhatsNew();
                }
            });
            // Back (a cancel) ends it as Done does.
            wnd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissWhatsNew();
                }
            });
            wnd.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    pauseTimer();
                }
            });
            wnd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resumeTimer();
                }
            });
            Shared.showDialog(wnd);
        } catch (Throwable t) {
        }
    }

    public void setWhatsNewShown() {
        try {
            Solitaire.settings.edit().putBoolean("whatsnew-8", false).putBoolean("whatsnew-forceShow", false).apply();
        } catch (Throwable t) {

        }
    }

    public static void dismissWhatsNew() {
        if (wnd != null) {
            if (!wnd.openedFromSettings() && Solitaire.mwview != null && Solitaire.mwview.gameOver) Solitaire.mwview.showDailyChallengeReminder();
            if (!wnd.clickedPreview()) Solitaire.logEvent("WhatsNewThemeDone");
            wnd.dismiss();
            wnd = null;
        }
    }
	
	public void showHolidayThemeMessageIfNeeded()
	{
		String prefName = "";
		int preferenceYearValue = 0;
		int imageManagerBackgroundIndex = 0; 
		int imageManagerCardBackIndex = 0;

		if (CalendarRanges.SUMMER_GAMES.isTodayInRange()) {
			// Summer Games
			prefName = "Sports";
			preferenceYearValue = CalendarRanges.SUMMER_GAMES.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 8; 
			imageManagerCardBackIndex = 35;
		}
		else if (CalendarRanges.SUMMER.isTodayInRange()) {
			
			// Summer
			prefName = "Summer";
			preferenceYearValue = CalendarRanges.SUMMER.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 7; 
			imageManagerCardBackIndex = 34;
			
		} else if (CalendarRanges.FALL.isTodayInRange()) {
			
			// Fall
			prefName = "Fall";
			preferenceYearValue = CalendarRanges.FALL.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 9; 
			imageManagerCardBackIndex = 36;
			
		} else if (CalendarRanges.HALLOWEEN.isTodayInRange()) {
			
			// Halloween
			prefName = "Halloween";
			preferenceYearValue = CalendarRanges.HALLOWEEN.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 4; 
			imageManagerCardBackIndex = 31;
			
		} else if (CalendarRanges.NEW_YEARS.isTodayInRange()) {
			
			// New Years
			prefName = "NewYears";
			preferenceYearValue = CalendarRanges.NEW_YEARS.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 10; 
			imageManagerCardBackIndex = 37;
			
		} else if (CalendarRanges.WINTER.isTodayInRange()) {
			
			// Winter
			prefName = "Winter";
			preferenceYearValue = CalendarRanges.WINTER.getSharedPreferencesYearValue();	
			imageManagerBackgroundIndex = 5; 
			imageManagerCardBackIndex = 32;
			
		} else if (CalendarRanges.VALENTINES.isTodayInRange()) {
			
			// Valentines Day
			prefName = "Valentines";
			preferenceYearValue = CalendarRanges.VALENTINES.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 6; 
			imageManagerCardBackIndex = 33;
			
		} else if (CalendarRanges.SPRING.isTodayInRange()) {
			
			// Spring
			prefName = "Spring";
			preferenceYearValue = CalendarRanges.SPRING.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 11; 
			imageManagerCardBackIndex = 38;
			
		} else if (CalendarRanges.RAIN.isTodayInRange()) {
			
			// Rain
			prefName = "Rain";
			preferenceYearValue = CalendarRanges.RAIN.getSharedPreferencesYearValue();
			imageManagerBackgroundIndex = 12; 
			imageManagerCardBackIndex = 39;
			
		}
		
		try {
			
			if (!prefName.equals("")) {
				
				int shownPreferenceYearValue = Solitaire.settings.getInt(prefName, 0);
				
				if (shownPreferenceYearValue!= preferenceYearValue) {
					
					// Update the SharedPreferences value.
					Solitaire.settings.edit().putInt(prefName, preferenceYearValue).apply();
					
					// No need to show the message if they are currently using the theme already!
					boolean hasThemeAlreadyShown = ((backgroundIndex == imageManagerBackgroundIndex) && (cardBackIndex == imageManagerCardBackIndex));
					
					if (hasThemeAlreadyShown == false) {
						
						// DISPLAY HOLIDAY-THEMED MESSAGE!
						showHolidayThemeMessage(prefName, imageManagerBackgroundIndex, imageManagerCardBackIndex);
						
						// Since we just showed the holiday themed MessageBox, we don't also have to show the "Hey, don't
						// forget your background or card back got changed" message, so we can cancel it so it doesn't show.
						cancelScheduledReminderMessage("BgCbReminder");
						
					}
				}
			}
			
		} catch (Throwable e) { }
		
	}	

	public void showHolidayThemeMessage(String prefName, final int imageManagerBackgroundIndex, final int imageManagerCardBackIndex)
	{
		int backgroundDrawableId;
		int messageResourceId;
		
		// If we can correctly identify which message to show.
		if (prefName.equals("Sports")) {
			backgroundDrawableId = R.drawable.message_box_theme_sports;
			messageResourceId = R.string.summerGamesThemeMessage;
		} else if (prefName.equals("Summer")) {
			backgroundDrawableId = R.drawable.message_box_theme_summer;
			messageResourceId = R.string.summerThemeMessage;
		} else if (prefName.equals("Fall")) {
			backgroundDrawableId = R.drawable.message_box_theme_fall;
			messageResourceId = R.string.fallThemeMessage;
		} else if (prefName.equals("Halloween")) {
			backgroundDrawableId = R.drawable.message_box_theme_halloween;
			messageResourceId = R.string.halloweenThemeMessage;
		} else if (prefName.equals("NewYears")) {
			backgroundDrawableId = R.drawable.message_box_theme_newyears;
			messageResourceId = R.string.newyearsThemeMessage;
		} else if (prefName.equals("Winter")) {
			backgroundDrawableId = R.drawable.message_box_theme_winter;
			messageResourceId = R.string.winterThemeMessage;
		} else if (prefName.equals("Valentines")) {
			backgroundDrawableId = R.drawable.message_box_theme_valentines;
			messageResourceId = R.string.valentinesThemeMessage;
		} else if (prefName.equals("Spring")) {
			backgroundDrawableId = R.drawable.message_box_theme_spring;
			messageResourceId = R.string.springThemeMessage;
		} else if (prefName.equals("Rain")) {
			backgroundDrawableId = R.drawable.message_box_theme_rain;
			messageResourceId = R.string.rainThemeMessage;
		} else {
			// Unknown theme name, nothing to show.
			return;
		}
		
		// Now we show the correct message box.
		MessageBox mb = new MessageBox();
		
		mb.setTitleText(R.string.themeMessageBoxTitle);
		mb.setMainText(messageResourceId);
		mb.setMainImage(backgroundDrawableId);
		mb.setButton1(R.string.later, new Runnable() {
			@Override
			public void run() {
				scheduleFutureReminder("BgCbReminder", 1, true);
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton2(R.string.preview, new Runnable() {
			@Override
			public void run() {
				PreviewScreen.show(imageManagerBackgroundIndex, imageManagerCardBackIndex);
			}
		});
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
	    mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();
		
	}
	
	public void showBackgroundCardBackReminderMessage() {
		MessageBox mb = new MessageBox();
		mb.setTitleText(R.string.message_box_title_change_background);
		mb.setMainText(R.string.message_box_message_change_background);
		mb.setMainImage(R.drawable.message_box_change_background);
		mb.setButton1(R.string.ok, null);
		mb.show();
		
		// Don't show this again if scheduled.
		cancelScheduledReminderMessage("BgCbReminder");
	}
	
	public boolean isReminderScheduled(String name) {
		boolean scheduled = false;
		try {
			scheduled = Solitaire.settings.getBoolean(name, false);
		} catch (Throwable e) { }
		return scheduled;
	}

	public Long getScheduledReminderTime(String name) {
		Long scheduledTime = -1L;
		try {
			scheduledTime = Solitaire.settings.getLong(name + "Time", -1L);
		} catch (Throwable e) { }
		return scheduledTime;
	}

	public boolean isReminderScheduledAndReady(String name) {
		Long scheduledTime = getScheduledReminderTime(name);
		return (isReminderScheduled(name) && (scheduledTime > 0) && (scheduledTime < System.currentTimeMillis()));
	}

	public void scheduleFutureReminder(String name, int futureDay, boolean midnight) {
		try {
			SharedPreferences.Editor e = Solitaire.settings.edit();
			e.putBoolean(name, true);
			e.putLong(name + "Time", getFutureDayTime(futureDay, midnight));
			e.commit();
		} catch (Throwable e) { }
	}

	public void cancelScheduledReminderMessage(String name) {
		try {
			SharedPreferences.Editor e = Solitaire.settings.edit();
			e.putBoolean(name, false);
			e.putLong(name + "Time", -1L);
			e.commit();
		} catch (Throwable e) { }
	}

	public Long getFutureDayTime(int futureDay, boolean midnight) {
		Long futureTime = System.currentTimeMillis();
		if (futureDay > 0) {
			if (midnight) {
				futureTime = Shared.getMillisAtTimeTomorrow(0, 0) + ((futureDay-1) * Shared.MILLIS_IN_A_DAY);
			} else {
				futureTime = futureTime + (futureDay * Shared.MILLIS_IN_A_DAY);
			}
		}
		return futureTime;
	}

	private boolean shouldShowUpdateVersionPrompt() {

		// Stop immediately if our online parameters failed to return a server version number to use.
		if (Solitaire.getAdParams() == null) return false;

		int fromSolitaireServerVersionNumber = Solitaire.getAdParams().getInt("UpdatePromptVersionNumber", 0);
		int currentlyPromptedForVersionNumber = Solitaire.settings.getInt("UpdateVersionPromptVersion", 0);

		// Stop if we didn't get the version number or it's not a new enough version.
		if ((fromSolitaireServerVersionNumber == 0) || (fromSolitaireServerVersionNumber <= 235)) return false;

		// If there is a new version number we've never prompted the user for before,
		if (currentlyPromptedForVersionNumber < fromSolitaireServerVersionNumber) {
			// Create our Shared Preferences counters or reset their values:
			// This new version will start off showing the prompt box.
			Solitaire.settings.edit()
					.putInt("UpdateVersionPromptVersion", fromSolitaireServerVersionNumber)
					.putInt("UpdateVersionPromptCount", 0)
					.putLong("UpdateVersionPromptFutureDate", -1)
					.apply();
			return true;
		} else {
			// When re-prompting the same version, allow up to 3 tries and then stop.
			int updateVersionPromptCount = Solitaire.settings.getInt("UpdateVersionPromptCount", 0);
			if (updateVersionPromptCount < 3) {
				// If they haven't been prompted 3 times yet, check their next allowed prompt date.
				Long updatePromptFutureDate = Solitaire.settings.getLong("UpdateVersionPromptFutureDate", -1L);
				// Declining the prompt delays it to a later date. When the version number is incremented,
				// the count restarts and they are prompted again.
				if (updatePromptFutureDate <= System.currentTimeMillis()) {
					return true;
				}
			}
		}
		return false;
	}

	private void showUpdateVersionPrompt(){

		MessageBox mb = new MessageBox();
		mb.setTitleText(R.string.message_box_update_version_title);
		mb.setMainImage(R.drawable.message_box_solitaire_app_icon);
		mb.setMainText(R.string.message_box_update_version_text);
		mb.setButton1(R.string.message_box_update_version_no, new Runnable() {
			@Override
			public void run() {
				// Prompt them again starting from tomorrow at midnight.
				Long futureDate = getFutureDayTime(1, true);
				int updateVersionPromptCount = Solitaire.settings.getInt("UpdateVersionPromptCount", 0);
				Solitaire.settings.edit()
						.putInt("UpdateVersionPromptCount", updateVersionPromptCount + 1)
						.putLong("UpdateVersionPromptFutureDate", futureDate)
						.apply();
			}
		});
		mb.setButton2(R.string.message_box_update_version_yes, new Runnable() {
			@Override
			public void run() {
				Shared.launchAppStorePage(Solitaire.appInstance, Solitaire.appInstance.getPackageName(), Solitaire.STORE == 1);
				// Do not ask again for this (currently offered) version.
				Solitaire.settings.edit()
						.putInt("UpdateVersionPromptCount", 3)
						.putLong("UpdateVersionPromptFutureDate", -1)
						.apply();
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
		mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();
	}
	
    private boolean shouldShowNewFeatureBox()
    {
		String cardFontMode = Solitaire.settings.getString("cfValue", "STD_BOLD");

    	if (cardFontMode.equals("MODERN")) {

			// If they already use the modern card font, mark the message as shown so they never see it.

	    	Solitaire.settings.edit().putBoolean("newCardFontMessage", false).apply();

    	} else {
    		return (Solitaire.isNewInstall == false && Solitaire.settings.getBoolean("newCardFontMessage", true));
   		}
    	return false;
    }
	
    private void showNewFeatureBoxMessage() 
    {
		MessageBox mb = new MessageBox();
    	
    	mb.setTitleText(R.string.message_box_new_card_font_title);
		mb.setMainImage(R.drawable.message_box_card_font);
   		mb.setMainText(R.string.message_box_new_card_font_text);
		mb.setButton1(R.string.message_box_new_card_font_no, new Runnable() {
			@Override
			public void run() {
				showNewFeatureBoxFollowUpMessage(false);
			}
		});
        mb.setButton2(R.string.message_box_new_card_font_yes, new Runnable() {
			@Override
			public void run() {
				// Change the card face setting to the modern font.
				Solitaire.setCardFace("MODERN", true);

				// Update each card in the deck to use the new modern card face.
				for (int lp = 0; lp < 52; lp++) {
					try {
						Solitaire.mwview.deck.cards[lp].updateCardImages();
						Solitaire.mwview.deck.cards[lp].invalidate();
					} catch (Throwable e) { }
				}

				// Let them know it's been changed.
				showNewFeatureBoxFollowUpMessage(true);
			}
		});
		mb.setCancelAction(mb.getButton1Action());
		mb.setButton1Colors(MessageBox.RED_BUTTON_COLOR, -1);
		mb.setButton2Colors(MessageBox.GREEN_BUTTON_COLOR, -1);
		mb.show();

		Solitaire.settings.edit().putBoolean("newCardFontMessage", false).apply();
    }

    private void showNewFeatureBoxFollowUpMessage(boolean enabled) {

		MessageBox mb = new MessageBox();

		mb.setMainImage(R.drawable.message_box_card_font);

    	if (enabled) {
			mb.setTitleText(R.string.message_box_new_card_font_activated_true_title);
			mb.setMainText(R.string.message_box_new_card_font_activated_true);
		} else {
    		mb.setTitleText(R.string.message_box_new_card_font_activated_false_title);
    		mb.setMainText(R.string.message_box_new_card_font_activated_false);
		}

		mb.setButton1(R.string.ok, null);
		mb.show();

	}

    private void updateBackground(){
    	
    	ImageView backgroundView = (ImageView)main.findViewById(R.id.backgroundView);
    	
    	backgroundView.setImageDrawable(imageManager.getBackground());
    	
    	updateBackgroundViewScaleType(backgroundView, backgroundIndex, imageManager.getBackground());

    }
    
    public void updateBackgroundViewScaleType(ImageView bgView, int bgIndex, Drawable bgDrawable) {
        
        if (imageManager.cropToFitBackground(bgIndex) && (bgDrawable != null) && (bgDrawable.getIntrinsicWidth() > 0) && (bgDrawable.getIntrinsicHeight() > 0)) {
        	
            Shared.CropToFitHorizontal horizCrop = Shared.CropToFitHorizontal.CENTER;
            Shared.CropToFitVertical vertCrop = Shared.CropToFitVertical.CENTER;

            if (Solitaire.width > Solitaire.height) {
                if (bgIndex != 4) {
                    // In landscape, anchor the crop at the bottom (except for background 4).
                    vertCrop = Shared.CropToFitVertical.BOTTOM;
                }
            }

            bgView.setScaleType(ImageView.ScaleType.MATRIX);
            bgView.setImageMatrix(Shared.getCropToFitMatrix(bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), Solitaire.width, Solitaire.height, horizCrop, vertCrop));
            bgView.invalidate();
        	
        } else {
        	
        	bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        }
        
    }

    
    
    public void applyPreviewBackground(int backgroundIndex, int cardBackIndex, Drawable bg, Bitmap cb) {
    	
    	try {

    		// A new background is being applied, so cancel the reminder message.

			cancelScheduledReminderMessage("BgCbReminder");

    		if (imageManager != null) {

        		this.backgroundIndex = backgroundIndex;
        		this.cardBackIndex = cardBackIndex;

        		// Save to the app settings.
    		    SharedPreferences.Editor editor = Solitaire.settings.edit();
    		    editor.putInt("Background", this.backgroundIndex);
    	        editor.putInt("CardBacks", this.cardBackIndex);
    	        editor.commit();

        		// Save to the default shared preferences.
        		editor = PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance.getBaseContext()).edit();
        		editor.putString("bgPref", Integer.toString(this.backgroundIndex +  1));
        		editor.putString("cbPref", Integer.toString(this.cardBackIndex +  1));
        		editor.commit();

        		// Update background.
        		imageManager.setBackgroundDrawable(bg);
        		updateBackground();

        		// Update card back.
        		imageManager.setCardBackBitmap(cb);
        		deck.changeCardBack(imageManager);

        		for(int lp=0; lp<allStacks.length; lp++) {
        			allStacks[lp].repaint();
        		}
        		
    		}
    		
    	} catch (Throwable e) { }

    }
 
    ////Getters for the image manager and stacks, and toolbar visibility.////
    
    
    public ImageManager getImageManager(){
    	return imageManager;
    }
    
    
    public Foundation[] getFoundations(){
    	return foundations;
    }
    
    public Tableau[] getTableaus(){
    	return tableaus;
    }
    
    public Stock getStock(){
    	return stock;
    }
    
    public void showToolbar(boolean twinkle){
    	if(toolbar != null && !playingSolution())
    		toolbar.show(twinkle);
    }
    
    public void hideToolbar(boolean hideImmediately){
    	if(toolbar != null)
    		toolbar.hide(hideImmediately);
    }

	private void overrideAskAlertTitleIfNeeded(AlertDialog.Builder b) {
		this.nativeAdLayout = null;
		if (shouldShowPlayMenuAd()) {
			// create the custom title AbsoluteLayout
			nativeAdLayout = new AbsoluteLayout(Solitaire.appInstance) {
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
					super.onLayout(changed, l, t, r, b);
					if (changed) {
						Shared.post(
							new Runnable() {
								@Override
								public void run() {
									layoutPlayMenuAdViews();
								}
							}
						);
					}
				}
			};
			b.setCustomTitle(nativeAdLayout);
			nativeAdGameCount = 0;
			if (!nativeAdEvent_Impression) {
				Solitaire.logEvent("NativeAd_Impression", true);
				nativeAdEvent_Impression = true;
			}
		}
	}

	private void refreshPlayMenuNativeAd() {
		if (nativeAdReady) {
			askAlert.dismiss();
			this.askDealType();
		}
	}

	private void calculateNativeAdHeight() {
		// Work out the ad height from the dialog's proportions, never below the title bar height.
		if(askAlert != null) {
			askAlert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			int width = askAlert.getWindow().getDecorView().getWidth();
			int height = askAlert.getWindow().getDecorView().getHeight();
			// Leave out the height currently taken by the title (native ad or default title bar).
			if (nativeAdLayout != null) {
				height -= nativeAdHeight;
			} else {
				height -= minTitleBarHeight;
			}
			// Base scale factor of 0.17, adjusted by the height/width ratio and clamped.
			nativeAdScaleFactor = Shared.clamp(0.17f + (((float)height/(float)width)-1f) * 0.1f, 0.14f, 0.2f);
			int adHeight = Math.round(((float)width) * nativeAdScaleFactor);
			if (adHeight < minTitleBarHeight) adHeight = minTitleBarHeight;
			nativeAdHeight =  adHeight;
		}
	}

	private void afterAskAlertShown() {
		if (nativeAdLayout != null) {
			this.nativeAdLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			this.nativeAdLayout.getLayoutParams().height = nativeAdHeight;
		}
	}

	private boolean shouldShowPlayMenuAd() {
		// Do not show ads when the ad height was not calculated
		// or when game frequency for ad display is set to zero.
		if (Solitaire.STORE == 1) return false;
		if (nativeAdFrequency == 0) return false;
		if (nativeAdHeight <= 0) return false;
		boolean shouldShow = true;
		// Don't show ads when they can't fit vertically.
		if (!canFitNativeAdVertically()) {
			if (!nativeAdEvent_Impression && !nativeAdEvent_NoAd_Landscape) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "landscape");
				Solitaire.logEvent("NativeAd_NoAd", params, true);
				nativeAdEvent_NoAd_Landscape = true;
			}
			shouldShow = false;
		}
		// Is ad still loading?
		if (nativeAdLoading) {
			if (!nativeAdEvent_NoAd_Loading) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "loading");
				Solitaire.logEvent("NativeAd_NoAd", params, true);
				nativeAdEvent_NoAd_Loading = true;
			}
			shouldShow = false;
		}
		if (!(nativeAdReady && currPlayMenuAd != null)) {
			shouldShow = false;
		}
		return shouldShow;
	}

	private boolean canFitNativeAdVertically() {
		return minTitleBarHeight <= (mh * 0.30);
	}

	private void requestNativeAdIfNeeded() {
		if (Solitaire.STORE == 1) return;
		if (nativeAdFrequency > 0 && nativeAdGameCount >= nativeAdFrequency && !nativeAdLoading) {
			if (!Shared.isNetworkAvailable()) {
				Map<String,String> params = new HashMap<>();
				params.put("cause", "NoInternet");
				Solitaire.logEvent("NativeAd_NotRequested", params, true);
			} else {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE && !canFitNativeAdVertically() ) {
					Map<String,String> params = new HashMap<>();
					params.put("cause", "LandscapeLock");
					Solitaire.logEvent("NativeAd_NotRequested", params, true);
				} else {
					if (!nativeAdReady || (nativeAdReady && nativeAdEvent_Impression)) {
						requestNativeAd();
					}
				}
			}
		} else {
			currPlayMenuAd = null;
			nativeAdReady = false;
		}
	}

    private void requestNativeAd() {
        nativeAdReady = false;
        nativeAdLoading = true;
        nativeAdEvent_Impression = false; nativeAdEvent_Click = false;
        nativeAdEvent_NoAd_Landscape = false; nativeAdEvent_NoAd_Loading = false;

        final NativeAd nativeAd = new NativeAd(Solitaire.appInstance, "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener(){

            @Override
            public void onError(Ad ad, AdError adError) {
                Map<String, String> params = new HashMap<String, String>();

                String strError = Integer.toString(adError.getErrorCode());
                Log.d("--ab--",strError);
                params.put("code", strError);
                strError = adError.getErrorMessage();
                Log.d("--ab--",strError);
                params.put("message", strError);
                Solitaire.logEvent("NativeAd_Error", params, true);

                nativeAdLoading = false;

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad == nativeAd) {
                    Solitaire.logEvent("NativeAd_Loaded", true);

                    currPlayMenuAd = (NativeAd) ad;
                    nativeAdLoading = false;
                    nativeAdReady = true;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (!nativeAdEvent_Click) {
                    Solitaire.logEvent("NativeAd_Click", true);
                    nativeAdEvent_Click = true;
                }
            }});
        nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        Solitaire.logEvent("NativeAd_Requested", true);
    }

    private void layoutPlayMenuAdViews()
    {
        if (!nativeAdReady || currPlayMenuAd == null) return;
        int adWidth = nativeAdLayout.getWidth(), adHeight = nativeAdLayout.getHeight();
        nativeAdLayout.removeAllViews();

        nativeAdLayout.setBackgroundColor(Color.WHITE);

        final float buttonFontSize = 14.0f + (0.20f - nativeAdScaleFactor)/0.06f * (22.0f - 14.0f),
                adTextScale = 1.0f, adTextFontSize = Shared.convertDpToPixel(10.0f),
                advertisementFontSize = Shared.convertDpToPixel(buttonFontSize/adTextScale),
                adLogoSize = 1.50f;

        ImageView img = new ImageView(Solitaire.appInstance);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nativeAdLayout.addView(img);
        NativeAd.downloadAndDisplayImage(currPlayMenuAd.getAdIcon(), img);

        final AdChoicesView adChoicesIconView;
        adChoicesIconView = new AdChoicesView(Solitaire.appInstance, currPlayMenuAd, true);
        nativeAdLayout.addView(adChoicesIconView);
        // A larger invisible view that forwards its touches to the small AdChoices icon.
        View adChoicesHitbox = new View(Solitaire.appInstance);
        adChoicesHitbox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                return adChoicesIconView.dispatchTouchEvent(me);
            }

        });
        nativeAdLayout.addView(adChoicesHitbox);

        // The TextView adText simply displays the word "Ad" and has no click action.
        TextView adText = new TextView(Solitaire.appInstance);
        adText.setText("Ad");
        adText.setTextColor(Color.BLACK);
        adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adTextFontSize);
        adText.setTypeface(Typeface.DEFAULT_BOLD);
        adText.setGravity(Gravity.LEFT | Gravity.TOP);
        nativeAdLayout.addView(adText);

        // The TextView nativeAdTitle holds the title of the ad.
        TextView nativeAdTitle = new TextView(Solitaire.appInstance);
        nativeAdTitle.setText(currPlayMenuAd.getAdTitle());
        nativeAdTitle.setTextColor(Color.BLACK);
        nativeAdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, advertisementFontSize);
        nativeAdTitle.setTypeface(Typeface.DEFAULT_BOLD);
        nativeAdTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nativeAdTitle.setEllipsize(TextUtils.TruncateAt.END);
        nativeAdLayout.addView(nativeAdTitle);

        // The TextView actionButton shows the ad's call to action.
        TextView actionButton = new TextView(Solitaire.appInstance);
        actionButton.setText(currPlayMenuAd.getAdCallToAction());
        actionButton.setBackgroundColor(Color.rgb(121, 191, 70));
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, advertisementFontSize);
        actionButton.setTypeface(Typeface.DEFAULT_BOLD);
        actionButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        nativeAdLayout.addView(actionButton);

        //-------------------------------------------------------
        // Set ad components according to proportions.

        // icon.
        Shared.setAbsParams(img, 0, 0, adHeight, adHeight);

        // adLogo
        float imgRight = Shared.getAbsParamsRect(img).right;
        float adLogoWidth = adHeight * 0.25f;
        Shared.setAbsParams(adChoicesIconView, imgRight, adHeight - adLogoWidth, adLogoWidth * adLogoSize, adLogoWidth);
        Shared.setAbsParams(adChoicesHitbox, imgRight - adLogoWidth * 0.75f, adHeight - adLogoWidth * 3f,
                adLogoWidth * 3.0f, adLogoWidth * 3.0f);

        // adText
        float adTextWidth = adHeight * 0.30f;
        float adTextBuffer = adHeight * 0.02f;
        Shared.setAbsParams(adText, imgRight + adTextBuffer, 0, adTextWidth, adTextWidth);

        // nativeAdTitle
        float nativeAdTitleWidth = adWidth - adHeight - adTextWidth;
        float adNativeTitleBuffer = adWidth * 0.02f;
        nativeAdTitleWidth *= 0.60f; // allot 60% of the space, minus the buffer.
        nativeAdTitleWidth -= adNativeTitleBuffer;
        float adTextRight = Shared.getAbsParamsRect(adText).right;
        Shared.setAbsParams(nativeAdTitle, adTextRight, 0, nativeAdTitleWidth, adHeight);

        // Limit the title to as many lines as fit in the ad's height.
        int lineHeight = nativeAdTitle.getLineHeight();
        int maxLines = 1;
        if(lineHeight > 0) maxLines = Math.max(adHeight / lineHeight, 1);
        nativeAdTitle.setMaxLines(maxLines);

        // actionButtonWidth.
        float actionButtonBuffer = adHeight * 0.07f;
        float actionButtonWidth = (adWidth - adHeight - adTextWidth) * 0.40f; // allot 40% of the space, minus the buffer.
        actionButtonWidth -= 2 * actionButtonBuffer;
        float actionButtonHeight = adHeight - 2 * actionButtonBuffer;
        Shared.setAbsParams(actionButton, adWidth - actionButtonWidth - actionButtonBuffer, actionButtonBuffer,
                actionButtonWidth, actionButtonHeight);

        // Register the button and the icon for click events.
        List<View> clickableSubViewList = new ArrayList<View>();
        clickableSubViewList.add(actionButton); clickableSubViewList.add(img);
        currPlayMenuAd.unregisterView();
        currPlayMenuAd.registerViewForInteraction(nativeAdLayout, clickableSubViewList);
    }
}
