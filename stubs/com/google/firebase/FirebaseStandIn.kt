/*
 * Stand-in, not Firebase: Firebase Auth and Cloud Firestore are not served by any registry here.
 * This switch is the one thing the stand-in adds; only a test sets it, to run the error paths.
 */
package com.google.firebase

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object FirebaseStandIn {
    /** When set, every call of the stand-in fails with this exception. */
    @Volatile
    var failure: Exception? = null

    internal fun <T> task(work: () -> T): Task<T> =
        failure?.let { Tasks.forException<T>(it) } ?: Tasks.forResult(work())
}
