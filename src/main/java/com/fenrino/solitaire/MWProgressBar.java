package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * The multiplayer bar: the match time left as the progress, the opponent's name and score on the
 * left and the player's on the right. It slides between two heights as the toolbar shows and
 * hides.
 */
public class MWProgressBar extends ProgressBar {

    private String leftText = "";
    private String rightText = "";
    private boolean rightBold;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inMotion = false;
    private int destY;
    private int step;

    private final Runnable moveTask = new Runnable() {
        public void run() {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
            int y = lp.y + step;
            if ((step < 0 && y <= destY) || (step >= 0 && y >= destY)) {
                y = destY;
                inMotion = false;
            }
            setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, y));
            if (inMotion) {
                postDelayed(this, 16);
            }
        }
    };

    public MWProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    /**
     * The leading text is never shown bold, so bold is not kept.
     */
    public void setLeftText(String text, boolean bold) {
        leftText = text;
        invalidate();
    }

    public void setRightText(String text, boolean bold) {
        rightText = text;
        rightBold = bold;
        invalidate();
    }

    public boolean isInMotion() {
        return inMotion;
    }

    /**
     * Moves the bar from fromY to toY by step px a frame; a negative step moves it up.
     */
    public void animateToDest(int fromY, int toY, int step) {
        if (!(getLayoutParams() instanceof AbsoluteLayout.LayoutParams) || step == 0) {
            return;
        }
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, fromY));
        destY = toY;
        this.step = step;
        inMotion = true;
        removeCallbacks(moveTask);
        post(moveTask);
    }

    /**
     * A new match: full time and no scores.
     */
    public void reset() {
        setProgress(getMax());
        setLeftText("", false);
        setRightText("", false);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(getHeight() * 0.5f);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        float pad = getHeight() / 4f;
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(leftText, pad, y, paint);
        paint.setTypeface(rightBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        canvas.drawText(rightText, getWidth() - pad - paint.measureText(rightText), y, paint);
    }
}
