// Stand-in for com.google.android.play.core.tasks.RuntimeExecutionException (Play Core; Google Maven only).
package com.google.android.play.core.tasks;

/** Thrown by Task.getResult() for a failed task; the cause is the task's failure. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
