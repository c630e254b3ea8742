package com.peldera.stgm.data.firebase;

public interface RealtimeDBQueryListener {
	/** @param data the typed object when a class was given, otherwise the raw value */
	void querySuccess(Object data);

	/** @param code 400 module disabled, 401 error */
	void queryFailed(int code, String msg);
}
