package com.fenrino.solitaire;

import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The waste (id 12): cards drawn from the stock, face up. The cards of the last draw that are
 * still there fan to the right. The stack view itself is not on the board.
 */
public class Waste extends CardStack {
    private final ArrayList<Card> fanned = new ArrayList<>();
    /** The fans of the earlier draws, for undo. */
    private final Stack<ArrayList<Card>> earlier = new Stack<>();

    public Waste(Context context, ImageManager imageManager, int id, Stack<Move> undos) {
        super(context, imageManager, id, undos);
    }

    /** Only cards drawn from the stock (draw three). */
    @Override
    protected boolean accepts(CardGroup cg) {
        return cg.getStack() instanceof Stock;
    }

    @Override
    public boolean add(CardGroup cg, boolean animate) {
        if (cg == null || cg.size() == 0 || !accepts(cg)) {
            return false;
        }
        earlier.push(new ArrayList<>(fanned));
        fanned.clear();
        fanned.addAll(cg.cards);
        return super.add(cg, animate);
    }

    /** Draw one: c has already left the stock. Every caller animates. */
    public void animateAdd(Card c, boolean animate) {
        cards.add(c);
        c.setStack(this);
        c.setShowFront(true);
        earlier.push(new ArrayList<>(fanned));
        fanned.clear();
        fanned.add(c);
        undos.push(new Move(MWView.STOCK, id, 1));
        Score.moved(MWView.STOCK, id, false, true);
        layout(fanned);
    }

    /** Recycle: every waste card goes back to the stock face down, first drawn first again. */
    public void moveToStack(Stock stock) {
        int n = cards.size();
        for (Card c : cards) {
            c.setShowFront(false);
            c.setStack(stock);
        }
        stock.cards.addAll(cards);
        cards.clear();
        fanned.clear();
        undos.push(new Move(id, stock.getIndex(), n));
        Score.moved(id, stock.getIndex(), false, true);
        stock.repaint();
    }

    @Override
    protected void insertUndone(ArrayList<Card> cs) {
        for (Card c : cs) {
            c.setShowFront(true);
        }
        cards.addAll(cs);
    }

    /** Undo of a draw sends its cards back to the stock: the draw before it fans out again. */
    @Override
    public void repaint() {
        if (!fanned.isEmpty() && fanned.get(0).getStack() instanceof Stock && !earlier.isEmpty()) {
            fanned.clear();
            fanned.addAll(earlier.pop());
        }
        super.repaint();
    }

    @Override
    public void clear() {
        earlier.clear();
        fanned.clear();
        super.clear();
    }

    @Override
    int cardX(int i) {
        if (i >= cards.size() || !fanned.contains(cards.get(i))) {
            return x;
        }
        int k = 0;
        for (Card f : fanned) {
            if (f == cards.get(i)) {
                break;
            }
            if (f.getStack() == this) {
                k++;
            }
        }
        return x + k * getW() / 5;
    }
}
