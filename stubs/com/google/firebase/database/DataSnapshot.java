package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Stand-in for Firebase Realtime Database's snapshot: one child's key and stored value, mapped
 * back into a class on request.
 */
public class DataSnapshot {
    private final String key;
    final JsonNode value;

    DataSnapshot(String key, JsonNode value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Converts with Jackson, so a failed conversion throws IllegalArgumentException, not
     * Firebase's DatabaseException.
     */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
