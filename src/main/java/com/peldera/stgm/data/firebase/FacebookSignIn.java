/*
 * Signs a user into Firebase Auth with a Facebook access token. signInWithFacebook launches the
 * Facebook login and registers a callback on a new CallbackManager kept in a static field; the
 * host Activity must forward onActivityResult to signInWithFacebookOnActivityResult so that
 * manager can deliver the login result. On success the token is exchanged for a Firebase
 * credential and the outcome goes to the caller's SignCallBack.
 */
package com.peldera.stgm.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class FacebookSignIn {
	
	/**
	 * Replaced on every sign-in call, so forwarded activity results reach only the callback of the
	 * latest login.
	 */
	private static CallbackManager callbackManager;
	
	public static void signInWithFacebook(@NonNull final Activity context, @NonNull final SignCallBack callback) {
		
		callbackManager = CallbackManager.Factory.create();

		LoginManager loginManager = LoginManager.getInstance();
		List<String> permissions = new ArrayList<>(2);
		permissions.add("email");
		permissions.add("public_profile");

		// Login is launched before the callback is registered; the result only reaches it later,
		// when signInWithFacebookOnActivityResult passes it to callbackManager.
		loginManager.reauthorizeDataAccess(context);
		loginManager.logInWithReadPermissions(context, permissions);
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The Facebook access token string becomes a Firebase credential; the Firebase
				// sign-in runs asynchronously and reports to the listener below.
				AuthCredential authcredential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
				FirebaseAuth.getInstance().signInWithCredential(authcredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()){
							// sign in success
							if (callback != null){
								callback.signSuccessed();
								return;
							}
						}else{
							// sign in failed
							if (callback != null){
								callback.signFailed(task.getException().getMessage());
								return;
							}
						}
					}
				});
			}
			@Override
			public void onCancel() {
				if (callback != null){
					// Cancellation is reported as a failure with the message "cancel".
					callback.signFailed("cancel");
				}
			}
			@Override
			public void onError(FacebookException e) {
				if (callback != null){
					callback.signFailed(e.getMessage());
				}
			}
		});
	}
	
	public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data){
		// Results forwarded before any sign-in call are dropped, since no manager exists yet.
		if (callbackManager != null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void signOut(){
		// Only the Facebook login session is ended here.
		LoginManager.getInstance().logOut();
	}
	
}
