package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stock (id 11), face down. Index 0 is the next card drawn and is drawn on top. The empty
 * slot shows a red X when scoring allows no more passes.
 */
public class Stock extends CardStack {
    private boolean redX;

    public Stock(Context context, ImageManager imageManager, int id, Stack<Move> undos) {
        super(context, imageManager, id, undos);
    }

    /** Adds a dealt card face down under the others' draw order: it becomes the next drawn. */
    public void addFromDeal(Card c) {
        cards.add(0, c);
        c.setStack(this);
        c.setShowFront(false);
    }

    public void remove(Card c) {
        cards.remove(c);
        c.setStack(null);
    }

    /** Touching any stock card picks up the next card to draw. */
    @Override
    public CardGroup getCardGroup(Card c) {
        return new CardGroup(cards.isEmpty() ? c : cards.get(0));
    }

    public boolean hit(int px, int py) {
        return px >= x && px < x + getW() && py >= y && py < y + getH();
    }

    /** Shows the red X if no more passes through the stock are allowed. */
    public void needRedX() {
        redX = Score.stockBlocked();
        invalidate();
    }

    public void noRedX() {
        redX = false;
        invalidate();
    }

    @Override
    protected void insertUndone(ArrayList<Card> cs) {
        for (Card c : cs) {
            c.setShowFront(false);
        }
        cards.addAll(0, cs);
    }

    @Override
    protected List<Card> paintOrder() {
        ArrayList<Card> l = new ArrayList<>(cards);
        java.util.Collections.reverse(l);
        return l;
    }

    @Override
    protected Bitmap slotBitmap() {
        return imageManager == null ? null : imageManager.getStock(redX);
    }
}
