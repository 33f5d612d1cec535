// Stand-in for Firestore (com.google.firebase.firestore is not served): documents kept in memory
// for the process, answered with real play-services Tasks completed on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Collection path, then document id, then the document's fields. */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Drops every document. */
    public synchronized Task<Void> clearPersistence() {
        collections.clear();
        return answer(null);
    }

    <T> Task<T> answer(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(() -> source.setResult(result));
        return source.getTask();
    }
}
