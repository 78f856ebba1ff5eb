/*
 * Retry handler for RxJava's retryWhen. Each upstream error is paired with an attempt number and
 * then becomes either a delay timer, which resubscribes, or a re-emitted error, which ends the
 * stream. Only connection failures and timeouts are retried, at most maxRetries times, with a
 * delay that grows linearly.
 */
package com.bellebex.youyi.threelib.error;

import android.util.Log;

import rx.functions.Func2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;

public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private int maxRetries = 3;
    private long retryDelay = 3000;
    private long retryStep = 3000;

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return retryWhen(errors);
    }

    public Observable<?> retryWhen(Observable<? extends Throwable> errors) {

        // Zipping with range 1..maxRetries+1 numbers the errors from 1, so at most maxRetries + 1
        // errors are ever paired.
        return errors.zipWith(Observable.range(1, maxRetries + 1), new Func2<Throwable, Integer, Attempt>() {
            @Override
            public Attempt call(Throwable throwable, Integer integer) {
                return new Attempt(throwable, integer);
            }
        })
                .flatMap(new Func1<Attempt, Observable<?>>() {
                    @Override
                    public Observable<?> call(Attempt attempt) {
                        return delayOrError(attempt);
                    }

                    public Observable<?> delayOrError(Attempt attempt) {
                        if ((attempt.error instanceof ConnectException
                                || (attempt.error instanceof SocketTimeoutException
                                || (attempt.error instanceof TimeoutException)))
                                && attempt.count < maxRetries + 1) {
                            Log.e("tag", "retry---->" + attempt.count);
                            // Delay grows with each attempt: with the defaults, attempt 1 waits
                            // 3000 ms, attempt 2 6000 ms and attempt 3 9000 ms.
                            return Observable.timer(retryDelay + (attempt.count - 1) * retryStep, TimeUnit.MILLISECONDS);
                        }
                        // Other error types, and with the defaults the fourth attempt, pass the
                        // error on and stop retrying.
                        return Observable.error(attempt.error);
                    }
                });
    }

    /**
     * Pairs an error with its 1-based attempt number.
     */
    private class Attempt {
        //throwable for attempt
        private Throwable error;
        //retry count
        private int count;

        public Attempt(Throwable error, int count) {
            this.count = count;
            this.error = error;
        }
    }
}
