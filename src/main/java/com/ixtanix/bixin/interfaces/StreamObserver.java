/*
 * Extends RxJava's Observer and redeclares its four callbacks unchanged, adding no members of its
 * own.
 */
package com.ixtanix.bixin.interfaces;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public interface StreamObserver<T> extends Observer<T> {

    void onComplete();

    void onError(Throwable t);

    void onNext(T value);

    void onSubscribe(Disposable handle);
}
