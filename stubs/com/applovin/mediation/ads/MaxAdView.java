// Stand-in for the AppLovin MAX SDK, an ad service; not part of the plug-in.
// A banner: a plain view whose load result is posted to the main looper. A non-empty ad unit id
// loads, and the impression pays the revenue that FullscreenAd gives; an empty or null one fails.
// A destroyed banner gives no more events.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View implements MaxAd {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    @Override
    public double getRevenue() {
        return FullscreenAd.revenue();
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError());
            } else {
                listener.onAdLoaded(this);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(this);
            }
        });
    }

    public void destroy() {
        // Here destroy only sets a flag; the SDK's destroy also releases the ad.
        destroyed = true;
    }
}
