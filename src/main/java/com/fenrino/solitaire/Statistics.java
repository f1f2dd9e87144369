/*
 * Keeps game records for each draw mode in SharedPreferences, under keys built as "Stats" plus 1
 * or 3 plus a name, and also serves as the activity that shows them. During play, game code builds
 * an instance from the preferences and calls incUndos and incHints. When a game ends it calls
 * gameWon, gameLost or gameWonMulti; each stages its writes on one editor, zeroes the undo and
 * hint counts of the game, and applies once. Multiplayer match results go to separate unprefixed
 * keys, and matchState lets each match count only once. The screen, started through the
 * no-argument constructor, opens its preferences in onCreate, reads the same keys and can remove
 * them all after a confirmation.
 */
package com.fenrino.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Game statistics, kept in the game preferences: wins, losses, win times and moves, streaks and
 * best scores for each draw mode (1 and 3), multiplayer results, and the undo and hint counts of
 * the game in progress. It is also the activity that shows them (R.layout.statistics).
 */
public class Statistics extends Activity {

    /**
     * Result of a multiplayer match. NULL starts a new match; only the first result after it is
     * counted.
     */
    public enum MultiEndState {
        /**
         * Every value except NULL selects one counter in MULTI_KEYS through multiEndMatch; LOST
         * reaches the default branch there and counts as a loss.
         */
        NULL, WON_TIMESUP, TIED, LOST, WON_FORFEIT, WON_CONFIRMED
    }

    /**
     * Name suffixes only; key() adds the mode prefix, so "Won" in draw three is stored as
     * "Stats3Won". The reset removes every name for both modes, MultiWon included, which the
     * screen never shows.
     */
    private static final String[] MODE_KEYS = {"Won", "Lost", "WinTimeTotal", "ShortWinTime", "LongWinTime",
            "FewWinMoves", "MostWinMoves", "WinNoUndo", "HighStdScore", "HighVegasScore", "CurStreak", "LongStreak",
            "MultiWon"};
    /**
     * Full keys with no mode prefix. Their order matches MULTI_IDS for display and the indices
     * used in the multiEndMatch switch.
     */
    private static final String[] MULTI_KEYS = {"StatsMultiConfirmedWins", "StatsMultiWinsTimesUp",
            "StatsMultiWinsForfeit", "StatsMultiTies", "StatsMultiLosses"};

    /**
     * Whether the buttons of the statistics screen click.
     */
    private static boolean sounds = true;

    /**
     * Undos and hints of the game in progress; both restart after a win or a loss.
     */
    public int undos;
    public int hints;

    /**
     * Null in an instance started as an activity until onCreate opens the file; the game's
     * instance gets it from the constructor.
     */
    private SharedPreferences settings;
    /**
     * Picks the mode the getBest methods read. It starts from "CurrDrawThree", then "DrawThree",
     * then false, and only gameWon and gameLost update it.
     */
    private boolean lastDrawThree;
    /**
     * Held only in memory, so each new instance starts with no match result recorded.
     */
    private MultiEndState matchState = MultiEndState.NULL;

    /**
     * Used when the screen is started as an activity.
     */
    public Statistics() {
    }

    public Statistics(SharedPreferences settings) {
        this.settings = settings;
        // Restores the counts saved by incUndos and incHints, so a resumed game keeps its undo and
        // hint totals.
        undos = settings.getInt("StatsUndos", 0);
        hints = settings.getInt("StatsHints", 0);
        lastDrawThree = settings.getBoolean("CurrDrawThree", settings.getBoolean("DrawThree", false));
    }

    private static String key(boolean drawThree, String name) {
        return "Stats" + (drawThree ? 3 : 1) + name;
    }

    private int get(boolean drawThree, String name) {
        // A key never written reads as 0, so every record starts at 0 until its first write.
        return settings.getInt(key(drawThree, name), 0);
    }

    public void setSounds(boolean s) {
        sounds = s;
    }

    public void incUndos() {
        undos++;
        // Written at once on each increment, so the count survives the process ending mid-game.
        settings.edit().putInt("StatsUndos", undos).apply();
    }

    public void incHints() {
        hints++;
        settings.edit().putInt("StatsHints", hints).apply();
    }

    /**
     * Only stages the zeroes on the caller's editor; nothing is saved until the caller applies it.
     */
    private void resetGameCounts(SharedPreferences.Editor e) {
        undos = 0;
        hints = 0;
        e.putInt("StatsUndos", 0).putInt("StatsHints", 0);
    }

    /**
     * Records a loss in the draw mode the game ended in.
     */
    public void gameLost(boolean drawThree, boolean drawThreeChanged, boolean b, int moves, int secs) {
        lastDrawThree = drawThree;
        SharedPreferences.Editor e = settings.edit();
        e.putInt(key(drawThree, "Lost"), get(drawThree, "Lost") + 1);
        // A loss breaks the current streak, but LongStreak keeps its best.
        e.putInt(key(drawThree, "CurStreak"), 0);
        resetGameCounts(e);
        e.apply();
    }

    /**
     * Records a win; the score comes from Score (the Vegas best only under Vegas scoring).
     */
    public void gameWon(boolean drawThree, boolean drawThreeChanged, int moves, int secs) {
        lastDrawThree = drawThree;
        // Read before the increment so that won == 0 marks the first win below. Without that
        // check, min() against the unset 0 would keep 0 forever. For example, a first win in 120 s
        // stores 120, and a later win in 90 s stores min(90, 120) = 90.
        int won = get(drawThree, "Won");
        int streak = get(drawThree, "CurStreak") + 1;
        SharedPreferences.Editor e = settings.edit();
        e.putInt(key(drawThree, "Won"), won + 1);
        e.putInt(key(drawThree, "CurStreak"), streak);
        e.putInt(key(drawThree, "LongStreak"), Math.max(streak, get(drawThree, "LongStreak")));
        // A running sum of seconds; showStats divides it by Won for the average.
        e.putInt(key(drawThree, "WinTimeTotal"), get(drawThree, "WinTimeTotal") + secs);
        e.putInt(key(drawThree, "ShortWinTime"), won == 0 ? secs : Math.min(secs, get(drawThree, "ShortWinTime")));
        e.putInt(key(drawThree, "LongWinTime"), Math.max(secs, get(drawThree, "LongWinTime")));
        e.putInt(key(drawThree, "FewWinMoves"), won == 0 ? moves : Math.min(moves, get(drawThree, "FewWinMoves")));
        e.putInt(key(drawThree, "MostWinMoves"), Math.max(moves, get(drawThree, "MostWinMoves")));
        // Undos still holds this game's count here; resetGameCounts below zeroes it, so this check
        // must come first.
        if (undos == 0) {
            e.putInt(key(drawThree, "WinNoUndo"), get(drawThree, "WinNoUndo") + 1);
        }
        e.putInt(key(drawThree, "HighStdScore"), Math.max(Score.stdScore, get(drawThree, "HighStdScore")));
        if (Score.getScoring() == 2) {
            e.putInt(key(drawThree, "HighVegasScore"), Math.max(Score.score, get(drawThree, "HighVegasScore")));
        }
        resetGameCounts(e);
        e.apply();
    }

    /**
     * A multiplayer game finished first. It counts as a win of its draw mode, but not toward
     * getTotalWinsNoMulti or the single-player records.
     */
    public void gameWonMulti(boolean drawThree) {
        // Changes neither the streaks nor lastDrawThree, and it does not touch the time, move or
        // score records.
        SharedPreferences.Editor e = settings.edit();
        e.putInt(key(drawThree, "Won"), get(drawThree, "Won") + 1);
        e.putInt(key(drawThree, "MultiWon"), get(drawThree, "MultiWon") + 1);
        resetGameCounts(e);
        e.apply();
    }

    public int getTotalWinsNoMulti() {
        // Multiplayer wins are subtracted from each mode's wins. With 10 draw-one wins of which 3
        // were multiplayer, plus 5 draw-three wins, the result is 7 + 5 = 12.
        return get(false, "Won") - get(false, "MultiWon") + get(true, "Won") - get(true, "MultiWon");
    }

    /**
     * The bests of the draw mode last played; 0 when none is recorded.
     */
    public int getBestScore() {
        return get(lastDrawThree, "HighStdScore");
    }

    public int getBestTime() {
        return get(lastDrawThree, "ShortWinTime");
    }

    public int getBestMoves() {
        return get(lastDrawThree, "FewWinMoves");
    }

    public void multiEndMatch(MultiEndState state) {
        // NULL rearms the guard. After that, the first other state is counted and every later one
        // is ignored until the next NULL.
        if (state == MultiEndState.NULL) {
            matchState = MultiEndState.NULL;
            return;
        }
        if (matchState != MultiEndState.NULL) {
            return;
        }
        matchState = state;
        String k;
        switch (state) {
            case WON_CONFIRMED: k = MULTI_KEYS[0]; break;
            case WON_TIMESUP: k = MULTI_KEYS[1]; break;
            case WON_FORFEIT: k = MULTI_KEYS[2]; break;
            case TIED: k = MULTI_KEYS[3]; break;
            default: k = MULTI_KEYS[4]; break;
        }
        // Reads, increments and writes the one counter chosen above.
        settings.edit().putInt(k, settings.getInt(k, 0) + 1).apply();
    }

    // ---- the statistics screen ----

    private static final int[][] MODE_IDS = {
            {R.id.gameswon1, R.id.gameslost1, R.id.shortwintime1, R.id.longwintime1, R.id.avgwintime1,
                    R.id.fewwinmoves1, R.id.mostwinmoves1, R.id.winnoundo1, R.id.highstdscore1,
                    R.id.highvegasscore1, R.id.currwinstreak1, R.id.longwinstreak1},
            {R.id.gameswon3, R.id.gameslost3, R.id.shortwintime3, R.id.longwintime3, R.id.avgwintime3,
                    R.id.fewwinmoves3, R.id.mostwinmoves3, R.id.winnoundo3, R.id.highstdscore3,
                    R.id.highvegasscore3, R.id.currwinstreak3, R.id.longwinstreak3}};
    /**
     * Kept parallel to MULTI_KEYS, so index i shows the counter MULTI_KEYS[i].
     */
    private static final int[] MULTI_IDS = {R.id.multiConfirmedWins, R.id.multiWinsTimesUp,
            R.id.multiWinsForfeit, R.id.multiTies, R.id.multiLosses};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves settings null, so the screen opens the preferences
        // file itself.
        settings = getSharedPreferences("MWSolitaire", MODE_PRIVATE);
        setContentView(R.layout.statistics);
        View reset = findViewById(R.id.reset);
        // Sounds is static, so a setSounds call on the game's instance also reaches this screen.
        reset.setSoundEffectsEnabled(sounds);
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                askReset();
            }
        });
        showStats();
    }

    private void showStats() {
        // Row m = 0 is draw one and m = 1 is draw three, the same rows as MODE_IDS.
        for (int m = 0; m < 2; m++) {
            boolean three = (m == 1);
            int won = get(three, "Won");
            // The order must match the columns of MODE_IDS, not MODE_KEYS. Index 4 is the average
            // win time in whole seconds: 250 s over 3 wins shows 83. The won > 0 check avoids a
            // division by zero.
            int[] values = {won, get(three, "Lost"), get(three, "ShortWinTime"), get(three, "LongWinTime"),
                    won > 0 ? get(three, "WinTimeTotal") / won : 0, get(three, "FewWinMoves"),
                    get(three, "MostWinMoves"), get(three, "WinNoUndo"), get(three, "HighStdScore"),
                    get(three, "HighVegasScore"), get(three, "CurStreak"), get(three, "LongStreak")};
            for (int i = 0; i < values.length; i++) {
                // Columns 2 to 4 are the shortest, longest and average win times, shown through
                // formatTime; the others are plain numbers.
                boolean isTime = (i >= 2 && i <= 4);
                setText(MODE_IDS[m][i], isTime ? CongratsPopup.formatTime(values[i]) : String.valueOf(values[i]));
            }
        }
        for (int i = 0; i < MULTI_IDS.length; i++) {
            setText(MULTI_IDS[i], String.valueOf(settings.getInt(MULTI_KEYS[i], 0)));
        }
    }

    private void setText(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        // A view id missing from the layout is skipped instead of failing.
        if (tv != null) {
            tv.setText(text);
        }
    }

    private void askReset() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.statistics)
                .setMessage(R.string.resetstats)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor e = settings.edit();
                        // Removes both modes' keys for every name. StatsUndos and StatsHints are
                        // not removed, so the game in progress keeps its counts.
                        for (String name : MODE_KEYS) {
                            e.remove(key(false, name)).remove(key(true, name));
                        }
                        for (String k : MULTI_KEYS) {
                            e.remove(k);
                        }
                        e.apply();
                        // Lets the board, if it exists, reread the bests that were just cleared.
                        if (Solitaire.mwview != null) {
                            Solitaire.mwview.refreshStats();
                        }
                        showStats();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
