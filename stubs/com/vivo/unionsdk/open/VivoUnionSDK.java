// Stand-in for vivo's union SDK (not on Maven Central; its account, pay and order services are not
// rebuilt here). Login answers with a local account; pay and order query answer unpaid unless a
// test sets the next code; every answer is posted on the main looper, as the SDK calls back on the
// UI thread.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Every call reads the public statics when it is made, so a test sets them beforehand; the
 * callback then runs later on the main looper, while exit shows its dialog at once. Login answers
 * whichever account callback was last registered. Pay numbers transactions T1, T2 and so on from
 * one shared counter, and query echoes the order it was given.
 */
public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    public static boolean realName = true;
    public static int realNameAge = 20;
    public static int payResultCode = 1;
    public static int queryResultCode = 1;
    public static OrderResultEventHandler orderResultEventHandler;
    private static VivoAccountCallback accountCallback;
    private static int transCount = 0;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initSdk(Context context, String appId, boolean debug) {
        Log.i(TAG, "initSdk " + appId + "," + debug);
    }

    public static void registerOrderResultEventHandler(OrderResultEventHandler handler) {
        orderResultEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        post(new Runnable() {
            public void run() {
                callback.onVivoAccountLogin("local_player", "local_openid", "local_token");
            }
        });
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final boolean isRealName = realName;
        final int age = realNameAge;
        post(new Runnable() {
            public void run() {
                callback.onGetRealNameInfoSucc(isRealName, age);
            }
        });
    }

    public static void payNowV2(Activity activity, final VivoPayInfo info, final VivoPayCallback callback, int payType) {
        Log.i(TAG, "payNowV2 " + info.cpOrderNo + "," + info.orderAmount + "," + info.vivoSignature + ",payType:" + payType);
        final int code = payResultCode;
        final OrderResultInfo result = new OrderResultInfo(info.cpOrderNo, "T" + (++transCount), info.orderAmount);
        post(new Runnable() {
            public void run() {
                callback.onVivoPayResult(code, result);
            }
        });
    }

    public static void queryOrderResult(final VivoQueryOrderInfo info, final QueryOrderCallback callback) {
        Log.i(TAG, "queryOrderResult " + info.cpOrderNumber + "," + info.orderNumber + "," + info.orderAmount + "," + info.signature);
        final int code = queryResultCode;
        post(new Runnable() {
            public void run() {
                callback.onResult(code, new OrderResultInfo(info.cpOrderNumber, info.orderNumber, info.orderAmount));
            }
        });
    }

    public static void sendCompleteOrderNotification(OrderResultInfo info) {
        Log.i(TAG, "sendCompleteOrderNotification " + info);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onExitConfirm();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.onExitCancel();
                }
            }).show();
    }
}
