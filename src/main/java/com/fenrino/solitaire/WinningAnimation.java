package com.fenrino.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Random;

/**
 * The celebration after a win: the cards leave the foundations one by one, kings first, and
 * bounce along the bottom of the screen until they are gone. While it runs Solitaire.blocked is
 * set; when it ends or is stopped the cards go back to the foundations and the congratulations
 * screen follows.
 */
public class WinningAnimation {

    private static final int CARD_DURATION = 2000;
    private static final int CARD_DELAY = 120;

    private final ArrayList<Card> flying = new ArrayList<Card>();
    private AnimatorSet set;
    private boolean killing = false;
    private boolean finished = false;

    /**
     * Starts the animation over the cards on the given foundations; cards is the whole deck.
     */
    public static WinningAnimation generateRandomAnimation(Card[] cards, Foundation[] foundations) {
        WinningAnimation anim = new WinningAnimation();
        anim.start(foundations);
        return anim;
    }

    private void start(Foundation[] foundations) {
        Random rand = new Random();
        int w = Math.max(Solitaire.width, 1);
        int h = Math.max(Solitaire.height, 1);
        ArrayList<Animator> animators = new ArrayList<Animator>();
        for (int level = 13; level >= 1; level--) {
            for (Foundation f : foundations) {
                if (f.size() < level) {
                    continue;
                }
                Card card = f.get(level - 1);
                flying.add(card);
                ObjectAnimator a = ObjectAnimator.ofFloat(card, "translationX", "translationY",
                        bouncePath(rand, w, h, h - card.getY() - card.getHeight()));
                a.setDuration(CARD_DURATION);
                a.setInterpolator(new LinearInterpolator());
                a.setStartDelay((long) animators.size() * CARD_DELAY);
                final Card c = card;
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        c.bringToFront();
                    }
                });
                animators.add(a);
            }
        }
        Solitaire.blocked = true;
        set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        set.start();
    }

    /**
     * A thrown card's path, relative to where it starts: it falls under gravity and bounces off
     * the floor (bottom px below it), losing 30% of its speed each time. The sideways speed of at
     * least half a screen width per second takes it off screen within the duration.
     */
    private static Path bouncePath(Random rand, int w, int h, float bottom) {
        float vx = (w / 2f + rand.nextFloat() * w / 2f) * (rand.nextBoolean() ? 1 : -1);
        float vy = -rand.nextFloat() * h / 2f;
        float g = 2f * h;
        float dt = 1f / 30f;
        float x = 0;
        float y = 0;
        Path path = new Path();
        path.moveTo(0, 0);
        for (float t = 0; t < CARD_DURATION / 1000f; t += dt) {
            vy += g * dt;
            x += vx * dt;
            y += vy * dt;
            if (y > bottom) {
                y = bottom;
                vy = -vy * 0.7f;
            }
            path.lineTo(x, y);
        }
        return path;
    }

    /**
     * True while stopAnimation is putting the cards back.
     */
    public boolean killingWinAnimation() {
        return killing;
    }

    public void stopAnimation() {
        killing = true;
        if (set != null) {
            set.cancel();
        }
        finish();
        killing = false;
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        for (Card c : flying) {
            c.setTranslationX(0);
            c.setTranslationY(0);
        }
        for (int i = flying.size() - 1; i >= 0; i--) {
            flying.get(i).bringToFront();
        }
        Solitaire.blocked = false;
        if (Solitaire.mwview != null) {
            Solitaire.mwview.showCongratsScreen();
        }
    }
}
