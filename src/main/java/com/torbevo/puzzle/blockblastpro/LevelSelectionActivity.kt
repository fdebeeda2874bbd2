/*
 * Offers a 4-column grid of levels based on the saved current level. A tap plays a click sound,
 * opens MainActivity with the chosen level as the START_LEVEL extra, and closes this screen. Music
 * follows the screen's pause and resume.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbevo.puzzle.blockblastpro.audio.AudioManager
import com.torbevo.puzzle.blockblastpro.ui.LevelAdapter

class LevelSelectionActivity : AppCompatActivity() {

    private lateinit var levelsRecyclerView: RecyclerView
    private lateinit var levelAdapter: LevelAdapter
    private lateinit var audioManager: AudioManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_level_selection)
        audioManager = AudioManager.getInstance(this)

        levelsRecyclerView = findViewById(R.id.levels_recyclerview)

        val currentLevel = getCurrentLevel()
        // For example, a saved level of 3 gives 22 levels in the list.
        val totalLevels = currentLevel + 19 // Show current and next 19 levels

        levelAdapter = LevelAdapter(totalLevels, currentLevel) { levelNumber ->
            audioManager.playButtonClickSound()
            val intent = Intent(this, MainActivity::class.java).apply {
                putExtra("START_LEVEL", levelNumber)
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // removed instead of another copy being stacked on top.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            // Finishing removes this screen, so going back does not return to level selection.
            finish()
        }

        levelsRecyclerView.adapter = levelAdapter
        levelsRecyclerView.layoutManager = GridLayoutManager(this, 4)
    }

    override fun onResume() {
        super.onResume()
        audioManager.resumeBackgroundMusic()
    }

    override fun onPause() {
        super.onPause()
        audioManager.pauseBackgroundMusic()
    }

    private fun getCurrentLevel(): Int {
        val sharedPreferences = getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)
        // Defaults to 1 when nothing is saved, so a new player sees 20 levels.
        return sharedPreferences.getInt("current_level", 1)
    }

    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
}
