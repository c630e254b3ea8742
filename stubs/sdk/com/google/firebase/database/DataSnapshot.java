// Stand-in for the Firebase Realtime Database (a Google service, not rebuilt): the value read at a path.
// Raw values come back as org.json values (JSONObject, JSONArray, String, numbers, booleans), typed ones
// through the project's JsonUtils.
package com.google.firebase.database;

import com.peldera.stgm.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONTokener;

public class DataSnapshot {
    private final String json;

    DataSnapshot(String json) {
        this.json = json;
    }

    /**
     * Firebase gives Map and List here, not JSONObject and JSONArray.
     */
    public Object getValue() {
        try {
            return json == null ? null : new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> T getValue(Class<T> valueType) {
        return JsonUtils.parseObject(json, valueType);
    }
}
