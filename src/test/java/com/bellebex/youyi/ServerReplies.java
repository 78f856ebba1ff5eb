package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Waits for the stand-in server's replies, which NetWorks delivers on the main looper. */
public final class ServerReplies {
    private ServerReplies() {
    }

    /** Idles the main looper until value gives non-null (at most 10 s) and returns it. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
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
}
