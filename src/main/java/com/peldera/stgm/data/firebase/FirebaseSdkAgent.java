/*
 * Single entry point that gates Firebase features on the comma-separated FIREBASE_FUNCTION
 * manifest entry. init parses that entry into static flags; every other method checks them first
 * and, when a feature is off, logs and reports failure through its callback or return value
 * instead of calling the Firebase classes. Enabled calls are delegated to EmailSignIn, RealtimeDB,
 * RemoteConfigs, GoogleSign or FacebookSignIn inside a try block, so a thrown exception is logged
 * and turned into the same failure report. Email methods need only enabled; the others also need
 * their own flag.
 */
package com.peldera.stgm.data.firebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.peldera.stgm.data.modle.CurrentUser;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.SystemUtils;

import java.util.Map;

public class FirebaseSdkAgent {
	
	/**
	 * True once FIREBASE_FUNCTION is non-empty, even when none of its names match; the email
	 * sign-in methods depend on this flag alone.
	 */
	private static boolean enabled;
	
	private static boolean googleEnabled;
	private static boolean facebookEnabled;
	private static boolean realtimeDbEnabled;
	private static boolean remoteConfigsEnabled;
	
	/**
	 * Until init runs every flag is false and all methods take their disabled path.
	 */
	public static void init(){
		String functions = SystemUtils.getMetaDataInApp("FIREBASE_FUNCTION");
		if (TextUtils.isEmpty(functions))
			return;
		enabled = true;
		// Names are matched exactly with no trimming: "google, facebook" enables google but not "
		// facebook", and unknown names are ignored. Flags are only set to true, so calling init
		// again never turns a feature off.
		String[] functionNames = functions.split(",");
		for (String functionName : functionNames) {
			if ("google".equals(functionName)){
				googleEnabled = true;
				continue;
			}
			if ("facebook".equals(functionName)){
				facebookEnabled = true;
				continue;
			}
			if ("realtimedb".equals(functionName)){
				realtimeDbEnabled = true;
				continue;
			}
			if ("remoteconfigs".equals(functionName)){
				remoteConfigsEnabled = true;
				continue;
			}
		}
	}
	
	/** 
	 * get current login user
	 * @return CurrentUser info; null when the module is disabled or on error
	 */
	public static CurrentUser getCurrentUser(){
		// Returns null both when disabled and when EmailSignIn throws, so the return value alone
		// cannot tell the two apart.
		if(!enabled){
			DLog.e("未集Firebase Auth相關SDK or 未开启该模块的配置");
			return null;
		}
		try {
			return EmailSignIn.getCurrentUser();
		} catch (Exception e) {
			DLog.e(e);
		}
		return null;
	}
	
	/** sign out. [include: google sign,facebook sign,email sign] */
	public static void signOut(){
		if(!enabled){
			DLog.e("未集Firebase相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			// Providers are signed out in turn inside one try, so an exception from an earlier one
			// skips the later ones.
			if (enabled) EmailSignIn.signOut();
			if (facebookEnabled) FacebookSignIn.signOut();
			if (googleEnabled) GoogleSign.signOut();
		} catch (Exception e) {
			DLog.e(e);
		}
	}
	
	/**
	 * Create a new user account with the given email and password.
	 */
	public static void createUserWithEmailAndPassword(@NonNull String email, @NonNull String password,
			@NonNull SignCallBack back) {
		if(!enabled){
			DLog.e("未集Firebase Auth相關SDK or 未开启该模块的配置");
			// The null checks keep a missing callback from throwing, even though the parameter is
			// marked @NonNull.
			if (back != null) back.signFailed("未集Firebase Auth相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			EmailSignIn.createUserWithEmailAndPassword(email, password, back);
		} catch (Exception e) {
			DLog.e(e);
			if (back != null) back.signFailed(e.getMessage());
		}
	}
	
	
	/**
	 * Signs in with the given email and password.
	 */
	public static void signInWithEmailAndPassword(@NonNull String email, @NonNull String password,
			@NonNull SignCallBack back){
		if(!enabled){
			DLog.e("未集Firebase Auth相關SDK or 未开启该模块的配置");
			if (back != null) back.signFailed("未集Firebase Auth相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			EmailSignIn.signInWithEmailAndPassword(email, password, back);
		} catch (Exception e) {
			DLog.e(e);
			if (back != null) back.signFailed(e.getMessage());
		}
	}
	
	/**
	 * No callback is taken, so a disabled module or an exception shows only in the log.
	 */
	public static void findBackPassword(String email) {
		if(!enabled){
			DLog.e("未集Firebase Auth相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			EmailSignIn.findBackPassword(email);
		} catch (Exception e) {
			DLog.e(e);
		}
	}
	
	/**
	 * write current logined user data to realtime db
	 * @param object your custom user infos. eg. user gold,level etc.
	 */
	public static boolean writeCurrentUserConfigs(@NonNull Object object, @NonNull RealtimeDBSaveListener listener){
		// Realtime database calls need both the general flag and a "realtimedb" entry.
		if(!enabled  || !realtimeDbEnabled){
			DLog.e("未集成实时数据库相關SDK or 未开启该模块的配置");
			if (listener != null) listener.onFailed();
			return false;
		}
		try {
			return RealtimeDB.writeCurrentUserConfigs(object, listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.onFailed();
			return false;
		}
	}
	
	/**
	 * get current logined user data from realtime db
	 * @param classType your custom user infos. eg. user gold,level etc.
	 */
	public static <T> void getCurrentUserConfigs(@NonNull Class<T> classType,
			 @NonNull RealtimeDBQueryListener listener){
		if(!enabled  || !realtimeDbEnabled){
			// Query failures use code 400 when the module is off and 401 when the delegate throws.
			if (listener != null) listener.queryFailed(400, "未集实时数据库成相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			RealtimeDB.getCurrentUserConfigs(classType, listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.queryFailed(401, e.getMessage());
		}
	}
	
	/**
	 * get current logined user data from realtime db
	 * @param listener
	 */
	public static void getCurrentUserConfigs(@NonNull RealtimeDBQueryListener listener){
		if(!enabled  || !realtimeDbEnabled){
			if (listener != null) listener.queryFailed(400, "未集实时数据库成相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			RealtimeDB.getCurrentUserConfigs(listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.queryFailed(401, e.getMessage());
		}
	}
	
	/**
	 * Writes data to the realtime db at the given path.
	 * @param childpath
	 * @param object write data object
	 * @param listener 
	 */
	public static boolean writeConfigs(@NonNull String childpath, @NonNull String userid,
			@NonNull Object object, @NonNull RealtimeDBSaveListener listener){
		if(!enabled  || !realtimeDbEnabled){
			DLog.e("未集成实时数据库相關SDK or 未开启该模块的配置");
			if (listener != null) listener.onFailed();
			return false;
		}
		try {
			// Returns RealtimeDB.writeConfigs' result; the false returned on the failure paths
			// here always comes with listener.onFailed.
			return RealtimeDB.writeConfigs(childpath, userid, object, listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.onFailed();
			return false;
		}
	}
	
	/**
	 * Reads data from the realtime db at the given path.
	 * @param childpath
	 * @param objectClass your custom object struction. eg. user gold,level etc.
	 * @param listener
	 */
	public static <T> void getConfigs(@NonNull String childpath, @NonNull String userid, 
			@NonNull Class<T> objectClass, @NonNull RealtimeDBQueryListener listener){
		if(!enabled  || !realtimeDbEnabled){
			if (listener != null) listener.queryFailed(400, "未集成实时数据库相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			RealtimeDB.getConfigs(childpath, userid, objectClass, listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.queryFailed(401, e.getMessage());
		}
	}
	
	/**
	 * Reads data from the realtime db at the given path.
	 * @param childpath
	 * @param listener
	 */
	public static void getConfigs(@NonNull String childpath, @NonNull String userid, 
			 @NonNull RealtimeDBQueryListener listener){
		if(!enabled  || !realtimeDbEnabled){
			if (listener != null) listener.queryFailed(400, "未集成实时数据库相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			RealtimeDB.getConfigs(childpath, userid, listener);
		} catch (Exception e) {
			DLog.e(e);
			if (listener != null) listener.queryFailed(401, e.getMessage());
		}
	}
	
	/**
	 * Google sign-in has two steps: this launches it, and the host Activity must pass its result
	 * to signInWithGoogleOnActivityResult.
	 */
	public static void signInWithGoogle(@NonNull Activity activity, @NonNull final SignCallBack callback) {
		if(!enabled  || !googleEnabled){
			DLog.e("未集成Google 登录相關SDK or 未开启该模块的配置");
			if (callback != null) callback.signFailed("未集成Google 登录相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			GoogleSign.signInWithGoogle(activity, callback);
		} catch (Exception e) {
			DLog.e(e);
			if (callback != null) callback.signFailed(e.getMessage());
		}
	}

	public static void signInWithGoogleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// This method takes no callback, so when the module is off here the failure is only logged
		// and GoogleSign's stored callback is not called.
		if(!enabled  || !googleEnabled){
			DLog.e("未集成Google 登录相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			GoogleSign.signInWithGoogleOnActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			DLog.e(e);
		}
	}
	
	/**
	 * Follows the same two-step flow as Google: the Facebook login result must be forwarded
	 * through signInWithFacebookOnActivityResult.
	 */
	public static void signInWithFacebook(@NonNull Activity activity, @NonNull SignCallBack callback){
		if(!enabled  || !facebookEnabled){
			DLog.e("未集成Facebook 登录相關SDK or 未开启该模块的配置");
			if (callback != null) callback.signFailed("未集成Facebook 登录相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			FacebookSignIn.signInWithFacebook(activity, callback);
		} catch (Exception e) {
			DLog.e(e);
			if (callback != null) callback.signFailed(e.getMessage());
		}
	}
	
	public static void signInWithFacebookOnActivityResult(int requestCode, int resultCode, Intent data){
		if(!enabled  || !facebookEnabled){
			DLog.e("未集成Facebook 登录相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			FacebookSignIn.signInWithFacebookOnActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			DLog.e(e);
		}
	}
	
	/**
	 * The defaults map goes to RemoteConfigs.init; false means the module is off, init returned
	 * false, or it threw.
	 */
	public static boolean initRemoteCofigs(@NonNull Map<String, Object> defaultConfigsMap){
		if(!enabled || !FirebaseSdkAgent.remoteConfigsEnabled){
			DLog.e("未集成 RemoteConfigs 相關SDK or 未开启该模块的配置");
			return false;
		}
		try {
			return RemoteConfigs.getInstance().init(defaultConfigsMap);
		} catch (Exception e) {
			DLog.e(e);
			return false;
		}
	}
	
	/**
	 * back.onFail is called when the module is off or on an exception; otherwise RemoteConfigs
	 * delivers the result to back.
	 */
	public static void getRemoteCofigs(@NonNull RemoteConfigs.FetchConfigBack back){
		if(!enabled || !FirebaseSdkAgent.remoteConfigsEnabled){
			if (back != null) back.onFail("未集成 RemoteConfigs 相關SDK or 未开启该模块的配置");
			return;
		}
		try {
			RemoteConfigs.getInstance().getConfig(back);
		} catch (Exception e) {
			DLog.e(e);
			if (back != null) back.onFail(e.getMessage());
		}
	}
	
}
