package com.fenrino.solitaire;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import com.fenrino.ElectroClient.MWEsServer;
import com.fenrino.sfl.common.CrossPromoTray;
import com.fenrino.sfl.common.DeviceLanguage;
import com.fenrino.sfl.common.MessageBox;
import com.fenrino.sfl.dailychallenge.DailyChallengePrompt;
import com.fenrino.sfl.dailychallenge.DailyStyleScreen;
import com.fenrino.sfl.dailychallenge.DailyStyleTutorial;
import com.fenrino.sfl.dailychallenge.DailyToast;
import java.util.Stack;

public class MWView extends View implements MWEsServer.IMWEsServerListener,
        AnimationListener {

    public int mw;
    public int mh;
    private Waste waste;
    protected Deck deck;
    private Foundation[] foundations;
    private Tableau[] tableaus;
    private Stock stock;
    private Card[] cards;
    private Stack<Move> undos;
    private Toolbar toolbar;
    private int moves;
    private long gameTimeStarted;
    private ViewGroup toolbarLayout;
    private int backgroundIndex;
    private ImageManager imageManager;

    private Handler handler = null;
    private Handler handler2 = null;
    private int cardCount;
    public boolean rightHand;
    private boolean orientationChanged = false;
    public boolean completing = false;

    /**
     * Portrait splits the width left after seven tableau columns into eight equal gaps, two outer
     * margins and six between columns. For example, w=720 and a column width of 90 leave 90, so
     * the gap is 11.
     */
    private int calcCardGap(int w, int h) {
        if (h > w) { // portrait
            return (w - tableaus[0].getW() * 7) / 8;
        } else { // landscape
            return foundations[0].getW() / 9;
        }
    }

    /**
     * Left edge that centres seven columns and six gaps. With the numbers above, (720 - 630 - 66)
     * / 2 = 12.
     */
    private int calcLocationXPort(int w, int h) {
        return (w - tableaus[0].getW() * 7 - calcCardGap(w, h) * 6) / 2;
    }

    private int calcScoreX(int w, int h) {
        if (h > w) { // portrait
            return Math.max(calcCardGap(w, h), calcLocationXPort(w, h));
        } else { // landscape
            return w / 6;
        }
    }

    private int calcTimeX(int w, int h) {
        if (h > w) { // portrait
            return w / 3;
        } else { // landscape
            return w * 42 / 100;
        }
    }

    /**
     * The score label may only extend up to where the time label starts, so this width is what
     * resizeValueLabel has to fit into.
     */
    private int calcScoreLabelWidth(int w, int h) {
        return calcTimeX(w, h) - calcScoreX(w, h);
    }

    private int calcLabelY(int w, int h) {
        if (h > w) { // portrait
            return 0;
        } else { // landscape
            return h - (int) (1.4 * movesLabel.getTextSize());
        }
    }

    private void setScoreLabelDimensions(int w, int h) {
        int yAdjust = 0;
        // When the score text is smaller than the time text, the score label moves down by half
        // the difference in glyph height so the two labels line up. The shift is never negative.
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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // msgLabel is checked because this can run before the labels exist, and nothing is laid
        // out while terminating.
        if (!terminating && msgLabel != null) {
            Solitaire.animationManager.stopAnimations();
            // A size change during the deal is remembered, so that animationFinished can refresh
            // stack locations once all 52 cards have landed.
            if (dealing)
                orientationChanged = true;
            Solitaire.width = w;
            Solitaire.height = h;
            mw = w;
            mh = h;
            // Tolerance is 3% of the shorter side, capped at 20 px. For example, a short side of
            // 480 gives 14, and 1080 gives 32, which is capped to 20.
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
                // Foundations start 1.5 text heights down, below the top labels. The tableau row
                // starts below the foundations plus half of that offset again.
                int fLocY = (int) (3f * movesLabel.getTextSize() / 2f);
                int tLocY = fLocY * 3 / 2 + foundations[0].getH();
                int wLocY = fLocY;
                int sLocY = fLocY;
                int tCardGap = calcCardGap(w, h);
                int fCardGap = tCardGap;
                int tLocX = (mw - tableaus[0].getW() * 7 - tCardGap * 6) / 2;
                // This is 20% of a column width. For example, a width of 90 gives 18, and the
                // waste is then shifted by 2/3 of that, which is 12 px.
                int wasteX = tableaus[0].getW() - tableaus[0].getW() * 2 * 40 / 100;
                int fLocX;
                int sLocX;
                int wLocX;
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
                int wLocY = mh / 20;
                int tLocY = convertToPixel(5f);
                int sLocY = wLocY * 3 / 2 + foundations[0].getH();
                int fLocY = wLocY / 2;
                int tCardGap = calcCardGap(w, h);
                int fCardGap = convertToPixel(2f);
                // Half of the width left after ten card widths and seven gaps. It centres the
                // tableau between the foundation column and the stock column.
                int midpoint = (mw - foundations[0].getW() * 10 - tCardGap * 7) / 2;
                int fLocX;
                int sLocX;
                int tLocX;
                int wLocX;
                if (rightHand) {
                    // The 5 dp tableau top margin is reused as the side margin, so the foundation
                    // column and the stock column sit the same distance from their edges.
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
                    // In landscape the foundations stack vertically down one side instead of
                    // running across.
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
                // The labels are hidden only in landscape. The toolbar is always hidden until the
                // posted runnable below shows it again.
                timeLabel.setVisibility(View.INVISIBLE);
                scoreLabel.setVisibility(View.INVISIBLE);
                movesLabel.setVisibility(View.INVISIBLE);
            }
            toolbarLayout.setVisibility(View.INVISIBLE);

            // Posted with zero delay so it runs on a later pass of the message loop, after this
            // layout has been applied.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopHintsIfActive();
                }
            }, 0);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the view is terminating or there is no toolbar, the labels and the
                    // toolbar stay invisible.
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

            if (multiProgressBar != null) {
                // The earlier visibility is captured here, so the bar is shown again only if it
                // was visible before the size change.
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
            if (isDealAlertShowing())
                refreshPlayMenuNativeAd();
            if (Solitaire.appInstance != null && Solitaire.appInstance.congratsPopup != null)
                Solitaire.appInstance.congratsPopup.updatePopup();

            // Background 3 is reloaded at the new size unless avoidLoadingCustomBackground is set.
            // That flag is cleared below, so it skips only one size change.
            if (!avoidLoadingCustomBackground && imageManager != null && backgroundIndex == 3) {
                imageManager.setBackground(backgroundIndex, mw, mh);
                updateBackground();
            } else if (imageManager.cropToFitBackground(backgroundIndex)) {
                updateBackground();
            }
            avoidLoadingCustomBackground = false;
            verifyOrientationIsSet();
        }
    }

    private int tolerance;

    private WinningAnimation winAnim;
    private SolutionPlayer solutionPlayer;
    private CardStack[] allStacks;

    private boolean dealing;
    private boolean avoidLoadingCustomBackground;
    private boolean terminating;
    private boolean timeMoves;
    private String moveString;
    private TextView msgLabel;

    private TextView movesLabel;
    private TextView scoreLabel;
    private TextView timeLabel;
    private String timeString;
    private String scoreString;
    private boolean multi;

    private boolean multiMatchStarted;
    private boolean multiMatchEnded;
    private boolean multiFinishedDealingHand;
    private MWEsServer electroServer;
    private int multiTheirScore;
    private MWProgressBar multiProgressBar;
    private static WhatsNewDialog wnd = null;
    private CrossPromoTray crossPromoTray;
    private void updateScoreLabel() {
        try {
            // In a match, both names and scores go on the progress bar and the plain score label
            // is emptied. Scores read 0 until the match has started.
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
    private static String LABEL_OVERFLOW_TEXT = "-----";
    private static int LABEL_OVERFLOW_LIMIT = 99999;
    private static float LABEL_MIN_RATIO = 0.6f;
    private static int LABEL_MIN_SIZE = 8;

    private void resizeValueLabel(TextView label, String prompt, int value) {
        float ts = labelTextSize();
        float newTs = ts;
        // The text shrinks 1 dp at a time until it fits, but not below the larger of 60% of the
        // base size and 8. For example, a base of 20 gives a minimum of 12, and a base of 12 gives
        // 8.
        float minTs = Math.max(LABEL_MIN_RATIO * ts, LABEL_MIN_SIZE);
        int labelMaxSize = calcScoreLabelWidth(Solitaire.width, Solitaire.height) -
                (int)convertToDp(Solitaire.width / 22); // arbitrary

        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
        Paint paint = new Paint();
        paint.setTextSize(ts);
        String text = prompt;
        text += " " + value;
        // Text sizes are in dp, so the measured width is converted to pixels before it is compared
        // with the pixel budget.
        while (convertToPixel(paint.measureText(text)) > labelMaxSize && newTs >= minTs) {
            newTs -= 1f;
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTs);
            paint.setTextSize(newTs);
        }
        // If no size at or above the minimum fits, the value is replaced with the overflow text.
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

        // Triangular deal of 7+6+…+1 = 28 cards. Pass i puts one card on each column from i to 6,
        // and only the first card of each pass is face up, so every column ends with its top card
        // showing.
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

        // The remaining 24 cards go to the stock.
        for (k = cardsAdded; k < 52; k++) {
            stock.addFromDeal(cards[cardsAdded]);
            cards[cardsAdded].animateToDest(stock.getStackX(), stock.getStackY());
            cards[cardsAdded].notifyWhenAnimateFinish(this);
            cardsAdded++;
        }

        // Clearing the undo stack keeps the solution layout from being undone.
        undos.clear();
    }
    public boolean isDealing() {return dealing;}

    int layouti;
    int layoutk;
    int layoutCount;
    public void layoutCards(){
        // Deals one card per call, with layouti, layoutk, layoutCount and tempnum all starting at
        // 0. A call that finishes a row only moves on to the next row and places no card.
        if(tempnum<28)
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
                    tempnum++;
                    layoutk++;
                }
                else{
                    layouti++;
                    layoutk=layouti;
                }
            }
        }else {
            // Once 28 cards are on the tableau, a single call sends all 24 remaining cards to the
            // stock.
            if (tempnum < 52 && tempnum > 27) {
                for (int i = tempnum; i < 52; i++) {
                    stock.addFromDeal(cards[layoutCount]);
                    cards[layoutCount].animateToDest(stock.getStackX(), stock.getStackY());
                    cards[layoutCount].notifyWhenAnimateFinish(this);
                    layoutCount++;
                    tempnum++;
                }
            }
        }
        // The 52nd card ends the repeating DealTask, so this method is not called again for this
        // deal.
        if(tempnum==52) {
            if (handler2 != null) {
                try {
                    handler2.removeCallbacks(DealTask);
                } catch (Throwable t) {
                }
                handler2 = null;
            }
            dealing = false;
            Score.loadingGame = false;
            resetAutoHintTimer();
        }
    }
    int tempnum;
    private Runnable DealTask;
    private void resetTimeAndMovesLabel() {
        if (multi) {
            // A match starts at a 5:00 clock. Move counts above 99999 are shown as the overflow
            // text.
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
    private void finishDeal() {
        if (!terminating) {
            handler2 = new Handler();
            handler2.post(DealTask);
            playDealSound();
            toolbar.showUndo();
        }
    }
    private void refresh(){
        for(int i =0;i<allStacks.length;i++){
            allStacks[i].refreshLocation();
        }
    }
    @Override
    public void animationFinished(Card movingCard) {
        // A finished hint animation only reschedules the hint timer 650 ms later. It does not
        // count toward the 52 deal animations.
        if (movingCard != null && movingCard.hint) {
            movingCard.hint = false;
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(HintTimerTask, 650);
        } else {
            // A tableau card whose index in its stack equals the stack's index is the top card of
            // a freshly dealt column, so it is flipped face up.
            if (movingCard.getStack() != null && movingCard.getStack().getClass().equals(Tableau.class))
                if (movingCard.getStackIndex() == movingCard.getStack().getIndex())
                    movingCard.setShowFrontAnimate(true);

            if (movingCard.getStack() != null &&
                    movingCard.getStack().getClass().equals(Foundation.class) &&
                    movingCard.movingToFoundation) {
                finishFoundationAnimation(movingCard);
                movingCard.movingToFoundation = false;
            }

            // Counts only animations that registered this view. After 52 of them the deal is
            // treated as complete and the counter resets.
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
                    // Turns every column's top card face up without animation, covering cards that
                    // finished out of order.
                    for (Card c : cards) {
                        if (c.getStack() != null && c.getStack().getClass().equals(Tableau.class))
                            if (c.getStackIndex() == c.getStack().getIndex())
                                c.setShowFront(true);
                    }
                }

                if (multi) {
                    // The match timer starts when the first deal ends, unless the match has
                    // already ended or is completing. The hand is marked as dealt either way.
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

    private Runnable HintTimerTask;

    public void killWinningAnimation() {
        // stopAnimation is skipped while the winning animation is already being killed.
        if (Solitaire.blocked && winAnim != null && !winAnim.killingWinAnimation())
            winAnim.stopAnimation();
    }
    private boolean dropCardGroup(CardGroup cg) {
        CardStack cs = cg.getStack();
        boolean triedToDropOnTableau = false;

        // Foundations are tried before tableaus, and the first stack that accepts the group wins.
        for (int i = 0; i < 4; i++) {
            if (foundations[i].intersects(cg.getFirst().getRect())) {
                // The flag is set for any overlapped stack other than the group's own stack,
                // foundations included. Dropping back on the origin therefore makes no shake
                // sound.
                if (foundations[i] != cs)
                    triedToDropOnTableau = true;

                if (foundations[i].add(cg, true)) {
                    // After a drop on the fourth foundation in landscape with the toolbar visible,
                    // the toolbar is raised back above the cards.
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
    private boolean moveToFoundation(CardGroup cg) {
        // Foundations are tried in order 0 to 3, and the first one that accepts the group takes
        // it.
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
}
