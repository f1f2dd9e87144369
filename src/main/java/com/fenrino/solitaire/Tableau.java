package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Stack;

/**
 * A tableau column (ids 0-6): cards fan downwards; face-down cards closer together. Takes a run
 * whose first card is one rank lower and of the other colour than the top card, and only a king
 * on an empty column.
 */
public class Tableau extends CardStack {

    public Tableau(Context context, ImageManager imageManager, int id, Stack<Move> undos) {
        super(context, imageManager, id, undos);
    }

    @Override
    protected boolean accepts(CardGroup cg) {
        Card first = cg.getFirst();
        if (!first.getShowFront()) {
            return false;
        }
        Card last = getLastCard();
        if (last == null) {
            return first.getRank() == 13;
        }
        return last.getShowFront() && first.getRank() == last.getRank() - 1
                && first.getSuit() % 2 != last.getSuit() % 2;
    }

    /** From the touched card to the top. */
    @Override
    public CardGroup getCardGroup(Card c) {
        CardGroup cg = new CardGroup();
        for (int i = Math.max(0, cards.indexOf(c)); i < cards.size(); i++) {
            cg.add(cards.get(i));
        }
        return cg;
    }

    /** The y where the next card goes. */
    public int newCardY() {
        return cardY(cards.size());
    }

    public boolean allCardsShowingFront() {
        for (Card c : cards) {
            if (!c.getShowFront()) {
                return false;
            }
        }
        return true;
    }

    private int offset(Card c) {
        return c.getShowFront() ? getH() / 4 : getH() / 8;
    }

    /** Offsets shrink when the column would run past the bottom of the board. */
    @Override
    int cardY(int i) {
        int total = 0;
        for (Card c : cards) {
            total += offset(c);
        }
        int room = Solitaire.height - y - getH() - getH() / 4;
        float scale = (Solitaire.height > 0 && total > room && total > 0) ? Math.max(0, room) / (float) total : 1f;
        float sum = 0;
        for (int k = 0; k < i && k < cards.size(); k++) {
            sum += offset(cards.get(k)) * scale;
        }
        return y + (int) sum;
    }

    @Override
    protected Bitmap slotBitmap() {
        return imageManager == null ? null : imageManager.getTableau();
    }
}
