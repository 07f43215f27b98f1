/*
 * An RxJava 1 subscriber that routes every error to the typed onError, converting other throwables
 * with ExceptionHandle.handleException, and does nothing on completion.
 */
package com.iqiyi.game.bingo.pingback;

import rx.Subscriber;

/**
 * A subscriber whose errors arrive as ExceptionHandle.ResponeThrowable.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    public abstract void onError(ExceptionHandle.ResponeThrowable e);

    @Override
    public void onError(Throwable e) {
        // An error that is already the typed kind is passed on as is, not wrapped again.
        onError(e instanceof ExceptionHandle.ResponeThrowable ? (ExceptionHandle.ResponeThrowable) e : ExceptionHandle.handleException(e));
    }

    @Override
    public void onCompleted() {
    }
}
