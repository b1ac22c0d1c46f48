package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's reference to one location of the tree.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /**
     * A new child whose key is unique and sorts after every key pushed before it.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Stores the value's mapped form (public fields and getters, as Firebase maps an object); null
     * removes the location.
     */
    public void setValue(Object value) {
        // Unlike Firebase, a path without a slash throws here, and only the direct parent's
        // listeners hear of the change.
        int slash = path.lastIndexOf('/');
        database.set(path.substring(0, slash), path.substring(slash + 1),
                value == null ? null : FirebaseDatabase.MAPPER.valueToTree(value));
    }

    public void removeValue() {
        setValue(null);
    }
}
