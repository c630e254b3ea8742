/*
 * Singleton over Firebase Remote Config: init sets in-app defaults and remembers their keys, and
 * getConfig fetches and activates remote values, then reports the active string for each
 * remembered key. Without init first, the reported map is empty.
 */
package com.peldera.stgm.data.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Firebase Remote Config: the keys given as defaults, fetched and activated
 */
public class RemoteConfigs {

	public interface FetchConfigBack {
		/** @param configs the active value of each default key */
		void onSuccess(Map<String, String> configs);

		void onFail(String msg);
	}

	private Set<String> keys;

	private static class SingletonHolder {
		private static final RemoteConfigs INSTANCE = new RemoteConfigs();
	}

	public static RemoteConfigs getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private RemoteConfigs() {
	}

	boolean init(Map<String, Object> defaults) {
		// Only these keys are reported later; a remote key with no default is fetched but never
		// returned.
		keys = defaults.keySet();
		FirebaseRemoteConfig.getInstance().setDefaults(defaults);
		return true;
	}

	void getConfig(final FetchConfigBack back) {
		final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
		// Completes asynchronously, and back is called without a null check, so it must be given.
		config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(@NonNull Task<Boolean> task) {
				if (!task.isSuccessful()) {
					back.onFail(task.getException().getMessage());
					return;
				}
				Map<String, String> configs = new HashMap<>();
				if (keys != null) {
					for (String key : keys) {
						// getString gives the activated remote value, or the default when the key
						// has no remote value.
						configs.put(key, config.getString(key));
					}
				}
				back.onSuccess(configs);
			}
		});
	}
}
