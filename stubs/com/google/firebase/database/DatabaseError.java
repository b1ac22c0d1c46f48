package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's error type, as ChildEventListener.onCancelled names
 * it; the local tree never cancels a listener.
 */
public class DatabaseError {
}
