/*
 * A settings row that shows a bitmap, set in code, in its own layout's icon view. setIconBitmap
 * stores the bitmap and notifyChanged has the row bound again, so onBindView puts the picture in
 * place.
 */
package com.fenrino.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A settings row with an icon on the right (R.layout.preference_with_icon).
 */
public class PreferenceWithIcon extends Preference {

    private Bitmap icon;

    public PreferenceWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_with_icon);
    }

    public void setIconBitmap(Bitmap bitmap) {
        icon = bitmap;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView iv = (ImageView) view.findViewById(R.id.preferenceWithIconImageView);
        // With no bitmap set, the view keeps whatever its layout gives it.
        if (iv != null && icon != null) {
            iv.setImageBitmap(icon);
        }
    }
}
