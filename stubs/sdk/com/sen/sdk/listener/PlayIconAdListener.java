// Stand-in for the Sen SDK (an ad network, not rebuilt): play icon callbacks; each does nothing unless overridden.
package com.sen.sdk.listener;

import com.sen.sdk.model.SENError;

public abstract class PlayIconAdListener {
    public void onPlayIconAdDisplayed(String placementId) {
    }

    public void onPlayIconAdHided(String placementId) {
    }

    public void onPlayIconAdAvailabilityChanged(String placementId, boolean available, SENError error) {
    }

    public void onPlayIconAdClicked(String placementId, String target) {
    }

    public void onPlayIconAdDisplayFailed(String placementId, SENError error) {
    }
}
