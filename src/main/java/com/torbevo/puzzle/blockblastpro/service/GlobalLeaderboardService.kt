/*
 * Keeps one global score board in Firestore under leaderboard/classic_scores/scores and signs the
 * device in anonymously so that each stored score carries a user id. Submitting always appends a
 * new document. Reading fetches every document ordered by score, keeps each player name's best,
 * and numbers the ranks. Rank lookup counts distinct names above a score, and the qualification
 * check reuses getTopScores with the 50-entry cap. Each suspend call returns a Result instead of
 * throwing.
 */
package com.torbevo.puzzle.blockblastpro.service

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.torbevo.puzzle.blockblastpro.model.LeaderboardEntry
import java.util.Date
import kotlinx.coroutines.tasks.await

/**
 * The private constructor means callers can only reach the single instance through getInstance.
 */
class GlobalLeaderboardService private constructor() {
    
    companion object {
        private const val TAG = "GlobalLeaderboardService"
        private const val COLLECTION_LEADERBOARD = "leaderboard"
        private const val COLLECTION_CLASSIC_SCORES = "classic_scores"
        private const val MAX_LEADERBOARD_SIZE = 50
        
        /**
         * Volatile makes the assignment visible to other threads, so the unlocked first read in
         * getInstance sees a fully built instance.
         */
        @Volatile
        private var INSTANCE: GlobalLeaderboardService? = null
        
        fun getInstance(): GlobalLeaderboardService {
            return INSTANCE ?: synchronized(this) {
                // This second null check inside the lock means that two threads passing the first
                // check together still create only one instance.
                INSTANCE ?: GlobalLeaderboardService().also { INSTANCE = it }
            }
        }
    }
    
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    
    /**
     * Sign-in is skipped when a user already exists, so repeated calls keep the same anonymous
     * uid.
     */
    suspend fun initializeAuth(): Result<Unit> {
        return try {
            if (auth.currentUser == null) {
                auth.signInAnonymously().await()
                Log.d(TAG, "Anonymous authentication successful")
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Authentication failed", e)
            Result.failure(e)
        }
    }
    
    suspend fun submitScore(playerName: String, score: Int): Result<Unit> {
        return try {
            if (auth.currentUser == null) {
                // The Result of sign-in is not checked here. If sign-in fails, currentUser stays
                // null, the next line throws, and the catch turns that into a failure.
                initializeAuth()
            }
            
            val userId = auth.currentUser?.uid ?: throw Exception("User not authenticated")
            
            // The timestamp comes from the device clock through java.util.Date.
            val scoreData = hashMapOf(
                "playerId" to userId,
                "playerName" to playerName,
                "score" to score,
                "timestamp" to Date()
            )
            
            // add stores each call under a new generated id, so one player submitting twice leaves
            // two documents, and duplicates are only merged when reading.
            db.collection(COLLECTION_LEADERBOARD)
                .document(COLLECTION_CLASSIC_SCORES)
                .collection("scores")
                .add(scoreData)
                .await()
            
            Log.d(TAG, "Score submitted successfully: $score by $playerName")
            Result.success(Unit)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to submit score", e)
            Result.failure(e)
        }
    }
    
    /**
     * limit defaults to 50 and caps the number of distinct player names returned, not the number
     * of documents.
     */
    suspend fun getTopScores(limit: Int = MAX_LEADERBOARD_SIZE): Result<List<LeaderboardEntry>> {
        return try {
            // Get all scores and filter client-side for unique playerName
            val snapshot = db.collection(COLLECTION_LEADERBOARD)
                .document(COLLECTION_CLASSIC_SCORES)
                .collection("scores")
                .orderBy("score", Query.Direction.DESCENDING)
                .get()
                .await()
            
            // Filter to keep only the highest scoring entry for each playerName
            val topScoresPerPlayer = mutableMapOf<String, LeaderboardEntry>()
            
            // Worked case: documents Ann 900, Bob 700, Ann 500 become Ann 900 rank 1 and Bob 700
            // rank 2.
            for (doc in snapshot.documents) {
                // Documents without a playerName are skipped, and a missing score counts as 0.
                val playerName = doc.getString("playerName") ?: continue
                val scoreValue = doc.getLong("score")?.toInt() ?: 0
                
                val entry = LeaderboardEntry(
                    rank = 0, // Will be set later
                    playerName = playerName,
                    score = scoreValue,
                    gameMode = "Classic"
                )
                
                // Keep only the highest score for each playerName
                val existing = topScoresPerPlayer[playerName]
                // Because the check is strict, a tie keeps the entry seen first. Since documents
                // arrive in descending score order, the first entry seen per name is already its
                // best.
                if (existing == null || scoreValue > existing.score) {
                    topScoresPerPlayer[playerName] = entry
                }
            }
            
            // Sort by score descending and take only the requested limit
            val entries = topScoresPerPlayer.values
                .sortedByDescending { it.score }
                .take(limit)
                .mapIndexed { index, entry -> entry.copy(rank = index + 1) }
            
            Log.d(TAG, "Retrieved ${entries.size} top scores (unique per playerName)")
            Result.success(entries)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get top scores", e)
            Result.failure(e)
        }
    }
    
    /**
     * The comparison is strict, so other players with exactly this score do not push the rank
     * down. A score of 500 with only another 500 on the board gets rank 1.
     */
    suspend fun getPlayerRank(score: Int): Result<Int> {
        return try {
            // Rank is one more than the number of players with a higher score
            val snapshot = db.collection(COLLECTION_LEADERBOARD)
                .document(COLLECTION_CLASSIC_SCORES)
                .collection("scores")
                .whereGreaterThan("score", score)
                .get()
                .await()
            
            // Each player name above the score counts once, as on the board that getTopScores
            // builds. Three higher documents from two names give rank 3.
            val rank = snapshot.documents.mapNotNull { it.getString("playerName") }.distinct().size + 1
            
            Log.d(TAG, "Player rank for score $score: $rank")
            Result.success(rank)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get player rank", e)
            Result.failure(e)
        }
    }
    
    suspend fun isScoreQualified(score: Int): Result<Boolean> {
        return try {
            // First check if score makes it to top 50
            val topScoresResult = getTopScores(MAX_LEADERBOARD_SIZE)
            // A failure from getTopScores is passed through unchanged.
            if (topScoresResult.isFailure) {
                return Result.failure(topScoresResult.exceptionOrNull() 
                    ?: Exception("Failed to get scores"))
            }
            
            val topScores = topScoresResult.getOrNull() ?: emptyList()
            // With 50 names whose lowest score is 300, a score of 300 does not qualify but 301
            // does. With fewer than 50 names, every score qualifies, including 0.
            val isQualified = if (topScores.size >= MAX_LEADERBOARD_SIZE) {
                // Check if score is higher than the lowest score in top 50
                score > (topScores.lastOrNull()?.score ?: 0)
            } else {
                // Leaderboard not full, any score qualifies
                true
            }
            
            Log.d(TAG, "Score $score qualified for leaderboard: $isQualified")
            Result.success(isQualified)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check score qualification", e)
            Result.failure(e)
        }
    }
    
    /**
     * Keeps the 50 highest-scoring documents and deletes the rest. It counts documents rather than
     * names, so one player with several entries can fill several of the 50 slots. Errors are
     * logged and not rethrown.
     */
    private suspend fun cleanupOldScores() {
        try {
            val snapshot = db.collection(COLLECTION_LEADERBOARD)
                .document(COLLECTION_CLASSIC_SCORES)
                .collection("scores")
                .orderBy("score", Query.Direction.DESCENDING)
                .get()
                .await()
            
            if (snapshot.size() > MAX_LEADERBOARD_SIZE) {
                val documentsToDelete = snapshot.documents.drop(MAX_LEADERBOARD_SIZE)
                for (doc in documentsToDelete) {
                    // Deletes run one at a time. If one fails, the loop stops and the earlier
                    // deletions stay done.
                    doc.reference.delete().await()
                }
                Log.d(TAG, "Cleaned up ${documentsToDelete.size} old scores")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cleanup old scores", e)
        }
    }
}
