// Stand-in for the RuStore SDK (outside code, not served by any registry here): the task that the
// RuStore calls return. Its outcome is posted to the Android main looper, as the real SDK delivers
// it; listeners added before then are called there, and a listener added later is called at once.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Task<T> {

    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Throwable throwable);
    }

    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Throwable failure;

    private Task() {
    }

    /** A task that succeeds with result once the main looper runs. */
    public static <T> Task<T> completed(T result) {
        Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.finish(result, null));
        return task;
    }

    /** A task that fails with failure once the main looper runs. */
    public static <T> Task<T> failed(Throwable failure) {
        Objects.requireNonNull(failure, "failure");
        Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.finish(null, failure));
        return task;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        Objects.requireNonNull(listener, "listener");
        synchronized (this) {
            if (!done) {
                successListeners.add(listener);
                return this;
            }
            if (failure != null) {
                return this;
            }
        }
        listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        Objects.requireNonNull(listener, "listener");
        synchronized (this) {
            if (!done) {
                failureListeners.add(listener);
                return this;
            }
            if (failure == null) {
                return this;
            }
        }
        listener.onFailure(failure);
        return this;
    }

    private void finish(T value, Throwable error) {
        List<OnSuccessListener<T>> onSuccess;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            done = true;
            result = value;
            failure = error;
            onSuccess = new ArrayList<>(successListeners);
            onFailure = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        if (error == null) {
            for (OnSuccessListener<T> listener : onSuccess) {
                listener.onSuccess(value);
            }
        } else {
            for (OnFailureListener listener : onFailure) {
                listener.onFailure(error);
            }
        }
    }
}
