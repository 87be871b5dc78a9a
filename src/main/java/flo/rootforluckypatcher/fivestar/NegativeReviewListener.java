package flo.rootforluckypatcher.fivestar;

/**
 * Callback for a rating judged negative; receives the rating value.
 */
public interface NegativeReviewListener {
    /**
     * Called on a negative review.
     *
     * @param ratingValue the rate value.
     */
    void onNegativeReview(int ratingValue);
}
