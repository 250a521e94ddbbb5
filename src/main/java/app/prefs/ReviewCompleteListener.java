package app.prefs;

import c.b.a.b.a.h.a_2;
import c.b.a.b.a.h.p;

import com.google.android.play.core.review.ReviewInfo;

/**
 * Completion callback for the review flow; the result is not used.
 */
public class ReviewCompleteListener implements a_2<Void> {
  public ReviewCompleteListener(final a_2<ReviewInfo> reviewListener) {
  }

  @Override
  public void a(final p<Void> task) {
    // 結果がわかっても特に何もしない
  }
}
