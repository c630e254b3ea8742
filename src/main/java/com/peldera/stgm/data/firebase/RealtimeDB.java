/*
 * Reads and writes one node per user in Firebase Realtime Database at childpath/userid, reporting
 * through the package's listeners. The current-user variants resolve users/uid first and throw
 * IllegalStateException before any database call when no one is signed in. Writes replace the node
 * with setValue; reads fetch it once and return the raw value or one converted to the given class.
 */
package com.peldera.stgm.data.firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Realtime DB: data of a user at childpath/userid; the current user's data at users/uid
 */
class RealtimeDB {

	private static final String USERS = "users";

	static boolean writeCurrentUserConfigs(Object object, RealtimeDBSaveListener listener) {
		return writeConfigs(USERS, currentUid(), object, listener);
	}

	static <T> void getCurrentUserConfigs(Class<T> classType, RealtimeDBQueryListener listener) {
		getConfigs(USERS, currentUid(), classType, listener);
	}

	static void getCurrentUserConfigs(RealtimeDBQueryListener listener) {
		getConfigs(USERS, currentUid(), null, listener);
	}

	/**
	 * setValue replaces the whole node, so fields absent from object are dropped, and a null
	 * object deletes the node.
	 */
	static boolean writeConfigs(String childpath, String userid, Object object, final RealtimeDBSaveListener listener) {
		FirebaseDatabase.getInstance().getReference(childpath).child(userid).setValue(object)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (listener == null)
					return;
				if (task.isSuccessful()) {
					listener.onSuccess();
				} else {
					listener.onFailed();
				}
			}
		});
		// Returns true once the write is queued; the real outcome arrives later through the
		// listener.
		return true;
	}

	/** @param objectClass null for the raw value */
	static <T> void getConfigs(String childpath, String userid, final Class<T> objectClass,
			final RealtimeDBQueryListener listener) {
		FirebaseDatabase.getInstance().getReference(childpath).child(userid)
				.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot) {
				if (listener != null)
					listener.querySuccess(objectClass == null ? snapshot.getValue() : snapshot.getValue(objectClass));
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error) {
				// Every cancellation is reported with code 401.
				if (listener != null)
					listener.queryFailed(401, error.getMessage());
			}
		});
	}

	static void getConfigs(String childpath, String userid, RealtimeDBQueryListener listener) {
		getConfigs(childpath, userid, null, listener);
	}

	private static String currentUid() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null)
			throw new IllegalStateException("no signed-in user");
		return user.getUid();
	}
}
