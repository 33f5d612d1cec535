// Stand-in for a Firestore query: the documents of one collection, ordered and then limited.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorts and cuts the in-memory documents itself; unlike Firestore, a limit of zero or less means
 * no limit rather than an error, and values other than numbers order by their text, not by type
 * and then value.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query limit(long limit) {
        return new Query(firestore, path, orderField, direction, limit);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            Map<String, Map<String, Object>> collection = firestore.collections.get(path);
            if (collection != null) {
                collection.values().forEach(data -> documents.add(new DocumentSnapshot(data)));
            }
        }
        if (orderField != null) {
            // Documents without the field are left out, as Firestore does.
            documents.removeIf(document -> document.get(orderField) == null);
            Comparator<DocumentSnapshot> order = (a, b) -> compare(a.get(orderField), b.get(orderField));
            documents.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        List<DocumentSnapshot> limited = limit > 0 && documents.size() > limit
                ? new ArrayList<>(documents.subList(0, (int) limit)) : documents;
        return firestore.answer(new QuerySnapshot(limited));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a.toString()).compareTo(b.toString());
    }
}
