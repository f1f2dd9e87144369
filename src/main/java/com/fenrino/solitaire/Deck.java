package com.fenrino.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.fenrino.sfl.dailychallenge.DailyChallengeArchive;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The 52 cards in deal order (cards[0..27] go to the tableau, the rest to the stock) and the
 * identity of the deal: random, a winnable deal from assets/winners.txt (with its solution), or
 * a daily challenge. The per-deal leaderboards of the winnable deals are kept in the settings.
 *
 * winners.txt holds one deal per line, fields separated by blanks; # starts a comment line:
 * game id, draw mode (1 or 3), the 52 cards in deal order, then the solution moves. A card is
 * rank A23456789TJQK and suit s d c h (e.g. Th = ten of hearts). A move is from-to-count over the
 * stack ids of Move (0-6 tableau, 7-10 foundation, 11 stock, 12 waste): 11-12-n draws n cards,
 * 12-11-n recycles the waste.
 */
public class Deck {
    private static final String RANKS = "A23456789TJQK";
    private static final String SUITS = "sdch";
    private static final long FTUE_SEED = 20130101L;
    private static final int BOARD_SIZE = 10;

    private static class Winner {
        String gid;
        int draw;
        int[] order = new int[52];
        int[][] moves;
    }

    private static List<Winner> winners;

    public Card[] cards = new Card[52];
    /** All 52 cards by code (suit - 1) * 13 + rank - 1. */
    private final Card[] byCode = new Card[52];
    public boolean playingAWinner;
    public boolean drawThree;

    private String gid;
    private int[][] solution;
    private int solutionDraw;
    private DailyChallengeArchive.DailyDate dailyDate;
    private ArrayList<WinDealScore> firstPlays = new ArrayList<>();
    private ArrayList<WinDealScore> bestScores = new ArrayList<>();
    private ArrayList<WinDealScore> fewestMoves = new ArrayList<>();

    public Deck(Context context, ImageManager imageManager, boolean drawThree, Solitaire solitaire) {
        this.drawThree = drawThree;
        for (int i = 0; i < 52; i++) {
            byCode[i] = new Card(context, imageManager, i % 13 + 1, i / 13 + 1);
            cards[i] = byCode[i];
        }
        loadWinners(context);
        if (Solitaire.settings != null) {
            decodeDeckCompact(android.util.Base64.decode(Solitaire.settings.getString("DeckOrder", ""), 0));
        }
        loadIdentity();
    }

    private static synchronized void loadWinners(Context context) {
        if (winners != null) {
            return;
        }
        winners = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open("winners.txt")))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                try {
                    String[] t = line.split("\\s+");
                    Winner w = new Winner();
                    w.gid = t[0];
                    w.draw = Integer.parseInt(t[1]);
                    for (int i = 0; i < 52; i++) {
                        w.order[i] = code(t[2 + i]);
                    }
                    checkOrder(w.order);
                    w.moves = new int[t.length - 54][];
                    for (int i = 54; i < t.length; i++) {
                        String[] m = t[i].split("-");
                        w.moves[i - 54] = new int[] {Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2])};
                    }
                    winners.add(w);
                } catch (Throwable t) {
                    Log.d("Deck", "bad winner line: " + line);
                }
            }
        } catch (Throwable t) {
            Log.d("Deck", "no winners.txt");
        }
    }

    private static int code(String card) {
        int r = RANKS.indexOf(card.charAt(0));
        int s = SUITS.indexOf(card.charAt(1));
        if (card.length() != 2 || r < 0 || s < 0) {
            throw new IllegalArgumentException(card);
        }
        return s * 13 + r;
    }

    /** Throws unless order holds each of the 52 codes once. */
    private static void checkOrder(int[] order) {
        boolean[] seen = new boolean[52];
        for (int c : order) {
            if (c < 0 || c > 51 || seen[c]) {
                throw new IllegalArgumentException("bad card order");
            }
            seen[c] = true;
        }
    }

    public Card[] getCards() {
        return cards;
    }

    private void setOrder(int[] order) {
        for (int i = 0; i < 52; i++) {
            cards[i] = byCode[order[i]];
        }
    }

    private void newIdentity() {
        playingAWinner = false;
        gid = null;
        solution = null;
        dailyDate = null;
    }

    /** A random deal. */
    public void shuffle() {
        newIdentity();
        Collections.shuffle(Arrays.asList(cards), new Random());
    }

    /** The fixed deal of the first game after install. */
    public void dealFTUE() {
        newIdentity();
        System.arraycopy(byCode, 0, cards, 0, 52);
        Collections.shuffle(Arrays.asList(cards), new Random(FTUE_SEED));
    }

    private List<Winner> winnersFor(int draw) {
        ArrayList<Winner> l = new ArrayList<>();
        for (Winner w : winners) {
            if (w.draw == draw) {
                l.add(w);
            }
        }
        return l;
    }

    private void apply(Winner w) {
        newIdentity();
        setOrder(w.order);
        gid = w.gid;
        solution = w.moves;
        solutionDraw = w.draw;
        playingAWinner = true;
        loadBoards();
    }

    /**
     * Sets up the next winnable deal not yet dealt for the draw mode in the settings; false when
     * none is left.
     */
    public boolean getAWinner() {
        SharedPreferences s = Solitaire.settings;
        int draw = (s != null ? s.getBoolean("DrawThree", drawThree) : drawThree) ? 3 : 1;
        List<Winner> l = winnersFor(draw);
        int next = s == null ? 0 : s.getInt("NextWinner" + draw, 0);
        if (next >= l.size()) {
            return false;
        }
        apply(l.get(next));
        if (s != null) {
            s.edit().putInt("NextWinner" + draw, next + 1).apply();
        }
        return true;
    }

    /** Sets up the winnable deal with that game id; asWinner says whether it counts as one. */
    public boolean getThisWinner(int gameId, boolean asWinner) {
        for (Winner w : winners) {
            if (w.gid.equals("" + gameId)) {
                apply(w);
                playingAWinner = asWinner;
                return true;
            }
        }
        return false;
    }

    public void setPlayingAWinner(boolean b) {
        playingAWinner = b;
    }

    /** The game id of a winnable deal, or null. */
    public String getGid() {
        return gid;
    }

    public String getDisplayGid() {
        return gid == null ? "" : "#" + gid;
    }

    public boolean isPlayingDailyChallenge() {
        return dailyDate != null;
    }

    public DailyChallengeArchive.DailyDate getDailyChallengeDate() {
        return dailyDate;
    }

    public void clearDailyChallengeDate() {
        dailyDate = null;
    }

    /**
     * Sets up the daily challenge of date for the draw mode in the settings, the same deal for
     * the date on every run: the winnable deals (with their solutions) taken in turn day by day, so
     * neighbouring dates get different deals, or when the mode has none, the cards shuffled with
     * the date as seed.
     */
    public void setDailyChallenge(DailyChallengeArchive.DailyDate date) {
        SharedPreferences s = Solitaire.settings;
        int draw = (s != null ? s.getBoolean("DrawThree", drawThree) : drawThree) ? 3 : 1;
        Random seeded = new Random(date.getYear() * 10000L + date.getMonth() * 100 + date.getDay());
        List<Winner> l = winnersFor(draw);
        if (l.isEmpty()) {
            newIdentity();
            System.arraycopy(byCode, 0, cards, 0, 52);
            Collections.shuffle(Arrays.asList(cards), seeded);
        } else {
            apply(l.get(Math.floorMod(date.getDaysSince(new DailyChallengeArchive.DailyDate(2000, 1, 1)), l.size())));
        }
        dailyDate = date;
    }

    /** Gathers the cards face down at the stock, in deal order (the last dealt on top). */
    public void stack() {
        int x = 0;
        int y = 0;
        if (Solitaire.mwview != null && Solitaire.mwview.getStock() != null) {
            x = Solitaire.mwview.getStock().getStackX();
            y = Solitaire.mwview.getStock().getStackY();
        }
        for (Card c : cards) {
            c.setShowFront(false);
            c.setLocation(x, y);
            c.bringToFront();
        }
    }

    public void show() {
        for (Card c : cards) {
            c.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        for (Card c : cards) {
            c.setVisibility(View.INVISIBLE);
        }
    }

    /** Keeps the deal identity and order in the settings (a replay after a finished game needs it). */
    public void save() {
        SharedPreferences s = Solitaire.settings;
        if (s == null) {
            return;
        }
        SharedPreferences.Editor e = s.edit();
        e.putBoolean("DeckWinner", playingAWinner).putBoolean("DeckDrawThree", drawThree);
        e.putString("DeckOrder", android.util.Base64.encodeToString(encodeDeckCompact(), 0));
        if (gid != null) {
            e.putString("DeckGid", gid);
        } else {
            e.remove("DeckGid");
        }
        if (dailyDate != null) {
            e.putString("DeckDaily", dailyDate.toParsableString());
        } else {
            e.remove("DeckDaily");
        }
        e.apply();
    }

    /**
     * Rebuilds the deal order and face state from a saved game, and the deal identity from the
     * settings. Throws on bad data.
     */
    public void orderCards(ArrayList<SaveGameCard> scards) {
        if (scards == null || scards.size() != 52) {
            throw new IllegalArgumentException("need 52 cards");
        }
        int[] order = new int[52];
        Arrays.fill(order, -1);
        for (SaveGameCard sc : scards) {
            if (sc.cardIndex < 0 || sc.cardIndex > 51 || order[sc.cardIndex] != -1
                    || sc.suit < 1 || sc.suit > 4 || sc.rank < 1 || sc.rank > 13) {
                throw new IllegalArgumentException("bad saved card");
            }
            order[sc.cardIndex] = (sc.suit - 1) * 13 + sc.rank - 1;
        }
        checkOrder(order);
        newIdentity();
        setOrder(order);
        for (SaveGameCard sc : scards) {
            cards[sc.cardIndex].setShowFront(sc.faceUp == 1);
        }
        loadIdentity();
    }

    /** The deal identity kept by save(), so the board shows the deal's buttons from the start. */
    private void loadIdentity() {
        SharedPreferences s = Solitaire.settings;
        if (s != null) {
            drawThree = s.getBoolean("DeckDrawThree", drawThree);
            String g = s.getString("DeckGid", null);
            if (g != null) {
                for (Winner w : winners) {
                    if (w.gid.equals(g)) {
                        gid = g;
                        solution = w.moves;
                        solutionDraw = w.draw;
                        loadBoards();
                    }
                }
            }
            playingAWinner = gid != null && s.getBoolean("DeckWinner", false);
            dailyDate = DailyChallengeArchive.DailyDate.parseFromString(s.getString("DeckDaily", null));
        }
    }

    public void changeCardBack(ImageManager imageManager) {
        for (Card c : byCode) {
            c.setImageManager(imageManager);
        }
    }

    /** After a settings change: the solution only stands while the deck's draw mode matches it. */
    public void refreshWinDeal() {
        if (solution != null && solutionDraw != (drawThree ? 3 : 1)) {
            solution = null;
        }
    }

    public boolean solutionReady() {
        return playingAWinner && solution != null && solutionDraw == (drawThree ? 3 : 1);
    }

    int[][] getSolution() {
        return solution;
    }

    /** The solution's length in counted moves (recycles are not counted). */
    public int getSolutionLength() {
        int n = 0;
        if (solution != null) {
            for (int[] m : solution) {
                if (!(m[0] == MWView.WASTE && m[1] == MWView.STOCK)) {
                    n++;
                }
            }
        }
        return n;
    }

    // ---- per-deal leaderboards ----

    private String boardKey(String board) {
        return "WinLB_" + gid + "_" + board;
    }

    private ArrayList<WinDealScore> readBoard(String board) {
        ArrayList<WinDealScore> l = new ArrayList<>();
        SharedPreferences s = Solitaire.settings;
        if (s != null) {
            for (String e : s.getString(boardKey(board), "").split(";")) {
                try {
                    if (e.length() > 0) {
                        l.add(WinDealScore.decode(e));
                    }
                } catch (Throwable t) {
                }
            }
        }
        return l;
    }

    private void writeBoard(String board, List<WinDealScore> l) {
        StringBuilder b = new StringBuilder();
        for (WinDealScore w : l) {
            b.append(w.encode()).append(';');
        }
        if (Solitaire.settings != null) {
            Solitaire.settings.edit().putString(boardKey(board), b.toString()).apply();
        }
    }

    private void loadBoards() {
        firstPlays = readBoard("first");
        bestScores = readBoard("score");
        fewestMoves = readBoard("moves");
    }

    private static final Comparator<WinDealScore> BY_SCORE = new Comparator<WinDealScore>() {
        public int compare(WinDealScore a, WinDealScore b) {
            return a.score != b.score ? b.score - a.score : a.moves - b.moves;
        }
    };

    private static final Comparator<WinDealScore> BY_MOVES = new Comparator<WinDealScore>() {
        public int compare(WinDealScore a, WinDealScore b) {
            return a.moves != b.moves ? a.moves - b.moves : b.score - a.score;
        }
    };

    /** Enters w on the board; true if it made the top places. Ties go to the older entry. */
    private boolean enter(ArrayList<WinDealScore> board, WinDealScore w, Comparator<WinDealScore> order) {
        int i = 0;
        while (i < board.size() && order.compare(board.get(i), w) <= 0) {
            i++;
        }
        if (i >= BOARD_SIZE) {
            return false;
        }
        board.add(i, w);
        while (board.size() > BOARD_SIZE) {
            board.remove(board.size() - 1);
        }
        return true;
    }

    /**
     * Puts this win on the deal's boards (first plays only when firstPlay). True if it placed on
     * any of them.
     */
    public boolean reportWinner(int undos, int hints, String uuid, WinDealScore score, boolean firstPlay) {
        if (!playingAWinner || gid == null) {
            return false;
        }
        loadBoards();
        score.mine = true;
        boolean placed = enter(bestScores, score, BY_SCORE);
        placed |= enter(fewestMoves, score, BY_MOVES);
        if (firstPlay) {
            placed |= enter(firstPlays, score, BY_SCORE);
        }
        writeBoard("first", firstPlays);
        writeBoard("score", bestScores);
        writeBoard("moves", fewestMoves);
        return placed;
    }

    public ArrayList<WinDealScore> getFirstPlays() {
        return firstPlays;
    }

    public ArrayList<WinDealScore> getBestScores() {
        return bestScores;
    }

    public ArrayList<WinDealScore> getFewestMoveScores() {
        return fewestMoves;
    }

    public int getBestScore() {
        return bestScores.isEmpty() ? 0 : bestScores.get(0).score;
    }

    public int getBestMoves() {
        return fewestMoves.isEmpty() ? Integer.MAX_VALUE : fewestMoves.get(0).moves;
    }

    public int getBestTime() {
        int best = Integer.MAX_VALUE;
        for (List<WinDealScore> l : Arrays.asList(firstPlays, bestScores, fewestMoves)) {
            for (WinDealScore w : l) {
                best = Math.min(best, w.time);
            }
        }
        return best;
    }

    // ---- multiplayer ----

    /** The deal order as 52 bytes, each (suit - 1) * 13 + rank - 1. */
    public byte[] encodeDeckCompact() {
        byte[] b = new byte[52];
        for (int i = 0; i < 52; i++) {
            b[i] = (byte) ((cards[i].getSuit() - 1) * 13 + cards[i].getRank() - 1);
        }
        return b;
    }

    /** Takes the deal order from encodeDeckCompact's bytes; false (deck unchanged) if invalid. */
    public boolean decodeDeckCompact(byte[] b) {
        if (b == null || b.length != 52) {
            return false;
        }
        int[] order = new int[52];
        for (int i = 0; i < 52; i++) {
            order[i] = b[i];
        }
        try {
            checkOrder(order);
        } catch (IllegalArgumentException e) {
            return false;
        }
        newIdentity();
        setOrder(order);
        return true;
    }

    public void clear() {
        Arrays.fill(byCode, null);
        firstPlays.clear();
        bestScores.clear();
        fewestMoves.clear();
    }
}
