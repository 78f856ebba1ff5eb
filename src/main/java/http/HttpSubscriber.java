package http;

import rx.Subscriber;

/**
 * Subscriber for NetWorks calls whose screens handle onNext, onCompleted and onError themselves.
 */
public abstract class HttpSubscriber<T> extends Subscriber<T> {
}
