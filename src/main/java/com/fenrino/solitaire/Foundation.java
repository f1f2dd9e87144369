package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Stack;

/**
 * A foundation (ids 7-10): an ace on an empty one, then the same suit one rank higher, one card
 * at a time.
 */
public class Foundation extends CardStack {

    public Foundation(Context context, ImageManager imageManager, int id, Stack<Move> undos) {
        super(context, imageManager, id, undos);
    }

    @Override
    protected boolean accepts(CardGroup cg) {
        if (cg.size() != 1) {
            return false;
        }
        Card c = cg.getFirst();
        Card last = getLastCard();
        if (last == null) {
            return c.getRank() == 1;
        }
        return c.getSuit() == last.getSuit() && c.getRank() == last.getRank() + 1;
    }

    /** A card arriving here is celebrated by the board when its move ends. */
    @Override
    protected void placed(Card c) {
        super.placed(c);
        if (Solitaire.mwview != null) {
            c.movingToFoundation = true;
            c.notifyWhenAnimateFinish(Solitaire.mwview);
        }
    }

    @Override
    protected Bitmap slotBitmap() {
        return imageManager == null ? null : imageManager.getFoundation();
    }
}
