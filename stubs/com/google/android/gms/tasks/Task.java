// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks; Google Maven only, not on Maven Central).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that completes once; its listeners run on the main thread, as the real ones do by default.
 * The stand-ins that hand out tasks never fail them, so a completed task is a successful one.
 */
public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    /**
     * Kept but never read: this stub has no getResult, unlike the real Task.
     */
    private TResult result;

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        dispatch(listener);
        return this;
    }

    /** Completes the task with its result (called by the stand-in that produced the task). */
    public void setResult(TResult value) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) {
            dispatch(listener);
        }
    }

    private void dispatch(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
