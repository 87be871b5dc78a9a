/*
 * Shows whether superuser access is available and, when it is not, runs a help dialog whose search
 * button unlocks once enough Tapjoy currency is earned. onCreate connects to Tapjoy and picks one
 * of two layouts from Shell.SU.available(). showNoRootDialog and onResume request offerwall
 * content, show a loading dialog and start a polling runnable. Tapjoy callbacks write the static
 * tjAvailable and points fields, which the runnable reads each second for up to 15 seconds to swap
 * the loading dialog for the help dialog and label its neutral button. The dialogs, handler and
 * placement are static, so the static callbacks share them across activity instances.
 */
package flo.rootforluckypatcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import eu.chainfire.libsuperuser.Shell;

import flo.rootforluckypatcher.fivestar.FiveStarsDialog;
import flo.rootforluckypatcher.listener.ShowNoRootDialog;

public class MainActivity extends AppCompatActivity implements TJGetCurrencyBalanceListener, TJConnectListener, ShowNoRootDialog {

    /**
     * Replaced by a fresh placement on every prepareOfferwall call.
     */
    private static TJPlacement offerwallPlacement;
    /**
     * Set once the placement's content is ready; until then the runnable keeps the loading dialog
     * up. It is reset after the offerwall is opened, so the dialog rebuilt on return waits for new
     * content.
     */
    private static boolean tjAvailable = false;
    /**
     * Last balance reported by Tapjoy, compared against pointsRequired: with 3 points the neutral
     * button reads "Root (3/5)" and stays disabled.
     */
    private static int points = 0;
    private static int pointsRequired = 5;
    private LinearLayout llRooted, llNotRooted;

    /**
     * Set by the first back press and cleared 2 seconds later; a second press inside that window
     * exits.
     */
    private Boolean doubleBackToExitPressedOnce = false;
    /**
     * Created in onCreate; prepareRootHelpDialog and the runnable post on it, so they need
     * onCreate to have run first.
     */
    private static Handler mHandler;

    private boolean hasRoot = false;
    /**
     * Marks that the offerwall was opened from the help dialog, so onResume rebuilds that dialog
     * when the user returns.
     */
    private static boolean offerWallShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        llRooted = findViewById(R.id.llRooted);
        llNotRooted = findViewById(R.id.llNotRooted);

        mHandler = new Handler();

        // Connects asynchronously with this activity as listener; onConnectSuccess then requests
        // offerwall content.
        Tapjoy.connect(this, MainActivity.this.getResources().getString(R.string.app_tapjoy), null, this);

        // INVISIBLE rather than GONE keeps the hidden layout's space reserved.
        llRooted.setVisibility(Shell.SU.available() ? View.VISIBLE : View.INVISIBLE);
        llNotRooted.setVisibility(Shell.SU.available() ? View.INVISIBLE : View.VISIBLE);

        if (!Shell.SU.available()) {
            showNoRootDialog();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; unknown ones defer to the superclass result.
        boolean retval = true;

        switch (item.getItemId()) {
            case R.id.action_rate:
                showRate(this);
                break;

            case R.id.action_help:
                showNoRootDialog();
                break;

            case R.id.action_offerwall:
                // Opens the offerwall without setting offerWallShowing, so returning from it does
                // not rebuild the help dialog.
                offerwallPlacement.showContent();
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
                
        }
        return retval;
    }


    public static void showRate(Context context) {

        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(context, context.getResources().getString(R.string.app_email));
        fiveStarsDialog.setRateText(context.getResources().getString(R.string.dialog_rate_description)).setTitle(context.getResources().getString(R.string.dialog_rate)).setForceMode(false).setUpperBound(3)
                .showAfter(0);
    }

    static MaterialDialog rootHelpDialog, rootHelpLoadingDialog;

    /**
     * Returns a builder; progress(true, 0) makes it an indeterminate spinner that stays until
     * cancelled or dismissed by the runnable.
     */
    public static MaterialDialog.Builder showRootHelpLoading(Context context) {
        return new MaterialDialog.Builder(context)
                .title(getBuildModel(context))
                .content(context.getResources().getString(R.string.dialog_root_help_loading_description))
                .progress(true, 0);
    }

    /**
     * The description resource is a format string taking the model name as its argument.
     */
    public static MaterialDialog.Builder showRootHelp(Context context) {
        return new MaterialDialog.Builder(context)
                .title(getBuildModel(context))
                .content(String.format(context.getResources().getString(R.string.dialog_root_help_description), getBuildModel(context)))
                .positiveText(context.getResources().getString(R.string.button_get_bux))
                .neutralText(context.getResources().getString(R.string.button_root));
    }

    public static String getBuildModel(Context context) {
        // Falls back to a string resource when Build.MODEL is null.
        return Build.MODEL != null ? Build.MODEL : context.getString(R.string.default_phone);
    }


    @Override
    public void showNoRootDialog() {
        // Requests content first, then shows the loading dialog and starts polling, then fetches
        // the balance; the help dialog only appears after onContentReady sets tjAvailable.
        prepareOfferwall();

        prepareRootHelpDialog(this);

        Tapjoy.getCurrencyBalance(this);

    }

    /**
     * Time of the latest prepareRootHelpDialog call; the runnable stops polling 15 seconds after
     * it.
     */
    private static long notRootedDialogMadeVisible = 0;

    public static void prepareRootHelpDialog(final Context context) {
        // A rebuild (onCreate then onResume after a rotation) dismisses the earlier dialogs.
        if (rootHelpLoadingDialog != null) rootHelpLoadingDialog.dismiss();
        if (rootHelpDialog != null) rootHelpDialog.dismiss();

        // Setup loading dialog
        MaterialDialog.Builder rootHelpLoadingDialogBuilder = showRootHelpLoading(context);

        // Cancelling the loading dialog also drops pending polls, so the help dialog does not pop
        // up after the user backed out.
        rootHelpLoadingDialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Hide loading dialog
                if (rootHelpLoadingDialog != null && rootHelpLoadingDialog.isShowing()) {
                    rootHelpLoadingDialog.dismiss();
                }

                // Remove Handler callbacks
                mHandler.removeCallbacks(updateRootHelpDialog);
            }
        });

        rootHelpLoadingDialog = rootHelpLoadingDialogBuilder.build();
        rootHelpLoadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                rootHelpLoadingDialog.getWindow().setBackgroundDrawableResource(R.color.primary_light);
            }
        });

        // Shown at once; the help dialog built below is shown later only by the runnable.
        rootHelpLoadingDialog.show();

        // Setup actual dialog
        MaterialDialog.Builder rootHelpDialogBuilder = showRootHelp(context);

        rootHelpDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Get bux
                offerwallPlacement.showContent();

                // The offerwall covers this activity; this flag makes onResume rebuild the dialog
                // on return.
                offerWallShowing = true;
                tjAvailable = false;
            }
        });

        rootHelpDialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                // Open Google search for 'root {model}'
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/webhp?#q=root " + getBuildModel(context)));
                // Opens a web search for rooting this device model.
                context.startActivity(browserIntent);
            }
        });

        rootHelpDialog = rootHelpDialogBuilder.build();
        rootHelpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                rootHelpDialog.getWindow().setBackgroundDrawableResource(R.color.primary_light);
            }
        });


        // Start Handler to enable/disable button according to Bux
        mHandler.post(updateRootHelpDialog);
        // post queues rather than runs, so on the main thread this timestamp is set before the
        // first poll reads it.
        notRootedDialogMadeVisible = System.currentTimeMillis();
    }

    private static Runnable updateRootHelpDialog = new Runnable() {
        @Override
        public void run() {
            // Does nothing when neither dialog is showing, which ends polling after a cancel or
            // dismiss.
            if ((rootHelpLoadingDialog != null && rootHelpLoadingDialog.isShowing()) || (rootHelpDialog != null && rootHelpDialog.isShowing())) {
                if (tjAvailable) {
                    // Talked to Tapjoy, did load the offerwall

                    if (rootHelpLoadingDialog != null && rootHelpLoadingDialog.isShowing()) {
                        // Hide loading dialog
                        rootHelpLoadingDialog.dismiss();
                    }

                    // This branch does not reschedule itself, so the button reflects the points
                    // known at this moment.
                    if (rootHelpDialog != null) {
                        // Update rootHelpDialog
                        if (!rootHelpDialog.isShowing())
                            rootHelpDialog.show();

                        // Show the bux progress on the root button and enable it once enough are collected
                        rootHelpDialog.setActionButton(DialogAction.NEUTRAL, "Root (" + points + "/" + pointsRequired + ")");
                        rootHelpDialog.getActionButton(DialogAction.NEUTRAL).setEnabled(points >= pointsRequired);
                    }
                } else {
                    // Did not talk to Tapjoy, offerwall not yet loaded...

                    // Keep polling for up to 15 seconds
                    if (System.currentTimeMillis() < notRootedDialogMadeVisible + 15 * 1000)
                        mHandler.postDelayed(updateRootHelpDialog, 1 * 1000);
                }
            }
        }
    };

    /**
     * TJConnectListener
     */
    @Override
    public void onConnectSuccess() {
        // Every successful connect requests fresh offerwall content.
        prepareOfferwall();
    }

    @Override
    public void onConnectFailure() {
    }


    /**
     * TJGetCurrencyBalanceListener
     */
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        // Only stored; the button picks the value up on the runnable's next update.
        points = balance;
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
    }


    /**
     * TJPlacementListener
     */
    private void prepareOfferwall() {
        offerwallPlacement = new TJPlacement(this, "offerwall", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                // Also refreshes the balance so the button label is current when the help dialog
                // appears.
                tjAvailable = true;
                Tapjoy.getCurrencyBalance(MainActivity.this);
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                // Refreshes the balance after the offerwall closes, since completed offers may
                // have added currency.
                Tapjoy.getCurrencyBalance(MainActivity.this);
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

            }
        });

        // Asynchronous; readiness arrives through onContentReady.
        offerwallPlacement.requestContent();
    }


    /**
     * Exit on double back press
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.tap_exit, Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, closing the window for a second press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    /**
     * Activity lifecycle override checks
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Requests content again on every resume, replacing the placement used by the dialog
        // callbacks.
        prepareOfferwall();

        if (offerWallShowing)
            prepareRootHelpDialog(this);

        // Cleared so a later resume without the offerwall does not rebuild the dialog.
        offerWallShowing = false;

        Tapjoy.getCurrencyBalance(this);
        // Forces the options menu to be recreated.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Dismissed and dropped, so the static fields leak neither the dialogs nor this activity.
        if (rootHelpLoadingDialog != null) rootHelpLoadingDialog.dismiss();
        if (rootHelpDialog != null) rootHelpDialog.dismiss();
        // Nulling them keeps a later prepareRootHelpDialog or the runnable from touching dialogs
        // that belonged to this destroyed activity.
        rootHelpLoadingDialog = rootHelpDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tapjoy session tracking follows the activity's start and stop.
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }
}
