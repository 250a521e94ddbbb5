/*
 * Completion callback for the launched review flow; the review listener passed to its constructor
 * is not kept.
 */
package app.prefs;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewCompleteListener implements OnCompleteListener<Void> {
  public ReviewCompleteListener(final OnCompleteListener<ReviewInfo> reviewListener) {
  }

  @Override
  public void onComplete(final Task<Void> task) {
    // 結果がわかっても特に何もしない
  }
}
