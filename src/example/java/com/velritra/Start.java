/*
 * Runs the app's launch path end to end under Robolectric against a local AgbServer, so the
 * black-flag request made at start has something to answer it. Once the Application is set up from
 * the manifest, the test clicks the first dialog's positive button and grants the permission
 * request that follows. It then lets the splash period pass on the main looper and builds the game
 * activity from the intent LogoActivity started. Finally it runs the start hooks on that activity
 * and prints each step.
 */
package com.velritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import agbserver.AgbServer;
import com.unity3d.player.UnityPlayerActivity;
import com.velritra.vivo.Comm;
import com.velritra.vivo.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start under Robolectric (mvn -q -Pstart test): Android creates the Application from the
 * manifest; this class does only the host's part (the system's permission answer, Unity starting
 * the game activity) and what the game's scripts do at start, and the log shows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The server URL comes from KdTool.config, which the Application has already filled before
        // the test method runs.
        AgbServer server = new AgbServer((String) KdTool.config.get("agb_url"));
        server.start();
        try {
            LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted, so the permission request exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            String[] asked = shadowOf(logo).getLastRequestedPermission().requestedPermissions;
            System.out.println("Start: the system grants " + String.join(", ", asked));
            // Grants in the shadow application as well as through the callback below, so later
            // permission checks also see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Calls the result handler directly because Robolectric only records permission
            // requests; granted has one PERMISSION_GRANTED entry per asked permission.
            logo.onRequestPermissionsResult(100, asked, granted);
            // Seven seconds of main looper time, enough here for LogoActivity to start its next
            // activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

            Intent next = shadowOf(logo).getNextStartedActivity();
            System.out.println("Start: LogoActivity hands over to " + next.getComponent().getClassName());
            // Built from the very intent LogoActivity sent, so the game activity gets whatever
            // that intent carried.
            UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
            Kct.unityInit(game);
            Comm.unityInit(game);
            shadowOf(Looper.getMainLooper()).idle();
            // idle only advances the looper; this real sleep gives work on other threads half a
            // second.
            Thread.sleep(500);
            System.out.println("Start: black flag " + Kct.getBlack() + ", privacy dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stops the server even when a step throws, so its port is freed.
            server.stop();
        }
    }
}
