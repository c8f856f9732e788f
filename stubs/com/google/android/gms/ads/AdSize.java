// Stand-in for Google Mobile Ads (an ad service, not served here): a banner's size in dp. A smart
// banner spans the width, and its height follows the screen's: 32 dp up to 400 dp high, 50 dp up
// to 720 dp, 90 dp above.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = height;
        if (height == AUTO_HEIGHT) {
            float screenDp = metrics.heightPixels / metrics.density;
            heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return Math.round(heightDp * metrics.density);
    }

    /** A banner of that width in dp, 50 to 90 dp high as the width grows. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // A fixed share of the width here, so 360 dp gives 360*50/320 = 56 dp; the SDK derives the
        // height from the device.
        return new AdSize(width, Math.max(50, Math.min(90, width * 50 / 320)));
    }
}
