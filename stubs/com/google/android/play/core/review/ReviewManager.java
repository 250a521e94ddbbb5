// Stand-in for com.google.android.play.core.review.ReviewManager (Play Core, com.google.android.play:core; Google Maven only).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.tasks.Task;

/** The in-app review flow on a device without the Play Store: every review request fails. */
public class ReviewManager {
    /**
     * Play Core's ReviewManager is an interface; here a class only the factory builds.
     */
    ReviewManager() {
    }

    /** Fails at once: the review service lives in the Play Store app, which is not here. */
    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        task.setException(new IllegalStateException("In-app review needs the Play Store app, which this device lacks"));
        return task;
    }

    /** Shows the review card through PlayCoreDialogWrapperActivity; the task completes when it closes. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        final Task<Void> task = new Task<>();
        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
        intent.putExtra("result_receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                task.setResult(null);
            }
        });
        activity.startActivity(intent);
        return task;
    }
}
