/*
 * Takes ad requests through instance methods, keeps the Unity game object name and three ad unit
 * ids in static fields, and hands each request to one banner, one interstitial or one
 * rewarded-video helper. InitAdsTool must run first: it stores the ids, recreates the three
 * helpers, and gives each the activity found by reading UnityPlayer.currentActivity through
 * reflection. The helpers read the unit ids back from here. Events return through CallUnity, which
 * calls UnityPlayer.UnitySendMessage by reflection with the stored game object name.
 */
package com.syvivia.maxadstool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ManualTool {
    public static String TAG = "ManualTool_MAX";

    /**
     * Read directly by the helper classes when they create ads and log; set only in InitAdsTool.
     */
    public static String _rewardVideoAdUnitId;
    public static String _interAdUnitId;
    public static String _bannerAdUnitId;

    /**
     * Receiver name passed as the first argument of every UnitySendMessage call.
     */
    private static String _gameObjectName;

    /**
     * Created when the class loads, but these helpers carry a null context until InitAdsTool
     * replaces and initialises them.
     */
    private static ManualRewardVideoAd _rewardVideoAd = new ManualRewardVideoAd();
    private static ManualInterstitialAd _interAd       = new ManualInterstitialAd();
    private static ManualBannerAd _bannerAd           = new ManualBannerAd();

    public static final String UnityPlayerActivity = "com.unity3d.player.UnityPlayer";

    public void InitAdsTool (String gameObjectName,  String rewardVideoAdUnitId, String interAdUnitId, String bannerAdUnitId) {
        _gameObjectName = gameObjectName;

        _rewardVideoAdUnitId = rewardVideoAdUnitId;
        _interAdUnitId        = interAdUnitId;
        _bannerAdUnitId      = bannerAdUnitId;

        // Fresh helper objects each call; the ad objects live in static fields of the helper
        // classes, so ads created earlier stay there.
        _rewardVideoAd = new ManualRewardVideoAd();
        _interAd = new ManualInterstitialAd();
        _bannerAd  = new ManualBannerAd();

        _rewardVideoAd.Init ( GetUnityPlayerActivity() );
        _interAd.Init       ( GetUnityPlayerActivity() );
        _bannerAd.Init      ( GetUnityPlayerActivity() );    
    }

    public void LoadInterAd() {
        _interAd.LoadInterstitalAd();
    }

    public void LoadRewardVideoAd() {
        _rewardVideoAd.LoadRewardVideoAd();
    } 

    public void LoadBannerAd() {
        _bannerAd.LoadBannerAd();
    } 

    public void ShowInterAd()
    {
        _interAd.ShowInterstitialAd();
    }

    public void ShowRewardVideoAd()
    {
        _rewardVideoAd.ShowRewardVideoAd();
    }

    public void ShowBannerAd(final String pos)
    {
        _bannerAd.ShowBannerAd(pos);
    }

    public void HideBannerAd()
    {
        _bannerAd.HideBannerAd();
    } 
 
    public boolean IsInterReady() {
         if (_interAd == null)
            return false;
        return _interAd.IsReady(); 
    }

    public boolean IsRewardVideoReady() {
        if (_rewardVideoAd == null)
            return false;
        return _rewardVideoAd.IsReady(); 
    }

    public boolean IsBannerShown() {    
        if (_bannerAd == null)
            return false;
        return _bannerAd.IsShown(); 
    }

    /**
     * Looks up UnityPlayer by name and reads its static currentActivity field; returns null if the
     * class or field is missing or the field cannot be read.
     */
    public static Activity GetUnityPlayerActivity()
    {
        Class classType = null;
        java.lang.reflect.Field currentActivity = null;
        Activity activity = null;
        try {
            classType = Class.forName(UnityPlayerActivity);
            PrintLog("Class Type"+classType);
            currentActivity = classType.getDeclaredField("currentActivity");
            // For a static field the object argument to Field.get is ignored, so passing the Class
            // works.
            activity = (Activity) currentActivity.get(classType);
            PrintLog("unity Class currentActivity"+activity);

            return activity;
        }
        catch (ClassNotFoundException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (NoSuchFieldException e) {
        }
        return activity;
    }

    /**
     * Returns true once the invocation returns; returns false if the class or method is missing,
     * the call is not permitted, or the called method throws.
     */
    public static boolean CallUnity(String msgName, String msgData)
    {   
        Method usm = null;
        Class classType = null;
        try {
            classType = Class.forName(UnityPlayerActivity);
            usm = classType.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class});
            // UnitySendMessage is static, so the receiver argument is ignored; arguments are game
            // object name, message name, and data.
            usm.invoke(classType, new Object[] {_gameObjectName, msgName, msgData});
            return true;
        } 
        catch (ClassNotFoundException e) {
            System.out.println(e.getMessage());
        } 
        catch (NoSuchMethodException e) {
            System.out.println(e.getMessage());
        } 
        catch (IllegalAccessException e) {
            System.out.println(e.getMessage());
        } 
        catch (InvocationTargetException e) {
           
        }
        return false;
    }

    public static void PrintLog(final String LogStr) {       
        // Logs at debug level under TAG.
        Log.d( ManualTool.TAG, LogStr);
    }

    /**
     * Mode 0 shows a long toast; any other value shows a short one.
     */
    public static void MsgToast(Context context, String msg, int mode) {

        if (mode == 0)
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context,  msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Defaults to the long toast.
     */
    public static void MsgToast(Context context, String msg) {
        MsgToast(context,  msg,  0);
    }
}
