/*
 * Listeners are called synchronously, on the writer's thread and while this object's lock is held,
 * where Firebase calls them later on the main thread.
 */
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database, whose server can't be had here: one tree for the whole
 * process, kept in memory, that tells the listeners of a location when its children change.
 */
public class FirebaseDatabase {
    /**
     * Maps objects as Firebase does: public fields and getters out; fields and setters in, other
     * stored properties left aside.
     */
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Each location's children, by the location's path. */
    private final Map<String, Map<String, JsonNode>> tree = new HashMap<>();
    private final List<Query> queries = new ArrayList<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized String nextPushKey() {
        // Keys are a dash and a zero-padded counter, so they sort in push order; unlike Firebase's
        // keys, they carry no time or randomness and start over in each process.
        return String.format("-%019d", ++pushCount);
    }

    synchronized void listen(Query query, ChildEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        String previous = null;
        // Existing children are handed over during this call, where Firebase delivers them
        // asynchronously.
        for (DataSnapshot child : query.ordered(children(query.path))) {
            listener.onChildAdded(child, previous);
            previous = child.getKey();
        }
    }

    synchronized void unlisten(Query query, ChildEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && queries.get(i).path.equals(query.path)) {
                listeners.remove(i);
                queries.remove(i);
            }
        }
    }

    /**
     * Stores (or, for null, removes) one child of the location at parent and tells the listeners
     * of that location, whichever reference registered them.
     */
    synchronized void set(String parent, String key, JsonNode value) {
        Map<String, JsonNode> children = children(parent);
        JsonNode old = value == null ? children.remove(key) : children.put(key, value);
        for (int i = 0; i < queries.size(); i++) {
            Query query = queries.get(i);
            if (!query.path.equals(parent)) {
                continue;
            }
            if (value == null) {
                if (old != null) {
                    listeners.get(i).onChildRemoved(new DataSnapshot(key, old));
                }
                continue;
            }
            String previous = null;
            for (DataSnapshot child : query.ordered(children)) {
                if (child.getKey().equals(key)) {
                    if (old == null) {
                        listeners.get(i).onChildAdded(child, previous);
                    } else {
                        listeners.get(i).onChildChanged(child, previous);
                    }
                    break;
                }
                previous = child.getKey();
            }
        }
    }

    private Map<String, JsonNode> children(String path) {
        Map<String, JsonNode> children = tree.get(path);
        if (children == null) {
            children = new HashMap<>();
            tree.put(path, children);
        }
        return children;
    }
}
