package com.fenrino.solitaire;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.animation.MWViewPropertyAnimatorManager;
import com.fenrino.sfl.common.CrossPromoTray;
import com.fenrino.sfl.common.Shared;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener, AnimationListener {

	private Solitaire activity;
	private Tableau[] tableaus;
	private Foundation[] foundations;
	private Stock stock;
	private Waste waste;
	private TextView hintLabel;
	private ViewGroup main;
	private Handler handler;
	private Handler handlerMultiConnect;
	private Runnable multiConnectProgressTask;
	private Runnable HintTimerTask;
	private Runnable HintTextTask;
	private int hintNum;
	private boolean hintsActive;
	private Stack<HintMove> hintMoves;
	private Toolbar toolbar;
	private ViewGroup toolbarLayout;
	private SolutionPlayer solutionPlayer;
	private CrossPromoTray crossPromoTray;
	private MWProgressBar multiProgressBar;
	private TextView timeLabel;
	public boolean completing;
	private Context context;
	public Resources resources;
	private long gameTimeStarted;
	private int moved;
	private WinningAnimation winAnim;
	private boolean tapMove;

	private boolean gameOver;
	private boolean terminating;
	private boolean drawThree;
	private boolean dealing;
	private boolean multi;
	private MWEsServer electroServer;
	private String alias;
	private boolean multiConnectFailed;
	private boolean multiConnected;
	private boolean multiFoundOpponent;
	private long multiConnectTimeStarted;
	private ProgressDialog multiConnectProgress;
	private boolean multiMatchStarted;
	private boolean multiShowedNotifyEnd;
	private boolean multiDealtFirstHand;
	private boolean multiMatchEnded;
	private AlertDialog multiVerifyDisconnectAlert;
	private AlertDialog multiAskRematchAlert;
	private Card prevCard;
	private long prevDownTime;
	private long lastTouchDownTime;
	private Intent multiAliasConfig;
	private AlertDialog askAutoCompleteAlert;

	private static float density;

	public int mw;
	public int mh;
	private int multiProgressHeight;

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (Solitaire.appInstance != null)
			Solitaire.appInstance.adDisplayHandler.onTouchCheckCancelAdShowing();

		// Any touch cancels manual and automatic hints, even when the touch itself is ignored
		// below.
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

		// These states consume the touch without acting on it.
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

		// After game over a down event only stops the win animation, asks for a new deal from the
		// stock, or toggles the toolbar.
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
					// Returning false on the down event means this view gets no further events for
					// the gesture.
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
				final int cnt = main.getChildCount();

				movingCardGroup = null;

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
						 // When the stock area is hit, only stock cards may be picked, so an
						 // overlapping card from another stack is ignored there.
						 if (!wasStockHit || fromStock) {
							if (c.getStack() != null) {
								// A face-down tableau card still stops the search, so nothing
								// beneath it is picked up.
								if (c.getShowFront() || fromStock) {
									movingCardGroup = c.getStack().getCardGroup(c);
									movingCardGroup.bringToFront();
									// Keeps the grab point fixed under the finger while dragging.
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
					// An empty stock with waste cards recycles them, unless scoring blocks it.
					if (stock.hit(x, y) && stock.size() == 0 && !Score.stockBlocked() && waste.size() != 0) {
						recycleWasteCards();
						playStockFlipSound();
						startedTimer = true;
					} else {
						if (toolbar.visible && y > mh - toolbar.getToolbarHeight()) {
							break;
						}
						// A tap in the lower half toggles the toolbar, but not when the same tap
						// only dismissed a hint.
						if (y > mh - (mh / 2) && !hintCancelled) {
							toggleToolbarAndMultiScore();
						}
					}
				}

				// The game clock starts on the first card interaction, not on the deal.
				if (startedTimer && gameTimeStarted == 0 && !gameOver) {
					startTimer();
					resumeTimer(false);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				moved++;

				moved += event.getHistorySize();

				// Counts the event plus its batched history samples. Fewer than 6 samples since
				// the down event never move cards.
				if (moved < 6) {
					break;
				}
				if (Math.abs(prevX - x) < tolerance / 3 && Math.abs(prevY - y) < tolerance / 3) {
					break;
				}

				if (!movedTooFar) {
					int absx = Math.abs(downX - x);
					int absy = Math.abs(downY - y);
					// Once the finger leaves the tolerance box around the down point, the gesture
					// stays a drag until the next down event.
					if (absx > tolerance || absy > tolerance) {
						movedTooFar = true;
					}
				}

				// Inside the tolerance box, a drag only starts after the finger has been held for
				// 1000 ms. Zeroing lastTouchDownTime lets later moves in the same gesture pass
				// this check.
				if (!movedTooFar) {
					if (event.getEventTime() - lastTouchDownTime < 1000)
						break;
					lastTouchDownTime = 0;
				}

				if (movingCardGroup != null) {

					if (movedTooFar) {
						for (Card c : movingCardGroup.cards) {
							c.cancelShake();
						}
					}

					CardStack stack = movingCardGroup.getStack();
					if (stack == null || stack.getClass() != Stock.class) {
						// Stock cards are never dragged. Waste cards can't be dragged within 500
						// ms of lastDrawTime.
						if (stack == null || stack.getClass() != Waste.class || event.getEventTime() - lastDrawTime >= 500) {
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

							// Despite its name, prevDownTime holds the time of the previous
							// release, set below. A release within 750 ms of it on the same single
							// card counts as a double tap and sends the card to a foundation.
							long elapsedMillis = eventTime - prevDownTime;

							if (elapsedMillis < 750
									&& (movingCardGroup.getFirst() == prevCard && moveToFoundation(movingCardGroup))) {
								incMoves();
								playTapMoveSound();
								checkGameOver();
								break;
							} else {
								// A tap without dragging tries every foundation first, then the
								// tableaus. The 250 ms gap after the previous release keeps a
								// double tap from also firing this.
								if (tapMove && !movedTooFar) {
									if ((!movingCardGroup.getFirst().animating || (stack != null && stack.getClass() == Waste.class))
											&& eventTime - prevDownTime > 250) {

										for (int i = 0; i < 4; i++) {
											if (foundations[i].add(movingCardGroup, true)) {
												// The picked group was raised above the toolbar on
												// the down event. In landscape the toolbar is raised
												// again after a drop on the fourth foundation.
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
											movingCardGroup.getStack().repaint();

											// Shaking restarts only if some card is not already
											// shaking, and the sound plays once per group.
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
								movingCardGroup.animateToDest();
							}
						}
					}
					// Only single cards are remembered for the double-tap check.
					if (movingCardGroup.size() == 1)
						prevCard = movingCardGroup.getFirst();
					else
						prevCard = null;
					prevDownTime = eventTime;
				}
				movingCardGroup = null;
				break;

			case MotionEvent.ACTION_CANCEL:
				// Repainting the source stack puts the dragged cards back in place.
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

	private AlertDialog askAlert;

	private boolean autoHintsActive;

	private boolean movedTooFar;

	private static int animationsAndSounds;

	private int downX;
	private int downY;

	private int offsetX;
	private int offsetY;
	private long lastDrawTime;

	private int prevX;
	private int prevY;
	private int tolerance;

	private CardGroup movingCardGroup = null;

	private void beginMultiplayer() {
		// With no alias, the alias screen opens first. onActivityResult restarts multiplayer when
		// it returns with request code 10101.
		if (aliasIsEmpty()) {
			multiAliasConfig = new Intent(context, AliasConfig.class);
			multiAliasConfig.putExtra("MULTI_ALIAS_REQUEST", true);
			activity.startActivityForResult(multiAliasConfig, 10101);
		} else {

			// An unfinished solo game counts as lost before the match replaces it.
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
			// Cancel, back and the negative button all end multiplayer.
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
			// Removes the task from the previous handler before replacing the handler, so the old
			// one stops posting it.
			if (handlerMultiConnect != null)
				handlerMultiConnect.removeCallbacks(multiConnectProgressTask);
			handlerMultiConnect = new Handler();
			multiConnectTimeStarted = SystemClock.uptimeMillis();

			Shared.showDialog(multiConnectProgress);
			handlerMultiConnect.postDelayed(multiConnectProgressTask, 100);

			connectElectroServer();

		}
	}

	public void stopHintsIfActive() {

		if (hintsActive) {

			if (hintNum > 0 && hintMoves.size() > hintNum - 1) {
				HintMove phm = hintMoves.get(hintNum - 1);
				phm.remove(main);
			}
			hintsActive = false;
			if (hintLabel != null)
				hintLabel.setText("");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10101) {
			if (resultCode == Activity.RESULT_OK) {
				multiAliasConfig = null;
				postDelayed(new Runnable() {
					@Override
					public void run() {

						// The retry is dropped if the activity is shutting down during the 100 ms
						// delay.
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

	private void layoutMultiScore() {
		// Skipped while the bar is moving so its target is not changed mid-animation.
		if (multiProgressBar != null && !multiProgressBar.isInMotion()) {

			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels with rounding, e.g. 32 dp at density 1.5 gives 48 px. The
			// width is 360 dp capped at the screen width, centred.
			multiProgressHeight = (int) (32 * scale + 0.5);
			int multiProgressWidth = Math.min(mw, (int) (360 * scale + 0.5));

			AbsoluteLayout.LayoutParams layoutProgress = new AbsoluteLayout.LayoutParams(multiProgressWidth, multiProgressHeight,
					mw / 2 - multiProgressWidth / 2, toolbar.visible ? getMultiScoreHighPosition() : getMultiScoreLowPosition());

			multiProgressBar.setLayoutParams(layoutProgress);
			multiProgressBar.bringToFront();
		}
	}

	private int getMultiScoreLowPosition() {
		// In landscape the bar also clears the time label plus 2 px.
		return mh - multiProgressHeight - (mw > mh ? (timeLabel.getHeight() + 2) : 0);
	}

	private int getMultiScoreHighPosition() {
		return mh - toolbar.getHeight() - multiProgressHeight;
	}

	private void toggleMultiScore() {
		if (multiProgressBar != null && !multiProgressBar.isInMotion()) {
			multiProgressBar.bringToFront();
			// Called after the toolbar has toggled, so a visible toolbar means moving up from low
			// to high.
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
	 * Order matters: layout uses the toolbar state before the toggle, then the bar animates toward
	 * the position for the new state.
	 */
	private void toggleToolbarAndMultiScore() {
		layoutMultiScore();
		toolbar.toggle();
		toggleMultiScore();
	}

	private void multiEndMatch() {
		multiMatchEnded = true;
		stopTimer();
		// removeAutoComplete always runs on the UI thread, whatever thread ends the match.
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
	 * Unlike multiEndNotify, this dialog is shown even if an end notice was already shown.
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
								// Store 1 opens the Amazon listing, any other value opens the Play
								// market page.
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

	private void multiEndNotify(final String message) {
		// Only the first end notice of a match is shown. Cleanup below runs on every call.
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

	private boolean aliasIsEmpty() {
		// "." is also treated as no alias.
		return alias == null || alias.equals("") || alias.equals(".");
	}

	private void connectElectroServer() {
		// Closes any existing connection before creating a new one.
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
		// The user name gets an "A_" prefix, and is set only when an alias exists.
		if (!aliasIsEmpty())
			electroServer.setUserName("A_" + alias);
		electroServer.connect();
	}

}
