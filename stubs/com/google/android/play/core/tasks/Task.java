// Stand-in for com.google.android.play.core.tasks.Task (Play Core, com.google.android.play:core; Google Maven only).
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A result or a failure that arrives once; listeners run on the main thread, as Play Core's do. */
public class Task<ResultT> {
    private final List<OnCompleteListener<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    /**
     * Read by getResult alone; this stub has no getException or success and failure listeners,
     * unlike Play Core's.
     */
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result; a failed task throws its failure wrapped in RuntimeExecutionException. */
    public synchronized ResultT getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        dispatch(listener);
        return this;
    }

    /** Completes the task with a result (called by the stand-in that produced the task). */
    public void setResult(ResultT value) {
        complete(value, null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception e) {
        complete(null, e);
    }

    private void complete(ResultT value, Exception e) {
        List<OnCompleteListener<ResultT>> waiting;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<ResultT> listener : waiting) {
            dispatch(listener);
        }
    }

    private void dispatch(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
