/*
 * Loads and shows one AppLovin MAX rewarded ad for the unit id held in ManualTool, and relays
 * load, display, click, revenue and reward events to Unity through ManualTool.CallUnity. Init must
 * store the Unity Activity first. LoadRewardVideoAd obtains the ad with MaxRewardedAd.getInstance
 * on the UI thread and starts a load, and ShowRewardVideoAd shows it only when it reports ready,
 * otherwise it shows a toast. A hide or a display failure triggers an immediate reload. A failed
 * load retries after a delay that doubles per consecutive failure, reset by a successful load. The
 * video-started and video-completed callbacks do nothing.
 */
package com.syvivia.maxadstool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class ManualRewardVideoAd implements MaxRewardedAdListener, MaxAdRevenueListener {

     /**
      * Static, shared by every instance; null until LoadRewardVideoAd runs, which is why IsReady
      * and ShowRewardVideoAd test it.
      */
     private static MaxRewardedAd _rewardVideoAd;

    /**
     * Consecutive load failures; onAdLoaded sets it back to zero.
     */
    private int _retryAttempt;

    private Context _mainContext;

    public ManualRewardVideoAd() {
        _mainContext = null;
    }

    public void Init(Context context) {
        _mainContext = context;
        _retryAttempt = 0;
    }

	public boolean IsReady() {
         if (_rewardVideoAd == null)
            return false;
       return _rewardVideoAd.isReady(); 
    }

	/**
	 * Obtains the ad for the stored unit id, attaches this instance as listener, and starts a
	 * load, all on the UI thread.
	 */
	public void LoadRewardVideoAd() {
		final Activity mActivity = (Activity) _mainContext;
                
        final ManualRewardVideoAd mUser = this;
        
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ManualTool.PrintLog("LoadRewardVideoAd " + ManualTool._rewardVideoAdUnitId);

                _rewardVideoAd = MaxRewardedAd.getInstance(ManualTool._rewardVideoAdUnitId, mActivity );

				// Listeners are set before loadAd, so the load result is delivered here.
				_rewardVideoAd.setListener(mUser);
				_rewardVideoAd.setRevenueListener(mUser);

                _rewardVideoAd.loadAd();

			}
		});
	}

    public void ShowRewardVideoAd()
    {  
        ManualTool.PrintLog("showRewardVideo: " + ManualTool._rewardVideoAdUnitId);
      
        final Activity mActivity = (Activity) _mainContext;     
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tested on the UI thread, so calling before a load completes ends in the toast
                // rather than showAd.
                if (_rewardVideoAd != null && _rewardVideoAd.isReady() ) {
                    _rewardVideoAd.showAd();
                    
                }
                else {
				            // Mode 1 selects Toast.LENGTH_SHORT in ManualTool.MsgToast.
				            ManualTool.MsgToast(mActivity ,"RewardVideo Ad did not load", 1);
				            ManualTool.PrintLog("RewardVideo Ad did not load " +  ManualTool._rewardVideoAdUnitId);
				    } 
            }
        });
    }   

    // MaxRewardedAdListener 
    @Override
    public void onAdLoaded(MaxAd maxAd) {
        ManualTool.PrintLog("RewardVideo Ad onAdLoaded" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdLoaded", "");
        // A success resets the backoff, so the next failure waits 2 s again.
        _retryAttempt = 0;
    }


    @Override
    public void  onAdDisplayed(MaxAd maxAd) {
        ManualTool.PrintLog("RewardVideo Ad onAdDisplayed" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdDisplayed", "");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        ManualTool.PrintLog("RewardVideo Ad onAdHidden" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdHidden", "");
        // Rewarded Ad is hidden. Pre-load the next ad
        _rewardVideoAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        ManualTool.PrintLog("RewardVideo Ad onAdClicked" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdClicked", "");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        ManualTool.PrintLog("RewardVideo Ad onAdLoadFailed" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdLoadFailed", "");

		    // Rewarded Ad failed to load 
	      // Retry with exponentially growing delays, up to 64 seconds
          _retryAttempt++;
          // Delay in ms is 1000 × 2^min(6, attempt): attempt 1 gives 2000, attempt 4 gives 16000,
          // attempt 6 or more gives 64000.
          long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _retryAttempt)));
          // The no-argument Handler uses the looper of the thread running this callback.
          new Handler().postDelayed(new Runnable() {

              @Override
              public void run() {
                  // Uses the static field at run time, so it reloads the ad current when the delay
                  // ends.
                  _rewardVideoAd.loadAd();
              }
          }, delayMillis);       
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        ManualTool.PrintLog("RewardVideo Ad onAdDisplayFailed" + ManualTool._rewardVideoAdUnitId);
        ManualTool.CallUnity("OnRewardVideoAdDisplayFailed", "");
        // Rewarded ad failed to display. Load the next ad
        _rewardVideoAd.loadAd();
    }

    

    // MaxAdRevenueListener 
    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Sends the revenue double to Unity as a string built by concatenation.
        ManualTool.PrintLog("RewardVideo Ad onAdRevenuePaid" + maxAd.getRevenue());
        ManualTool.CallUnity("OnRewardVideoAdRevenuePaid", "" + maxAd.getRevenue());
    }

    // MaxRewardedAdListener 
    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
       
    }


    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        ManualTool.PrintLog("RewardVideo Ad onUserRewarded" + ManualTool._rewardVideoAdUnitId);
        // The reward amount and label in maxReward are not passed on; Unity only receives the
        // event name.
        ManualTool.CallUnity("OnRewardVideoAdUserRewarded", "");
    }
}
