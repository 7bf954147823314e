/*
 * Places one AppLovin MAX banner view in the activity's content root, moves or hides it on
 * request, and forwards its load and display events to Unity through ManualTool.CallUnity. Init
 * must store an Activity before any other call, because the load, show and hide methods cast the
 * stored context to Activity and post their view work to its UI thread. LoadBannerAd creates the
 * view, so ShowBannerAd and HideBannerAd rely on it having run first. The view is held in a static
 * field. Failed loads are retried from onAdLoadFailed after a delay that doubles with each
 * failure.
 */
package com.syvivia.maxadstool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.TimeUnit;

public class ManualBannerAd implements MaxAdViewAdListener, MaxAdRevenueListener {
    /**
     * Static, so every instance shares one view. Each LoadBannerAd call removes and destroys it,
     * then adds a new view to the content root.
     */
    private static MaxAdView _bannerAd;

    /**
     * Counts load failures to size the retry delay; in this class only Init sets it back to zero.
     */
    private int _retryAttempt;

    /**
     * Must be an Activity, since every load, show and hide call casts it and uses runOnUiThread.
     */
    private Context _mainContext;

    /**
     * Last position name passed to ShowBannerAd, read inside the runnable that method posts.
     */
    private String adPos;

    /**
     * Display width in pixels, captured by LoadBannerAd and used by ShowBannerAd for the "-left"
     * positions.
     */
    private int screenWidth;
    /**
     * The activity's android.R.id.content container that receives the banner view.
     */
    private ViewGroup rootView;

    public ManualBannerAd() {
        _mainContext = null;
    }

    public void Init(Context context) {
        _mainContext = context;
        _retryAttempt = 0;
    }

    /**
     * View.isShown is true only when the view and all its ancestors are VISIBLE, so this turns
     * false after HideBannerAd.
     */
    public boolean IsShown() {
         if (_bannerAd == null)
            return false;
       return _bannerAd.isShown(); 
    }

    /**
     * Reads the screen width on the caller's thread, then on the UI thread builds a fresh
     * full-width view docked at the bottom and starts its first load.
     */
    public void LoadBannerAd() {
        final ManualBannerAd mUser = this;
        final Activity mActivity = (Activity) _mainContext;
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_bannerAd != null) {
                    ((ViewGroup) _bannerAd.getParent()).removeView(_bannerAd);
                    _bannerAd.destroy();
                }
                _bannerAd = new MaxAdView( ManualTool._bannerAdUnitId, mUser._mainContext );

                // Stretch to the width of the screen
                boolean isTablet = AppLovinSdkUtils.isTablet(mUser._mainContext);

                // 90 dp on tablets and 50 dp on phones; dpToPx converts this for the screen
                // density, e.g. 50 dp at density 2.0 gives 100 px.
                int heightDp = isTablet ? 90 : 50;
                int heightPx = AppLovinSdkUtils.dpToPx( mUser._mainContext, heightDp );

                // Add to Screen
                _bannerAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
                _bannerAd.setBackgroundColor(Color.BLACK);

                rootView = ((Activity) mUser._mainContext).findViewById(android.R.id.content);
                rootView.addView(_bannerAd);
  
                // The params set above are FrameLayout.LayoutParams, so this cast holds; bottom
                // gravity with no margin is the default position until ShowBannerAd changes it.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _bannerAd.getLayoutParams();
                params.gravity = Gravity.BOTTOM;
                params.leftMargin = 0;
                _bannerAd.setLayoutParams(params);
  
                _bannerAd.loadAd();
                _bannerAd.setVisibility(View.VISIBLE);

                // Routes ad and revenue callbacks to this instance, which relays them to Unity.
                _bannerAd.setListener( mUser );
                _bannerAd.setRevenueListener( mUser );
            }
        });
    }

	/**
	 * Repositions the banner by name and makes it visible; a name matching none of the four cases
	 * keeps the current gravity and margin.
	 */
	public void ShowBannerAd(String pos) {
		final Activity mActivity = (Activity) _mainContext;
		adPos = pos;
		// Copied to a local so the runnable can capture it.
		int mWidth = screenWidth;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ManualTool.PrintLog("showBannerAd: adPos " + adPos);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _bannerAd.getLayoutParams();
   
   				// The "-left" cases use a left margin of minus half the screen width, e.g. a 1080
   				// px screen gives (-1080)/2 = -540.
   				if(adPos.equals("top")) {
                     params.gravity = Gravity.TOP;
                     params.leftMargin = 0;
                 }
                 else if(adPos.equals("top-left")) {
                     params.gravity = Gravity.TOP ;
                     params.leftMargin = (-mWidth)/2;
                 }
                 else if(adPos.equals("bottom")) {
                      params.gravity = Gravity.BOTTOM;
                      params.leftMargin = 0;
                 }
                 else if(adPos.equals("bottom-left")) {
                      params.gravity = Gravity.BOTTOM;
                      params.leftMargin = (-mWidth)/2;
                 }
   
                 // Setting the params again makes the layout pick up the new gravity and margin.
                 _bannerAd.setLayoutParams(params);		

				_bannerAd.setVisibility(View.VISIBLE);
			}
		});
	}

    /**
     * INVISIBLE keeps the view in the layout, so a later ShowBannerAd only needs to change
     * visibility and position.
     */
    public void HideBannerAd() {
		final Activity mActivity = (Activity) _mainContext;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ManualTool.PrintLog("hideBannerAd");
				_bannerAd.setVisibility(View.INVISIBLE);
			}
		});
    }

    // MaxAdListener 
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        ManualTool.PrintLog("Banner onAdLoaded" + ManualTool._bannerAdUnitId);
        ManualTool.CallUnity("OnBannerAdLoaded", "");
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        ManualTool.PrintLog("Banner onAdDisplayed" + ManualTool._bannerAdUnitId);
        ManualTool.CallUnity("OnBannerAdDisplayed", "");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        ManualTool.PrintLog("Banner onAdHidden" + ManualTool._bannerAdUnitId);
        ManualTool.CallUnity("OnBannerAdHidden", "");

        // Requests a new ad on the same view once it is hidden.
        _bannerAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        ManualTool.PrintLog("Banner onAdLoadFailed" + ManualTool._bannerAdUnitId);
        ManualTool.CallUnity("OnBannerAdLoadFailed", "");

        // Retry with exponentially growing delays, up to 64 seconds
        _retryAttempt++;
        // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s, and
        // attempt 6 or later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min(6, _retryAttempt) ) );

        // The no-argument Handler binds to the looper of the thread that delivered this callback,
        // so the retry runs on that thread.
        new Handler().postDelayed( new Runnable() 
        {
            @Override
            public void run()
            {
                // Reads the static field when the delay expires, so it reloads whichever view is
                // current at that moment.
                ManualBannerAd._bannerAd.loadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
         ManualTool.PrintLog("Banner onAdDisplayFailed" + ManualTool._bannerAdUnitId);
         ManualTool.CallUnity("OnBannerAdDisplayFailed", "");

          // Reloads at once, with no delay and without touching the retry count.
          _bannerAd.loadAd();
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {   }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {   }

    // MaxAdRevenueListener 
    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
    }

}
