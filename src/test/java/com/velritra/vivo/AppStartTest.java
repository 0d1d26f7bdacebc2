/*
 * Checks how the app starts: the Application's config load and SDK initialisation, seen through
 * logged lines, and LogoActivity's route from the permission request through the splash ad to the
 * game activity. It covers granted permissions, refused permissions and a launch with no splash
 * position. Looper time is advanced with idleFor, and started activities are read from
 * LogoActivity's shadow.
 */
package com.velritra.vivo;

import static com.velritra.TestSupport.idleFor;
import static com.velritra.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;
import com.velritra.KdTool;
import com.velritra.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String[] NEEDED = {
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void applicationLoadsConfigAndInitialisesTheSdks() {
        // These values come from the config.json asset, read when the Application started.
        assertEquals("1001", KdTool.config.get("agb_gameId"));
        assertEquals("30", KdTool.config.get("vivo_banner_refresh"));
        assertTrue(log("UMConfigure").contains("init 5f3a9c1e8b7d6a0012c4e5f1,vivo,1"));
        assertTrue(log("UMGameAgent").contains("setPageCollectionMode MANUAL"));
        assertTrue(log("VivoUnionSDK").contains("initSdk 105512345,false"));
        assertTrue(log("VivoAdManager").contains("init a1b2c3d4e5f64718"));
    }

    private static int startedGames(LogoActivity logo) {
        int games = 0;
        // Drains every recorded started intent, so a second call counts only launches made since;
        // an intent with no component is not counted.
        for (Intent i; (i = shadowOf(logo).getNextStartedActivity()) != null; ) {
            if (UnityPlayerActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                games++;
            }
        }
        return games;
    }

    private LogoActivity askPermissions() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Pressing the first dialog's positive button is what leads to the permission request.
        TestSupport.press();
        assertEquals(4, shadowOf(logo).getLastRequestedPermission().requestedPermissions.length);
        return logo;
    }

    @Test
    public void grantedPermissionsLeadThroughTheSplashAdToTheGame() {
        LogoActivity logo = askPermissions();
        // Recorded in the shadow application too, so later checks, including the second launch
        // below, see the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEEDED);
        logo.onRequestPermissionsResult(100, NEEDED, new int[]{0, 0, 0});
        idleFor(1000);
        // The splash is presented within a second and dismissed by ten; then exactly one game
        // activity has started and the logo is finishing.
        assertTrue(log("KdTool").contains("splashAD onADPresent"));
        idleFor(9000);
        assertTrue(log("KdTool").contains("splashAD onADDismissed"));
        assertEquals(1, startedGames(logo));
        assertTrue(logo.isFinishing());

        // A second launch in the same process, permissions kept, shows and dismisses its own ad.
        LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // With permissions already granted no request or dialog press is needed; the splash runs
        // and the game starts within 10 s.
        idleFor(10000);
        assertEquals(1, startedGames(again));
    }

    @Test
    public void refusedPermissionsToastAndFinish() {
        LogoActivity logo = askPermissions();
        // One refusal is enough: the toast shows and finishing starts at once, before any looper
        // time passes.
        logo.onRequestPermissionsResult(100, NEEDED, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少SDK运行必须的"));
        assertTrue(logo.isFinishing());
        idleFor(10000);
        // Even 10 s later no game activity has started.
        assertEquals(0, startedGames(logo));
    }

    @Test
    public void withoutASplashPositionTheNoticeShowsForFiveSeconds() {
        // A blank splash position takes the no-ad path; permissions are granted before the
        // activity is created, so no request is made.
        KdTool.config.put("vivo_splash_pos_id", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NEEDED);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // The game starts between 4.9 and 5.1 s.
        idleFor(4900);
        assertEquals(0, startedGames(logo));
        idleFor(200);
        assertEquals(1, startedGames(logo));
        assertTrue(log("KdTool").contains("No SplashAd"));
    }
}
