/*
 * Receives the result of an email sign-in or sign-up: success, or failure with its message.
 */
package com.peldera.stgm.data.firebase;

public interface SignCallBack {
	void signSuccessed();

	void signFailed(String msg);
}
