/*
 * Stand-in for Firebase Auth (not served here): anonymous sign-in only, in this process, with the
 * members the game calls. Tasks are real play-services Tasks, so await() works unchanged.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseStandIn
import java.util.UUID

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> = FirebaseStandIn.task {
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        AuthResult(user)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser)
