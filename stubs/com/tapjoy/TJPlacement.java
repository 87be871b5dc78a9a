/*
 * Stand-in for Tapjoy's placement (an ad service, not rebuilt): its content is ready at once,
 * and the offerwall it shows is logged and closes at once.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJPlacement {

    private final String placementName;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.placementName = placementName;
        this.listener = listener;
    }

    public void requestContent() {
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public void showContent() {
        Log.i("TJPlacement", "showing " + placementName);
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
