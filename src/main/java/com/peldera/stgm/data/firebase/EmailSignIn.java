/*
 * Wraps Firebase email-and-password authentication. Account creation and sign-in share one
 * completion listener built by signed, which turns the task result into a SignCallBack success or
 * failure; the password reset only logs its result. getCurrentUser reads the signed-in
 * FirebaseUser synchronously and copies its uid and email into a CurrentUser.
 */
package com.peldera.stgm.data.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.peldera.stgm.data.modle.CurrentUser;
import com.peldera.stgm.utils.DLog;

class EmailSignIn {

	static CurrentUser getCurrentUser() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// Returns null when no one is signed in.
		if (user == null)
			return null;
		CurrentUser currentUser = new CurrentUser();
		currentUser.uid = user.getUid();
		currentUser.email = user.getEmail();
		return currentUser;
	}

	static void signOut() {
		FirebaseAuth.getInstance().signOut();
	}

	static void createUserWithEmailAndPassword(String email, String password, SignCallBack back) {
		// On success Firebase also signs the new user in, so signSuccessed means a live session.
		FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(signed(back));
	}

	static void signInWithEmailAndPassword(String email, String password, SignCallBack back) {
		FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(signed(back));
	}

	/** sends a password-reset mail */
	static void findBackPassword(final String email) {
		FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					if (DLog.isDebug()) DLog.d("password reset mail sent to " + email);
				} else {
					// Failure only reaches the error log; the caller is not told.
					DLog.e("password reset failed: " + task.getException().getMessage());
				}
			}
		});
	}

	private static OnCompleteListener<AuthResult> signed(final SignCallBack back) {
		return new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				// A null callback is allowed; the result is then ignored.
				if (back == null)
					return;
				if (task.isSuccessful()) {
					back.signSuccessed();
				} else {
					// getException() holds the cause of a failed task; its message is handed to
					// the callback.
					back.signFailed(task.getException().getMessage());
				}
			}
		};
	}
}
