/* Stand-in for Tapjoy's connect callback (an ad service, not rebuilt). */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
