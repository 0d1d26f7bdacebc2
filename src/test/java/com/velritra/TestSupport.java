/*
 * Helpers the tests share for driving Robolectric: a started game activity, running or advancing
 * the main looper, reading logged messages by tag, pressing the latest dialog's buttons, polling a
 * condition and overwriting private static fields. press and waitFor both idle the main looper, so
 * work that clicks or background threads posted to it runs before the caller checks results.
 */
package com.velritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.stream.Collectors;

/** What the tests share: the game's activity, the main looper, the log, and static state between tests. */
public class TestSupport {
    public static UnityPlayerActivity game() {
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    public static void idle() {
        // Runs only tasks already due; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Advances the main looper clock by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String log(String tag) {
        // Joins every message logged so far under the tag, so one contains() call searches them
        // all.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle();
    }

    public static void press() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Checks the condition first, so one that is already true returns with no wait. Otherwise
        // it polls every 20 ms for up to 5 seconds of wall time, idling between polls so results
        // posted to the main thread arrive.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            // setAccessible lets this write private fields; null is the receiver because the field
            // is static.
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
