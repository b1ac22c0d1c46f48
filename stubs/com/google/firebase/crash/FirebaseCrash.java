/*
 * A report only goes to the Android log here, where Firebase Crash Reporting sends it to its
 * service.
 */
package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting, whose service can't be had here: a report is logged.
 */
public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
