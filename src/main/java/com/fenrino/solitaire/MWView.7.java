package com.fenrino.solitaire;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.Shared;
import com.fenrino.sfl.dailychallenge.DailyCalendar;
import com.fenrino.sfl.dailychallenge.DailyChallengeArchive;
import com.fenrino.sfl.dailychallenge.DailyChallengePrompt;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

	private Runnable RematchTimerTask;

	private static int LABEL_OVERFLOW_LIMIT = 99999;
	private static String LABEL_OVERFLOW_TEXT = "-----";

	//instance vars
	public Resources resources;
	public int dpi;
	private boolean timeMoves;
	private String moveString;
	private int moves, congratsTime;
	private String winText;
	private long gameTimeElapsed, gameTimeStarted;
	private Foundation[] foundations;
	public Statistics stats;
	private Tableau[] tableaus;
	private Waste waste;
	private Score score;
	private Toolbar toolbar;
	private Stock stock;
	private CardStack[] allStacks;
	protected Deck deck;
	private WinningAnimation winAnim;
	private Stack<Move> undos;
	public boolean replayed;
	private boolean replay;
	private boolean placedLeaderboard;
	public boolean placedLeaderboardIneligibleNotify;
	private boolean terminating;
	private Card[] cards;
	private int winningWins, winningReplayedWins;
	private int randomWins, randomReplayedWins;
	private boolean gameOver;
	private int numHintTapsInARow;
	private String uuid;
	private String alias;
	private long lastDrawTime;
	private boolean drawThree;
	private boolean drawThreeChanged;
	private boolean cycledThroughEntireStock;
	private TextView movesLabel;
	private boolean multi, multiReceivedDisconnectWhileCompleting, multiReceivedForfeitWhileCompleting;
	private boolean shownDailyNoMoreMovesPromptThisDeal;

	private static WhatsNewDialog wnd = null;

	private void checkAllFaceUpAchievement() {
		// Requires stock, waste and all foundations empty, with all 52 cards face up in the
		// tableaus. Any face-down card stops the check.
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

	private void checkAllAcesAchievement() {
		// Requires the first pass through the deck with all 24 stock cards undrawn and every
		// foundation non-empty.
		if (Score.getTimesThroughDeck() == 0 && stock.size() == 24 && Solitaire.playServices != null) {
			for (Foundation f : foundations) {
				if (f.size() == 0) {
					return;
				}
			}

			Solitaire.playServices.unlockAchievement(R.string.achievement_acesup);
		}
	}

	private boolean incMoves(boolean isUndo) {
		checkAllFaceUpAchievement();
		checkAllAcesAchievement();

		numHintTapsInARow = 0;
		// Latches once the deck's draw mode differs from this game's. Once set, the win cannot
		// place on the leaderboard (see checkGameOver).
		if (!drawThreeChanged && deck.drawThree != drawThree) {
			if (!drawThree) {
				cycledThroughEntireStock = false;
			}

			drawThreeChanged = true;
			Solitaire.logEvent("DrawNumChanged");
		}

		// Needs a non-empty undos stack; the move being counted must already be pushed.
		updateHintsAfterMoveMade(undos.peek(), isUndo);

		// Moves where both stack indices fall in 7 to 10 are not counted and return false. Hints
		// and achievements above are still updated for them.
		Move move = undos.peek();
		if (((move.fromStack >= 7) && (move.fromStack < 11))
				&& ((move.toStack >= 7) && (move.toStack < 11))) {
			return false;
		}

		// A pile whose bottom card is rank 13 moved whole onto an empty stack, in either direction
		// between stacks 0 to 6, leaves the board equivalent, so it is not counted.
		if ((move.fromStack >= 0) && (move.fromStack < 7)
				&& (move.toStack >= 0) && (move.toStack < 7)) {
			if (allStacks[move.fromStack].size() == 0
					&& allStacks[move.toStack].get(0).getRank() == 13) {
				return false;
			}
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
				// Past 99999 moves, a fixed placeholder keeps the label from growing.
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

	public int getGameTime() {
		// While running (gameTimeStarted != 0), adds the live span to the banked time. For
		// example, 5000 ms banked plus 1000 ms running gives 6000 / 1000 = 6 seconds.
		return (int) (gameTimeStarted == 0 ? gameTimeElapsed : gameTimeElapsed
				+ (SystemClock.uptimeMillis() - gameTimeStarted)) / 1000;
	}

	private void checkGameOver() {
		// Guards against scoring and counting the same win twice, since this runs after every
		// move.
		if (terminating || gameOver) {
			return;
		}

		if (isGameOver()) {
			if (multi) {
				multiEndMatch();
			}

			cancelAutocompleteSound();
			playVictorySound();
			setGameOver();

			toolbar.removeAutoComplete();
			toolbar.startFlashingPlayButton();

			int time = getGameTime();
			score.endGame(time);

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
				placedLeaderboard = deck.reportWinner(stats.undos,
						stats.hints, uuid, new WinDealScore(alias,
						Score.stdScore, moves, time), Score.isFirstPlay());

				if (placedLeaderboard) {
					// A board placement is withdrawn if the draw mode changed mid-game, and the
					// player is flagged to be told why.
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

			int totalWins = stats.getTotalWinsNoMulti();
			if (totalWins == 1 || totalWins == 100) {
				sendGamesWonXEvent(totalWins);
			}

			congratsTime = time;

			if (!multi) {
				int bestScore = stats.getBestScore();
				int bestTime = stats.getBestTime();
				// A best of zero or less means none is recorded yet. MAX_VALUE lets any finished
				// time or move count match it.
				bestTime = bestTime <= 0 ? Integer.MAX_VALUE : bestTime;
				int bestMoves = stats.getBestMoves();
				bestMoves = bestMoves <= 0 ? Integer.MAX_VALUE : bestMoves;

				// Most combined record first, so a game that beats several bests gets the fullest
				// message.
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

				if (deck.playingAWinner && dpi > 120) {
					if (placedLeaderboard) {
						WinGame.LeaderboardEntry nfew, nscr, nquk;

						nquk = WinGame.getPlayerLeaderboardEntry(deck.getFirstPlays());
						nscr = WinGame.getPlayerLeaderboardEntry(deck.getBestScores());
						nfew = WinGame.getPlayerLeaderboardEntry(deck.getFewestMoveScores());

						// Reports the best rank among the three boards, preferring first play,
						// then best score, on ties. An entry is used only if its score equals this
						// game's score; otherwise it falls through to fewest moves.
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

				if (deck.isPlayingDailyChallenge()) {
					boolean firstTimeWon = DailyChallengeArchive.instance().recordDayWon(
							deck.getDailyChallengeDate(), Score.stdScore, time, moves, getDailyArchiveGameType(deck.drawThree));
					if (firstTimeWon && Solitaire.appInstance != null) {
						Solitaire.appInstance.showCrownGetAnimation = true;
					}
				}
			}

			if (!multi) {
				// The detailed text is shown here only when the congrats screen will not be (the
				// same dpi and setting test as shouldShowCongrats); otherwise winText goes to that
				// screen.
				if (Solitaire.congratsOff || dpi <= 120) {
					if (winText.length() == 0) {
						setMsg(resources.getString(R.string.you_won));
					} else {
						setMsg(winText);
					}
				} else {
					setMsg(resources.getString(R.string.you_won));
				}

				try {
					winAnim = WinningAnimation.generateRandomAnimation(cards, foundations);
					toolbar.hide(true);
				} catch (Exception e) {
				}
			} else {
				setMsgOnUIThread(resources.getString(R.string.multi_win_waiting));
				sendMultiStats();

				// If the opponent forfeited or disconnected while this player was still
				// completing, the win is confirmed locally with type 6 instead of being sent.
				if (multiReceivedForfeitWhileCompleting || multiReceivedDisconnectWhileCompleting) {
					EsObject e = new EsObject();
					e.setInteger("t", 6);

					confirmMultiWin(e);
				} else {
					sendMultiWin();
				}

				// Starts the rematch timer 45 seconds after a multiplayer win.
				postDelayed(RematchTimerTask, 45 * 1000);
			}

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

	public static int getDailyArchiveGameType(boolean isDrawThree) {
		// Index into the archive's per-mode arrays: 0 for draw one, 1 for draw three.
		return isDrawThree ? 1 : 0;
	}

	public void showDailyChallengeReminder() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Prompts are skipped while wnd is set.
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

	public void showTryDailyChallengePrompt() {
		DailyChallengeArchive.DailyDate lastPromptDate = DailyCalendar.getLastTryPromptDate();
		// Asks at most once every 7 days, or right away if never asked.
		if (lastPromptDate == null || new DailyChallengeArchive.DailyDate().getDaysSince(lastPromptDate) >= 7) {
			DailyChallengePrompt.show();
			DailyCalendar.setLastTryPromptDateToToday();
			Solitaire.logEvent("DailyPromptFirstTime", true);
		}
	}

	public boolean showDailyChallengeStuckPrompt() {
		try {
			if (deck.isPlayingDailyChallenge() && !DailyCalendar.shownStuckViewSolutionPrompt && !shownDailyNoMoreMovesPromptThisDeal) {
				DailyChallengeArchive.DayArchive da = DailyChallengeArchive.instance().getDayArchive(deck.getDailyChallengeDate());
				// The +1 counts the current play, so the prompt comes on the third play of an
				// unwon day in this draw mode. The saved flag means it shows only once.
				if (da != null && !da.won && da.playedGameType[getDailyArchiveGameType(deck.drawThree)] + 1 >= 3) {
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

	public void showCongratsScreen() {
		if (Solitaire.appInstance != null) {
			if (shouldShowCongrats()) {
				if (deck.playingAWinner) {
					int bestScore = deck.getBestScore();

					int bestTime = deck.getBestTime();
					// Folds this game into the deck's records, so the screen shows the lower of
					// this result and the stored best.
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

	public void flipStockCard() {
		if (drawThree) {
			flip3();
		} else {
			flip1();
		}

		if (stock.size() == 0) {
			// Emptying the stock counts as one pass through the deck for scoring.
			score.thruDeck(drawThree ? 3 : 1);
			stock.needRedX();
		}

		incMoves();
	}

	public void flip3() {
		int nbr = stock.size();
		// Draws at most three; fewer when the stock is nearly empty.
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
		// Needs a non-empty stock.
		Card c = stock.get(0);
		stock.remove(c);
		waste.animateAdd(c, true);

		lastDrawTime = SystemClock.uptimeMillis();
	}

	public void recycleWasteCards() {
		waste.moveToStack(stock);
		score.thruDeckForScore(drawThree ? 3 : 1);
	}

}
