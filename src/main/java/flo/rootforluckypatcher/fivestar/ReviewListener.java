package flo.rootforluckypatcher.fivestar;

/**
 * Callback for any submitted rating; receives the rating value.
 */
public interface ReviewListener {
    /**
     * Called on a review.
     *
     * @param ratingValue the rate value.
     */
    void onReview(int ratingValue);
}
