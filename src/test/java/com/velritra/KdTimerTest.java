package com.velritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KdTimerTest {
    @Test
    public void timersRunTheirTaskAsScheduled() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        KdTimer t = new KdTimer(500, runs::incrementAndGet);
        t.startTimer();
        Thread.sleep(150);
        assertEquals(0, runs.get());
        Thread.sleep(1150);
        assertTrue(runs.get() >= 2);
        t.stopTimer();
        int n = runs.get();
        Thread.sleep(600);
        assertEquals(n, runs.get());

        t.runOnce();
        assertEquals(n + 1, runs.get());
        Thread.sleep(600);
        assertEquals(n + 1, runs.get());

        t.runAndRestart();
        assertEquals(n + 2, runs.get());
        Thread.sleep(200);
        t.restart();
        Thread.sleep(400);
        assertEquals(n + 2, runs.get());
        Thread.sleep(400);
        assertEquals(n + 3, runs.get());
        t.stopTimer();

        KdTimer delayed = new KdTimer(50, 5000, runs::incrementAndGet);
        delayed.startTimer();
        Thread.sleep(300);
        delayed.stopTimer();
        assertEquals(n + 4, runs.get());

        KdTimer empty = new KdTimer(500, null);
        empty.setName("empty");
        empty.setPara("p");
        empty.runOnce();
        assertTrue(TestSupport.log("KdTool").contains("task is null!KdTimer[empty],para:p"));
    }
}
