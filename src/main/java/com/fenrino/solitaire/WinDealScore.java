package com.fenrino.solitaire;

/**
 * One result on a winning deal's leaderboard.
 */
public class WinDealScore {
    public String alias;
    public int score;
    public int moves;
    public int time;
    /** Set on the result that was reported in this session, so the player's entry can be found. */
    public boolean mine;

    public WinDealScore(String alias, int score, int moves, int time) {
        this.alias = alias;
        this.score = score;
        this.moves = moves;
        this.time = time;
    }

    /** "alias|score|moves|time", the form kept in the settings. */
    String encode() {
        return (alias == null ? "" : alias.replace('|', ' ').replace(';', ' ')) + "|" + score + "|" + moves + "|" + time;
    }

    static WinDealScore decode(String s) {
        String[] p = s.split("\\|", -1);
        return new WinDealScore(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
    }
}
