/*
 * Immutable pair carrying an async operation's result and its error, built through create; neither
 * value is checked, so either or both may be null.
 */
package com.brightcove.ssai.tracking;

public class AsyncTaskResult<R, E> {
    private final R mResult;
    private final E mError;

    public static <RT, ET> AsyncTaskResult<RT, ET> create(RT result, ET error) {
        return new AsyncTaskResult<>(result, error);
    }

    private AsyncTaskResult(R result, E error) {
        mResult = result;
        mError = error;
    }

    public R getResult() {
        return mResult;
    }

    public E getError() {
        return mError;
    }
}
