package com.ixriza.sdk.component.http;

import io.reactivex.Observable;

/**
 * Makes the request's Observable when IxriZaHttp subscribes, on the io thread.
 */
public interface IAsyncObservableGenerator<T> {
    Observable<T> generateObservable();
}
