/*
 * Robolectric tests of the vivo pay flow, run through Comm against the SDK's static result codes.
 * Comm.pay or payWithSuc shows a pay-method list. Picking an item calls payNowV2 with a signed
 * order, which is also stored in the vivo_pay_order preferences, and the result code then decides
 * the toast, the alert, the message to Unity and whether the stored order is cleared. Other tests
 * cover the anti-addiction pay limit, how pending orders are queried at start and on order events,
 * and exit. The static switches changed here are reset after each test.
 */
package com.velritra.vivo;

import static com.velritra.TestSupport.dialog;
import static com.velritra.TestSupport.idle;
import static com.velritra.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTool;
import com.velritra.TestSupport;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private UnityPlayerActivity game;
    private SharedPreferences orders;

    @Before
    public void setUp() {
        game = TestSupport.game();
        orders = game.getSharedPreferences("vivo_pay_order", 0);
        // Stores the consent the privacy dialog would write, so start() does not stop at that
        // dialog.
        orders.edit().putString("vivo_private_check", "true").commit();
    }

    @After
    public void tearDown() {
        // These fields are static and outlive each test, so they go back to their defaults here.
        FangCM.isOn = false;
        VivoUnionSDK.payResultCode = 1;
        VivoUnionSDK.queryResultCode = 1;
    }

    private void start() {
        Comm.unityInit(game);
        idle();
    }

    private static String alertMessage() {
        // getMessage gives a CharSequence; String.valueOf turns it into a String, and a missing
        // message into "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // The game pays, the player picks the first pay method, and the stand-in answers with code.
    private void payAndAnswer(int code) {
        VivoUnionSDK.payResultCode = code;
        Comm.pay("gold", 600, "金币");
        idle();
        // Item 0 is the first pay method in the list.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
    }

    @Test
    public void paidOrderIsSignedStoredAndSentToTheGame() {
        start();
        VivoUnionSDK.payResultCode = 0;
        Comm.payWithSuc("gem", 5000, "宝石", "Shop", "OnGem");
        idle();
        assertEquals("选择支付方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Item 1 shows up in the payNowV2 log as payType:2.
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        String cpOrder = orders.getString("sp_cpOrderNumber", "");
        assertTrue(cpOrder.startsWith("gem_"));
        assertEquals("5000", orders.getString("sp_price", ""));
        assertEquals("gem", orders.getString("sp_feeCode", ""));
        // Rebuilds the parameters the plug-in signs, including extInfo made of "ext_", the price
        // and the fee code, so the signature can be recomputed and matched.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", "105512345");
        params.put("cpOrderNumber", cpOrder);
        params.put("notifyUrl", "https://pay-notify.example/vivo/sync");
        params.put("orderAmount", "5000");
        params.put("productName", "宝石");
        params.put("productDesc", "宝石");
        params.put("extInfo", "ext_5000_gem");
        String sign = VivoSignUtils.getVivoSign(params, "0123456789abcdef0123456789abcdef");
        assertTrue(log("VivoUnionSDK").contains("payNowV2 " + cpOrder + ",5000," + sign + ",payType:2"));

        // The second idle delivers the pay result, which sends the item to Shop.OnGem and clears
        // the stored order.
        idle();
        assertTrue(log("UnityPlayer").contains("UnitySendMessage Shop.OnGem(gem)"));
        assertEquals("", orders.getString("sp_cpOrderNumber", null));
        assertTrue(log("VivoUnionSDK").contains("sendCompleteOrderNotification"));
        assertEquals("支付成功!", alertMessage());
    }

    @Test
    public void eachPayResultCodeIsHandled() {
        start();
        // Result code -1 is a cancel: it shows a toast and clears the order.
        payAndAnswer(-1);
        idle();
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertEquals("", orders.getString("sp_cpOrderNumber", null));

        // Result code -100 is an unknown state: the order is queried, and the failed query ends in
        // an alert.
        payAndAnswer(-100);
        idle();
        assertEquals("未知状态，请查询订单", ShadowToast.getTextOfLatestToast());
        assertTrue(log("VivoUnionSDK").contains("queryOrderResult gold_"));
        assertEquals("未完成订单支付失败!", alertMessage());
        assertEquals("", orders.getString("sp_cpOrderNumber", null));

        payAndAnswer(1);
        // The order is stored before the result is handled, so it is still there before idle().
        assertFalse(orders.getString("sp_cpOrderNumber", "").isEmpty());
        idle();
        assertEquals("支付失败!", alertMessage());
        assertEquals("", orders.getString("sp_cpOrderNumber", null));
        assertFalse(log("UnityPlayer").contains("OnBuySuccess"));
    }

    @Test
    public void antiAddictionLimitsPay() {
        FangCM.isOn = true;
        SharedPreferences fang = game.getSharedPreferences("velritra_fangcm", 0);
        // A registered 12-year-old, with realName off only while start() runs.
        fang.edit().putBoolean("isReg", true).putInt("age", 12).commit();
        VivoUnionSDK.realName = false;
        start();
        VivoUnionSDK.realName = true;
        payAndAnswer(0);
        idle();
        // The 600 paid is added to the monthly total.
        assertEquals(600, fang.getInt("monthPay", 0));

        // Another 6000 would go over the limit for this age, so the pay is refused before the
        // method list appears.
        Comm.pay("gold", 6000, "金币");
        idle();
        assertEquals("按照防沉迷的限制规则，您的支付已达上限，无法再次付费，谢谢。", alertMessage());
    }

    @Test
    public void pendingOrdersAreQueriedAtStartAndOnOrderEvents() {
        // Query code 0 delivers the item and clears the order, 1 clears it without delivering, and
        // 3 keeps the order for a later try.
        int[] codes = {0, 1, 3};
        for (int code : codes) {
            ShadowLog.clear();
            orders.edit().putString("sp_cpOrderNumber", "gold_1").putString("sp_vivoTransNo", "T9")
                    .putString("sp_price", "600").putString("sp_feeCode", "gold").commit();
            VivoUnionSDK.queryResultCode = code;
            start();
            assertTrue(log("VivoUnionSDK").contains("queryOrderResult gold_1,T9,600,"));
            assertEquals(code == 0, log("UnityPlayer").contains("UnitySendMessage SDKManager.OnBuySuccess(gold)"));
            assertEquals(code == 3 ? "gold_1" : "", orders.getString("sp_cpOrderNumber", null));
        }
        // The log joins the order's number, trans number, price and fee code with '|'.
        assertTrue(log("KdTool").contains("补单查询接口传参错误:gold_1|T9|600|gold"));

        VivoUnionSDK.queryResultCode = 0;
        // An order event is queried and handled the same way as a pending order at start.
        VivoUnionSDK.orderResultEventHandler.process(new OrderResultInfo("gold_2", "T10", "600"));
        idle();
        assertTrue(log("VivoUnionSDK").contains("queryOrderResult gold_2,T10,600,"));
        assertTrue(log("UnityPlayer").contains("UnitySendMessage SDKManager.OnBuySuccess(gold)"));
        assertEquals("未完成订单处理成功!", alertMessage());

        // With nothing stored, start() makes no query.
        orders.edit().clear().commit();
        ShadowLog.clear();
        start();
        assertFalse(log("VivoUnionSDK").contains("queryOrderResult"));
    }

    @Test
    public void exitSavesPlayTimeAndAsksFirst() {
        // With no main activity, exit only logs and does nothing else.
        TestSupport.setStatic(Comm.class, "mainActivity", null);
        Comm.exit();
        assertTrue(log("KdTool").contains("[exit]unityInit not finished."));

        FangCM.isOn = true;
        start();
        // A last update 600000 ms ago means exit adds at least 600000 ms to today's play time.
        TestSupport.setStatic(FangCM.class, "lastPlayTimeUpdate", System.currentTimeMillis() - 600_000L);
        Comm.exit();
        assertTrue(game.getSharedPreferences("velritra_fangcm", 0).getLong("toDayPlayTime", 0) >= 600_000L);
        idle();
        assertEquals("确定退出游戏吗？", alertMessage());
        // The negative button keeps the game running.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        // Confirming finishes the activity and ends the process (System.exit), left to reading.
    }
}
