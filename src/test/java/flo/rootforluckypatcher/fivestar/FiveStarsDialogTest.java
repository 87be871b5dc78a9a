/*
 * Tests that drive FiveStarsDialog on a bare Activity. They find the latest shown dialog through
 * ShadowDialog and set stars on its RatingBar, and rateAndOk also clicks OK. The next started
 * activity shows which route the rating took.
 */
package flo.rootforluckypatcher.fivestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import flo.rootforluckypatcher.MainActivity;
import flo.rootforluckypatcher.R;

@RunWith(RobolectricTestRunner.class)
public class FiveStarsDialogTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The lambdas write results here, one slot for each listener; -1 means that listener was never
     * called.
     */
    private final int[] reviewed = {-1, -1};

    private MaterialDialog rate(int stars) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar)).setRating(stars);
        // setRating from code fires the change listener, which the force-mode test relies on.
        return dialog;
    }

    private void rateAndOk(int stars) {
        rate(stars).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void okSendsHighRatingsToTheMarketAndLowOnesToTheSupportMail() {
        // Five stars reach the market and two stars reach the mail, so MainActivity's bound must
        // lie between 2 and 4.
        MainActivity.showRate(activity);
        rateAndOk(5);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=flo.rootforluckypatcher", market.getDataString());

        MainActivity.showRate(activity);
        rateAndOk(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.app_email), mail.getDataString());
    }

    @Test
    public void listenersGetTheRatingInsteadOfTheMail() {
        // showAfter(0) shows the dialog on the first call, since the stored count of 1 is at least
        // 0.
        new FiveStarsDialog(activity, "support").setUpperBound(3)
                .setReviewListener(rating -> reviewed[0] = rating)
                .setNegativeReviewListener(rating -> reviewed[1] = rating)
                .showAfter(0);
        // Three stars is not above a bound of 3, so both listeners receive 3 and the negative
        // listener replaces the mail.
        rateAndOk(3);

        assertEquals(3, reviewed[0]);
        assertEquals(3, reviewed[1]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forceModeOpensTheMarketWithoutOk() {
        new FiveStarsDialog(activity, "support").setForceMode(true).setUpperBound(3).showAfter(0);
        // Four stars is above 3, so the market opens and the dialog closes without OK being
        // clicked.
        MaterialDialog dialog = rate(4);

        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showAfterShowsOnceItsCallsReachTheCount() {
        // These are two separate instances sharing one stored count: the first call stores 1 and
        // shows nothing, and the second stores 2 and shows the dialog.
        new FiveStarsDialog(activity, "support").showAfter(2);
        assertNull(ShadowDialog.getLatestDialog());

        new FiveStarsDialog(activity, "support").showAfter(2);
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }
}
