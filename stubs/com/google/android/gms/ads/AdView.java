/*
 * Stand-in for com.google.android.gms.ads.AdView (play-services-ads, not served here): an empty
 * view that layouts can hold; loadAd does nothing, so no ad ever shows.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class AdView extends FrameLayout {

    /**
     * The attrs go only to FrameLayout here, so the ad size and ad unit id set in the layout are
     * never read, unlike the real AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(@NonNull AdRequest adRequest) {
    }
}
