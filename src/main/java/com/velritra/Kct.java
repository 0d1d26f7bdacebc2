/*
 * Bridges a game layer to Umeng analytics through static calls. appInit sets up the SDK with the
 * key and channel from KdTool.config. unityInit logs game settings, calls KdTool.fetchAgb and
 * starts the game agent. The other methods pass lifecycle, level, purchase and custom events to
 * UMGameAgent. appInit takes an Application, while unityInit and the lifecycle calls take an
 * Activity.
 */
package com.velritra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class Kct 
{
    public static final void appInit(Application ctx)
    {
        // Both config values are cast to String, so a non-String entry throws ClassCastException
        // and a missing entry passes null.
        UMConfigure.init(ctx, (String)KdTool.config.get("umeng_key"), (String)KdTool.config.get("umeng_channel"), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        UMGameAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }
    
    public static final void unityInit(final Activity activity)
    {
        KdTool.logi("====> gameId:"+KdTool.config.get("agb_gameId")+","+String.valueOf(KdTool.config.get("agb_h")).length());
        KdTool.fetchAgb();
        // Called off the UI thread, the agent init is queued and runs after unityInit returns;
        // called on the UI thread, it runs at once.
        activity.runOnUiThread(new Runnable(){
           @Override
           public void run() {
               UMGameAgent.init(activity);
           }     
        });
    }

    public static final int getBlack()
    {
        return KdTool.agb;
    }

    public static final void exit()
    {
    }

    public static final void onResume(Activity activity)
    {
        UMGameAgent.onResume(activity);
    }

    public static final void onPause(Activity activity)
    {
        UMGameAgent.onPause(activity);
    }

    public static final void onDestroy(Activity activity)
    {
    }

    public static final void pay(String feeCode, int amount, String productName)
    {
        UMGameAgent.pay(amount, productName, 1, 1.0, 9);
    }

    public static void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    public static void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    public static void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public static void buy(String item, int number, int price) {
        UMGameAgent.buy(item, number, price);
    }

    public static void use(String item, int number, int price) {
        UMGameAgent.use(item, number, price);
    }

    // info has the form "key=value&flag&..."; entries without '=' are recorded as "done"
    public static void onEvent(Context ctx, String eventName, String info, int count) {
        // For example "lvl=3&boss" gives {lvl=3, boss=done}. A repeated key keeps its last value,
        // an empty info gives the key "" mapped to "done", and a null info throws
        // NullPointerException.
        String[] infoArr = info.split("&");
        HashMap<String, String> eventMap = new HashMap<>();
        for(int i = 0; i < infoArr.length; i++) {
            if(infoArr[i].indexOf("=") < 0) {
                eventMap.put(infoArr[i], "done");
            }else {
                // Only the first two pieces are kept, so "a=b=c" stores "b"; "a=" stores "".
                String[] oneArr = infoArr[i].split("=", -1);
                eventMap.put(oneArr[0], oneArr[1]);
            }
        }
        UMGameAgent.onEventValue(ctx, eventName, eventMap, count);
    }
}
