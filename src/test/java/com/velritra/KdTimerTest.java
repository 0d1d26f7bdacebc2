/*
 * Checks KdTimer's timing with real sleeps. One counter is shared by all the timers, so each
 * expected count builds on the ones before.
 */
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
        KdTimer t = new KdTimer(1000, runs::incrementAndGet);
        t.startTimer();
        // The first run comes only after a full period, not at start.
        Thread.sleep(500);
        assertEquals(0, runs.get());
        Thread.sleep(1000);
        assertEquals(1, runs.get());
        t.stopTimer();
        // After stopTimer no further run comes.
        Thread.sleep(1000);
        assertEquals(1, runs.get());
        // Asserted with no wait, so runOnce runs the task before returning.
        t.runOnce();
        assertEquals(2, runs.get());

        // runAndRestart runs now and waits a full period again; restart moves the next run too.
        KdTimer slow = new KdTimer(2000, runs::incrementAndGet);
        slow.runAndRestart();
        assertEquals(3, runs.get());
        Thread.sleep(1000);
        // At 1 s restart moves the next run from 2 s to 3 s, so 2.5 s still shows 3 and 3.5 s
        // shows 4.
        slow.restart();
        Thread.sleep(1500);
        assertEquals(3, runs.get());
        Thread.sleep(1000);
        assertEquals(4, runs.get());
        slow.stopTimer();

        // Built with 50 and 5000, the task runs exactly once within the first 300 ms.
        KdTimer delayed = new KdTimer(50, 5000, runs::incrementAndGet);
        delayed.startTimer();
        Thread.sleep(300);
        delayed.stopTimer();
        assertEquals(5, runs.get());

        KdTimer empty = new KdTimer(500, null);
        empty.setName("empty");
        empty.setPara("p");
        // A null task is logged under the KdTool tag with the timer's name and para instead of
        // throwing.
        empty.runOnce();
        assertTrue(TestSupport.log("KdTool").contains("task is null!KdTimer[empty],para:p"));
    }
}
