package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import rx.plugins.RxJavaHooks;

/** Waits for the stand-in server's replies, which NetWorks delivers on the main looper. */
public final class ServerReplies {
    /** The app's requests (RxJava's background work) not yet done; a finished one has posted its reply. */
    private static final AtomicInteger running = new AtomicInteger();

    static {
        // Each action RxJava schedules is counted when scheduled and uncounted once it has run, so
        // settle can tell when no request is still in flight.
        RxJavaHooks.setOnScheduleAction(action -> {
            running.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    // In finally so a request that throws still leaves the count; otherwise settle
                    // would wait its full 10 s and fail.
                    running.decrementAndGet();
                }
            };
        });
    }

    private ServerReplies() {
    }

    /** Idles the main looper until value gives non-null (at most 10 s) and returns it. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Wall-clock deadline; the 5 ms sleep between polls gives background threads time to post
        // their replies.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) {
                return v;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no reply from the stand-in server within 10 s");
    }

    /** Idles the main looper until every request the app has made is answered and its reply handled. */
    public static void settle() throws InterruptedException {
        // Both must hold: a zero count alone misses a reply that is posted but not yet run on the
        // looper.
        await(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? true : null);
    }
}
