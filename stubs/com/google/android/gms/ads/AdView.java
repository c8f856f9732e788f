// Stand-in for Google Mobile Ads (an ad service, not served here): a plain view, as high as its ad
// size, that loads at once. Callbacks arrive on the main thread after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Every unit loads the same plain ad here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        // Can be set again here; the SDK's AdView throws IllegalStateException once a size is set.
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A destroyed banner hears nothing more of its load. */
    public void destroy() {
        adListener = null;
    }

    public void loadAd(AdRequest adRequest) {
        // Always reports loaded here; the SDK may call onAdFailedToLoad instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
