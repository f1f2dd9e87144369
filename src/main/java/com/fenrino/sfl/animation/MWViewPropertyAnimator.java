/*
 * Runs one 0-to-1 ValueAnimator and maps each frame's fraction onto the view's alpha and
 * translation. The setters only store values, so call them before start(). start() registers this
 * animation with the manager, which can end it early through end(). When the animator ends, its
 * end listener unregisters it and runs the completion. With the manager's fallback flag set, the
 * duration becomes 0 and frames change nothing, so only the completion runs.
 */
package com.fenrino.sfl.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;

/**
 * One animation of a view: a fade and/or a move along a quadratic curve, set up fluently and
 * then started. The completion runs when it ends, also when it is ended early.
 */
public class MWViewPropertyAnimator {

    final View view;
    private final MWViewPropertyAnimatorManager manager;
    /**
     * Milliseconds. Used when setDuration is never called.
     */
    private long duration = 300;
    private boolean fades;
    private float fromAlpha;
    private float toAlpha;
    private Point start;
    private Point control;
    private Point end;
    private Runnable completion;
    private ValueAnimator animator;

    MWViewPropertyAnimator(MWViewPropertyAnimatorManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    public MWViewPropertyAnimator setDuration(int millis) {
        duration = millis;
        return this;
    }

    /** Fades from fromAlpha to toAlpha. */
    public MWViewPropertyAnimator alpha(float toAlpha, float fromAlpha) {
        // The target comes first: alpha(1, 0) fades in, giving alpha 0.25 at t = 0.25.
        fades = true;
        this.toAlpha = toAlpha;
        this.fromAlpha = fromAlpha;
        return this;
    }

    /** Moves the view (through its translation) from start to end, pulled towards control. */
    public MWViewPropertyAnimator alongQuadCurve(Point start, Point control, Point end) {
        this.start = start;
        this.control = control;
        this.end = end;
        return this;
    }

    public MWViewPropertyAnimator onCompletion(Runnable completion) {
        this.completion = completion;
        return this;
    }

    public void start() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                apply((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Fires both for a natural finish and for end(), so the manager's bookkeeping and
                // the completion happen either way.
                manager.finished(MWViewPropertyAnimator.this);
                if (completion != null) completion.run();
            }
        });
        // Registered before animator.start(), so endAllAnimationsOnView can reach it from the
        // first frame.
        manager.started(this);
        if (MWViewPropertyAnimatorManager.useFallback) {
            // With zero duration the animator ends at once, and the end listener still unregisters
            // this animation and runs the completion.
            animator.setDuration(0);
        }
        animator.start();
    }

    void end() {
        if (animator != null) animator.end();
    }

    private void apply(float t) {
        if (MWViewPropertyAnimatorManager.useFallback) return;
        if (fades) {
            view.setAlpha(fromAlpha + (toAlpha - fromAlpha) * t);
        }
        if (start != null) {
            float u = 1 - t;
            // A quadratic Bezier in translation offsets from the view's layout position. At t =
            // 0.5, u = 0.5, so x = 0.25·start + 0.5·control + 0.25·end. With start 0, control 100
            // and end 0, that gives 50.
            view.setTranslationX(u * u * start.x + 2 * u * t * control.x + t * t * end.x);
            view.setTranslationY(u * u * start.y + 2 * u * t * control.y + t * t * end.y);
        }
    }
}
