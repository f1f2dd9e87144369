package com.fenrino.solitaire;

import java.util.ArrayList;

/**
 * Cards picked up together, bottom first, all from one stack.
 */
public class CardGroup {
    public final ArrayList<Card> cards = new ArrayList<>();

    public CardGroup() {
    }

    public CardGroup(Card c) {
        add(c);
    }

    public void add(Card c) {
        cards.add(c);
    }

    public int size() {
        return cards.size();
    }

    /** The bottom card of the group, or null when empty. */
    public Card getFirst() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** The stack the cards come from (that of the first card). */
    public CardStack getStack() {
        return cards.isEmpty() ? null : cards.get(0).getStack();
    }

    public void bringToFront() {
        for (Card c : cards) {
            c.bringToFront();
        }
    }

    /** Drags the group: the first card goes to x,y and the others fan below it. */
    public void setLocation(int x, int y) {
        int step = ImageManager.getCardH() / 4;
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setLocation(x, y + i * step);
        }
    }

    /** Sends the cards back to their places in their stack. */
    public void animateToDest() {
        CardStack cs = getStack();
        if (cs == null) {
            return;
        }
        for (Card c : cards) {
            int i = cs.cards.indexOf(c);
            if (i >= 0) {
                c.animateToDest(cs.cardX(i), cs.cardY(i));
            }
        }
    }
}
