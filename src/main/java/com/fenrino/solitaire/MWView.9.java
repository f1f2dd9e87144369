package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.electrotank.electroserver5.client.api.EsMessageType;
import com.electrotank.electroserver5.client.api.EsPrivateMessageEvent;
import com.electrotank.electroserver5.client.api.EsUserUpdateAction;
import com.electrotank.electroserver5.client.api.EsUserUpdateEvent;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.fenrino.ElectroClient.MWEsConstants;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.Shared;

/**
 * Game view. The members here handle the multiplayer match flow:
 * connection handling, match start, private message handling,
 * rematch prompts, win confirmation and ending a multiplayer game.
 */
public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener
{
	/**
	 * Move counts above this are shown as LABEL_OVERFLOW_TEXT.
	 */
	private static int LABEL_OVERFLOW_LIMIT = 99999;
	private static String LABEL_OVERFLOW_TEXT = "-----";

	private Score score;
	public Statistics stats;
	protected Deck deck;
	private Solitaire activity;
	private boolean terminating;
	private long gameTimeStarted;
	private long gameTimeElapsed;
	private int moves;
	private String timeString;
	private String moveString;
	private TextView movesLabel;
	private TextView timeLabel;
	private boolean dealing;
	public boolean completing;
	private ProgressDialog multiConnectProgress;
	private Handler handlerMultiConnect;
	private long multiConnectTimeStarted;
	private MWEsServer electroServer;
	private MWProgressBar multiProgressBar;
	private AlertDialog multiAskRematchAlert;
	private Toolbar toolbar;
	public Resources resources;

	// MULTIPLAYER

	private boolean gameOver;
	private boolean skipFirstAd; // skip displaying the next ad once
	private boolean multi;
	private boolean multiConnected;
	private boolean multiConnectFailed;
	private boolean multiExchangedGameInfo;
	private boolean multiDealtHand;
	private boolean multiDealtFirstHand;
	private boolean multiFinishedDealingHand;
	private boolean multiMatchStarted;
	private boolean multiMatchEnded;
	private boolean multiReceivedWinConfirmation;
	private boolean multiReceivedForfeitWhileCompleting;
	private boolean multiReceivedDisconnectWhileCompleting;
	private int multiTheirScore;
	private boolean multiAskedUserRematch;
	private boolean multiWantRematch;
	private boolean multiReceivedRematch;
	private boolean multiSentConfirmRematch;
	/**
	 * Written by the message handler and read from other threads.
	 */
	private volatile long multiStatsLastTimeReceived;
	private boolean multiFoundOpponent;
	private boolean drawThree;

	// connection

	@Override
	public void onMWEsServerNotification(MWEsConstants.MWEsNotification n) {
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
					// Registered only once per session because of the multiFoundOpponent guard.
					// This happens before multiStartMatch so that the guest's ready message is not
					// missed.
					electroServer.getElectroServer().getEngine().addEventListener(EsMessageType.PrivateMessageEvent, this, "onEsPrivateMessage", EsPrivateMessageEvent.class);
					electroServer.getElectroServer().getEngine().addEventListener(EsMessageType.UserUpdateEvent, this, "onEsUserUpdate", EsUserUpdateEvent.class);
					multiStartMatch();
				}
			} else if (n == MWEsConstants.MWEsNotification.ConnectFailed) {
				// Each connection stage resets multiConnectTimeStarted, so this 45000 ms window
				// counts from the last stage reached. For example, a failure 30 s after Connected
				// is retried 1000 ms later, but one 50 s after it sets multiConnectFailed and
				// stops retrying.
				if (SystemClock.uptimeMillis() - multiConnectTimeStarted < 45000) {
					handlerMultiConnect.postDelayed(new Runnable() { // retry
						public void run() {
							connectElectroServer();
						}
					}, 1000);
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

	private Runnable RematchTimerTask;
	private void multiStartMatch() {
		removeCallbacks(RematchTimerTask); // stop any running rematch alert timers
		multiResetMatch();
		// Only the host shuffles and sends the game. The guest waits for the type 2 message and
		// deals from it.
		if (electroServer.hostIsMe()) {
			multiExchangedGameInfo = true;
			Solitaire.appInstance.runOnUiThread(new Runnable() {
				public void run() {
					setMsg("");
					// A deck for which getAWinner() is true is sent as is, without reshuffling.
					if (!deck.getAWinner()) {
						deck.shuffle();
					}
					multiResetRematch();
					sendMultiGame();
				}
			});
		}
	}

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
					// Waits only while a deal has started but not finished, sleeping 100 ms per
					// step for up to 50 steps (5000 ms). An interrupted sleep does not add to
					// count.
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

	private String getMultiTimesUpString() {
		String s = resources.getString(R.string.multi_timesup) + "  ";
		// The opponent's running score is compared with ours: lower means we win on time, equal
		// means a tie.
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

							// Only the first deal message per match is handled, and duplicates are
							// ignored. The host sets this flag itself in multiStartMatch, so it
							// never handles a deal message.
							if (!multiExchangedGameInfo) {
								multiExchangedGameInfo = true;
								setMsgOnUIThread("");

								int gid = o.getInteger("GI");
								if (o.getBoolean("D3") != drawThree) {
									android.util.Log.d("SolitaireMulti", "host sent incorrect drawThree");
								}

								// decode deck, or find identical deck by gid, or shuffle a new deck
								byte[] deckBytes = o.getByteArray("D");
								// Fallback order: the compact deck bytes, then a stored deck found
								// by gid, accepted only if its gid string equals gid, and
								// otherwise a fresh random shuffle.
								if (!deck.decodeDeckCompact(deckBytes)) {
									if (!deck.getThisWinner(gid, false) || deck.getGid() == null || !deck.getGid().equals("" + gid)) {
										android.util.Log.d("SolitaireMulti", "replaced corrupt deck with random shuffle");
										deck.shuffle();
									}
								}

								// Tells the host we are ready. The host deals on this message
								// unless it has already dealt.
								sendMulti(4); // ready for deal

								multiResetRematch();
								multiDeal();
							}
						} else if (i == 4) { // ready for deal
							if (!multiDealtHand) {
								multiDeal();
							}
						} else if (i == 3) { // running total of player score
							multiStatsLastTimeReceived = SystemClock.uptimeMillis();
							multiUpdateScoreLabel(o);
						} else if (i == 5) { // won
							// The match already ended here, meaning we reported our own result
							// first. Their win is then only a confirmation, and it is used only if
							// we finished the game.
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
							// A forfeit during completing is only recorded, so the finishing game
							// is not cut short.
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

							// An offer that arrives while completing is stored so it can be
							// answered once the rematch prompt is accepted.
							if (completing) {
								multiReceivedRematch = true;
							}

							if (matchHasAlreadyEnded) {
								multiReceivedRematch = true;
								multiRespondRematch();
							}
						} else if (i == 12) { // rematch confirmations

							// A confirmation starts the match only if our match has ended or the
							// user already chose yes.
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

	private void multiRespondRematch() {
		// Sends the confirmation at most once, and only when we said yes and their offer has
		// arrived. Either can happen first, so both the yes button and the offer handler call
		// this.
		if (!multiSentConfirmRematch && multiWantRematch && multiReceivedRematch) {
			multiSentConfirmRematch = true;
			sendMulti(12);
			multiStartMatch();
		}
	}

	private void multiResetMatch() {
		completing = false;
		dealing = false;
		score.newGame(false, true);
		// stats may still be null on the first reset.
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
		// -1 marks that no score update has been received in this match.
		multiStatsLastTimeReceived = -1;

		gameTimeStarted = 0;
		gameTimeElapsed = 0;

		// reset progress bar
		Solitaire.appInstance.runOnUiThread(new Runnable() {
			public void run() {
				// The runnable runs later on the UI thread, so terminating is checked at run time.
				if (!terminating && multiProgressBar != null) {
					multiProgressBar.reset();
				}
			}
		});
	}

	private void multiAskUserRematchFormat(int msgStringId) {
		multiAskUserRematch(String.format(resources.getString(msgStringId), electroServer.getTheirName()));
	}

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

									// A rematch is wanted only while the connection is still open.
									// Otherwise the match ends with the disconnected notice.
									multiWantRematch = electroServer.isConnected();
									clearCards();
									timeLabel.setText(timeString + " 0:00");
									if (multiWantRematch) {
										setMsg(String.format(resources.getString(R.string.multi_rematch_waiting), electroServer.getTheirName()));

										// The host makes the offer. The guest only confirms, and
										// does so once the host's offer is here.
										if (electroServer.hostIsMe()) {
											sendMulti(11); // ask for one rematch with this user
										} else {
											multiRespondRematch();
										}

										// Restarts the 45 s timeout now that the user has
										// answered. Every path that answers or starts a match
										// removes it first.
										postDelayed(RematchTimerTask, 45000); // start the 45 second rematch timeout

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

					postDelayed(RematchTimerTask, 45000); // start the 45 second rematch timeout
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

	private void confirmMultiWin(EsObject o) {

		// Processes only the first confirmation, and only after the local match has ended. Later
		// result messages for the same match are ignored until multiResetMatch clears the flag.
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
				// Lower time wins, and moves break a tie in time. With Score.endTime 120, their
				// 125 means we win; with both at 120, their 80 moves against our 90 means they
				// win.
				if (theirTime > Score.endTime || (theirTime == Score.endTime && theirMoves > moves)) {
					alertMsg = String.format(resources.getString(R.string.multi_win_confirmed), electroServer.getTheirName());
					stats.multiEndMatch(Statistics.MultiEndState.WON_CONFIRMED);
				} else if (theirTime == Score.endTime && theirMoves == moves) {
					alertMsg = String.format(resources.getString(R.string.multi_you_tied), electroServer.getTheirName());
					stats.multiEndMatch(Statistics.MultiEndState.TIED);
				} else {
					// The time is sent in seconds and split here for display. For example, 125
					// gives 2 and 5.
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

	private void checkMultiWin(EsObject o) {
		String alertMsg;

		int theirTime = o.getInteger("T");
		int theirMoves = o.getInteger("M");
		int theirHints = o.getInteger("H");
		int theirUndos = o.getInteger("U");

		EsObject oReply = new EsObject();

		// We lose if we have not finished (gameOver false), if they were faster, or if the times
		// are equal and they used fewer moves. Only the win reply (13) carries our moves, time,
		// undos and hints, so the opponent can compare them in confirmMultiWin.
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

		// Our score goes with every reply, whatever the result.
		oReply.setInteger("S", Score.stdScore);
		electroServer.sendData(oReply);

		multiUpdateScoreLabel(o);

		multiAskUserRematch(alertMsg);
	}

	private void multiDeal() {
		multiDealtHand = true;
		// None of the reset methods here clear this flag, so multiHasDealtFirstHand stays true
		// after the first multiplayer deal.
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
			// The server is closed before this view stops listening, so close-time notifications
			// can still arrive here.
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

					// Cards are cleared only if no deal started or the deal has finished, so a
					// deal in progress is not cleared midway.
					if (!multiDealtHand || multiFinishedDealingHand) {
						clearCards();
					}

					toolbar.show(false); // updates toolbar state
                }
            }
        });

		// skipFirstAd suppresses a single ad and is cleared on each request, shown or not.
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

}
