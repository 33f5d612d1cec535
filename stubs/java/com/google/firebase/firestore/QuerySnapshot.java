// Stand-in for a Firestore query snapshot.
package com.google.firebase.firestore;

import java.util.List;

/**
 * Holds only the query's list, with no metadata or document changes, unlike Firestore's snapshot.
 */
public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
