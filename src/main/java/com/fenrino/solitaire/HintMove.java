/*
 * Shows a suggested move on the board without touching the real cards. The constructor copies the
 * group's cards into new Card views and records the rectangle they start from. animateGlowOnly
 * only highlights the start and destination, while animateHint glows the destination and slides
 * the copies there. Every view and animator added is kept in views and animators so that remove
 * can undo them all. Call setAnimationListener before animateHint so the end of the slide is
 * reported.
 */
package com.fenrino.solitaire;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A suggested move. animateHint glows the destination and slides copies of the cards there; the
 * listener is told (with a card whose hint flag is set) when the slide ends. A hint without cards
 * (turning the waste over) only glows.
 */
public class HintMove {
    /**
     * Used both as the slide time and as the delay before a cardless hint reports.
     */
    private static final int HINT_DURATION = 700;

    /** Copies of the suggested cards, bottom first. */
    public Card[] cards;
    public CardStack sourceStack;
    public CardStack destStack;
    /** The 0-card waste-to-stock hint. */
    public boolean isRecycleHint;

    private final ImageManager imageManager;
    private final Context context;
    private final ViewGroup main;
    private final Rect from;
    private AnimationListener listener;
    private final ArrayList<View> views = new ArrayList<>();
    private final ArrayList<ValueAnimator> animators = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HintMove(CardGroup cg, CardStack source, CardStack dest, ImageManager im, Context ctx, ViewGroup main) {
        this.sourceStack = source;
        this.destStack = dest;
        this.imageManager = im;
        this.context = ctx;
        this.main = main;
        // A recycle hint needs all three: no cards, a Waste source and a Stock destination.
        this.isRecycleHint = cg.size() == 0 && source instanceof Waste && dest instanceof Stock;
        Card first = cg.getFirst();
        // With no cards the glow starts from the source slot instead of a card.
        this.from = first != null ? first.getRect() : slot(source);
        cards = new Card[cg.size()];
        for (int i = 0; i < cards.length; i++) {
            Card c = cg.cards.get(i);
            // Copies keep each card's rank, suit and face state, so the hint leaves the real
            // stacks alone.
            cards[i] = new Card(ctx, im, c.getRank(), c.getSuit());
            cards[i].setShowFront(c.getShowFront());
        }
    }

    private static Rect slot(CardStack cs) {
        Card top = cs.getLastCard();
        // An empty stack is framed by its own position and size.
        return top != null ? top.getRect() : new Rect(cs.getStackX(), cs.getStackY(),
                cs.getStackX() + cs.getW(), cs.getStackY() + cs.getH());
    }

    public void setAnimationListener(AnimationListener l) {
        listener = l;
        // Only the first copy reports, so the listener is called once per slide, and animateHint
        // sets the hint flag on that same card.
        if (cards.length > 0) {
            cards[0].setAnimationListener(l);
        }
    }

    private void glow(Rect r, boolean pulse) {
        ImageView v = new ImageView(context);
        v.setImageBitmap(imageManager.getHintGlow());
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        // The glow overhangs the card by a sixth of its width on each side; a card 120 wide gets m
        // = 20 and a glow 160 wide.
        int m = r.width() / 6;
        main.addView(v, new AbsoluteLayout.LayoutParams(r.width() + 2 * m, r.height() + 2 * m, r.left - m, r.top - m));
        views.add(v);
        if (pulse) {
            // The glow fades between full and 0.2 alpha every 600 ms with no end, so it is kept
            // for remove to cancel.
            ObjectAnimator a = ObjectAnimator.ofFloat(v, "alpha", 1f, 0.2f);
            a.setDuration(600);
            a.setRepeatCount(ValueAnimator.INFINITE);
            a.setRepeatMode(ValueAnimator.REVERSE);
            a.start();
            animators.add(a);
        }
    }

    /** Glows the cards to move and where they go; pulse makes the glow breathe until removed. */
    public void animateGlowOnly(boolean pulse) {
        glow(from, pulse);
        glow(slot(destStack), pulse);
    }

    public void animateHint() {
        glow(slot(destStack), false);
        if (cards.length == 0) {
            // A rank-0, suit-0 card that is never added to the layout; it only carries the hint
            // flag to the listener.
            final Card marker = new Card(context, imageManager, 0, 0);
            marker.hint = true;
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.animationFinished(marker);
                    }
                }
            }, HINT_DURATION);
            return;
        }
        int n = destStack.size();
        // Aims at the slot the next card would take, cardX(n) and cardY(n) for n cards already
        // there.
        int dx = destStack.cardX(n);
        int dy = destStack.cardY(n);
        // Stacks other than the tableau pile cards on one spot, so the copies land on the current
        // top card.
        if (!(destStack instanceof Tableau) && destStack.getLastCard() != null) {
            dx = destStack.getLastCard().getCardX();
            dy = destStack.getLastCard().getCardY();
        }
        // Only on the tableau do the copies fan out by a quarter card height; elsewhere they
        // converge on one point.
        int step = destStack instanceof Tableau ? ImageManager.getCardH() / 4 : 0;
        cards[0].hint = true;
        for (int i = 0; i < cards.length; i++) {
            main.addView(cards[i]);
            views.add(cards[i]);
            cards[i].setLocation(from.left, from.top + i * ImageManager.getCardH() / 4);
            cards[i].animateToDest(dx, dy + i * step, HINT_DURATION);
        }
    }

    public void remove(ViewGroup main) {
        // Drops a pending cardless-hint callback so the listener is not called after removal.
        handler.removeCallbacksAndMessages(null);
        for (ValueAnimator a : animators) {
            a.cancel();
        }
        animators.clear();
        for (Card c : cards) {
            c.stopAnimation();
        }
        for (View v : views) {
            // Views are taken off the ViewGroup passed in, not the one given to the constructor.
            main.removeView(v);
        }
        views.clear();
    }
}
