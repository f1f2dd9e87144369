package com.fenrino.solitaire;

/**
 * One entry of the undo history: count cards went from stack fromStack to stack toStack (ids 0-6
 * tableau, 7-10 foundation, 11 stock, 12 waste). A move onto its own stack records a card flip;
 * the real move is the one below it.
 */
public class Move {
    public int fromStack;
    public int toStack;
    public int count;

    public Move(int fromStack, int toStack, int count) {
        this.fromStack = fromStack;
        this.toStack = toStack;
        this.count = count;
    }
}
