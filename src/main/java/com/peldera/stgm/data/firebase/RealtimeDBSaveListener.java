/*
 * Receives the outcome of a RealtimeDB write, success or failure without detail.
 */
package com.peldera.stgm.data.firebase;

public interface RealtimeDBSaveListener {
	void onSuccess();

	void onFailed();
}
