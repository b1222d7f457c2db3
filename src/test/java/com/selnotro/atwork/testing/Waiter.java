/*
 * Polls a condition set by background work. Each round drains the main looper's queued tasks and
 * then checks the condition. Rounds are five milliseconds apart, and an AssertionError is thrown
 * once ten seconds have passed.
 */
package com.selnotro.atwork.testing;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition that background work brings about holds.
 */
public final class Waiter {

    private Waiter() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets callbacks posted from other threads run, so a state they set on
            // the main thread can become visible to the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
