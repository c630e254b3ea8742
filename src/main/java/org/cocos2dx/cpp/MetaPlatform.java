/*
 * Static bridge that forwards activity lifecycle events and purchase requests to CustomIapHelper,
 * keeping the activity from setup in a shared static field.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.purchase.iap.CustomIapHelper;

@SuppressLint("NewApi")
public class MetaPlatform {
	public static final int Result_Success = 0;
	public static final int Result_Failure = 1;
	public static final int Result_Cancel = 2;
        
	public static final int MP_RESTORE = 2;
	public static final int MP_BUY = 1;
        static Activity _activity = null;

	public static void onStart() {
	}

	public static void onStop() {
	}


	/**
	 * The helper is initialized before the activity is stored, so if InitIap throws, _activity
	 * keeps its earlier value.
	 */
	public static void initMeta(Activity newActivity,String key) {
		Log.d("......initMeta_key = ", key);
		
		CustomIapHelper.InitIap(newActivity,key);
		_activity = newActivity;
	}

	public static void onDestroy() {
		CustomIapHelper.onDestroy();
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Passes activity results straight through so the purchase helper can finish the flows it
	 * started.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		CustomIapHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Exceptions from buy are logged, not rethrown, and the same string is returned either way.
	 */
	public	static String invokePlat(Activity activity, String appKey) {
		try {
			CustomIapHelper.buy(activity, appKey);
		} catch (Exception e) {
			Log.d("IabHelper", "purchase process occur error =" + e.toString());
		}
		return "MetaPlatform";
	}
	 
	/**
	 * Only logs the arguments and returns a fixed string.
	 */
	public static String invokeGame(int type, String msg) {

		Log.d("PLATFORM", "invokeGame =" + "    type" + type + "   ,msg=" + msg);
		return "MetaPlatform";

	}

	
	
}
