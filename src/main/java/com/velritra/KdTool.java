/*
 * Holds the app's shared static state and helpers. loadConfig reads assets/config.json into
 * config, and fetchAgb then uses those entries to ask the configured server for the black flag on
 * a background thread, storing the number in agb for getBlack. The ready map lets ad code mark
 * each ad type as available and the game query it under one lock. The UI helpers post dialogs and
 * toasts to the UI thread of the given activity or UnityPlayer.currentActivity, and every log line
 * goes out under the KdTool tag. loadConfig has to run before fetchAgb, since the request URL is
 * built from config.
 */
package com.velritra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.velritra.vivo.Comm;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class KdTool
{
    private static final String TAG = "KdTool";
    public static final boolean AD_OPEN = true;
    // Filled from assets/config.json by the Application before anything else reads it.
    public static HashMap<String, Object> config = new HashMap<String, Object>();
    // The black flag the server gave for this game; 0 until fetchAgb succeeds.
    public static int agb = 0;
    /**
     * Keys are ad type names; a missing key counts as not ready.
     */
    private static final HashMap<String, Boolean> readyMap = new HashMap<String, Boolean>();

    public static void loadConfig(Context ctx)
    {
        try {
            InputStream is = ctx.getAssets().open("config.json");
            // On any failure config keeps its previous map, empty at first, and the error is only
            // logged.
            config = toMap(new JSONObject(readAll(is)));
            is.close();
        } catch (Exception e) {
            loge("====> config.json load error:" + e);
        }
    }

    // Scalars become Strings; a nested object becomes a HashMap.
    private static HashMap<String, Object> toMap(JSONObject json) throws Exception
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Recurses for nested objects; everything else, arrays and null included, is stored as
            // text, so {"a":1,"b":{"c":true}} becomes {a="1", b={c="true"}}.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : String.valueOf(value));
        }
        return map;
    }

    private static String readAll(InputStream is) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read reports the end (-1) or returns 0, collecting all bytes before any
        // decoding.
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decodes once at the end so a multi-byte UTF-8 character split across two 4096-byte reads
        // stays whole.
        return out.toString("UTF-8");
    }

    public static void fetchAgb()
    {
        // Runs off the calling thread and returns at once; agb changes later, if at all.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing keys become the text "null" through String.valueOf; an agb_gameId of
                    // "1001" yields "?gameId=1001&h=" followed by the encoded agb_h.
                    String url = config.get("agb_url") + "?gameId=" + URLEncoder.encode(String.valueOf(config.get("agb_gameId")), "UTF-8")
                            + "&h=" + URLEncoder.encode(String.valueOf(config.get("agb_h")), "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each give up after five seconds, throwing into the catch
                    // below, which only logs.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream is = conn.getInputStream();
                    // The trimmed body must be a plain integer; anything else throws and agb keeps
                    // its old value.
                    agb = Integer.parseInt(readAll(is).trim());
                    is.close();
                    conn.disconnect();
                    logi("====> agb:" + agb);
                } catch (Exception e) {
                    loge("====> fetchAgb error:" + e);
                }
            }
        }).start();
    }

    public static int getBlack()
    {
        return agb;
    }

    public static void unitySendMessage(String obj, String fn, String msg)
    {
        UnityPlayer.UnitySendMessage(obj, fn, msg);
    }

    public static void alert(final Activity activity, final String msg)
    {
        // Posted to the UI thread so callers on any thread can use it; the button has no listener,
        // so clicking it only dismisses the dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
            }
        });
    }

    public static void alert(String msg)
    {
        alert(UnityPlayer.currentActivity, msg);
    }

    public static void toast(final String msg)
    {
        // Captured on the calling thread, so the toast uses the activity that was current at call
        // time even if it changes before the post runs.
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setReady(String type, boolean ready)
    {
        // Both methods lock the same map so a value set on one thread is seen by readers on
        // another.
        synchronized (readyMap) {
            readyMap.put(type, ready);
        }
    }

    // Read by the game to know whether an ad of this type can be shown.
    public static boolean isReady(String type)
    {
        synchronized (readyMap) {
            // Boolean.TRUE.equals gives false for an unknown type instead of failing on a null
            // unboxing.
            return Boolean.TRUE.equals(readyMap.get(type));
        }
    }

    public static boolean isMain(Activity activity)
    {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's entry by pid; it counts as main only when its name equals the
        // package name, so a secondary process such as "pkg:remote" gives false, as does no
        // matching entry.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return activity.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static boolean isGoMain()
    {
        return Comm.isGoMain();
    }

    public static void logi(String msg)
    {
        Log.i(TAG, msg);
    }

    public static void loge(String msg)
    {
        Log.e(TAG, msg);
    }
}
