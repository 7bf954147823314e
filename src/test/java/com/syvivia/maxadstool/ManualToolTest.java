/*
 * Drives ManualTool the way the Unity host would, under Robolectric, and checks the messages it
 * sends back through UnityPlayer and the banner view it places in the activity. Each test starts
 * with a fresh activity set as UnityPlayer.currentActivity, then an InitAdsTool call that names
 * the game object and the reward, inter and banner unit ids, in that order. The stub ads post
 * every callback to the main looper, so nothing reaches Unity until a test idles it through
 * events() or after(). UnityPlayer.messages and ManualTool's unit ids and ads are static and
 * outlive a test, so they are reset in setup or inside a test.
 */
package com.syvivia.maxadstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of ManualTool as Unity calls it, then the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class ManualToolTest {
    /**
     * JUnit makes a new test object for each test, so this tool is new every time, but the state
     * ManualTool keeps in static fields is not.
     */
    private final ManualTool tool = new ManualTool();
    private Activity activity;

    @Before
    public void startUnity() {
        // The activity must be in UnityPlayer.currentActivity before InitAdsTool, because the tool
        // works in whichever activity is current at init.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Messages left from an earlier test would otherwise be read by events() and break its
        // comparisons.
        UnityPlayer.messages.clear();
        tool.InitAdsTool("AdsObject", "reward-unit", "inter-unit", "banner-unit");
    }

    @After
    public void clearRevenue() {
        // The stub reads this property each time revenue is asked for, so a value left set would
        // change later tests; when it is unset, the stub pays 0.
        System.clearProperty("applovin.stub.revenue");
    }

    /** The events that reached Unity since the last call, as "event:data", all sent to AdsObject. */
    private List<String> events() {
        // Idling runs the callbacks the stubs posted; without it, no ad event would have arrived
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            assertEquals("AdsObject", message[0]);
            events.add(message[1] + ":" + message[2]);
        }
        UnityPlayer.messages.clear();
        return events;
    }

    private View banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken to be the content frame's last child, so any view added after it
        // would be read in its place.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private FrameLayout.LayoutParams bannerParams() {
        return (FrameLayout.LayoutParams) banner().getLayoutParams();
    }

    @Test
    public void initTakesUnitysActivityAndGameObject() {
        // A second activity and game object replace those from startUnity, which proves init takes
        // what is current instead of keeping the first.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        tool.InitAdsTool("Ads2", "r", "i", "b");
        tool.LoadBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(banner() instanceof com.applovin.mediation.ads.MaxAdView);
        // Read straight from the list, since events() rejects any recipient other than AdsObject.
        assertEquals(Arrays.asList("Ads2", "OnBannerAdLoaded", ""), Arrays.asList(UnityPlayer.messages.get(0)));
    }

    @Test
    public void interstitialLoadsShowsAndLoadsTheNext() {
        // The stub parses this with Double.parseDouble, and it comes back in the event as the text
        // 0.25.
        System.setProperty("applovin.stub.revenue", "0.25");
        tool.LoadInterAd();
        assertEquals(Arrays.asList("OnInterAdLoaded:"), events());
        assertTrue(tool.IsInterReady());
        tool.ShowInterAd();
        // The stub's showAd clears its ready flag, so the trailing Loaded shows the tool loads the
        // next ad by itself, and that load is what makes IsInterReady true again.
        assertEquals(Arrays.asList("OnInterAdDisplayed:", "OnInterAdRevenuePaid:0.25", "OnInterAdHidden:",
                "OnInterAdLoaded:"), events());
        assertTrue(tool.IsInterReady());
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndLoadsTheNext() {
        System.setProperty("applovin.stub.revenue", "0.5");
        tool.LoadRewardVideoAd();
        assertEquals(Arrays.asList("OnRewardVideoAdLoaded:"), events());
        assertTrue(tool.IsRewardVideoReady());
        tool.ShowRewardVideoAd();
        assertEquals(Arrays.asList("OnRewardVideoAdDisplayed:", "OnRewardVideoAdRevenuePaid:0.5",
                "OnRewardVideoAdUserRewarded:", "OnRewardVideoAdHidden:", "OnRewardVideoAdLoaded:"), events());
        assertTrue(tool.IsRewardVideoReady());
    }

    @Test
    public void bannerLoadsAtTheBottomShowsAndHides() {
        tool.LoadBannerAd();
        assertEquals(Arrays.asList("OnBannerAdLoaded:"), events());
        assertTrue(tool.IsBannerShown());
        assertEquals(Color.BLACK, ((ColorDrawable) banner().getBackground()).getColor());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bannerParams().width);
        // dpToPx rounds 50 × density 2.0 to 100.
        assertEquals(100, bannerParams().height); // 50 dp at xhdpi
        assertEquals(Gravity.BOTTOM, bannerParams().gravity);

        tool.ShowBannerAd("top");
        assertEquals(Gravity.TOP, bannerParams().gravity);
        tool.HideBannerAd();
        // Hiding leaves the view in the frame as INVISIBLE rather than removing it.
        assertEquals(View.INVISIBLE, banner().getVisibility());
        assertFalse(tool.IsBannerShown());

        int children = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
        tool.LoadBannerAd(); // a second load replaces the banner
        assertEquals(Arrays.asList("OnBannerAdLoaded:"), events());
        // Equal child counts mean the old banner left the frame when the new one came in, rather
        // than both stacking.
        assertEquals(children, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void callUnitySendsToTheGameObject() {
        assertTrue(ManualTool.CallUnity("OnCustom", "data"));
        assertEquals(Arrays.asList("OnCustom:data"), events());
    }

    @Test
    public void toastsAndLogs() {
        ManualTool.MsgToast(activity, "plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ManualTool.MsgToast(activity, "zero", 0);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ManualTool.MsgToast(activity, "two", 2);
        assertEquals("two", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ManualTool.PrintLog("logged");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ManualTool_MAX");
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("logged", item.msg);
    }

    @Test
    public void showBeforeAnyLoadToastsAndSendsNothing() throws Exception {
        for (String[] ad : new String[][] {{"ManualInterstitialAd", "_interstitialAd"},
                {"ManualRewardVideoAd", "_rewardVideoAd"}}) {
            // The fields are found by name, so renaming them fails here at run time with
            // NoSuchFieldException, not at compile time.
            Field field = Class.forName("com.syvivia.maxadstool." + ad[0]).getDeclaredField(ad[1]);
            field.setAccessible(true);
            field.set(null, null); // the ads are static, so an earlier test may have loaded one
        }
        tool.ShowInterAd();
        assertEquals("Inter Ad did not load", ShadowToast.getTextOfLatestToast());
        tool.ShowRewardVideoAd();
        assertEquals("RewardVideo Ad did not load", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), events());
    }

    private List<String> after(long millis) {
        // idleFor moves the main looper's clock forward and runs each delayed post that falls due,
        // so the retry delays are measured to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return events();
    }

    @Test
    public void failedLoadRetriesAfterTwoThenFourSecondsAndALoadResetsTheWait() {
        List<String> allFailed = Arrays.asList("OnInterAdLoadFailed:", "OnRewardVideoAdLoadFailed:",
                "OnBannerAdLoadFailed:");
        tool.InitAdsTool("AdsObject", "", "", "");
        tool.LoadInterAd();
        tool.LoadRewardVideoAd();
        tool.LoadBannerAd();
        assertEquals(allFailed, events());
        assertEquals(Arrays.asList(), after(1999));
        // 1999 plus 1 puts the first retry at exactly 2000 ms, and 3999 plus 1 puts the second
        // 4000 ms after it, at 6000 ms in all.
        assertEquals(allFailed, after(1));
        assertEquals(Arrays.asList(), after(3999));
        assertEquals(allFailed, after(1));

        // The unit ids are static, so setting them changes what the next load and any pending
        // retry use, without a new InitAdsTool.
        ManualTool._interAdUnitId = "inter-unit";
        ManualTool._rewardVideoAdUnitId = "reward-unit";
        tool.LoadInterAd();
        tool.LoadRewardVideoAd();
        assertEquals(Arrays.asList("OnInterAdLoaded:", "OnRewardVideoAdLoaded:"), events());
        after(8000); // the retries still waiting load the new ads, and the banner fails again
        ManualTool._interAdUnitId = "";
        ManualTool._rewardVideoAdUnitId = "";
        tool.LoadInterAd();
        tool.LoadRewardVideoAd();
        assertEquals(allFailed.subList(0, 2), events());
        // The retry comes 2000 ms after the failure, so the successful loads in between reset the
        // inter and reward waits; the banner never loaded, so it stays on a longer wait and sends
        // nothing here.
        assertEquals(allFailed.subList(0, 2), after(2000));
    }

    @Test
    public void bannerPositionsShiftLeftByHalfTheScreen() {
        tool.LoadBannerAd();
        tool.HideBannerAd();
        String[] positions = {"top-left", "center", "bottom", "bottom-left", "top"};
        // At xhdpi the 540 dp screen is 1080 pixels wide, so -540 shifts the full-width banner
        // half a screen left; center lands where top-left does, and each position keeps the
        // vertical side named in it.
        int[][] placed = {{Gravity.TOP, -540}, {Gravity.TOP, -540}, {Gravity.BOTTOM, 0}, {Gravity.BOTTOM, -540},
                {Gravity.TOP, 0}};
        for (int i = 0; i < positions.length; i++) {
            tool.ShowBannerAd(positions[i]);
            assertEquals(positions[i], placed[i][0], bannerParams().gravity);
            assertEquals(positions[i], placed[i][1], bannerParams().leftMargin);
            assertTrue(tool.IsBannerShown());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-xhdpi")
    public void bannerIsNinetyDpHighOnATablet() {
        tool.LoadBannerAd();
        // sw600dp makes the stub's isTablet true, so the banner is 90 dp, which is 180 pixels at
        // density 2.0.
        assertEquals(180, bannerParams().height);
    }

    @Test
    public void clicksAndFailedDisplaysFromTheAdService() {
        tool.LoadInterAd();
        tool.LoadRewardVideoAd();
        tool.LoadBannerAd();
        events();
        // Fresh listener objects still reach Unity, so these handlers work from the tool's static
        // state, and they are given a null ad and error, so they must not dereference either.
        new ManualInterstitialAd().onAdClicked(null);
        new ManualInterstitialAd().onAdDisplayFailed(null, null);
        new ManualRewardVideoAd().onAdClicked(null);
        new ManualRewardVideoAd().onAdDisplayFailed(null, null);
        new ManualBannerAd().onAdHidden(null);
        new ManualBannerAd().onAdDisplayFailed(null, null);
        // The six direct calls send their events at once, so these come first; the four Loaded
        // events arrive later, from posted loads that some of these calls start, two of them for
        // the banner.
        assertEquals(Arrays.asList("OnInterAdClicked:", "OnInterAdDisplayFailed:", "OnRewardVideoAdClicked:",
                "OnRewardVideoAdDisplayFailed:", "OnBannerAdHidden:", "OnBannerAdDisplayFailed:",
                "OnInterAdLoaded:", "OnRewardVideoAdLoaded:", "OnBannerAdLoaded:", "OnBannerAdLoaded:"), events());
    }
}
