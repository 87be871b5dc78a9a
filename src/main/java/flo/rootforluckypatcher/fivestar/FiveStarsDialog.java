/*
 * Shows a one-to-five-star rating dialog and sends the rating to the Play Store, a listener or a
 * support email. The chained setters only store fields, and showAfter counts its calls in the
 * app's own preferences before deciding whether to build the dialog. Title and rate text are read
 * when the dialog is built, so they must be set before showAfter. The upper bound and the
 * listeners are read only when a rating arrives. The OK button passes the rating to rate, while
 * force mode also watches the bar and opens the market directly.
 */
package flo.rootforluckypatcher.fivestar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import flo.rootforluckypatcher.R;

/**
 * Asks for a rating of one to five stars. Ratings above the upper bound lead to the Play Store,
 * the others to the negative review listener or, without one, to an email to the support address.
 */
public class FiveStarsDialog {

    /**
     * The count is stored in preferences named after the package rather than per instance, so
     * every FiveStarsDialog in the app adds to and reads the same count.
     */
    private static final String KEY_SHOW_COUNT = "five_stars_show_count";

    private final Context context;
    private final String supportEmail;
    private String title, rateText;
    private boolean forceMode;
    /**
     * If it is never set this stays 0, so any rating of one star or more goes to the market and
     * only a zero rating takes the negative path.
     */
    private int upperBound;
    private ReviewListener reviewListener;
    private NegativeReviewListener negativeReviewListener;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * In force mode a rating above the upper bound opens the Play Store at once, without OK.
     */
    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    /**
     * Counts this call in the app's preferences and shows the dialog once the count reaches
     * numberOfAccess.
     */
    public void showAfter(int numberOfAccess) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key counts as 0, so the first call stores 1; nothing here resets it, so once
        // the threshold is met every later call shows the dialog again.
        int count = preferences.getInt(KEY_SHOW_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_SHOW_COUNT, count).apply();

        // With showAfter(2), the first call stores 1 and shows nothing, and the second stores 2
        // and shows the dialog; a threshold of 0 or 1 shows it on the first call.
        if (count >= numberOfAccess) {
            show();
        }
    }

    private void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_five_stars, null);
        ((TextView) view.findViewById(R.id.rateText)).setText(rateText);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);

        // The false argument keeps the rating view out of a scroll wrapper; the negative button
        // has no callback and only closes the dialog.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The float rating is truncated, so 3.5 stars becomes 3 and, with an upper
                        // bound of 3, takes the negative path.
                        rate((int) ratingBar.getRating());
                    }
                })
                .show();

        // The listener ignores fromUser, so a rating set from code also triggers it; it compares
        // the untruncated float, so 3.5 with a bound of 3 opens the market here.
        if (forceMode) {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    if (rating > upperBound) {
                        openMarket();
                        // This path skips rate, so the review listener is never told about ratings
                        // taken in force mode.
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    private void rate(int rating) {
        // The review listener is called before routing, so it receives low and high ratings alike,
        // in addition to whichever route follows.
        if (reviewListener != null) {
            reviewListener.onReview(rating);
        }

        if (rating > upperBound) {
            openMarket();
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(rating);
        } else {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
        }
    }

    private void openMarket() {
        // The store link uses the running package name, so it opens this app's own listing.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
