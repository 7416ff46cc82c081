/*
 * Polls a condition for up to 10 seconds. Between 5 ms sleeps it drains the paused Robolectric
 * main looper, so callbacks posted from background threads can run. It returns the last check,
 * which is false on timeout.
 */
package jp.obnotia.vamp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the paused main looper until a condition holds, while background threads work. */
public final class Waits {
    private Waits() { }

    public static boolean until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
