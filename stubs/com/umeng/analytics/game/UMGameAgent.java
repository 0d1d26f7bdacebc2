// Stand-in for Umeng's game analytics agent (not on Maven Central, its service can't be reached
// here): each call logs its event and values under the tag UMGameAgent.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * Each call is logged rather than sent to an analytics service. onEventValue prints its map as a
 * TreeMap, so keys come out sorted, which the tests' expected strings rely on.
 */
public class UMGameAgent {
    private static void log(String event) {
        Log.i("UMGameAgent", event);
    }

    public static void setPageCollectionMode(MobclickAgent.PageMode mode) { log("setPageCollectionMode " + mode); }

    public static void init(Context context) { log("init"); }

    public static void onResume(Context context) { log("onResume " + context.getClass().getSimpleName()); }

    public static void onPause(Context context) { log("onPause " + context.getClass().getSimpleName()); }

    public static void pay(double money, String item, int number, double price, int source) {
        log("pay " + money + "," + item + "," + number + "," + price + "," + source);
    }

    public static void startLevel(String level) { log("startLevel " + level); }

    public static void finishLevel(String level) { log("finishLevel " + level); }

    public static void failLevel(String level) { log("failLevel " + level); }

    public static void buy(String item, int number, double price) { log("buy " + item + "," + number + "," + price); }

    public static void use(String item, int number, double price) { log("use " + item + "," + number + "," + price); }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        log("onEventValue " + eventId + "," + new TreeMap<String, String>(map) + "," + value);
    }
}
