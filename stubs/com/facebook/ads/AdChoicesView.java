// Stand-in for Facebook Audience Network 4.x's AdChoicesView (com.facebook.ads): the small AdChoices
// mark shown on a native ad; here a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
