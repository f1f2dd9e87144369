package com.fenrino.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * A playing card view. Rank 1 (ace) to 13 (king); suit 1 spade, 2 diamond, 3 club, 4 heart, so
 * suit % 2 gives the colour (0 red, 1 black). Its position is kept as layout params in the board's
 * AbsoluteLayout; a move animation slides it there with a translation.
 */
public class Card extends View {
    static final int MOVE_DURATION = 220;

    private final int rank;
    private final int suit;
    private ImageManager imageManager;
    private Bitmap front;
    private Bitmap back;
    private boolean showFront;
    private CardStack stack;
    private int x;
    private int y;
    private AnimationListener listener;
    private ValueAnimator moveAnim;
    private ObjectAnimator shakeAnim;
    private final Rect dst = new Rect();

    /** Set while a hint animation of this card runs. */
    public boolean hint;
    /** Set when the card goes to a foundation, so the end of its move is celebrated. */
    public boolean movingToFoundation;
    public boolean animating;
    public boolean shaking;

    public Card(Context context, ImageManager imageManager, int rank, int suit) {
        super(context);
        this.imageManager = imageManager;
        this.rank = rank;
        this.suit = suit;
        updateCardImages();
    }

    public int getRank() {
        return rank;
    }

    public int getSuit() {
        return suit;
    }

    public boolean getShowFront() {
        return showFront;
    }

    public void setShowFront(boolean show) {
        showFront = show;
        invalidate();
    }

    /** Turns the card over with a short squeeze of its width. */
    public void setShowFrontAnimate(final boolean show) {
        if (show == showFront) {
            return;
        }
        ObjectAnimator a = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0f);
        a.setDuration(80);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setShowFront(show);
                ObjectAnimator b = ObjectAnimator.ofFloat(Card.this, "scaleX", 0f, 1f);
                b.setDuration(80);
                b.start();
            }
        });
        showFront = show;
        a.start();
    }

    /** The stack holding the card, or null. */
    public CardStack getStack() {
        return stack;
    }

    void setStack(CardStack cs) {
        stack = cs;
    }

    /** Position in its stack, 0 = bottom; -1 when on no stack. */
    public int getStackIndex() {
        return stack == null ? -1 : stack.cards.indexOf(this);
    }

    public int getCardX() {
        return x;
    }

    public int getCardY() {
        return y;
    }

    public int getW() {
        return ImageManager.getCardW();
    }

    public int getH() {
        return ImageManager.getCardH();
    }

    public Rect getRect() {
        return new Rect(x, y, x + getW(), y + getH());
    }

    public boolean hit(int px, int py) {
        return getVisibility() == VISIBLE && getRect().contains(px, py);
    }

    /**
     * Places the card at once. A running move to the same place is left alone; any other running
     * move is ended first, which still tells its listener.
     */
    public void setLocation(int nx, int ny) {
        if (animating) {
            if (nx == x && ny == y) {
                return;
            }
            moveAnim.end();
        }
        x = nx;
        y = ny;
        setTranslationX(0);
        setTranslationY(0);
        setLayoutParams(new AbsoluteLayout.LayoutParams(getW(), getH(), x, y));
    }

    public void animateToDest(int nx, int ny) {
        animateToDest(nx, ny, MOVE_DURATION);
    }

    /**
     * Slides the card from where it shows now to nx,ny. When it arrives the registered listener
     * is told once.
     */
    void animateToDest(int nx, int ny, int duration) {
        float fromX = x + getTranslationX();
        float fromY = y + getTranslationY();
        if (animating) {
            moveAnim.removeAllListeners();
            moveAnim.cancel();
        }
        x = nx;
        y = ny;
        setLayoutParams(new AbsoluteLayout.LayoutParams(getW(), getH(), x, y));
        final float dx = fromX - nx;
        final float dy = fromY - ny;
        setTranslationX(dx);
        setTranslationY(dy);
        animating = true;
        moveAnim = ValueAnimator.ofFloat(1f, 0f);
        moveAnim.setDuration(duration);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                setTranslationX(dx * f);
                setTranslationY(dy * f);
            }
        });
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setTranslationX(0);
                setTranslationY(0);
                animating = false;
                AnimationListener l = listener;
                listener = null;
                if (l != null) {
                    l.animationFinished(Card.this);
                }
            }
        });
        moveAnim.start();
    }

    /** One-shot: l is told when the current or next move ends; null unregisters. */
    public void notifyWhenAnimateFinish(AnimationListener l) {
        listener = l;
    }

    public void setAnimationListener(AnimationListener l) {
        listener = l;
    }

    /** Wobbles the card sideways to show that it has no legal move. */
    public void shake() {
        shaking = true;
        float d = getW() / 10f;
        shakeAnim = ObjectAnimator.ofFloat(this, "translationX", 0, -d, d, -d, d, 0);
        shakeAnim.setDuration(350);
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shaking = false;
            }
        });
        shakeAnim.start();
    }

    public void cancelShake() {
        if (shakeAnim != null) {
            shakeAnim.cancel();
            shakeAnim = null;
            setTranslationX(0);
        }
        shaking = false;
    }

    /** Reloads the face and back bitmaps (after a card face or card back change). */
    public void updateCardImages() {
        if (imageManager != null) {
            front = imageManager.getCardFace(suit, rank);
            back = imageManager.getCardBack();
        }
        invalidate();
    }

    void setImageManager(ImageManager im) {
        imageManager = im;
        updateCardImages();
    }

    /** Stops a move where it is, without telling the listener. */
    void stopAnimation() {
        if (moveAnim != null) {
            moveAnim.removeAllListeners();
            moveAnim.cancel();
        }
        animating = false;
        setTranslationX(0);
        setTranslationY(0);
    }

    public void terminate() {
        stopAnimation();
        cancelShake();
        listener = null;
        stack = null;
        front = null;
        back = null;
        imageManager = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = showFront ? front : back;
        if (b != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(b, null, dst, null);
        }
    }
}
