/*
 * Drives SystemTimeSyncUtils.requestSync under Robolectric and watches two of its static fields
 * through reflection: the syncing flag and lastFailElapsedTime. Each test starts from a cleared
 * failure time and a Robolectric clock aligned with the real one, and takes uptime as the baseline
 * start, so that every target is given relative to start.
 */
package com.talvatia.pay.baselibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.talvatia.pay.saas.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SystemTimeSyncUtils is instrumented here, so that it reads Robolectric's clock, which
 * SystemClock.setCurrentTimeMillis moves (forward only). Under Robolectric the wall clock and
 * SystemClock.uptimeMillis are one clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talvatia.pay.baselibrary.util")
public class SystemTimeSyncUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private long start;

    @Before
    public void setUp() {
        // A failure left by an earlier test would hold back requests during its cool-down, so the
        // field is reset first.
        ReflectionHelpers.setStaticField(SystemTimeSyncUtils.class, "lastFailElapsedTime", 0L);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        start = SystemClock.uptimeMillis();
    }

    @After
    public void tearDown() {
        System.clearProperty("cloud.clockOffsetMs");
    }

    @Test
    public void aServerTimeTenSecondsAheadMovesTheClockAfterSignIn() {
        System.setProperty("cloud.clockOffsetMs", "10000");
        AppTestSupport.startApp();
        // Waits until no sync runs and uptime has reached start + 10 000 ms, so the clock moved at
        // least the ten seconds set above; lastFailElapsedTime still 0 means no channel failed.
        AppTestSupport.waitFor(() -> !syncing().get() && SystemClock.uptimeMillis() >= start + 10_000);
        assertEquals(0L, (long) ReflectionHelpers.getStaticField(SystemTimeSyncUtils.class, "lastFailElapsedTime"));
    }

    @Test
    public void requestsThatNeedNoSyncOrComeWhileOneRunsAreNotQueued() {
        // A target 2 s ahead, a target of 0 and a null context each return false.
        assertFalse(SystemTimeSyncUtils.requestSync(context, start + 2_000));
        assertFalse(SystemTimeSyncUtils.requestSync(context, 0L));
        assertFalse(SystemTimeSyncUtils.requestSync(null, start + 60_000));

        // With the static flag forced on, the request returns true; the finally clears the flag so
        // that it cannot hold back later tests.
        syncing().set(true);
        try {
            assertTrue(SystemTimeSyncUtils.requestSync(context, start + 60_000));
        } finally {
            syncing().set(false);
        }
        // Uptime is still short of start + 60 000, so none of these requests moved the clock to
        // its target.
        assertTrue(SystemClock.uptimeMillis() < start + 60_000);
    }

    @Test
    public void aFailedSyncStartsTheCoolDown() {
        // the clock can't be moved back, so every channel fails (su is the fake one on PATH)
        assertTrue(SystemTimeSyncUtils.requestSync(context, start - 60_000));
        AppTestSupport.waitFor(() -> !syncing().get()
                && (long) ReflectionHelpers.getStaticField(SystemTimeSyncUtils.class, "lastFailElapsedTime") > 0L);

        // Once a failure time is recorded, even a target a minute ahead returns false.
        assertFalse(SystemTimeSyncUtils.requestSync(context, SystemClock.uptimeMillis() + 60_000));
    }

    /**
     * Returns the class's own AtomicBoolean, so set() here changes the state requestSync reads.
     */
    private static AtomicBoolean syncing() {
        return ReflectionHelpers.getStaticField(SystemTimeSyncUtils.class, "syncing");
    }
}
