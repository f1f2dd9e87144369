/*
 * Launches Solitaire under Robolectric, lets twenty seconds of looper time pass so the opening
 * deal finishes, then walks the view tree for Card views and counts them by the stack each
 * reports. The counts must match a fresh Klondike deal, and the screen is then drawn into a bitmap
 * and written as a PNG file. Native graphics mode makes the drawing produce real pixels.
 */
package com.fenrino.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches Solitaire, lets the deal finish and writes a picture of the screen to
 * target/start.png (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolitaireStartTest {

    @Test
    public void startDealsAKlondikeBoard() throws Exception {
        Solitaire activity = Robolectric.buildActivity(Solitaire.class).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        List<Card> cards = new ArrayList<Card>();
        // Collects every Card in the window, wherever it sits in the view tree.
        collectCards(root, cards);
        int onTableaus = 0, faceUp = 0, inStock = 0;
        for (Card c : cards) {
            if (c.getStack() instanceof Tableau) {
                onTableaus++;
                if (c.getShowFront()) {
                    faceUp++;
                }
            } else if (c.getStack() instanceof Stock) {
                inStock++;
            }
        }
        // The seven tableaus hold 1 through 7 cards, 28 in all, each showing only its top card,
        // and 52 minus 28 leaves 24 in the stock.
        assertEquals(28, onTableaus);
        assertEquals(7, faceUp);
        assertEquals(24, inStock);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // The stream is closed before the file's length is read.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    /**
     * Depth first; a Card is collected without looking into its children.
     */
    private static void collectCards(View v, List<Card> out) {
        if (v instanceof Card) {
            out.add((Card) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectCards(g.getChildAt(i), out);
            }
        }
    }
}
