package com.fenrino.solitaire;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Scoring. Modes: 0 none, 1 standard, 2 Vegas. The standard score (stdScore) is always kept, for
 * leaderboards and multiplayer; score is the one shown for the mode in effect.
 * Standard: waste to tableau +5, waste or tableau to foundation +10, foundation to tableau -15,
 * turning over a tableau card +5, each recycle -100 in draw one and -20 in draw three from the
 * fourth pass on, -2 every 10 seconds when timed, never below 0; a timed win of 30 s or more adds
 * 700000 / seconds.
 * Vegas: -52 for the deal, +5 per card to a foundation, -5 per card taken back; one pass through
 * the stock in draw one, three in draw three. Cumulative Vegas carries the total to the next game.
 * Each counted move keeps its points so undo can take them back.
 */
public class Score {
    private static final String HISTORY_KEY = "ScoreHistory";

    /** Set while stacks are refilled (restore, deal): moves are not scored. */
    public static boolean loadingGame;
    public static int score;
    public static int stdScore;
    public static int endTime;

    private static int vegas;
    private static int scoring = 1;
    private static int configuredScoring = 1;
    private static boolean vegasCumulative;
    private static boolean firstPlay;
    private static boolean timed = true;
    private static int timesThroughDeck;
    private static int drawCount = 1;
    /** Points of each counted move: {standard, vegas}. */
    private static final ArrayList<int[]> history = new ArrayList<>();

    public boolean gameInProgress;

    public Score(Solitaire solitaire) {
        SharedPreferences s = Solitaire.settings;
        if (s == null) {
            return;
        }
        stdScore = s.getInt("ScoreStd", 0);
        vegas = s.getInt("ScoreVegas", 0);
        scoring = s.getInt("ScoreMode", s.getInt("Score", 1));
        configuredScoring = s.getInt("Score", 1);
        timesThroughDeck = s.getInt("ScoreThru", 0);
        drawCount = s.getInt("ScoreDrawCount", 1);
        firstPlay = s.getBoolean("ScoreFirstPlay", false);
        timed = s.getBoolean("TimeMoves", true);
        history.clear();
        for (String h : s.getString(HISTORY_KEY, "").split(";")) {
            String[] p = h.split(",");
            if (p.length == 2) {
                history.add(new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])});
            }
        }
        refresh();
    }

    /** Mode of the current game. */
    public static int getScoring() {
        return scoring;
    }

    /** Mode in the settings, applied from the next game. */
    public static int getConfiguredScoring() {
        return configuredScoring;
    }

    public static boolean isVegasCumulative() {
        return vegasCumulative;
    }

    public static void setFirstPlay(boolean b) {
        firstPlay = b;
    }

    public static boolean isFirstPlay() {
        return firstPlay;
    }

    public static int getTimesThroughDeck() {
        return timesThroughDeck;
    }

    /** True when Vegas allows no more passes through the stock. */
    public static boolean stockBlocked() {
        return scoring == 2 && timesThroughDeck >= (drawCount == 3 ? 3 : 1);
    }

    /** Scores a move between stacks (ids as in Move); flipped when it turned a tableau card over. */
    static void moved(int from, int to, boolean flipped, boolean counted) {
        if (loadingGame) {
            return;
        }
        int std = 0;
        int veg = 0;
        boolean toF = to >= MWView.FOUNDATION && to < MWView.STOCK;
        boolean fromF = from >= MWView.FOUNDATION && from < MWView.STOCK;
        if (toF && !fromF) {
            std += 10;
            veg += 5;
        } else if (fromF && !toF) {
            std -= 15;
            veg -= 5;
        } else if (from == MWView.WASTE && to < MWView.FOUNDATION) {
            std += 5;
        }
        if (flipped) {
            std += 5;
        }
        int before = stdScore;
        add(std, veg);
        std = stdScore - before;
        if (counted) {
            // undoFromTableau takes back the waste to tableau bonus itself
            history.add(new int[] {from == MWView.WASTE && to < MWView.FOUNDATION ? std - 5 : std, veg});
        }
    }

    private static void add(int std, int veg) {
        stdScore = Math.max(0, stdScore + std);
        vegas += veg;
        refresh();
    }

    private static void refresh() {
        score = scoring == 2 ? vegas : stdScore;
    }

    /** Undo of a waste to tableau move: its +5 is taken back here, not by undo(). */
    public static void undoFromTableau() {
        add(-5, 0);
    }

    public void setScoring(int mode) {
        configuredScoring = mode;
    }

    public void setVegasCumulative(boolean b) {
        vegasCumulative = b;
    }

    /** Starts the scores of a new deal; a match always uses standard scoring. */
    public void newGame(boolean timeMoves, boolean multi) {
        SharedPreferences s = Solitaire.settings;
        if (scoring == 2 && gameInProgress && vegasCumulative && s != null) {
            s.edit().putInt("VegasCumulativeScore", vegas).apply();
        }
        timed = timeMoves;
        scoring = multi ? 1 : configuredScoring;
        stdScore = 0;
        endTime = 0;
        timesThroughDeck = 0;
        history.clear();
        int base = 0;
        if (scoring == 2 && s != null) {
            if (s.getBoolean("VegasRestoreNext", false)) {
                base = s.getInt("VegasSavedScore", 0);
                s.edit().putBoolean("VegasRestoreNext", false).remove("VegasSavedScore").apply();
            } else if (vegasCumulative) {
                base = s.getInt("VegasCumulativeScore", 0);
            }
        }
        vegas = base - 52;
        gameInProgress = true;
        refresh();
        if (s != null && scoring == 2 && vegasCumulative) {
            s.edit().putInt("VegasCumulativeScore", vegas).apply();
        }
    }

    /** Called every tenth second of play: -2 in timed standard scoring. */
    public void tenseconds(int totalSecs) {
        if (timed && totalSecs > 0 && !loadingGame) {
            add(-2, 0);
        }
    }

    public void endGame(int secs) {
        endTime = secs;
        if (timed && secs >= 30) {
            add(700000 / secs, 0);
        }
        gameInProgress = false;
        if (scoring == 2 && vegasCumulative && Solitaire.settings != null) {
            Solitaire.settings.edit().putInt("VegasCumulativeScore", vegas).apply();
        }
    }

    /** The stock ran out: one more pass through the deck. */
    public void thruDeck(int drawCount) {
        Score.drawCount = drawCount;
        timesThroughDeck++;
    }

    /** The waste went back to the stock: the recycle penalty, kept with the recycle's points. */
    public void thruDeckForScore(int drawCount) {
        Score.drawCount = drawCount;
        int p = drawCount == 3 ? (timesThroughDeck >= 3 ? -20 : 0) : -100;
        int before = stdScore;
        add(p, 0);
        if (!history.isEmpty()) {
            history.get(history.size() - 1)[0] += stdScore - before;
        }
    }

    public void undoThru() {
        if (timesThroughDeck > 0) {
            timesThroughDeck--;
        }
    }

    /** Takes back the points of the last counted move. */
    public void undo() {
        if (!history.isEmpty()) {
            int[] h = history.remove(history.size() - 1);
            add(-h[0], -h[1]);
        }
    }

    public void saveScore() {
        if (Solitaire.settings == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (int[] h : history) {
            b.append(h[0]).append(',').append(h[1]).append(';');
        }
        Solitaire.settings.edit().putInt("ScoreStd", stdScore).putInt("ScoreVegas", vegas)
                .putInt("ScoreMode", scoring).putInt("ScoreThru", timesThroughDeck)
                .putInt("ScoreDrawCount", drawCount).putBoolean("ScoreFirstPlay", firstPlay)
                .putString(HISTORY_KEY, b.toString()).apply();
        if (scoring == 2 && vegasCumulative && gameInProgress) {
            Solitaire.settings.edit().putInt("VegasCumulativeScore", vegas).apply();
        }
    }

    /** Cumulative turned off, keeping the total: it is saved for later. */
    public void saveVegasCumulativeScore() {
        if (Solitaire.settings != null) {
            Solitaire.settings.edit().putInt("VegasSavedScore", Solitaire.settings.getInt("VegasCumulativeScore", 0))
                    .remove("VegasCumulativeScore").apply();
        }
    }

    /** Cumulative turned on again: the next Vegas game starts from the saved total. */
    public void restoreVegasCumulativeOnNextGame() {
        if (Solitaire.settings != null && Solitaire.settings.contains("VegasSavedScore")) {
            Solitaire.settings.edit().putBoolean("VegasRestoreNext", true).apply();
        }
    }

    public void eraseVegasCumulativeScore() {
        if (Solitaire.settings != null) {
            Solitaire.settings.edit().remove("VegasSavedScore").remove("VegasCumulativeScore")
                    .putBoolean("VegasRestoreNext", false).apply();
        }
    }
}
