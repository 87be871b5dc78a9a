/*
 * Robolectric tests of MainActivity, with the root check answered by a shadow and Tapjoy replaced
 * by stubs that reply at once. Each test sets ShadowSU.available before building the activity,
 * because the activity checks for root during its startup calls. MainActivity exposes its help
 * dialogs in the static fields rootHelpDialog and rootHelpLoadingDialog, and the tests read them
 * after idle() has run queued main-looper work. Offerwall opens are counted through the stub's log
 * lines tagged TJPlacement.
 */
package flo.rootforluckypatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import eu.chainfire.libsuperuser.Shell;

/**
 * Listing the libsuperuser package in instrumentedPackages makes Robolectric instrument it, so
 * ShadowSU can replace the static Shell.SU.available.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowSU.class, instrumentedPackages = "eu.chainfire.libsuperuser")
public class MainActivityTest {

    /** Fixes the root check's answer: the tests run as root. */
    @Implements(Shell.SU.class)
    public static class ShadowSU {
        /**
         * This is a static switch shared by all tests; each test sets it before the activity is
         * built, since the value is read during startup.
         */
        static boolean available;

        @Implementation
        public static boolean available() {
            return available;
        }
    }

    private ActivityController<MainActivity> launch(boolean rooted) {
        ShadowSU.available = rooted;
        // setup() runs the whole start sequence through resume, so the root check and the layout
        // choice have already happened on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle() {
        // This runs everything queued on the paused main looper; the tests call it before reading
        // the help dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rootedLaunchShowsRootedLayoutAndNoDialog() {
        MainActivity activity = launch(true).get();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRooted).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llNotRooted).getVisibility());
        // No dialog of any kind was shown on a rooted device.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notRootedLaunchShowsHelpDialogWhoseRootButtonNeedsFiveBux() {
        MainActivity activity = launch(false).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotRooted).getVisibility());
        idle();

        MaterialDialog dialog = MainActivity.rootHelpDialog;
        // After idling, the loading dialog is gone and the help dialog is up, titled with the
        // device model.
        assertFalse(MainActivity.rootHelpLoadingDialog.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(Build.MODEL, dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains(Build.MODEL));
        // The stub balance is 0, so the neutral button reads 0 of 5 and stays disabled.
        assertEquals("Root (0/5)", dialog.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertFalse(dialog.getActionButton(DialogAction.NEUTRAL).isEnabled());

        // This feeds a balance of 5 as the Tapjoy callback would, and rebuilding replaces the
        // static dialog, so the field is read again below.
        activity.onGetCurrencyBalanceResponse("bux", 5);
        MainActivity.prepareRootHelpDialog(activity);
        idle();
        dialog = MainActivity.rootHelpDialog;
        assertEquals("Root (5/5)", dialog.getActionButton(DialogAction.NEUTRAL).getText().toString());
        assertTrue(dialog.getActionButton(DialogAction.NEUTRAL).isEnabled());

        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("#q=root " + Build.MODEL));
    }

    @Test
    public void getBuxShowsOfferwallAndHelpDialogAgainOnResume() {
        ActivityController<MainActivity> controller = launch(false);
        idle();
        MaterialDialog before = MainActivity.rootHelpDialog;

        before.getActionButton(DialogAction.POSITIVE).performClick();
        // The stub logs one line for each showContent, so one entry means the offerwall opened
        // once; the stub closes it at once.
        assertEquals(1, ShadowLog.getLogsForTag("TJPlacement").size());
        controller.pause().resume();
        idle();

        // Resuming builds a new help dialog object rather than reshowing the old one.
        assertNotSame(before, MainActivity.rootHelpDialog);
        assertTrue(MainActivity.rootHelpDialog.isShowing());
    }

    @Test
    public void cancellingLoadingDialogStopsThePoller() {
        ShadowSU.available = false;
        // Only create() runs here, so the loading dialog is still up when it is cancelled.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(MainActivity.rootHelpLoadingDialog.isShowing());
        MainActivity.rootHelpLoadingDialog.cancel();
        idle();

        assertFalse(MainActivity.rootHelpDialog.isShowing());
    }

    @Test
    public void optionsMenuOpensRateHelpAndOfferwall() {
        MainActivity activity = launch(true).get();
        // RoboMenu holds items in memory, letting the titles inflated by onCreateOptionsMenu be
        // checked without a real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Rate", menu.findItem(R.id.action_rate).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.action_help).getTitle().toString());
        assertEquals("Offerwall", menu.findItem(R.id.action_offerwall).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_rate), rate.getTitleView().getText().toString());
        TextView rateText = rate.getCustomView().findViewById(R.id.rateText);
        assertEquals(activity.getString(R.string.dialog_rate_description), rateText.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_help);
        idle();
        assertTrue(MainActivity.rootHelpDialog.isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_offerwall);
        assertEquals(1, ShadowLog.getLogsForTag("TJPlacement").size());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        MainActivity activity = launch(true).get();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.tap_exit), ShadowToast.getTextOfLatestToast());
        // The second press comes exactly 2 seconds after the first, which no longer counts as a
        // double press, so it only shows a second toast. The third press comes without delay and
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
