/*
 * Signs into Firebase Auth with a Google account in two steps. signInWithGoogle builds a Google
 * sign-in client that requests an ID token for the GOOGLE_REQUEST_TOKEN server client id, stores
 * the caller's callback in a static field and launches the sign-in Activity. The host must pass
 * its onActivityResult data to signInWithGoogleOnActivityResult, which turns the account's ID
 * token into a Firebase credential and reports through the stored callback.
 */
package com.peldera.stgm.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.SystemUtils;

public class GoogleSign {
	
	/**
	 * Kept so signOut can use the same client; null until a sign-in has been launched.
	 */
	private static GoogleSignInClient signInClient;
	/**
	 * Shared between launch and result; a second sign-in before the first completes replaces it.
	 */
	private static SignCallBack callback;
	
	public static void signInWithGoogle(@NonNull Activity activity, @NonNull SignCallBack back) {
		String serverClientId = SystemUtils.getMetaDataInApp("GOOGLE_REQUEST_TOKEN");
		if (TextUtils.isEmpty(serverClientId)){
			DLog.e("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
			if (back != null){
				back.signFailed("GOOGLE_REQUEST_TOKEN had not set in AndroidManifest.xml");
			}
			return;
		}
		// Stored only after the server client id check passes, so that early failure goes straight
		// to back.
		callback = back;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		        .requestIdToken(serverClientId)
		        .requestEmail()
		        .build();
		// The client is built on AppStart.mApp; the passed Activity is only used to launch the
		// sign-in intent.
		signInClient = GoogleSignIn.getClient(AppStart.mApp, options);
		activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
	}
	
	private static final int RC_SIGN_IN = 9001;

	public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored, so the host can forward every activity
		// result here.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when the Google sign-in did not succeed; its
				// status code is put in front of the failure message.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				signInWithFirebase(account);
			} catch (ApiException e) {
				if (callback != null) {
					callback.signFailed(e.getStatusCode() + " " + e.getMessage());
				}
			}
		}

	}

	private static void signInWithFirebase(GoogleSignInAccount account) {
		// Only the ID token is passed; the access token argument is null.
		AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
		FirebaseAuth.getInstance().signInWithCredential(credential)
		        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				if (task.isSuccessful()) {
					if (callback != null) {
						callback.signSuccessed();
					}
				} else {
					if (callback != null) {
						callback.signFailed(task.getException().getMessage());
					}
				}
				// Cleared once the Firebase sign-in finishes, on success or failure; the
				// ApiException path above leaves it set.
				callback = null;
			}
		});
	}
	
	public static void signOut(){
		// Does nothing until signInWithGoogle has built a client.
		if (signInClient != null){
			signInClient.signOut();
		}
	}
}
