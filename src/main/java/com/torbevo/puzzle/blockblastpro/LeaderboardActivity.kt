/*
 * Shows a global Classic leaderboard and switches among three panels: a loading view, an error
 * view with a retry button, and the score list. onCreate wires up the views and starts the first
 * load. Each load runs on a main-thread coroutine scope. It first sets up auth with the
 * leaderboard service, then fetches scores, and ends by calling exactly one of the show methods.
 * Background music pauses and resumes with the screen.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbevo.puzzle.blockblastpro.audio.AudioManager
import com.torbevo.puzzle.blockblastpro.model.LeaderboardEntry
import com.torbevo.puzzle.blockblastpro.service.GlobalLeaderboardService
import com.torbevo.puzzle.blockblastpro.ui.LeaderboardAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LeaderboardActivity : AppCompatActivity() {

    private lateinit var audioManager: AudioManager
    private lateinit var globalLeaderboardService: GlobalLeaderboardService
    private lateinit var leaderboardAdapter: LeaderboardAdapter
    private lateinit var leaderboardRecyclerView: RecyclerView
    private lateinit var loadingView: View
    private lateinit var errorView: View
    /**
     * Uses the main dispatcher, so code launched here can set view visibility and text directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_leaderboard)
        audioManager = AudioManager.getInstance(this)
        globalLeaderboardService = GlobalLeaderboardService.getInstance()

        leaderboardRecyclerView = findViewById(R.id.leaderboard_recyclerview)
        loadingView = findViewById(R.id.loading_view)
        errorView = findViewById(R.id.error_view)
        auth = FirebaseAuth.getInstance()


        // The title is always the Classic one, whatever mode the player last used.
        findViewById<TextView>(R.id.title_textview).text = getString(R.string.classic_leaderboard_title)

        // A retry runs the whole load again, auth included. Tapping while a load is running starts
        // a second coroutine, and whichever finishes last sets the panel shown.
        findViewById<Button>(R.id.retry_button).setOnClickListener {
            loadGlobalLeaderboard()
        }

        // Always load global leaderboard for Classic mode
        loadGlobalLeaderboard()
    }

    override fun onResume() {
        super.onResume()
        audioManager.resumeBackgroundMusic()
    }

    override fun onPause() {
        super.onPause()
        audioManager.pauseBackgroundMusic()
    }

    override fun onDestroy() {
        // A load still running is dropped with the screen, so it does not touch detached views.
        coroutineScope.cancel()
        super.onDestroy()
    }

    private fun getLeaderboard(): List<LeaderboardEntry> {
        val sharedPreferences = getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)
        val leaderboardJson = sharedPreferences.getString("leaderboard", "[]")
        val type = object : TypeToken<List<LeaderboardEntry>>() {}.type
        val allEntries: List<LeaderboardEntry> = Gson().fromJson(leaderboardJson, type) ?: emptyList()
        return allEntries.filter { it.gameMode == "Classic" }
    }

    private fun loadGlobalLeaderboard() {
        // The loading panel is shown before the coroutine starts, so it appears at once even if
        // the service answers quickly.
        showLoading()

        coroutineScope.launch {
            try {
                // Scores are fetched only after auth succeeds. A failed auth result shows the
                // error panel and ends the coroutine without a score request.
                val authResult = globalLeaderboardService.initializeAuth()
                if (authResult.isFailure) {
                    showError("Authentication failed")
                    return@launch
                }

                // Passes 50 as the count. Any non-success result shows a generic error message.
                val result = globalLeaderboardService.getTopScores(50)
                if (result.isSuccess) {
                    // A success that holds no list shows an empty leaderboard, not the error
                    // panel.
                    val entries = result.getOrNull() ?: emptyList()
                    showLeaderboard(entries)
                } else {
                    showError("Failed to load leaderboard")
                }
            } catch (e: Exception) {
                // Any exception thrown by auth or fetching ends in the error panel. When the
                // exception has no message, the text reads "Network error: null".
                showError("Network error: " + e.message)
            }
        }
    }

    /**
     * Each of the three show methods leaves exactly one of the loading, error and list views
     * visible.
     */
    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        leaderboardRecyclerView.visibility = View.GONE
    }

    private fun showError(message: String) {
        loadingView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        leaderboardRecyclerView.visibility = View.GONE
        // The message view is looked up on every call rather than cached in a field.
        findViewById<TextView>(R.id.error_message).text = message
    }

    private fun showLeaderboard(entries: List<LeaderboardEntry>) {
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE
        leaderboardRecyclerView.visibility = View.VISIBLE

        // Every successful load builds a new adapter and layout manager, so the list is replaced,
        // not updated.
        leaderboardAdapter = LeaderboardAdapter(entries)
        leaderboardRecyclerView.adapter = leaderboardAdapter
        leaderboardRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Draws behind the system bars, then pads the content root by the bar insets so nothing sits
     * under them. The insets are returned unconsumed, so child views still receive them.
     */
    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
}
