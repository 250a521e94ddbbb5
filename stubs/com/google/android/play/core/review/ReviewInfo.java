// Stand-in for com.google.android.play.core.review.ReviewInfo (Play Core, com.google.android.play:core; Google Maven only).
package com.google.android.play.core.review;

/** What a successful review request hands to launchReviewFlow; this store-less stand-in never makes one. */
public abstract class ReviewInfo {
}
