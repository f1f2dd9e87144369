package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A pile of cards on the board; ids 0-6 tableau, 7-10 foundation, 11 stock, 12 waste. The view
 * itself draws the empty slot; the cards are their own views in the same layout.
 */
public class CardStack extends View {
    public final ArrayList<Card> cards = new ArrayList<>();
    protected ImageManager imageManager;
    protected final int id;
    protected final Stack<Move> undos;
    protected int x;
    protected int y;
    private final Rect dst = new Rect();

    public CardStack(Context context, ImageManager imageManager, int id, Stack<Move> undos) {
        super(context);
        this.imageManager = imageManager;
        this.id = id;
        this.undos = undos;
    }

    public int getIndex() {
        return id;
    }

    /** Plain append: no rule, no animation, no undo entry. */
    public void add(Card c) {
        cards.add(c);
        c.setStack(this);
    }

    /**
     * A rule-checked move of the group onto this stack. The cards leave their stack, the move is
     * pushed on the undo stack, a tableau card left face down on top of the source is turned over
     * (recorded as a move onto its own stack, above the real move), the score is updated and the
     * cards slide into place.
     */
    public boolean add(CardGroup cg, boolean animate) {
        if (cg == null || cg.size() == 0 || cg.getStack() == this || !accepts(cg)) {
            return false;
        }
        moveHere(cg, animate);
        return true;
    }

    /** The rule of the stack; the base accepts nothing. */
    protected boolean accepts(CardGroup cg) {
        return false;
    }

    void moveHere(CardGroup cg, boolean animate) {
        CardStack src = cg.getStack();
        int from = src == null ? id : src.id;
        for (Card c : cg.cards) {
            if (c.getStack() != null) {
                c.getStack().cards.remove(c);
            }
            c.cancelShake();
            cards.add(c);
            c.setStack(this);
            placed(c);
        }
        undos.push(new Move(from, id, cg.size()));
        boolean flipped = false;
        if (src instanceof Tableau && src.size() > 0 && !src.getLastCard().getShowFront()) {
            src.getLastCard().setShowFrontAnimate(true);
            undos.push(new Move(from, from, 1));
            flipped = true;
        }
        // the same moves incMoves leaves uncounted get no score entry, so undo stays in step
        boolean counted = !(from >= MWView.FOUNDATION && from < MWView.STOCK && id >= MWView.FOUNDATION && id < MWView.STOCK)
                && !(from < MWView.FOUNDATION && id < MWView.FOUNDATION && src != null && src.size() == 0 && cards.size() == cg.size() && cards.get(0).getRank() == 13);
        Score.moved(from, id, flipped, counted);
        if (src != null) {
            src.repaint();
        }
        layout(animate ? cg.cards : null);
    }

    /** Called for each card that arrives through a move. */
    protected void placed(Card c) {
        c.setShowFront(true);
    }

    public Card get(int i) {
        return cards.get(i);
    }

    public int size() {
        return cards.size();
    }

    /** The top card, or null when empty. */
    public Card getLastCard() {
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    public List<Card> getCards() {
        return cards;
    }

    /** The cards that are picked up when c is touched: by default c alone, if it is on top. */
    public CardGroup getCardGroup(Card c) {
        return new CardGroup(getLastCard());
    }

    public void clear() {
        for (Card c : cards) {
            c.setStack(null);
        }
        cards.clear();
        invalidate();
    }

    /** Puts every card at its place (and in drawing order) at once. */
    public void repaint() {
        layout(null);
        invalidate();
    }

    /** Places the cards, sliding those in moving and setting the rest at once. */
    protected void layout(List<Card> moving) {
        for (Card c : paintOrder()) {
            int i = cards.indexOf(c);
            c.bringToFront();
            if (moving != null && moving.contains(c)) {
                c.animateToDest(cardX(i), cardY(i));
            } else {
                c.setLocation(cardX(i), cardY(i));
            }
        }
    }

    /** Cards from the lowest drawn to the highest. */
    protected List<Card> paintOrder() {
        return cards;
    }

    public void refreshLocation() {
        repaint();
    }

    /**
     * Undo: takes the cards back from the stack they went to and puts them back here in the same
     * order. No undo entry is made.
     */
    public void undoAdd(ArrayList<Card> cs) {
        CardStack other = cs.isEmpty() ? null : cs.get(0).getStack();
        for (Card c : cs) {
            if (c.getStack() != null) {
                c.getStack().cards.remove(c);
            }
            c.setStack(this);
        }
        insertUndone(cs);
        if (other != null) {
            other.repaint();
        }
        repaint();
    }

    protected void insertUndone(ArrayList<Card> cs) {
        cards.addAll(cs);
    }

    /** Undo of a flip record: the top card goes face down again. */
    public void unflipCard() {
        Card c = getLastCard();
        if (c != null) {
            c.setShowFront(false);
        }
    }

    public void setLocation(int nx, int ny) {
        x = nx;
        y = ny;
        setLayoutParams(new AbsoluteLayout.LayoutParams(getW(), getH(), x, y));
        repaint();
    }

    public int getW() {
        return ImageManager.getCardW();
    }

    public int getH() {
        return ImageManager.getCardH();
    }

    public int getStackX() {
        return x;
    }

    public int getStackY() {
        return y;
    }

    int cardX(int i) {
        return x;
    }

    int cardY(int i) {
        return y;
    }

    /** True when r overlaps the slot or any card of the stack. */
    public boolean intersects(Rect r) {
        int bottom = cards.isEmpty() ? y + getH() : cardY(cards.size() - 1) + getH();
        return Rect.intersects(new Rect(x, y, x + getW(), bottom), r);
    }

    public void terminate() {
        cards.clear();
        imageManager = null;
    }

    /** The picture of the empty slot. */
    protected Bitmap slotBitmap() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = slotBitmap();
        if (b != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(b, null, dst, null);
        }
    }
}
