package com.fenrino.solitaire;

/**
 * A card of a saved game: its index in the deal order, its identity and where it lies.
 */
public class SaveGameCard {
    public int cardIndex;
    public int suit;
    public int rank;
    public int stack;
    public int posInStack;
    public int faceUp;

    public SaveGameCard(int cardIndex, int suit, int rank, int stack, int posInStack, int faceUp) {
        this.cardIndex = cardIndex;
        this.suit = suit;
        this.rank = rank;
        this.stack = stack;
        this.posInStack = posInStack;
        this.faceUp = faceUp;
    }
}
