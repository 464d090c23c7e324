package app;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the stand-in server and tasks work. */
final class Waits {
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 s. Each round runs posted main-thread work, then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets what is under way finish when nothing is to be waited for. */
    static void settle() throws InterruptedException {
        // About 50 × 20 ms, so roughly one second.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
