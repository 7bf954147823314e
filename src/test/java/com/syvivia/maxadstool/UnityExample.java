/*
 * Runs one scripted game session against ManualTool and prints a readable transcript rather than
 * checking anything: each call Unity would make, then the messages sent back and where the banner
 * stands. It sets a revenue and a fresh Robolectric activity as UnityPlayer.currentActivity before
 * InitAdsTool, loads all three ads, shows the interstitial, the rewarded ad and the banner, and
 * then hides the banner. report() idles the main looper after each step, because the stub ads post
 * their callbacks there.
 */
package com.syvivia.maxadstool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: plays the part of a Unity game, which can't run here, on a phone screen 1080 pixels
 * wide. Unity and the MAX SDK are the stand-ins of stubs/. Run it with
 * mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class UnityExample {
    private Activity activity;

    @Test
    public void playsTheGame() {
        System.setProperty("applovin.stub.revenue", "0.0125"); // what the stand-in pays an impression
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        ManualTool tool = new ManualTool();
        say("InitAdsTool(\"AdsManager\", \"reward-unit\", \"inter-unit\", \"banner-unit\")");
        tool.InitAdsTool("AdsManager", "reward-unit", "inter-unit", "banner-unit");
        say("LoadInterAd()");
        tool.LoadInterAd();
        say("LoadRewardVideoAd()");
        tool.LoadRewardVideoAd();
        say("LoadBannerAd()");
        tool.LoadBannerAd();
        report();
        // The readiness printed here reflects the loads only because the report just above has
        // already run their posted callbacks.
        System.out.println("IsInterReady " + tool.IsInterReady() + ", IsRewardVideoReady "
                + tool.IsRewardVideoReady() + ", IsBannerShown " + tool.IsBannerShown());
        say("ShowInterAd()");
        tool.ShowInterAd();
        report();
        say("ShowRewardVideoAd()");
        tool.ShowRewardVideoAd();
        report();
        say("ShowBannerAd(\"top-left\")");
        // On this 1080-pixel-wide screen, the next report prints top with a left margin of -540.
        tool.ShowBannerAd("top-left");
        report();
        say("HideBannerAd()");
        tool.HideBannerAd();
        report();
        System.out.println("IsBannerShown " + tool.IsBannerShown());
    }

    private static void say(String call) {
        System.out.println("> " + call);
    }

    /** Lets the main looper run, then prints what reached Unity and where the banner stands. */
    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] message : UnityPlayer.messages) {
            System.out.println("  UnitySendMessage(" + message[0] + ", " + message[1] + ", \"" + message[2] + "\")");
        }
        // Clearing after printing limits each report to the messages from the step just made.
        UnityPlayer.messages.clear();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        // Guards against an empty frame, where getChildAt(-1) gives null.
        if (banner != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
            // Only TOP prints as top, and any other gravity prints as bottom; INVISIBLE and GONE
            // both print as invisible.
            System.out.println("  banner: " + (params.gravity == Gravity.TOP ? "top" : "bottom") + ", left margin "
                    + params.leftMargin + ", " + (banner.getVisibility() == View.VISIBLE ? "visible" : "invisible"));
        }
    }
}
