package com.ixtanix.bixin.interfaces;

/**
 * Observer receiving subscription, items, an error or completion; no ordering is enforced here.
 */
public interface StreamObserver<T> {

    void onComplete();

    void onError(Throwable t);

    void onNext(T value);

    void onSubscribe(SubscriptionHandle handle);
}
