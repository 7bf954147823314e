// Stand-in for the AppLovin MAX SDK, an ad service; not part of the plug-in.
// What the interstitial and the rewarded ad share. Every callback is posted to the main looper,
// never made inside loadAd or showAd. An impression pays the revenue that the system property
// applovin.stub.revenue gives, 0 without it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd implements MaxAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static double revenue() {
        return Double.parseDouble(System.getProperty("applovin.stub.revenue", "0"));
    }

    @Override
    public double getRevenue() {
        return revenue();
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** A non-empty ad unit id loads; an empty or null one fails. */
    public void loadAd() {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                // Here a load fails only on an empty id and makes no request, unlike the SDK.
                listener.onAdLoadFailed(adUnitId, new MaxError());
            } else {
                ready = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** A ready ad is shown, watched and closed; it is ready again only after a new load. */
    public void showAd() {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(this, new MaxError()));
            return;
        }
        ready = false;
        // Here all callbacks run in one posted task, whereas the SDK waits for the user to watch
        // and close the ad.
        main.post(() -> {
            listener.onAdDisplayed(this);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(this);
            watched();
            listener.onAdHidden(this);
        });
    }

    /** Called when the user has watched the ad to its end, before it is closed. */
    void watched() {
    }
}
