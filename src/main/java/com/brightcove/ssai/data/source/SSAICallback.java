package com.brightcove.ssai.data.source;

/**
 * The result of an asynchronous request, delivered on the main thread.
 *
 * @param <T> the type of the result.
 */
public interface SSAICallback<T> {

    void onSuccess(T result);

    void onError(Throwable error);
}
