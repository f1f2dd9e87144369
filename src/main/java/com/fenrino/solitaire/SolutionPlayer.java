package com.fenrino.solitaire;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays the deck's stored solution on the laid-out stacks, each move through the stacks' own
 * rules. Tells the board solutionComplete() after the last move, or when a move is refused.
 */
public class SolutionPlayer {

    public enum SPEED {SLOW, NORMAL, FAST}

    /** Time for the deal animation to end before the first move. */
    private static final int START_DELAY = 1500;

    private final MWView mwview;
    private final CardStack[] stacks;
    private final int[][] moves;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SPEED speed = SPEED.SLOW;
    private int step;
    private boolean running;
    private boolean done;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (running && playStep()) {
                handler.postDelayed(this, delay());
            }
        }
    };

    public SolutionPlayer(MWView mwview, Deck deck, CardStack[] allStacks) {
        this.mwview = mwview;
        this.stacks = allStacks;
        this.moves = deck.getSolution() != null ? deck.getSolution() : new int[0][];
    }

    private int delay() {
        switch (speed) {
            case FAST:
                return 250;
            case NORMAL:
                return 600;
            default:
                return 1200;
        }
    }

    public void setSpeed(SPEED s) {
        speed = s;
    }

    public void start() {
        step = 0;
        running = true;
        handler.postDelayed(tick, START_DELAY);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Plays on from the current move at the current speed. */
    public void restart() {
        if (done) {
            return;
        }
        handler.removeCallbacks(tick);
        running = true;
        handler.post(tick);
    }

    /** Pauses and plays one move; true if a move was played. The last move ends the solution. */
    public boolean stepOne() {
        running = false;
        handler.removeCallbacks(tick);
        boolean played = !done && playStep();
        if (played && step == moves.length) {
            playStep();
        }
        return played;
    }

    /** Plays the next move; false once the solution is over. */
    private boolean playStep() {
        if (done) {
            return false;
        }
        if (step >= moves.length || !play(moves[step])) {
            if (step < moves.length) {
                Log.d("SolutionPlayer", "move " + step + " refused");
            }
            done = true;
            running = false;
            handler.postDelayed(new Runnable() {
                public void run() {
                    mwview.solutionComplete();
                }
            }, delay());
            return false;
        }
        step++;
        return true;
    }

    private boolean play(int[] m) {
        int from = m[0];
        int to = m[1];
        int count = m[2];
        CardStack src = stacks[from];
        if (from == MWView.WASTE && to == MWView.STOCK) {
            if (src.size() == 0 || stacks[MWView.STOCK].size() != 0) {
                return false;
            }
            ((Waste) src).moveToStack((Stock) stacks[MWView.STOCK]);
            return true;
        }
        if (count < 1 || count > src.size()) {
            return false;
        }
        CardGroup cg = new CardGroup();
        if (from == MWView.STOCK) {
            if (to != MWView.WASTE) {
                return false;
            }
            if (count == 1) {
                Card c = src.get(0);
                ((Stock) src).remove(c);
                ((Waste) stacks[MWView.WASTE]).animateAdd(c, true);
                return true;
            }
            for (int i = 0; i < count; i++) {
                cg.add(src.get(i));
            }
        } else {
            for (int i = src.size() - count; i < src.size(); i++) {
                cg.add(src.get(i));
            }
        }
        return stacks[to].add(cg, true);
    }
}
