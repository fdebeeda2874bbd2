/*
 * Tests GlobalLeaderboardService and LeaderboardActivity against the FirebaseFirestore instance
 * the tests provide. Each test starts with an empty scores collection, and after each test
 * FirebaseStandIn.failure is reset to null. submit sends scores one by one under runBlocking and
 * fails if any result is a failure. rows reads each shown row as rank, name and score joined by
 * spaces.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseStandIn
import com.google.firebase.firestore.FirebaseFirestore
import com.torbevo.puzzle.blockblastpro.service.GlobalLeaderboardService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {

    companion object {
        /** The stand-in keeps scores for the life of the test process. */
        fun clearScores() {
            val scores = FirebaseFirestore.getInstance().collection("leaderboard").document("classic_scores").collection("scores")
            // Reads result without waiting, which requires the get task to be already complete.
            scores.get().result.documents.forEach { it.reference.delete() }
        }
    }

    private val service = GlobalLeaderboardService.getInstance()

    @Before
    fun emptyBoard() = clearScores()

    @After
    fun reachable() {
        // Runs even when a test fails partway, so no failure carries into the next test.
        FirebaseStandIn.failure = null
    }

    private fun submit(vararg scores: Pair<String, Int>) = runBlocking {
        scores.forEach { (name, score) -> assertTrue(service.submitScore(name, score).isSuccess) }
    }

    private fun openBoard(): Activity = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get().also {
        // Idling the main looper lets the load finish and the list bind before rows are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows(board: Activity): List<String> {
        val list = board.findViewById<RecyclerView>(R.id.leaderboard_recyclerview)
        assertEquals(View.VISIBLE, list.visibility)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
        // then fails, so this reads only lists short enough to show in full.
        return (0 until list.adapter!!.itemCount).map { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            listOf(R.id.rank_textview, R.id.player_name_textview, R.id.score_textview)
                .joinToString(" ") { row.findViewById<TextView>(it).text }
        }
    }

    @Test
    fun theBoardRanksEachNameOnceByItsBestScore() {
        // Ann's 120 and 450 make one row at 450, and the rows are ranked by score, highest first.
        submit("Ann" to 120, "Bob" to 300, "Ann" to 450, "Cy" to 90)
        assertEquals(listOf("1 Ann 450", "2 Bob 300", "3 Cy 90"), rows(openBoard()))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryShowsTheList() {
        submit("Dee" to 10)
        // Set after submitting, so only the board's load meets the failure.
        FirebaseStandIn.failure = Exception("offline")
        val board = openBoard()
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.error_view).visibility)
        assertEquals("Failed to load leaderboard", board.findViewById<TextView>(R.id.error_message).text.toString())

        FirebaseStandIn.failure = null
        // Retry loads again, and with the failure cleared the error view hides and the list shows.
        board.findViewById<View>(R.id.retry_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, board.findViewById<View>(R.id.error_view).visibility)
        assertEquals(listOf("1 Dee 10"), rows(board))
    }

    @Test
    fun aFullBoardTakesOnlyScoresAboveItsFiftiethAndRanksCountEachHigherNameOnce() = runBlocking {
        // P1 to P50 hold 101 to 150, so the fiftieth score is 101.
        submit(*(1..50).map { "P$it" to 100 + it }.toTypedArray())
        // A score equal to the fiftieth does not qualify, and one above it does.
        assertEquals(false, service.isScoreQualified(101).getOrThrow())
        assertEquals(true, service.isScoreQualified(102).getOrThrow())

        submit("P50" to 149)
        // P49 and P50 stand above 148 on the board; P50's two scores there count once.
        assertEquals(3, service.getPlayerRank(148).getOrThrow())

        // A failed read reports failure, not false. The game reads that failure through
        // getOrDefault(false) as not qualified.
        FirebaseStandIn.failure = Exception("offline")
        assertTrue(service.isScoreQualified(1000).isFailure)
    }
}
