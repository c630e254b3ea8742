// Stand-in for the Tapjoy SDK (an ad network, not rebuilt): video callbacks; each does nothing unless overridden.
package com.tapjoy;

public abstract class TJPlacementVideoListener {
    public void onVideoStart(TJPlacement placement) {
    }

    public void onVideoError(TJPlacement placement, String message) {
    }

    public void onVideoComplete(TJPlacement placement) {
    }
}
