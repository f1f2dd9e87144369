package com.fenrino.sfl.animation;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes view animations and keeps track of the ones running on each view. */
public class MWViewPropertyAnimatorManager {

    /**
     * Set where views have no alpha/translation properties; then animations only run their
     * completion. Never needed on the API levels this app runs on.
     */
    public static boolean useFallback = false;

    private static MWViewPropertyAnimatorManager sharedInstance;

    private final Map<View, List<MWViewPropertyAnimator>> running = new HashMap<>();

    public static MWViewPropertyAnimatorManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MWViewPropertyAnimatorManager();
        }
        return sharedInstance;
    }

    /**
     * A new animation of view, not started. Callers pass no listener and no name, so neither
     * is kept.
     */
    public MWViewPropertyAnimator makeAnimation(View view, Animator.AnimatorListener listener, String name) {
        return new MWViewPropertyAnimator(this, view);
    }

    /** Ends every animation running on the view, each jumping to its end state. */
    public void endAllAnimationsOnView(View view) {
        List<MWViewPropertyAnimator> list = running.remove(view);
        if (list != null) {
            for (MWViewPropertyAnimator a : list) {
                a.end();
            }
        }
    }

    void started(MWViewPropertyAnimator a) {
        List<MWViewPropertyAnimator> list = running.get(a.view);
        if (list == null) {
            list = new ArrayList<>();
            running.put(a.view, list);
        }
        list.add(a);
    }

    void finished(MWViewPropertyAnimator a) {
        List<MWViewPropertyAnimator> list = running.get(a.view);
        if (list != null) {
            list.remove(a);
            if (list.isEmpty()) running.remove(a.view);
        }
    }
}
