/*
 * A Future that is already finished with a failure. The error is wrapped once in an
 * ExecutionException at construction, and that same instance is thrown by both get methods, so
 * callers handle it like any failed task.
 */
package com.vk.im.engine.internal.d;

import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThrowExceptionFuture<V> implements Future<V> {
    private final ExecutionException exception;

    public ThrowExceptionFuture(Exception error) {
        this.exception = new ExecutionException(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        throw exception;
    }

    @Override
    public V get(long timeout, @Nullable TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw exception;
    }
}
