package com.fenrino.solitaire;

/**
 * Told when a card's move animation ends. The registration on the card is one-shot.
 */
public interface AnimationListener {
    void animationFinished(Card movingCard);
}
