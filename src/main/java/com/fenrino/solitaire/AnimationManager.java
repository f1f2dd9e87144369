package com.fenrino.solitaire;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stops the view animations running on the board, e.g. before it is laid out again at a new size.
 */
public class AnimationManager {

    private final ViewGroup root;

    public AnimationManager(ViewGroup root) {
        this.root = root;
    }

    public void stopAnimations() {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            v.animate().cancel();
            v.clearAnimation();
        }
    }
}
