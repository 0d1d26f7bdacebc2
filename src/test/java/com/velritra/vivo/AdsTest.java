/*
 * Drives the vivo ad types through Comm on a started game activity the way the game does. Each
 * test makes a KdTimer whose task Comm creates, runs it, and checks the views added to the content
 * frame, KdTool's ready flags, log lines under the KdTool tag and how often the timer's done
 * callback fired. Loads, image downloads and timers run partly off the main thread, so tests idle
 * the main looper or poll with waitFor before asserting. Failure paths are reached by blanking a
 * position id in KdTool.config.
 */
package com.velritra.vivo;

import static com.velritra.TestSupport.dialog;
import static com.velritra.TestSupport.idle;
import static com.velritra.TestSupport.idleFor;
import static com.velritra.TestSupport.log;
import static com.velritra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTimer;
import com.velritra.KdTool;
import com.velritra.TestSupport;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private UnityPlayerActivity game;
    /**
     * Counts done callbacks; JUnit makes a new instance for each test, so it starts at 0 every
     * time.
     */
    private int done;

    @Before
    public void setUp() {
        game = TestSupport.game();
        // Committed before Comm.unityInit so the value is already stored when unityInit runs.
        game.getSharedPreferences("vivo_pay_order", 0).edit().putString("vivo_private_check", "true").commit();
        Comm.unityInit(game);
        idle();
        // Resets static state so each test starts from the same values whatever ran before; the
        // banner test also clears bannerShowTime before each forced show.
        TestSupport.setStatic(Comm.class, "bannerShowTime", 0L);
        TestSupport.setStatic(Comm.class, "logoBmp", null);
        KdTool.agb = 0;
    }

    // As the game does it: a timer whose done callback is its own, with the task Comm makes for it.
    private KdTimer timer(String type, HashMap<String, Object> conf) {
        // The 50 ms period matters only when the timer is started; the null task is replaced below
        // because createTask needs the timer itself.
        KdTimer t = new KdTimer(50, null);
        t.setDoneCallback(() -> done++);
        t.setTask(Comm.createTask(type, t, conf));
        return t;
    }

    private FrameLayout content() {
        return game.findViewById(android.R.id.content);
    }

    private int px(int dp) {
        // Rounds dp times density, e.g. at density 1.5 px(10) is 15.
        return Math.round(dp * game.getResources().getDisplayMetrics().density);
    }

    @Test
    public void bannerIsPlacedByConfigAndWaitsForTheRefresh() {
        // Config values are strings, as loadConfig stores them; the align value reaches the
        // container's gravity unchanged.
        KdTool.config.put("banner_align", "80");
        KdTool.config.put("banner_width", "300");
        HashMap<String, Object> margins = new HashMap<String, Object>();
        // Key "1" is the top margin, as the topMargin assertion below shows.
        margins.put("1", "10");
        KdTool.config.put("banner_margins", margins);
        KdTimer t = timer("banner", null);
        t.startTimer();
        // The content frame already has one child, so two means the banner container was added.
        waitFor(() -> content().getChildCount() == 2);
        idle();
        FrameLayout container = (FrameLayout) content().getChildAt(1);
        assertEquals(80, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        ViewGroup bannerIn = (ViewGroup) container.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerIn.getLayoutParams();
        assertEquals(px(300), lp.width);
        assertEquals(px(10), lp.topMargin);
        assertEquals("横幅广告", ((TextView) bannerIn.getChildAt(0)).getText());
        assertTrue(KdTool.isReady("banner"));
        // A later run inside the refresh interval only logs its waiting message and leaves the
        // same container in place.
        waitFor(() -> log("KdTool").contains("banner间隔时间未到"));
        assertSame(container, content().getChildAt(1));

        Comm.closeBanner();
        idle();
        assertNull(container.getParent());
        // closeBanner also stops the timer, which logs as NoName because no name was set.
        assertTrue(log("KdTool").contains("[KdTimer]NoName,stoped."));

        // A zero width and one far wider than the screen both fall back to MATCH_PARENT.
        for (String width : new String[]{"0", "10000"}) {
            // Cleared each time so the interval check does not hold back this forced show.
            TestSupport.setStatic(Comm.class, "bannerShowTime", 0L);
            KdTool.config.put("banner_width", width);
            t.runOnce();
            idle();
            assertEquals(2, content().getChildCount());
            View in = ((ViewGroup) content().getChildAt(1)).getChildAt(0);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, in.getLayoutParams().width);
        }
        // Banners that show do not call done.
        assertEquals(0, done);

        TestSupport.setStatic(Comm.class, "bannerShowTime", 0L);
        KdTool.config.put("vivo_banner_pos_id", "");
        t.runOnce();
        idle();
        // With no banner position the failure path calls done once and clears the ready flag.
        assertEquals(1, done);
        assertFalse(KdTool.isReady("banner"));
    }

    @Test
    public void interstitialLoadsThenShowsOnTheTask() {
        // Loading marks the type ready; showing it clears the flag until the next load.
        Comm.initAD("interstitial");
        idle();
        assertTrue(KdTool.isReady("interstitial"));
        Dialog before = dialog();
        KdTimer t = timer("interstitial", null);
        t.runOnce();
        idle();
        Dialog ad = dialog();
        // The ad is a new dialog, not the one left over from setup.
        assertNotSame(before, ad);
        assertTrue(ad.isShowing());
        assertEquals(1, done);
        assertFalse(KdTool.isReady("interstitial"));
        ad.dismiss();
        idle();
        assertTrue(log("KdTool").contains("inter onAdClosed"));

        KdTool.config.put("vivo_interstitial_pos_id", "");
        t.runOnce();
        idle();
        // done stays at 1: this failed interstitial does not call it, unlike the banner failure
        // above.
        assertEquals(1, done);
        assertTrue(log("KdTool").contains("inter onAdFailed"));
    }

    @Test
    public void rewardedVideoRewardsOnCompletionAndReloads() {
        Comm.initAD("video");
        idle();
        KdTimer t = timer("video", null);
        t.runOnce();
        idle();
        assertEquals(1, done);
        // On the rewarded path done fires and the close-after-completion callback is logged.
        assertTrue(log("KdTool").contains("video onVideoCloseAfterComplete"));
        ShadowLog.clear();
        // The reload comes 60 s after the close: nothing at 59.9 s, loaded by 60.1 s.
        idleFor(59_900);
        assertFalse(log("KdTool").contains("video loadVideo.."));
        idleFor(200);
        assertTrue(log("KdTool").contains("video onAdLoad"));

        // With the black flag set a reload waits 30 s.
        KdTool.agb = 1;
        ShadowLog.clear();
        Comm.loadVideoWithSleep();
        // With agb at 1 the wait is 30 s: no load at 29.9 s, a load by 30.1 s.
        idleFor(29_900);
        assertFalse(log("KdTool").contains("video loadVideo.."));
        idleFor(200);
        assertTrue(log("KdTool").contains("video loadVideo.."));

        KdTool.config.put("vivo_video_pos_id", "");
        Comm.initAD("video");
        idle();
        t.runOnce();
        idle();
        // Without a video position the task shows a toast and done stays at 1.
        assertEquals("暂无广告.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, done);
    }

    private void showNative(KdTimer t) {
        // Each call loads the native ad again, so ready is true before runOnce shows it.
        Comm.initAD("native");
        idle();
        assertTrue(KdTool.isReady("native"));
        t.runOnce();
        idle();
    }

    @Test
    public void nativeAdShowsIconTitleAndMarkThenClosesOrClicksAndReloads() {
        // The call is checked only through its log line.
        Comm.onShowKds("native", 7, "", "");
        assertTrue(log("KdTool").contains("showKds native:7"));
        HashMap<String, Object> conf = new HashMap<String, Object>();
        conf.put("kId", "3");
        // The kId in the conf map shows up in the showNativeAd log as kid:3.
        KdTimer t = timer("native", conf);
        showNative(t);
        NativeRoot root = NativeAdView.root;
        assertSame(content(), root.getParent());
        // Text and images fill in asynchronously, so the test waits for the title before reading
        // the views.
        waitFor(() -> NativeAdView.title.getText().length() > 0);
        assertTrue(log("KdTool").contains("showNativeAd,kid:3 adType:2"));
        assertEquals("点击下载，立即开玩", NativeAdView.desc.getText());
        assertEquals(View.VISIBLE, NativeAdView.img_icon.getVisibility());
        assertEquals(View.GONE, NativeAdView.img_poster.getVisibility());
        RelativeLayout ad = NativeAdView.mRelativeLayout;
        // The last child of the ad layout is the ad mark label.
        assertEquals("vivo 广告", ((TextView) ad.getChildAt(ad.getChildCount() - 1)).getText());
        assertTrue(NativeAdView.button_close.getBackground() instanceof BitmapDrawable);

        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 2f, 0));
        // After both events mX and mY hold the up position (12, 34), not the down at (1, 2).
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12f, 34f, 0));
        assertEquals(12, NativeRoot.mX);
        assertEquals(34, NativeRoot.mY);

        // Closing detaches the root, calls done and leaves the type ready again.
        NativeAdView.button_close.performClick();
        idle();
        assertNull(root.getParent());
        assertEquals(1, done);
        assertTrue(KdTool.isReady("native"));

        t.runOnce();
        idle();
        waitFor(() -> NativeAdView.title.getText().length() > 0);
        // Clicking the ad also removes it and calls done, making the count 2.
        NativeAdView.button_AD.performClick();
        idle();
        assertNull(NativeAdView.root.getParent());
        assertEquals(2, done);
    }

    @Test
    public void nativeLayoutFollowsTheAdTypeAndConfig() throws Exception {
        String img = VivoNativeAd.placeholderUrl(game);
        KdTimer t = timer("native", new HashMap<String, Object>(Collections.singletonMap("kId", "1")));
        // adType 1 with an image list and a label; the layout's background becomes the downloaded
        // bitmap.
        VivoNativeAd.nextResponse = new NativeResponse(1, Collections.singletonList(img), null, null, null, null, null, "广告");
        showNative(t);
        waitFor(() -> NativeAdView.mRelativeLayout.getBackground() instanceof BitmapDrawable);
        RelativeLayout ad = NativeAdView.mRelativeLayout;
        assertEquals(View.GONE, NativeAdView.img_poster.getVisibility());
        assertEquals("广告 广告", ((TextView) ad.getChildAt(ad.getChildCount() - 1)).getText());

        // The static layout fields change for one show and are restored in finally; the clone
        // keeps the original margins because index 3 is written in place.
        int[] margins = NativeAdView.nativeAdMargins.clone();
        NativeAdView.nativeAdWidth = 300;
        NativeAdView.nativeAlign = RelativeLayout.ALIGN_PARENT_BOTTOM;
        // Index 3 is the bottom margin, as the bottomMargin assertion shows.
        NativeAdView.nativeAdMargins[3] = 20;
        try {
            VivoNativeAd.nextResponse = new NativeResponse(2, Collections.singletonList(img), img, "t", "d", img, null, null);
            showNative(t);
            waitFor(() -> NativeAdView.mRelativeLayout.getBackground() instanceof BitmapDrawable);
        } finally {
            NativeAdView.nativeAdWidth = 400;
            NativeAdView.nativeAlign = 13;
            NativeAdView.nativeAdMargins = margins;
        }
        // Width, alignment and margins go on the layout params of the ad layout's parent.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) NativeAdView.mRelativeLayout.getParent()).getLayoutParams();
        assertEquals(px(300), lp.width);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(px(20), lp.bottomMargin);
        assertEquals(View.GONE, NativeAdView.img_icon.getVisibility());
        assertEquals(View.GONE, NativeAdView.title.getVisibility());
        ad = NativeAdView.mRelativeLayout;
        // In this layout the ad mark is an image rather than a text label.
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof ImageView);

        // An image that cannot be loaded removes the ad, clears ready and does not call done.
        VivoNativeAd.nextResponse = new NativeResponse(2, Collections.singletonList("file:/nonexistent.png"), null, "t", "d", null, "vivo", null);
        showNative(t);
        NativeRoot root = NativeAdView.root;
        waitFor(() -> root.getParent() == null);
        assertFalse(KdTool.isReady("native"));
        assertEquals(0, done);
    }

    @Test
    public void nativeAdClosedWhileItsImageDownloadsStaysClosed() throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records any exception thrown on a worker thread, which would otherwise never reach the
        // assertions.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Port 0 picks a free loopback port; holding this socket lets the test keep the icon
        // download open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String icon = "http://127.0.0.1:" + server.getLocalPort() + "/icon.png";
            VivoNativeAd.nextResponse = new NativeResponse(2, null, icon, "t", "d", null, "vivo", null);
            showNative(timer("native", new HashMap<String, Object>(Collections.singletonMap("kId", "1"))));
            // accept returns once the ad's image download connects, so the ad is now mid-download.
            Socket download = server.accept();
            // The worker is the thread with a stack frame in Comm or one of its nested classes.
            Thread worker = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(Comm.class.getName())))
                .findFirst().get().getKey();
            // Closes the ad while the download is still waiting for a response.
            Comm.closeNativeAd();
            BufferedReader request = new BufferedReader(new InputStreamReader(download.getInputStream()));
            // Reads the request headers up to the blank line before answering, so the reply lands
            // after the close.
            while (!request.readLine().isEmpty()) { }
            // A 404 makes the download fail after the ad has already closed.
            download.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
            download.close();
            // Waits up to 5 s for the worker, then idles so anything it posted to the main thread
            // runs before the checks.
            worker.join(5000);
            idle();
            assertNull(crash[0]);
            assertNull(NativeAdView.root.getParent());
        } finally {
            // Restores the earlier handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
