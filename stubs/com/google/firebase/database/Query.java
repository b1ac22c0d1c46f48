package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's query: the children of one location, in key order or
 * ordered by one child's value.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;

    Query(FirebaseDatabase database, String path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childName) {
        return new Query(database, path, childName);
    }

    /**
     * Hands each existing child to the listener in this query's order, then every later change.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    /**
     * Stops handing changes of this location to the listener.
     */
    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener);
    }

    /**
     * The children, as Firebase orders them: by the child's value (missing or null first, then
     * booleans, numbers, strings and objects), equal values by key.
     */
    List<DataSnapshot> ordered(Map<String, JsonNode> children) {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, JsonNode> child : children.entrySet()) {
            list.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        // Keys compare as plain strings here; Firebase puts keys that parse as 32-bit integers
        // first, in numeric order.
        Comparator<DataSnapshot> byKey = Comparator.comparing(DataSnapshot::getKey);
        if (orderBy != null) {
            list.sort(Comparator.comparing((DataSnapshot snapshot) -> snapshot.value.path(orderBy),
                    Query::compareValues).thenComparing(byKey));
        } else {
            list.sort(byKey);
        }
        return list;
    }

    private static int compareValues(JsonNode a, JsonNode b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        } else if (a.isBoolean()) {
            return Boolean.compare(a.booleanValue(), b.booleanValue());
        } else if (a.isNumber()) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        } else if (a.isTextual()) {
            return a.textValue().compareTo(b.textValue());
        }
        return 0;
    }

    private static int rank(JsonNode node) {
        if (node.isMissingNode() || node.isNull()) {
            return 0;
        }
        return node.isBoolean() ? 1 : node.isNumber() ? 2 : node.isTextual() ? 3 : 4;
    }
}
