/*
 * Robolectric tests that start the game plug-in through Comm.unityInit and Kct.unityInit, then
 * check what it did by reading log tags, dialogs, toasts and shared preferences. They cover four
 * things: the login and one-time privacy consent, the anti-addiction check at start, the black
 * flag fetched from a local AgbServer, and analytics calls forwarded to UMGameAgent. The
 * LastWebView shadow records the WebView that the privacy links create, because the test has no
 * other way to reach it.
 */
package com.velritra.vivo;

import static com.velritra.TestSupport.dialog;
import static com.velritra.TestSupport.idle;
import static com.velritra.TestSupport.log;
import static com.velritra.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import agbserver.AgbServer;
import com.unity3d.player.UnityPlayerActivity;
import com.velritra.Kct;
import com.velritra.KdTool;
import com.velritra.TestSupport;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameStartTest.LastWebView.class)
public class GameStartTest {
    /** Keeps the last WebView that loaded a page, which the privacy links build out of sight. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static, so every shadow instance writes to the same slot and the value outlives each
         * test. It is never reset, so a test must trigger a load before it reads this field.
         */
        static WebView last;
        /**
         * Robolectric injects the WebView that this shadow backs.
         */
        @RealObject WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // Recorded before super, so the shadow of this same view still keeps the URL and
            // getLastLoadedUrl can return it.
            last = real;
            super.loadUrl(url);
        }
    }

    @Test
    public void gameStartLogsInAndAsksForPrivacyConsentOnce() {
        UnityPlayerActivity game = TestSupport.game();
        Comm.unityInit(game);
        // The toast is checked before idle(), so it must already be shown when unityInit returns.
        assertEquals("异常订单注册校验通过", ShadowToast.getTextOfLatestToast());
        // Runs the posted work, including the login result and the privacy dialog.
        idle();
        assertTrue(log("KdTool").contains("vivo login ok:local_player,local_openid"));
        Dialog privacy = dialog();
        assertTrue(privacy.isShowing());
        // The dialog's text and its agree button are looked up by these support-library ids.
        TextView text = privacy.findViewById(android.support.v4.R.id.normal);
        assertTrue(text.getText().toString().startsWith("欢迎您进入《泡泡消消乐》"));
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Two links: the first opens the second policy page and the second opens the main policy
        // page.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals("https://privacy.example/vivo/policy2", shadowOf(LastWebView.last).getLastLoadedUrl());
        links[1].onClick(text);
        WebView web = LastWebView.last;
        assertEquals("https://privacy.example/vivo/policy", shadowOf(web).getLastLoadedUrl());
        // ShadowWebView loads nothing, so page-finished is called by hand. Only the main policy
        // URL opens a new dialog; a different URL leaves the latest dialog unchanged.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://privacy.example/vivo/policy");
        Dialog page = dialog();
        assertNotSame(privacy, page);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://privacy.example/vivo/other");
        assertSame(page, dialog());
        TestSupport.press();

        // Agreeing dismisses the dialog, stores "true" under vivo_private_check and tells
        // SDKManager.
        privacy.findViewById(android.support.v4.R.id.notification_main_column).performClick();
        assertFalse(privacy.isShowing());
        assertEquals("true", game.getSharedPreferences("vivo_pay_order", 0).getString("vivo_private_check", ""));
        assertTrue(log("UnityPlayer").contains("UnitySendMessage SDKManager.OnPrivateResult(true)"));

        Dialog last = dialog();
        // Clearing the log means the OnPrivateResult found below can only come from the second
        // start.
        ShadowLog.clear();
        Comm.unityInit(game);
        idle();
        // No new dialog appears, so the stored consent skips the privacy prompt and still reports
        // true.
        assertSame(last, dialog());
        assertTrue(log("UnityPlayer").contains("UnitySendMessage SDKManager.OnPrivateResult(true)"));
    }

    @Test
    public void antiAddictionAtGameStart() {
        // FangCM.isOn and realName are static, so the finally block restores them for the other
        // tests.
        FangCM.isOn = true;
        try {
            UnityPlayerActivity game = TestSupport.game();
            SharedPreferences fang = game.getSharedPreferences("velritra_fangcm", 0);
            Comm.unityInit(game);
            idle();
            assertTrue(fang.getBoolean("isReg", false));
            assertEquals(20, fang.getInt("age", 0));
            assertTrue(dialog().findViewById(android.support.v4.R.id.normal) != null);

            VivoUnionSDK.realName = false;
            // A player who is not registered, whose first start was 16 days ago and who has no
            // real name, is refused play, and isReg stays false.
            fang.edit().putBoolean("isReg", false).putLong("firstStartGameTime", System.currentTimeMillis() - 16 * FangCM.oneDayTime).commit();
            Comm.unityInit(game);
            idle();
            assertEquals("对不起，您未实名认证，无法继续游戏。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            assertFalse(fang.getBoolean("isReg", true));
        } finally {
            FangCM.isOn = false;
            VivoUnionSDK.realName = true;
        }
    }

    @Test
    public void blackFlagComesFromTheServer() throws Exception {
        UnityPlayerActivity game = TestSupport.game();
        // The server takes its port and path from the agb_url in the config, which is the same URL
        // the plug-in fetches.
        AgbServer server = new AgbServer((String) KdTool.config.get("agb_url"));
        server.setFlag("1001", 1);
        server.start();
        try {
            // agb is reset first, so a 1 can only come from the server's flag for gameId 1001.
            KdTool.agb = 0;
            Kct.unityInit(game);
            // The flag arrives asynchronously, so the test waits for it instead of idling.
            waitFor(() -> Kct.getBlack() == 1);
            assertTrue(log("UMGameAgent").contains("init"));
            // gameId 2002 is unknown to the server, which answers 0 and leaves "agb:0" in the log.
            KdTool.config.put("agb_gameId", "2002");
            Kct.unityInit(game);
            waitFor(() -> log("KdTool").contains("agb:0"));
            assertEquals(0, KdTool.getBlack());
        } finally {
            server.stop();
        }
        // With the server stopped, the fetch fails, logs an error and the black flag stays 0.
        Kct.unityInit(game);
        waitFor(() -> log("KdTool").contains("fetchAgb error"));
        assertEquals(0, Kct.getBlack());
    }

    @Test
    public void analyticsReachTheGameAgent() {
        UnityPlayerActivity game = TestSupport.game();
        Kct.onResume(game);
        Kct.onPause(game);
        // Worked example: pay("gold", 6, "金币") reaches the agent as money 6.0, item 金币, number 1,
        // price 1.0 and source 9.
        Kct.pay("gold", 6, "金币");
        Kct.startLevel("1");
        Kct.finishLevel("1");
        Kct.failLevel("2");
        Kct.buy("sword", 2, 30);
        Kct.use("potion", 1, 5);
        // The query becomes a map. The later x wins, giving x=2. A key without '=' gets "done". In
        // a=b=c only the first value, b, is kept. e= maps to an empty value. An empty query gives
        // {=done}.
        Kct.onEvent(game, "share", "from=menu&x=1&x=2&first&a=b=c&e=", 3);
        Kct.onEvent(game, "open", "", 1);
        String[] expected = {
            "onResume UnityPlayerActivity", "onPause UnityPlayerActivity", "pay 6.0,金币,1,1.0,9", "startLevel 1",
            "finishLevel 1", "failLevel 2", "buy sword,2,30.0", "use potion,1,5.0",
            "onEventValue share,{a=b, e=, first=done, from=menu, x=2},3", "onEventValue open,{=done},1"};
        // Every expected line must appear somewhere in the UMGameAgent log; their order is not
        // checked.
        String agent = log("UMGameAgent");
        for (String line : expected) {
            assertTrue(line, agent.contains(line));
        }
    }
}
