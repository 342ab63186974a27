// Stand-in for Google Mobile Ads' banner view (ad services are not rebuilt): a plain view that
// shows no ad; the app only shows or hides it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
