package com.fenrino.solitaire;

import java.util.List;

/**
 * Leaderboard helpers for the winning deals.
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
}
