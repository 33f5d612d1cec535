// Stand-in for a Firestore collection reference.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Query.Direction.ASCENDING, 0);
    }

    /**
     * Slash paths stay one id here, unlike Firestore, which splits them.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
