/*
 * Decodes and holds the bitmaps the board draws: card faces, backs and empty slot pictures scaled
 * to one card size, the hint glow at its own size, and the board background. The constructor
 * stores the card size in static fields, then loads the slots, the background and the back. Faces
 * are decoded on first request and cached until the face style setting changes. A decoding error
 * of any kind, out of memory included, gives a null picture, so callers must allow for null.
 */
package com.fenrino.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * Loads the card, slot and background pictures, the card ones scaled to the card size. Background
 * indexes: 0 green felt, 1 blue, 2 wood, 3 the player's photo, 4-12 the seasonal themes. Card
 * backs: 31-39 the seasonal ones, 999 the player's photo, any other the plain back. A picture
 * that cannot be decoded is null and is not drawn.
 */
public class ImageManager {
    /**
     * Indexed by background number; slot 3 holds 0 because setBackground reads that one from a
     * file instead.
     */
    private static final int[] BACKGROUNDS = {R.drawable.greenfelt, R.drawable.blue, R.drawable.wood, 0,
            R.drawable.background_halloween_1600, R.drawable.background_winter_1600,
            R.drawable.background_valentinesday_1600, R.drawable.background_summer_1600,
            R.drawable.background_sports_1600, R.drawable.background_fall_1600,
            R.drawable.background_newyears_1600, R.drawable.background_spring_1600,
            R.drawable.background_rain_1600};
    /**
     * Card back numbers 31 to 39 map to slots 0 to 8, e.g. 33 picks slot 2.
     */
    private static final int[] THEME_BACKS = {R.drawable.cardbackhalloween, R.drawable.cardbackwinter,
            R.drawable.cardbackvalentinesday, R.drawable.cardbacksummer, R.drawable.cardbacksports,
            R.drawable.cardbackfall, R.drawable.cardbacknewyears, R.drawable.cardbackspring,
            R.drawable.cardbackrain};
    /** Faces by suit 1 spade, 2 diamond, 3 club, 4 heart; rank 1-13. */
    private static final int[][] FACES = {
            {R.drawable.ss1, R.drawable.ss2, R.drawable.ss3, R.drawable.ss4, R.drawable.ss5, R.drawable.ss6,
                    R.drawable.ss7, R.drawable.ss8, R.drawable.ss9, R.drawable.ss10, R.drawable.ss11, R.drawable.ss12, R.drawable.ss13},
            {R.drawable.sd1, R.drawable.sd2, R.drawable.sd3, R.drawable.sd4, R.drawable.sd5, R.drawable.sd6,
                    R.drawable.sd7, R.drawable.sd8, R.drawable.sd9, R.drawable.sd10, R.drawable.sd11, R.drawable.sd12, R.drawable.sd13},
            {R.drawable.sc1, R.drawable.sc2, R.drawable.sc3, R.drawable.sc4, R.drawable.sc5, R.drawable.sc6,
                    R.drawable.sc7, R.drawable.sc8, R.drawable.sc9, R.drawable.sc10, R.drawable.sc11, R.drawable.sc12, R.drawable.sc13},
            {R.drawable.sh1, R.drawable.sh2, R.drawable.sh3, R.drawable.sh4, R.drawable.sh5, R.drawable.sh6,
                    R.drawable.sh7, R.drawable.sh8, R.drawable.sh9, R.drawable.sh10, R.drawable.sh11, R.drawable.sh12, R.drawable.sh13}};

    /** The modern card font ("MODERN" in the "cfValue" setting), in the same order. */
    private static final int[][] MODERN_FACES = {
            {R.drawable.m1s, R.drawable.m2s, R.drawable.m3s, R.drawable.m4s, R.drawable.m5s, R.drawable.m6s,
                    R.drawable.m7s, R.drawable.m8s, R.drawable.m9s, R.drawable.m10s, R.drawable.m11s, R.drawable.m12s, R.drawable.m13s},
            {R.drawable.m1d, R.drawable.m2d, R.drawable.m3d, R.drawable.m4d, R.drawable.m5d, R.drawable.m6d,
                    R.drawable.m7d, R.drawable.m8d, R.drawable.m9d, R.drawable.m10d, R.drawable.m11d, R.drawable.m12d, R.drawable.m13d},
            {R.drawable.m1c, R.drawable.m2c, R.drawable.m3c, R.drawable.m4c, R.drawable.m5c, R.drawable.m6c,
                    R.drawable.m7c, R.drawable.m8c, R.drawable.m9c, R.drawable.m10c, R.drawable.m11c, R.drawable.m12c, R.drawable.m13c},
            {R.drawable.m1h, R.drawable.m2h, R.drawable.m3h, R.drawable.m4h, R.drawable.m5h, R.drawable.m6h,
                    R.drawable.m7h, R.drawable.m8h, R.drawable.m9h, R.drawable.m10h, R.drawable.m11h, R.drawable.m12h, R.drawable.m13h}};

    /**
     * Static, so the size set by the latest constructor is shared by every instance and by scale;
     * PreviewScreen reads it to build its own manager at the same size.
     */
    private static int cardW;
    private static int cardH;

    private Context context;
    private Resources res;
    /**
     * Cache indexed [suit - 1][rank - 1]; a null slot is decoded on the next request for it.
     */
    private final Bitmap[][] faces = new Bitmap[4][13];
    /**
     * Records which face set the cache holds, so a change of the setting empties it.
     */
    private boolean modernFaces;
    private Bitmap back;
    private Bitmap foundation;
    private Bitmap stock;
    private Bitmap stockX;
    private Bitmap tableau;
    private Bitmap hintGlow;
    private Drawable background;

    public ImageManager(Context context, int cardW, int cardH, int backgroundIndex, int cardBackIndex, int w, int h) {
        this.context = context;
        this.res = context.getResources();
        ImageManager.cardW = cardW;
        ImageManager.cardH = cardH;
        foundation = load(R.drawable.foundation);
        stock = load(R.drawable.stock);
        stockX = load(R.drawable.stockx);
        tableau = load(R.drawable.tableau);
        setBackground(backgroundIndex, w, h);
        setCardBacks(cardBackIndex);
    }

    public static int getCardW() {
        return cardW;
    }

    public static int getCardH() {
        return cardH;
    }

    /**
     * Catching Throwable also covers OutOfMemoryError from a large decode, which then gives a null
     * picture instead of a crash.
     */
    private Bitmap load(int id) {
        try {
            return scale(BitmapFactory.decodeResource(res, id));
        } catch (Throwable t) {
            return null;
        }
    }

    private static Bitmap scale(Bitmap b) {
        // With no card size yet, or a failed decode, the bitmap is passed through unscaled.
        if (b == null || cardW <= 0 || cardH <= 0) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, cardW, cardH, true);
    }

    public Bitmap getCardFace(int suit, int rank) {
        if (suit < 1 || suit > 4 || rank < 1 || rank > 13 || res == null) {
            return null;
        }
        // The face style is read on every call, so a change in the settings takes effect on the
        // next card drawn without building a new manager.
        boolean modern = Solitaire.settings != null && "MODERN".equals(Solitaire.settings.getString("cfValue", "STD_BOLD"));
        if (modern != modernFaces) {
            modernFaces = modern;
            for (Bitmap[] row : faces) {
                Arrays.fill(row, null);
            }
        }
        // Example: suit 2, rank 12 uses slot [1][11] and decodes it only the first time; a failed
        // decode stays null and is tried again on later calls.
        if (faces[suit - 1][rank - 1] == null) {
            faces[suit - 1][rank - 1] = load((modern ? MODERN_FACES : FACES)[suit - 1][rank - 1]);
        }
        return faces[suit - 1][rank - 1];
    }

    public Bitmap getCardBack() {
        return back;
    }

    public Bitmap getFoundation() {
        return foundation;
    }

    public Bitmap getTableau() {
        return tableau;
    }

    /** The empty stock slot; x: the one marked as blocked. */
    public Bitmap getStock(boolean x) {
        return x ? stockX : stock;
    }

    public Bitmap getHintGlow() {
        // Loaded lazily and not scaled to the card size; it stays null once clear has dropped res.
        if (hintGlow == null && res != null) {
            try {
                hintGlow = BitmapFactory.decodeResource(res, R.drawable.hintglow);
            } catch (Throwable t) {
                hintGlow = null;
            }
        }
        return hintGlow;
    }

    /** Loads background index for a w x h board; 3 is the player's photo file customBG.png. */
    public void setBackground(int index, int w, int h) {
        Bitmap b = null;
        try {
            // Background 3 is the player's photo in the app's files directory; a missing or
            // unreadable file gives no background.
            if (index == 3) {
                b = BitmapFactory.decodeFile(context.getFilesDir() + "/customBG.png");
            } else {
                // Indexes outside the table fall back to 0, e.g. 20 loads the first background;
                // unlike the card pictures, this one is not scaled.
                b = BitmapFactory.decodeResource(res, BACKGROUNDS[index >= 0 && index < BACKGROUNDS.length ? index : 0]);
            }
        } catch (Throwable t) {
            b = null;
        }
        // When decoding failed, the board is left with a null background drawable.
        background = b == null ? null : new BitmapDrawable(res, b);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackgroundDrawable(Drawable d) {
        background = d;
    }

    /** Seasonal backgrounds (4 and up) are cropped to fit the screen rather than stretched. */
    public boolean cropToFitBackground(int index) {
        // Example: 4 and 12 are cropped, while 0 to 3 are not.
        return index >= 4;
    }

    /** Loads card back index; 999 is the player's photo file customCB.png. */
    public void setCardBacks(int index) {
        Bitmap b = null;
        // 999 reads the photo file from the files directory and scales it to the card size; a
        // failure leaves b null.
        if (index == 999) {
            try {
                b = scale(BitmapFactory.decodeFile(context.getFilesDir() + Preferences.TEMP_PHOTO_FILE_CB));
            } catch (Throwable t) {
                b = null;
            }
        } else if (index >= 31 && index <= 39) {
            b = load(THEME_BACKS[index - 31]);
        }
        // Any other number, or a picture that failed to load, ends with the plain back.
        back = b != null ? b : load(R.drawable.cardback);
    }

    public void setCardBackBitmap(Bitmap b) {
        // Scaled to the current card size, or kept as given while that size is not positive.
        back = scale(b);
    }

    public void clear() {
        for (Bitmap[] row : faces) {
            java.util.Arrays.fill(row, null);
        }
        // Dropping every reference lets the bitmaps be collected; with res null, getCardFace
        // returns null from then on.
        back = foundation = stock = stockX = tableau = hintGlow = null;
        background = null;
        res = null;
        context = null;
    }
}
