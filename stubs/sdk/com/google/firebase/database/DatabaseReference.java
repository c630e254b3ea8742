// Stand-in for the Firebase Realtime Database (a Google service, not rebuilt): a path in the database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.peldera.stgm.utils.JsonUtils;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        database.values.put(path, JsonUtils.toJSON(value));
        return new Task<>(null, null);
    }

    /**
     * Calls the listener before returning, unlike Firebase, which delivers the snapshot later on
     * the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(database.values.get(path)));
    }
}
