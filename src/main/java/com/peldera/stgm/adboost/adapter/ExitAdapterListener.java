/*
 * Adds callbacks for the exit screen's two button choices to the adapter listener.
 */
package com.peldera.stgm.adboost.adapter;

public abstract class ExitAdapterListener extends AdAdapterListener {
    public abstract void onExitClicked(AdAdapter adapter);

    public abstract void onNoClicked(AdAdapter adapter);
}
