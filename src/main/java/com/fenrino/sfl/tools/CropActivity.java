/*
 * Takes its input through static fields (imageUri, the card-back flag, the overlay id and the card
 * size) that the caller sets before starting it, and they stay set across launches. onCreate
 * decodes the picture and builds a header, a preview and three buttons. Each rotate replaces
 * source and calls updatePreview, which re-renders cropped at the target size. Done saves that
 * last render, so updatePreview must have run first, and onCreate ensures this. Results go back
 * through shared preferences and static flags on Preferences, not through setResult.
 */
package com.fenrino.sfl.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.sfl.common.Shared;
import com.fenrino.solitaire.Preferences;
import com.fenrino.solitaire.R;
import com.fenrino.solitaire.Solitaire;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops a picked picture to the board (custom background) or to a card (custom card back,
 * with the card-back overlay drawn over it), lets the player rotate it, and stores it. Done
 * saves the file and selects it ("Background" 3 or "CardBacks" 999, and Custom Image in the
 * settings list); Cancel or back makes the settings screen open its list again; a failure makes
 * it show the crop-failed message.
 */
@SuppressWarnings("deprecation")
public class CropActivity extends Activity {

    /** Where a custom background is stored, under the app's files directory. */
    public static final String BACKGROUND_FILE = "/customBG.png";

    /** The picture to crop; set before starting the activity. */
    public static Uri imageUri;

    /**
     * Picks the target size, the file, the preference key and which list Cancel reopens; it keeps
     * its last value until one of the enable methods is called again.
     */
    private static boolean cropCardBack;
    private static int overlayDrawableId;
    /**
     * Used only for card backs, and it must be positive, since Bitmap.createBitmap rejects a zero
     * width or height.
     */
    private static int cardW;
    private static int cardH;

    /**
     * The decoded picture, replaced by a turned copy on each rotate; cropped holds the last
     * render, which done writes out.
     */
    private Bitmap source;
    private Bitmap cropped;
    private ImageView preview;

    /** The card-back overlay (0 for none) and the card size in pixels. */
    public static void setCardBackVariables(int overlayId, int w, int h) {
        overlayDrawableId = overlayId;
        cardW = w;
        cardH = h;
    }

    public static void enableCardBackCropping() {
        cropCardBack = true;
    }

    public static void enableBackgroundCropping() {
        cropCardBack = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any error while opening or decoding, including running out of memory, ends in failed().
        // A stream that decodes to nothing returns null and is caught by the check below.
        try {
            source = load(this, imageUri);
        } catch (Throwable t) {
            source = null;
        }
        if (source == null) {
            failed();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView header = new TextView(this);
        header.setText(R.string.cropHeader);
        header.setTextSize(20);
        header.setGravity(Gravity.CENTER);
        root.addView(header);
        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button(R.string.rotateImage, new View.OnClickListener() {
            public void onClick(View v) {
                Matrix m = new Matrix();
                m.postRotate(90);
                // The source is turned, not the crop, so the preview is cut again to the same
                // target frame. A 3000x2000 picture becomes 2000x3000, and each press adds another
                // 90 degrees.
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
                updatePreview();
            }
        }));
        buttons.addView(button(R.string.cancel, new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        }));
        buttons.addView(button(R.string.done, new View.OnClickListener() {
            public void onClick(View v) {
                done();
            }
        }));
        root.addView(buttons);
        setContentView(root);
        updatePreview();
    }

    private Button button(int text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        // Width 0 with weight 1 gives the three buttons equal widths.
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    /** Decodes the picture, halving it until its longer side is at most 2048 pixels. */
    private static Bitmap load(Context context, Uri uri) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixels. The stream is opened a second time
        // because the first one has been read.
        o.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // For a 5000x3000 picture: 5000 > 2048 gives 2, then 2500 > 2048 gives 4, then 1250 stops
        // the loop, so about 1250x750 is decoded.
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2048) {
            o.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    /** The picture scaled to cover the target size, centred, with the overlay for a card back. */
    private void updatePreview() {
        int w;
        int h;
        if (cropCardBack) {
            w = cardW;
            h = cardH;
        } else {
            // A background is cut to the full screen size in pixels.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(cropped);
        // Anything the matrix puts outside the w x h bitmap is clipped by the canvas.
        c.drawBitmap(source, Shared.getCropToFitMatrix(source.getWidth(), source.getHeight(), w, h,
                Shared.CropToFitHorizontal.CENTER, Shared.CropToFitVertical.CENTER), null);
        // Drawn after the picture so the overlay lies on top of it, stretched to the whole card.
        if (cropCardBack && overlayDrawableId != 0) {
            Drawable overlay = getResources().getDrawable(overlayDrawableId);
            overlay.setBounds(0, 0, w, h);
            overlay.draw(c);
        }
        preview.setImageBitmap(cropped);
    }

    private void done() {
        String file = cropCardBack ? Preferences.TEMP_PHOTO_FILE_CB : BACKGROUND_FILE;
        // The name is appended to the files directory path, so it must begin with a slash, as
        // BACKGROUND_FILE does.
        try (FileOutputStream out = new FileOutputStream(getFilesDir().getPath() + file)) {
            // The quality argument has no effect on PNG, which is lossless.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Throwable t) {
            // Returning here leaves both preferences untouched, so the previous selection stays in
            // use.
            failed();
            return;
        }
        // commit writes at once, before Solitaire.newSettings is called below.
        getSharedPreferences("MWSolitaire", MODE_PRIVATE).edit()
                .putInt(cropCardBack ? "CardBacks" : "Background", cropCardBack ? 999 : 3).commit();
        // Null when the settings screen is not open; only the stored value is updated then.
        if (Preferences.instance != null) {
            ((ListPreference) Preferences.instance.findPreference(cropCardBack ? Preferences.CARDBACK_PREF
                    : Preferences.BACKGROUND_PREF)).setValue(cropCardBack ? "999" : "4");
        }
        Solitaire.newSettings();
        finish();
    }

    /**
     * Nothing is stored; the flag tells the settings screen which list to reopen, matching the
     * current mode.
     */
    private void cancel() {
        if (cropCardBack) {
            Preferences.openCardBackList = true;
        } else {
            Preferences.openBackgroundList = true;
        }
        finish();
    }

    /**
     * Also called from onCreate before any content is set, so it must not touch the views.
     */
    private void failed() {
        Preferences.showCropFailedMessage = true;
        finish();
    }

    /**
     * Back behaves like Cancel, so the settings list reopens in this case too.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }
}
