/*
 * Keeps a count of finished games in private shared preferences and, once that count reaches
 * three, asks the Play review API for a review flow and launches it on the given activity. Each
 * incrementGamesPlayed call adds one to the stored count, and requestReview checks it before
 * starting anything. The count goes back to zero only after a launched flow completes, so a failed
 * request keeps the count and a later call tries again.
 */
package com.torbevo.puzzle.blockblastpro.service

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class InAppReviewManager(private val context: Context) {

    private val reviewManager: ReviewManager = ReviewManagerFactory.create(context)
    private val prefs: SharedPreferences =
        context.getSharedPreferences("InAppReviewPrefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_GAMES_PLAYED = "games_played"
        private const val GAMES_REQUIRED_FOR_REVIEW = 3
    }

    fun incrementGamesPlayed() {
        val gamesPlayed = prefs.getInt(KEY_GAMES_PLAYED, 0)
        prefs.edit().putInt(KEY_GAMES_PLAYED, gamesPlayed + 1).apply()
    }

    fun requestReview(activity: Activity) {
        val gamesPlayed = prefs.getInt(KEY_GAMES_PLAYED, 0)

        // With fewer than three recorded games nothing is requested and the count stays as it is:
        // a count of 2 returns here, while 3 or more goes on to the request.
        if (gamesPlayed < GAMES_REQUIRED_FOR_REVIEW) {
            return
        }

        val request = reviewManager.requestReviewFlow()
        // If the request task fails, no flow is launched and the counter is not reset.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // Reset the games counter once the review flow completes
                    prefs.edit().putInt(KEY_GAMES_PLAYED, 0).apply()
                }
            }
        }
    }
}
