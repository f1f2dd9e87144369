package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.electrotank.electroserver5.client.extensions.api.value.EsObject;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CrossPromoTray;
import com.fenrino.sfl.common.Shared;
import java.util.Stack;

public class MWView extends View
  implements MWEsServer.IMWEsServerListener, AnimationListener 
{
	private int moves;
	private boolean gameOver;
	protected Deck deck;
	private int cycleStartWasteSize;
	private boolean cycledThroughEntireStock;
	private CardGroup movingCardGroup = null;
	
	private ViewGroup main;
	public Resources resources;
	private int multiLastSentScore;
	private Toolbar toolbar;
	private ImageManager imageManager;
	private Tableau[] tableaus;
	public boolean completing;
	private boolean dealing;
	private boolean autoCompleteAsked;
	private boolean timeMoves;
	private boolean drawThree;
	private Foundation[] foundations;
	private boolean timerPaused;
	public Statistics stats;
	private long gameTimeStarted;
	private long gameTimeElapsed;
	private int hintNum;
	private Stack<HintMove> hintMoves;
	private int numHintTapsInARow;
	private AlertDialog askAutoCompleteAlert;
	private boolean terminating;
	private ViewGroup toolbarLayout;
	private MWEsServer electroServer; 
	private boolean seenValidMove;
	private Waste waste;
	private Stock stock;
	public static boolean sounds;
	private Handler handler;
	private Handler resumeTimerHandler;
	private Handler cleanupHandler;
	private boolean timerStarted;
	private boolean multi;
	private boolean multiMatchEnded;
	private String timeString;
	private TextView timeLabel;
	private String alias;
	private String uuid;
	private CrossPromoTray crossPromoTray;
	private MWProgressBar multiProgressBar;

	private void sendMulti(int msgType) {
		sendMulti(msgType, null);
	}
	
	private void sendMulti(int msgType, EsObject data) {
		if (data == null) {
			data = new EsObject();
		}
		// The type is written into the caller's object, and a null object is replaced by a new
		// empty one.
		data.setInteger("t", msgType);
		electroServer.sendData(data);
	}
	
	private void sendMultiGame() {
		EsObject data = new EsObject();
		data.setBoolean("D3", drawThree);
		int gidNumeric = 0;
		try {
			// A non-numeric game id is sent as 0.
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
	
	private void sendMultiStats() {
		if (multiLastSentScore == Score.score) {
		}
		EsObject data = new EsObject();
		data.setInteger("M", moves);
		// Cards not yet on a foundation. For example, foundations holding 3, 0, 5 and 1 cards give
		// 43.
		int cardsLeft = 52; 
		for (Foundation f : foundations) {
			cardsLeft -= f.size();
		}
		data.setInteger("C", cardsLeft);
		data.setInteger("S", Score.stdScore);
		sendMulti(3, data);
		multiLastSentScore = Score.stdScore;
	}

	private Runnable TimerTask;
	private void updateTimeLabel() {
		if (!playingSolution()) {
			int tot;
			if (multi) {
				// Multiplayer counts down from 300000 ms and is clamped at 0, so once time is up
				// every tick sees 0. For example, 120500 ms after the start: (300000 - 120500) /
				// 1000 = 179 seconds left.
				tot = Math.max(0, (int) (300000L - (SystemClock.uptimeMillis() - gameTimeStarted))/1000);
				if (multiProgressBar.isHardwareAccelerated()) {
					multiProgressBar.setProgress(300000 - tot * 1000);
				}
				if (!gameOver && tot == 0) {
					// Read before multiEndMatch runs, so the rematch prompt depends on the state
					// before this call.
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
				// 35999 s is 9:59:59, and anything longer shows a placeholder. For example, tot =
				// 3725 gives hrs 1, mins 2, secs 5, shown as "1:02:05".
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
	
	public void startTimer() {
		// A TimerTask is posted only when there is no handler, the game is over, or the timer is
		// not started. An existing handler is reused unless the game is over, in which case a new
		// one is created.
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
	
	public void stopTimer() {
		if (handler != null) {
			try {
				handler.removeCallbacks(TimerTask);
			} catch (Throwable t) {				
			}
			// Dropping the handler makes the next startTimer create a fresh one. Any delayed
			// resume is cancelled as well.
			handler = null;
		}
		if (resumeTimerHandler != null) {
			resumeTimerHandler.removeCallbacksAndMessages(null);
		}
		timerStarted = false;
	}
	
	public void pauseTimer(){
		if (!multi) {
			if (resumeTimerHandler == null) {
				resumeTimerHandler = new Handler();
			}
			resumeTimerHandler.removeCallbacksAndMessages(null);
			// gameTimeStarted == 0 marks a paused clock. Running time is folded into
			// gameTimeElapsed only once, so repeated pauses never count the same stretch twice.
			// Multiplayer is never paused because its countdown runs on uptime alone.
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
	
	public void resumeTimer(boolean delay) {
		int delayMs = delay ? 3000 : 0;
		if (resumeTimerHandler == null) {
			resumeTimerHandler = new Handler();
		}
		// Only the most recent pending resume survives. The runnable restarts the clock only if it
		// is still paused, so an extra resume is harmless.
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
	
	private Runnable cleanupTask;
	
	private Runnable cleanupSoundTask;
	public void autoComplete(boolean yes) {
		if (!completing) {
			if (yes) {
				movingCardGroup = null;
				stopHintsIfActive();
				toolbar.removeAutoComplete();
				completing = true;
				cleanupHandler = new Handler();
				cleanupHandler.post(cleanupTask);
				// Both runnables go to the same handler, so the cleanup step runs before its sound
				// task.
				cleanupHandler.post(cleanupSoundTask);
			} else {
				toolbar.showCompleteButton();
			}
			// Resumes immediately when auto-completing and after a 3 s delay otherwise. Every path
			// out of the auto-complete dialog ends here, which undoes the pause taken on show.
			resumeTimer(yes ? false : true);
		}
	}

	private void askAutoComplete() {
		if (terminating || Solitaire.appInstance == null || autoCompleteAsked) {
			return;
		}
		// Set before the dialog is built, so the question is asked at most once, even if showing
		// it fails.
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
		// Buttons are looked up only after the dialog is shown because AlertDialog creates them on
		// show. The neutral button is never set, so it comes back null.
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
	
	public void aliasChanged() {
		alias = Solitaire.settings.getString("Alias", null);
		if (alias == null) {
			// Falls back to "." when no alias is stored. The UUID falls back from "Alias_UUID" to
			// "UUID".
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
	
	public void findAllMoves(boolean onlyCheckForAnyValidMoves) {
		int emptyTableausNeeded = 4;
		int[] topCard = new int[7];  // Top most card in pile moving as a group - to compare rank to next pile's botcard
		int[] botCard = new int[7];  // Actual bottom most card - to compare rank to foundation and Kings		
		int[] movCount = new int[7];  // how many cards in pile can be moved starting at or below topcard
		
		int[] botSuit = new int[7];   // so we can compare if to black or red piles
		int[] topSuit = new int[7];   //  to compare if can put next pile's botcard here 
		boolean[] botCardCanGotoFoundation = new boolean[7];
		
		int i, j, k, suit, rank;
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
     
			if(topCard[i] == 13 && tableaus[i].cards.get(0).getRank() == 13){
				// the king heads the whole pile, so this pile counts like an empty one
				emptyTableausNeeded = Math.max(0, emptyTableausNeeded-1);
			}
		}
		
		// bottom cards that can go to a foundation
		for( i=0; i < 7; i++){
			if(topCard[i] < 0) continue;  // skip empty piles
			for( j=0; j < 4; j++){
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
			
			// Aces on the waste are never offered to a tableau.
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
							((Card) waste.getCards().get(waste.size()-1)).getRank() == c.getRank()-1 && 
							((Card) waste.getCards().get(waste.size()-1)).getSuit() % 2 != c.getSuit() % 2 &&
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
			if(topCard[i] < 0) continue;  // skip empty piles
			if(movCount[i] < 2) continue;  //  need at least 2 cards in the sequence
			// Skip the last card, that is covered above
			for (j = tableaus[i].size() -2; j >= 0; j--) {
				Card c = tableaus[i].get(j);
				if(!c.getShowFront()){
					break;
				}
				// The card just above the bottom card is skipped when the bottom card already has
				// a foundation hint.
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
	
							// Moves every card below j. For example, with 6 cards and j = 3, the 2
							// cards at 4 and 5 are moved.
							addHintMove(tableaus[i].size() - j - 1, tableaus[i], tableaus[k], onlyCheckForAnyValidMoves);
							break;
						}
					}

				}
				
			}
		}
		
		// A validity check stops here. The stock or waste is suggested only when no other hint was
		// found.
		if(onlyCheckForAnyValidMoves || !hintMoves.isEmpty()){
			return;
		}
		
		//Check Stock
		if(!seenValidMove && cycledThroughEntireStock){
			return;  // Seen it all
		}
		if(stock.size() >= 1){
			addHintMove(1, stock, waste, false);
		}else{
			// A count of 0 means turning the waste back into the stock. This needs more than 3
			// waste cards in draw-three mode or more than 1 in draw-one mode.
			if(!Score.stockBlocked() && (
					waste.size() > 3 || (!drawThree && waste.size() > 1))){
				addHintMove(0, waste, stock, false);
			}
		}
	}
	
	public void addHintMove(int cardCnt, CardStack source, CardStack dest, boolean onlyCheckForAnyValidMoves) {
		// In check mode nothing is queued, and the method only records that a move exists.
		if (onlyCheckForAnyValidMoves) {
			seenValidMove = true;
		} else {	
			CardGroup cg = new CardGroup();
			// Takes the last cardCnt cards of the source. A count of 0 yields an empty group.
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
		// A move from stack 11 to 12 is treated as a stock flip. Any move whose destination is not
		// 11 restarts cycle tracking, while moves into 11 leave it as it is.
		if(move.fromStack == 11 && move.toStack == 12){
			updateHintsAfterStockFlip(move, isUndo);
		}else if(move.toStack != 11){
			cycleStartWasteSize = waste.size();
			seenValidMove = false;
			cycledThroughEntireStock = false;
		}
	}
	
	/**
	 * Cycle detection: the stock has been gone through once the waste size recorded at the cycle
	 * start falls inside the cards just flipped. For example, start 5, flip 3 leaving 6 on the
	 * waste: 5 > 3 and 5 <= 6, so the cycle is complete. Once a valid move has been seen or the
	 * cycle is complete, nothing is recomputed until a non-stock move resets the tracking.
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
	
	public void refreshTray() {
		if (crossPromoTray != null) {
			// Layout failures in the tray are ignored.
			try {
				crossPromoTray.layoutViews();
			} catch (Throwable e) {				
			}			
		}
	}
	
	public CrossPromoTray getCrossPromoTray() {
		return crossPromoTray;
	}
	
	public static void hideCrossPromoTray() {
		if (Solitaire.mwview != null && Solitaire.mwview.getCrossPromoTray() != null) {
			 Solitaire.mwview.getCrossPromoTray().hide();
		}
	}
	
}
