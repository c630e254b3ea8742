// Stand-in for the Tapjoy SDK (an ad network, not rebuilt): connect callbacks; each does nothing unless overridden.
package com.tapjoy;

public abstract class TJConnectListener {
    public void onConnectSuccess() {
    }

    public void onConnectFailure() {
    }
}
