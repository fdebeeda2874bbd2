/*
 * Gives each information page the same behaviour: it shows the layout id passed to the constructor
 * and draws it edge to edge, with padding that keeps the content clear of the system bars. It also
 * pauses the background music when the page pauses and resumes it when the page resumes, through
 * the AudioManager instance from getInstance. Subclasses supply only their layout.
 */
package com.torbevo.puzzle.blockblastpro

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.torbevo.puzzle.blockblastpro.audio.AudioManager

/**
 * A page of plain text opened from the settings: About us, Contact us, Privacy policy and Terms.
 */
open class InfoPageActivity(private val layoutId: Int) : AppCompatActivity() {

    /**
     * Set in onCreate, which runs before onResume, so the music calls in onResume and onPause
     * always find it initialised.
     */
    private lateinit var audioManager: AudioManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(layoutId)
        audioManager = AudioManager.getInstance(this)
    }

    override fun onResume() {
        super.onResume()
        audioManager.resumeBackgroundMusic()
    }

    override fun onPause() {
        super.onPause()
        audioManager.pauseBackgroundMusic()
    }

    private fun enableEdgeToEdge() {
        // Once the window stops fitting system windows, the content runs under the status and
        // navigation bars, so the listener below adds their sizes back as padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Returns the insets as given, so they are not marked as consumed.
            insets
        }
    }
}
