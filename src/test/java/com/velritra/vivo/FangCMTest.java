/*
 * Checks FangCM's play-time and payment limits, which depend on the stored registration, age,
 * today's play time and this month's payments, the wall-clock hour and the day of the week. Tests
 * write those values into the velritra_fangcm preferences and call init to load them. They then
 * move the default time zone to fix the hour and ask canPlay or canPay. isOn is switched on for
 * each test and off afterwards, and the original time zone is restored.
 */
package com.velritra.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velritra.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FangCMTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60_000L;
    private Activity activity;
    private SharedPreferences sp;
    private TimeZone zone;

    @Before
    public void setUp() {
        activity = TestSupport.game();
        sp = activity.getSharedPreferences("velritra_fangcm", 0);
        zone = TimeZone.getDefault();
        FangCM.isOn = true;
    }

    @After
    public void tearDown() {
        FangCM.isOn = false;
        TimeZone.setDefault(zone);
    }

    // Moves the default time zone so that the wall clock shows this hour.
    private static void atHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Keeps the offset within -12..11 hours. With UTC at 3 and hour 12: floorMod(21, 24) - 12
        // = 9, so GMT+9 shows 12; with UTC at 20 and hour 7: floorMod(-1, 24) - 12 = 11, so GMT+11
        // shows 7.
        int offset = Math.floorMod(hour - utc + 12, 24) - 12;
        // %+d always writes the sign, giving ids such as GMT+9 or GMT-3.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    private void player(boolean reg, int age) {
        // commit writes synchronously, so the next init reads these values.
        sp.edit().putBoolean("isReg", reg).putInt("age", age).commit();
    }

    @Test
    public void playTimeCountsEachSpanOnce() throws InterruptedException {
        player(true, 15);
        long before = System.currentTimeMillis();
        FangCM.init(activity);
        Thread.sleep(200);
        // The second call right after the first adds almost nothing, so the stored time stays
        // between the 200 ms slept and the elapsed wall time.
        FangCM.updatePlayTime();
        FangCM.updatePlayTime();
        // Noon is inside the hours a 15-year-old may play.
        atHour(12);
        assertTrue(FangCM.canPlay());
        long played = sp.getLong("toDayPlayTime", -1);
        assertTrue("played " + played, played >= 200 && played <= System.currentTimeMillis() - before);
    }

    @Test
    public void switchedOffAllowsEverything() {
        FangCM.isOn = false;
        assertTrue(FangCM.init(activity));
        assertTrue(FangCM.canPlay());
        assertTrue(FangCM.canPay(100000));
        // When switched off, init stores no first start time.
        assertFalse(sp.contains("firstStartGameTime"));
    }

    @Test
    public void initLoadsStoredStateAndResetsNewDayAndMonth() {
        player(true, 15);
        // The first six characters of today's string are the month, as 202001 is for 20200101.
        sp.edit().putString("today", FangCM.getTodayString()).putLong("toDayPlayTime", 200 * MINUTE)
                .putString("month", FangCM.getTodayString().substring(0, 6)).putInt("monthPay", 18000).commit();
        assertTrue(FangCM.init(activity));
        assertEquals(15, FangCM.getAge());
        atHour(12);
        // 200 minutes already played is over the daily limit whether or not today is a rest day,
        // and 18000 plus 3000 is refused at this age.
        assertFalse(FangCM.canPlay());
        assertFalse(FangCM.canPay(3000));

        // A stale day and month make init reset today's play time and the month's payments,
        // writing the current month back with 0.
        sp.edit().putString("today", "20200101").putString("month", "202001").commit();
        FangCM.init(activity);
        assertTrue(FangCM.canPlay());
        assertTrue(FangCM.canPay(3000));
        assertEquals(FangCM.getTodayString().substring(0, 6), sp.getString("month", null));
        assertEquals(0, sp.getInt("monthPay", -1));
    }

    @Test
    public void unregisteredPlayersGetFifteenDaysOfOneHourSessions() {
        // With no stored registration init returns false and records the first start time.
        assertFalse(FangCM.init(activity));
        long first = FangCM.getFirstStartGameTime();
        assertEquals(first, sp.getLong("firstStartGameTime", -1));
        assertTrue(FangCM.canPlay());
        // Backdates this session's start by 61 minutes, past the one-hour session.
        TestSupport.setStatic(FangCM.class, "thisStartTime", System.currentTimeMillis() - 61 * MINUTE);
        assertFalse(FangCM.canPlay());

        // A new init starts a new session but keeps the first start time.
        FangCM.init(activity);
        assertEquals(first, FangCM.getFirstStartGameTime());
        assertTrue(FangCM.canPlay());
        // Sixteen days after the first start, past the 15-day period, play is refused even in a
        // fresh session.
        sp.edit().putLong("firstStartGameTime", first - 16 * 24 * 60 * MINUTE).commit();
        FangCM.init(activity);
        assertFalse(FangCM.canPlay());
    }

    @Test
    public void adultsPlayAnyTimeAndMinorsOnlyFromEightToTwentyTwo() {
        player(true, 18);
        // Five hours already played at 23:00 is still allowed for an 18-year-old.
        sp.edit().putString("today", FangCM.getTodayString()).putLong("toDayPlayTime", 5 * 60 * MINUTE).commit();
        FangCM.init(activity);
        atHour(23);
        assertTrue(FangCM.canPlay());

        // At 17 the same hour is refused, as are 7 and 22, while 21 is allowed, so a minor's play
        // ends before 22.
        player(true, 17);
        sp.edit().putLong("toDayPlayTime", 0).commit();
        FangCM.init(activity);
        assertFalse(FangCM.canPlay());
        atHour(7);
        assertFalse(FangCM.canPlay());
        atHour(22);
        assertFalse(FangCM.canPlay());
        atHour(21);
        assertTrue(FangCM.canPlay());
    }

    @Test
    public void minorsGetThreeHoursOnWeekendsAndOneAndAHalfOnWorkDays() {
        player(true, 15);
        // Two hours is within a rest day's three and over a work day's one and a half.
        sp.edit().putString("today", FangCM.getTodayString()).putLong("toDayPlayTime", 2 * 60 * MINUTE).commit();
        FangCM.init(activity);
        atHour(12);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Dates outside the 2020 table: rest day only on a weekend.
        assertEquals(weekend, FangCM.isRestDay());
        assertEquals(weekend, FangCM.canPlay());
    }

    @Test
    public void payLimitsFollowAgeAndMonth() {
        FangCM.init(activity);
        // Without a stored registration and age, even a payment of 1 is refused.
        assertFalse(FangCM.canPay(1));

        // The table shows that age 30 may pay 90000 on top of 90000 and age 7 may not pay at all.
        // Age 12 may pay up to 5000 at once and 20000 in a month; ages 16 to 17 may pay up to
        // 10000 at once and 40000 in a month.
        int[][] cases = {
            // age, monthPay, fee, allowed
            {30, 90000, 90000, 1}, {7, 0, 1, 0}, {12, 0, 5001, 0}, {12, 15000, 5000, 1}, {12, 15001, 5000, 0},
            {16, 0, 10000, 1}, {17, 0, 10001, 0}, {16, 35000, 5000, 1}, {17, 35001, 5000, 0},
        };
        for (int[] c : cases) {
            player(true, c[0]);
            // Each case stores the current month so init keeps the given monthPay.
            sp.edit().putString("month", FangCM.getTodayString().substring(0, 6)).putInt("monthPay", c[1]).commit();
            FangCM.init(activity);
            assertEquals("age " + c[0] + " month " + c[1] + " fee " + c[2], c[3] == 1, FangCM.canPay(c[2]));
        }
        // Adds to the last case's stored 35001, even though that case's payment was refused.
        FangCM.updateMonthPay(4000);
        assertEquals(39001, sp.getInt("monthPay", -1));
    }

    @Test
    public void exitWithAlertFinishesOnlyWhenConfirmed() {
        // No button is pressed, so the dialog stays up and the activity keeps running.
        FangCM.exitWithAlert(activity);
        assertTrue(TestSupport.dialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
