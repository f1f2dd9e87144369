package com.fenrino.solitaire;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive;
import com.fenrino.sfl.dailychallenge.DailyToast;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

// view for custom draw
public class MWView extends View
		implements MWEsServer.IMWEsServerListener, AnimationListener {

	// settings
	private static int animationsAndSounds;
	public static boolean sounds;
	
	// flags
	private boolean tapMove;
	private boolean timeMoves;
	private boolean drawThree;
	private boolean drawThreeChanged;
	public boolean rightHand;
	public  boolean backUndo;
	private boolean useAutoHints;
	private ShuffleType prevDealShuffle;

	// used for auto hints
	private Handler autoHintsHandler;
	private Runnable AutoHintStartTask;
	private Runnable HintTimerTask;
	
	// skips the full screen ad on the next deal
	private boolean skipFirstAd;

	/**
	 * The toString values are sent as the "shuffle" analytics parameter, so renaming them changes
	 * the reported data.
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

	public static int celebrationIntensityLevel = 0;
	private int celebrationCountAutoComplete = 0;

	
	// replay
	private boolean replay;
	public boolean replayed;

	// orientation
	private int orientation;
	
	// multi-player
	private boolean multi;
	private String alias;
	
	// stats
	public  Statistics stats;
	private boolean terminating;
	private int randomDeals;
	private int winningDeals;
	private int replayDeals;

	// layout order
	int tempnum, layouti, layoutk, layoutCount;
	
	// model objects
	protected Deck deck;
	private Stock stock;
	private Score score;
	
	// stack of moves allowing undo
	private Stack<Move> undos;
	
	// game status
	public boolean completing;
	public boolean placedLeaderboardIneligibleNotify;
	private boolean timerStarted;
	private boolean gameOver;
	private long gameTimeStarted;
	private long gameTimeElapsed;
	private int moves;
	private boolean seenValidMove;
	private boolean cycledThroughEntireStock;
	private int cycleStartWasteSize;
	
	// dealing state
	private boolean dealing;
	private int cardCount;
	
	private boolean multiMatchEnded;
	private int multiTheirScore;
	
	private String pendingDailyChallengeToastToShow;
	
	// user prefs
	private static boolean delaySettingsMapSetup = true;
	private static Map<String, String> userSettingsMap1 = new HashMap<String, String>();
	private static Map<String, String> userSettingsMap2 = new HashMap<String, String>();

	// user prefs for treasure data
	private static Map<String, Object> treasureDataSettingsMap = new HashMap<String, Object>();

	private boolean shownDailyNoMoreMovesPromptThisDeal;
	
	// winning
	private boolean autoCompleteAsked;
	
	// widgets
	private Toolbar toolbar;
	private TextView msgLabel;
	private TextView hintLabel;
	private int numHintTapsInARow;

	// prompt offering a random deal when no winning deal is available
	private AlertDialog askAlert;

	private ViewGroup main;

	private Handler handler;
	
	// hints
	private Stack<HintMove> hintMoves;
	
	// Vegas scoring
	private Random vegasRand;
	
	private int nativeAdGameCount;

	public void deal(boolean winner, boolean daily, boolean dealFTUE, DailyChallengeArchive.DailyDate prevDailyChallengeDate) {

if (!completing && !terminating) {
	// A winning deal is requested only when deck.getAWinner() returns true; multiplayer and daily
	// deals skip that check. Otherwise the deal is abandoned and the user is asked whether to play
	// a random deal instead.
	if (multi || !winner || daily || deck.getAWinner()) {

		// A multiplayer deal drops any Daily Challenge date so it is not counted or logged as a
		// Daily Challenge.
		if (multi && deck.isPlayingDailyChallenge()) {
			deck.clearDailyChallengeDate();
		}
		// A replayed Daily Challenge also shows the toast and updates the timestamp, which is
		// stored in seconds.
		if (daily || (replay && deck.isPlayingDailyChallenge())) { // normal or replayed "daily challenge"
			pendingDailyChallengeToastToShow = Solitaire.appInstance.getString(R.string.playing_daily_challenge, deck.getDailyChallengeDate().toUserFriendlyString());

			// remember when the Daily Challenge was last played
			Solitaire.settings.edit().putLong("treasureDataLastDailyChallengeDate", System.currentTimeMillis()/1000).apply();
		}

		// appInstance may be null here, so it is checked before use.
		if (Solitaire.appInstance != null) {
			Solitaire.appInstance.showCrownGetAnimation = false;
		}		

		// Layout counters restart at zero for every deal.
		layouti = layoutk = layoutCount = tempnum = 0;
		replayed = replay;
		toolbar.removeAutoComplete();
		toolbar.stopFlashingPlayButton();

		// clear the red X on the stock
		stock.noRedX();

		dealing = true;
		timerStarted = false;

		cardCount = cycleStartWasteSize = 0;
		cycledThroughEntireStock = seenValidMove = false;
		numHintTapsInARow = 0;

		if (!replay) {
			shownDailyNoMoreMovesPromptThisDeal = false;
		}

		// ensure the timer is stopped
		stopTimer();

		// for hints
		for (HintMove hm : hintMoves) hm.remove(main);
		hintMoves.clear();
		
		if (handler != null) {
			// cancel the pending hint timer
			handler.removeCallbacks(HintTimerTask);
			hintLabel.setText("");
		}
		if (autoHintsHandler != null) {
			autoHintsHandler.removeCallbacks(AutoHintStartTask);
		}
		
		// record a loss if the previous game was not won
		if (!gameOver && !multi) {
			// Must run before drawThree and deck.drawThree are reloaded and before moves is reset
			// below, because the loss is recorded with the previous game's move count and draw
			// mode.
			statsGameLost(prevDailyChallengeDate);
		}
		
		Score.loadingGame = true;
		
		// reload the draw setting; a replay keeps the deck's own
		if (Solitaire.settings != null) {
			drawThree = Solitaire.settings.getBoolean("DrawThree", false);
			// A replay keeps the deck's current draw mode so the same deal is repeated as before;
			// only new deals take the saved setting.
			if (!replay) deck.drawThree = drawThree;
		}
		
		drawThreeChanged = placedLeaderboardIneligibleNotify = false;
		
		clearCards();
		
		// set up the deal type
		if (multi) {
			toolbar.removeWinningButton();
			toolbar.removeDailyButton();
		} else if (winner) {
			++winningDeals;

			boolean firstPlay = true;

			// The deal counts as a first play unless the archive already has this date for the
			// deck's draw mode.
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
						deck.setPlayingAWinner(false);
					} else { 
						deck.shuffle();
					}
				} else {
					deck.shuffle();
				}

			} else if (dealFTUE) {
				deck.dealFTUE();
			} else {
				deck.shuffle();
			}
		}
		
		sendGameDealtEvent();
		
		// always disable replay flag
		replay = autoCompleteAsked = false;

		// set game state
		gameOver = false;
		moves = 0;
		// Zeroing the elapsed time here means the stats for the previous game must already be
		// recorded above.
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
		score.newGame(timeMoves, multi);
	
		updateScoreLabel();
		resetTimeAndMovesLabel();

		if (Solitaire.appInstance != null) {
			Solitaire.appInstance.congratsDone(false);

			Solitaire.appInstance.winGameDone();

			Solitaire.appInstance.googleDone(false);

			Solitaire.appInstance.dailyCalendarDone(true);
		}

		// Counts every deal, including multiplayer, toward the native ad request.
		++nativeAdGameCount;

		requestNativeAdIfNeeded();

		// Multiplayer deals never show the full-screen ad, and skipFirstAd suppresses it for
		// exactly one deal because it is cleared right after.
		boolean showAd = !multi && !skipFirstAd;

		skipFirstAd = false;

		if (showAd) {
			// The rest of the deal (toast, shuffle sound, finishDeal) runs only when the ad
			// handler invokes this callback.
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

	private void resumeDealSequence() {

		// Shown after any ad so the toast is not hidden by it, and cleared so it appears once per
		// deal.
		if (pendingDailyChallengeToastToShow != null) {
			DailyToast.show(pendingDailyChallengeToastToShow, false);

			this.pendingDailyChallengeToastToShow = null;
		}

		if (playShuffleSound()) {
			try {
				// Creating a Handler needs a Looper on the current thread; if it throws, the catch
				// still finishes the deal. With the sound, finishDeal runs after
				// getShuffleSoundDuration() milliseconds.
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
	
	private ShuffleType getCurrentShuffleType(boolean useReplay) {

		 // Precedence is multi, then replay (only when useReplay), then daily, then winning, else
		 // random. A replayed winning deal reports REPLAY when useReplay is true and WINNING when
		 // false.
		 return multi ? ShuffleType.MULTI : (useReplay && replayed) ? ShuffleType.REPLAY : deck.isPlayingDailyChallenge() ? ShuffleType.DAILY : deck.playingAWinner ? ShuffleType.WINNING : ShuffleType.RANDOM;
	}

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
		// Stored without the replay flag, so a replayed Daily Challenge is remembered as DAILY.
		// The check above passes true, so a replay that follows a Daily Challenge falls to the
		// default case and logs nothing.
		prevDealShuffle = getCurrentShuffleType(false);
	}
	
	private void sendGameWonEvent() {
		sendGameEvent(false);
	}
	
	// Win and Deal game events share a lot of things - consolidate that here
	private void sendGameEvent(boolean isDeal) {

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

	public void sendGamesWonXEvent(int xValue) {
		// value must be 1 or 100
		if (xValue != 1 && xValue != 100) {
			Log.i("MWView", "sendGamesWonXEvent() with value: " + xValue + ", should only be 1 or 100");
		} else {
			Solitaire.logEvent("Games Won: "+Integer.toString(xValue));
		}
	}
	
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
		
		// Until delaySettingsMapSetup is cleared the static maps keep their old contents, and
		// sendUserSettingsEvents sends whatever they hold.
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
			
			// Background index 3 and card back index 999 are reported as "Custom"; every other
			// index is reported as its number.
			if (tempImg == 3) tempS = "Custom";
			
			String backSetting = tempS;
			
			tempImg = Solitaire.settings.getInt("CardBacks", 0);
			tempS = Integer.toString(tempImg);
			
			if (tempImg == 999) tempS = "Custom";
			
			String cardBacksSetting = tempS;
			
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
			
			// An alias must be longer than one character to count as created; null, empty and
			// one-character aliases report "No".
			String nicknameCreatedSetting = (alias != null && alias.length() > 1) ? "Yes" : "No";
			
			String cardsFaceKey = Solitaire.settings.getString("cfValue", "STD_BOLD");

			String drawThreeSetting = drawThree ? "3" : "1";
			String scoringSetting;
			
			// Keep this mapping the same as in addBasicGameSettingsToMap: 0 is None, 2 is Vegas or
			// Vegas Cumulative, anything else is Standard.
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
	 * Returns the shared static map itself, so callers see later updates and their changes affect
	 * every instance.
	 */
	public Map<String, Object> getTreasureDataSettingsMap() {
		return treasureDataSettingsMap;
	}
	
	// no winning deal available: offer a random deal instead
	private void askIfNoWinningAvailable() {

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

				// Runs on every dismissal, including both buttons, so the timer paused on show is
				// always resumed.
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
		statsGameLost(deck.getDailyChallengeDate());
	}

	// record a loss if any move was made
	private void statsGameLost(DailyChallengeArchive.DailyDate dailyChallengeDate) {

		// A game with no moves is not counted as a loss, so dealing again right away changes no
		// stats.
		if (moves > 0) {
			int tot = 0;

			// A null date means the game was not a Daily Challenge, so only the general stats are
			// updated.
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
		try {
			// If "S" is missing or not an integer, the previous opponent score is kept.
			multiTheirScore = eso.getInteger("S");
		} catch (Throwable t) {
		}
		// The label is refreshed only once the match has ended; before that the stored score waits
		// for the next refresh.
		if (multiMatchEnded) {
			// callbacks arrive on a background thread
			Solitaire.appInstance.runOnUiThread(new Runnable() {
				public void run() {
					updateScoreLabel();
				}
			});
		}
	}

	public void refreshLabels() {
		// After game over the labels are left as they were at the end.
		if (!gameOver) {
			updateScoreLabel();
			updateTimeLabel();
			updateMovesLabel();
		}
	}
}
