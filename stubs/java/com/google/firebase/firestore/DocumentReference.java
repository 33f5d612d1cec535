// Stand-in for a Firestore document reference.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(firestore, collectionPath + "/" + id + "/" + path);
    }

    /** Replaces the document with the given fields. */
    public Task<Void> set(Map<String, Object> data) {
        // Stored only in the shared in-memory map of collections, not sent to a Firestore backend
        // as the real set is.
        synchronized (firestore) {
            firestore.collections.computeIfAbsent(collectionPath, p -> new LinkedHashMap<>()).put(id, new HashMap<>(data));
        }
        return firestore.answer(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data;
        synchronized (firestore) {
            Map<String, Map<String, Object>> collection = firestore.collections.get(collectionPath);
            data = collection == null ? null : collection.get(id);
        }
        return firestore.answer(new DocumentSnapshot(data));
    }
}
