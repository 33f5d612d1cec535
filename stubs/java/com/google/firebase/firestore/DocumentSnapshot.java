// Stand-in for a Firestore document snapshot.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * getString and getLong throw on mistyped fields in Firestore; here they don't.
 */
public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
