/*
 * Loads and shows one AppLovin MAX interstitial for the unit id held in ManualTool, and relays
 * each listener event to Unity by name through ManualTool.CallUnity. Init must store the Unity
 * Activity first. LoadInterstitalAd creates the ad object on the UI thread, and ShowInterstitialAd
 * shows it only if it is ready, otherwise it shows a toast. After a hide or a display failure the
 * same object reloads. A failed load retries after a delay that doubles with each consecutive
 * failure, and a successful load resets that delay.
 */
package com.syvivia.maxadstool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

public class ManualInterstitialAd implements MaxAdListener, MaxAdRevenueListener {

     /**
      * Static, so every instance sees the same ad; null until LoadInterstitalAd runs, and IsReady
      * and ShowInterstitialAd check for that.
      */
     private static MaxInterstitialAd _interstitialAd;

    /**
     * Consecutive load failures; onAdLoaded resets it, so the first failure after a success waits
     * 2 s again.
     */
    private int _retryAttempt;

    private Context _mainContext;

    public ManualInterstitialAd() {
        _mainContext = null;
    }

    public void Init(Context context) {
        _mainContext = context;
        _retryAttempt = 0;
    }

	public boolean IsReady() {
         if (_interstitialAd == null)
            return false;
       return _interstitialAd.isReady(); 
    }

	/**
	 * Each call builds a new MaxInterstitialAd and overwrites the static field, so IsReady and
	 * show only see the newest object.
	 */
	public void LoadInterstitalAd() {
		final Activity mActivity = (Activity) _mainContext;
                
        final ManualInterstitialAd mUser = this;
        
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ManualTool.PrintLog("LoadInterstitalAd " + ManualTool._interAdUnitId);

                _interstitialAd = new MaxInterstitialAd(ManualTool._interAdUnitId, mActivity );

				// Listeners are attached before loadAd, so the first load result reaches this
				// instance.
				_interstitialAd.setListener(mUser);
				_interstitialAd.setRevenueListener(mUser);

                _interstitialAd.loadAd();

			}
		});
	}

    public void ShowInterstitialAd()
    {  
        ManualTool.PrintLog("showInterstitial: " + ManualTool._interAdUnitId);
      
        final Activity mActivity = (Activity) _mainContext;     
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, so a call made before any load, or before a load
                // completes, ends in the toast instead of showAd.
                if (_interstitialAd != null && _interstitialAd.isReady() ) {
                    _interstitialAd.showAd();
                    
                }
                else {
				            // Mode 1 selects Toast.LENGTH_SHORT in ManualTool.MsgToast.
				            ManualTool.MsgToast(mActivity ,"Inter Ad did not load", 1);
				            ManualTool.PrintLog("Inter Ad did not load " +  ManualTool._interAdUnitId);
				    } 
            }
        });
    }   

    // MaxAdListener 
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        ManualTool.PrintLog("Inter Ad onAdLoaded" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdLoaded", "");
        _retryAttempt = 0;
    }

    @Override
    public void  onAdDisplayed(MaxAd maxAd) {
        ManualTool.PrintLog("Inter Ad onAdDisplayed" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdDisplayed", "");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        ManualTool.PrintLog("Inter Ad onAdHidden" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdHidden", "");
        // Interstitial Ad is hidden. Pre-load the next ad
        _interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        ManualTool.PrintLog("Inter Ad onAdClicked" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdClicked", "");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ManualTool.PrintLog("Inter Ad onAdLoadFailed" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdLoadFailed", "");

		    // Interstitial Ad failed to load 
	      // Retry with exponentially growing delays, up to 64 seconds
          _retryAttempt++;
          // Attempt 2 gives 4000 ms; attempts 6 and beyond stay at 64000 ms.
          long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _retryAttempt)));
          // Bound to the looper of the thread that delivered this failure callback.
          new Handler().postDelayed(new Runnable() {

              @Override
              public void run() {
                  // Reads the static field when the delay expires, so it reloads whichever object
                  // is current then.
                  _interstitialAd.loadAd();
              }
          }, delayMillis);       
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        ManualTool.PrintLog("Inter Ad onAdDisplayFailed" + ManualTool._interAdUnitId);
        ManualTool.CallUnity("OnInterAdDisplayFailed", "");
        // Interstitial ad failed to display
        _interstitialAd.loadAd();
    }

    // MaxAdRevenueListener 
    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // The revenue double is sent to Unity as its Java string form through string
        // concatenation.
        ManualTool.PrintLog("Inter Ad onAdRevenuePaid" + maxAd.getRevenue());
        ManualTool.CallUnity("OnInterAdRevenuePaid", "" + maxAd.getRevenue());
    }

}
