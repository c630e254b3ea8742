/*
 * Forwards each lifecycle step of a host game's activity to the SDK's BaseAgent and MetaPlatform,
 * and hands activity results to MetaPlatform and to both sign-in flows of FirebaseSdkAgent.
 */
package com.peldera.stgm.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldera.stgm.data.firebase.FirebaseSdkAgent;
import com.peldera.stgm.plugin.BaseAgent;

import org.cocos2dx.cpp.MetaPlatform;

/**
 * A game's activity, as a cocos2d-x game forwards its lifecycle to the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseAgent gets the activity first, after the framework's own onCreate has run.
        BaseAgent.onCreate(this);
        MetaPlatform.initMeta(this, "example-billing-key");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MetaPlatform.onActivityResult(requestCode, resultCode, data);
        // All three receivers get the same result, with no filtering by request code here.
        FirebaseSdkAgent.signInWithGoogleOnActivityResult(requestCode, resultCode, data);
        FirebaseSdkAgent.signInWithFacebookOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // SDK parts are torn down in the reverse of their creation order, before super.onDestroy
        // runs.
        MetaPlatform.onDestroy();
        BaseAgent.onDestroy(this);
        super.onDestroy();
    }
}
