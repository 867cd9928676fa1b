// Stand-in for Google Play services Tasks' Task: an already finished task; listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Listeners run inside the add call rather than being posted later, and a failed task's getResult
 * gives null rather than throwing.
 */
public class Task<T> {
    private final boolean successful;
    private final boolean canceled;
    private final T result;
    private final Exception exception;

    Task(boolean successful, boolean canceled, T result, Exception exception) {
        this.successful = successful;
        this.canceled = canceled;
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!successful && !canceled) listener.onFailure(exception);
        return this;
    }
}
