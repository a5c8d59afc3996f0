package com.ixriza.sdk.component.http.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer whose subclasses see the request's start, each result, its error and its end; an
 * error ends the request without doOnComplete being called here.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    protected abstract void doOnStart();

    protected abstract void doOnNext(T t);

    protected abstract void doOnError(Throwable e);

    protected abstract void doOnComplete();

    @Override
    public void onSubscribe(Disposable d) {
        doOnStart();
    }

    @Override
    public void onNext(T t) {
        doOnNext(t);
    }

    @Override
    public void onError(Throwable e) {
        doOnError(e);
    }

    @Override
    public void onComplete() {
        doOnComplete();
    }
}
