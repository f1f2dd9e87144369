package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenrino.sfl.common.Shared;

import java.util.List;

/**
 * Leaderboard helpers for the winning deals, and the winning deal's screen that the toolbar's
 * winning button opens: the game id, the deal's three boards and "Show Me How".
 */
public class WinGame {

    public static class LeaderboardEntry {
        /** 1-based place on the board; Integer.MAX_VALUE when the player is not on it. */
        public int rank;
        public WinDealScore wds;
    }

    /**
     * Finds the player's entry (the one reported this session) on a board. An absent entry gets
     * rank MAX_VALUE and a score that matches no game.
     */
    public static LeaderboardEntry getPlayerLeaderboardEntry(List<WinDealScore> board) {
        LeaderboardEntry e = new LeaderboardEntry();
        e.rank = Integer.MAX_VALUE;
        e.wds = new WinDealScore("", Integer.MIN_VALUE, 0, 0);
        if (board != null) {
            for (int i = 0; i < board.size(); i++) {
                if (board.get(i).mine) {
                    e.rank = i + 1;
                    e.wds = board.get(i);
                    break;
                }
            }
        }
        return e;
    }

    /** Shows the winning deal's screen; "Show Me How" is offered while the deal's solution is ready. */
    public static void show(Solitaire activity, final MWView mwview) {
        Deck deck = mwview.getDeck();
        StringBuilder b = new StringBuilder();
        appendBoard(b, activity.getString(R.string.firstPlay), deck.getFirstPlays());
        appendBoard(b, activity.getString(R.string.bestScore), deck.getBestScores());
        appendBoard(b, activity.getString(R.string.fewestMoves), deck.getFewestMoveScores());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.menu_win) + " " + deck.getDisplayGid())
                .setMessage(b.toString())
                .setNegativeButton(R.string.ok, null);
        if (deck.solutionReady()) {
            builder.setPositiveButton(R.string.show_me_how, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mwview.playSolution();
                }
            });
        }
        Shared.showDialog(builder.create());
    }

    /** A board as lines "1. alias score moves m:ss" under its name; nothing when it is empty. */
    private static void appendBoard(StringBuilder b, String name, List<WinDealScore> board) {
        if (board.isEmpty()) {
            return;
        }
        b.append(name).append('\n');
        for (int i = 0; i < board.size(); i++) {
            WinDealScore w = board.get(i);
            b.append(i + 1).append(". ").append(w.alias).append("  ").append(w.score).append("  ")
                    .append(w.moves).append("  ").append(CongratsPopup.formatTime(w.time)).append('\n');
        }
    }
}
