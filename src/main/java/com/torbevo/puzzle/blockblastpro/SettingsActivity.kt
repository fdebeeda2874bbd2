/*
 * Builds the settings screen: audio switches and volume sliders tied to the shared AudioManager,
 * cards that launch game modes, and buttons for sharing and info screens. onCreate sets the layout
 * and fetches AudioManager before initializeViews and setupAudioSettings, since those look up
 * views and read audio state. Volume is shown as 0–100 on the sliders and kept as 0.0–1.0 in
 * AudioManager, converted by multiplying or dividing by 100. Background music pauses in onPause
 * and resumes in onResume, following this screen in and out of the foreground.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.torbevo.puzzle.blockblastpro.audio.AudioManager

class SettingsActivity : AppCompatActivity() {
    
    /**
     * Set in onCreate; every listener and the onResume and onPause calls read it, so it must be
     * assigned before any of them run.
     */
    private lateinit var audioManager: AudioManager
    
    /**
     * These view fields are filled by initializeViews and only used after it returns.
     */
    private lateinit var backgroundMusicSwitch: Switch
    private lateinit var soundEffectsSwitch: Switch
    private lateinit var musicVolumeSeekBar: SeekBar
    private lateinit var soundVolumeSeekBar: SeekBar
    private lateinit var musicVolumeText: TextView
    private lateinit var soundVolumeText: TextView
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs the insets listener on the root content view before the layout is set.
        enableEdgeToEdge()
        setContentView(R.layout.activity_settings)
        
        // Initialize audio manager
        audioManager = AudioManager.getInstance(this)
        
        // initializeViews must run first because setupAudioSettings reads the lateinit view fields
        // it assigns.
        initializeViews()
        setupAudioSettings()
        setupGameModeCards()

        // Share Button
        val shareButton = findViewById<Button>(R.id.share_button)
        shareButton.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                // The text embeds this app's packageName, so the link always names the running
                // package.
                val shareText = "Check out Block Blast Pro! Download now: https://play.google.com/store/apps/details?id=$packageName"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            // resolveActivity is null when no app accepts plain-text ACTION_SEND; the toast
            // replaces a failing startActivity.
            if (shareIntent.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share Block Blast Pro via"))
            } else {
                android.widget.Toast.makeText(this, "No app found to share.", android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        // About Us
        val aboutUsButton = findViewById<Button>(R.id.about_us_button)
        // These info screens start without finish(), so Back returns to settings.
        aboutUsButton.setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        // Contact Us
        val contactUsButton = findViewById<Button>(R.id.contact_us_button)
        contactUsButton.setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
        }

        // Privacy Policy
        val privacyPolicyButton = findViewById<Button>(R.id.privacy_policy_button)
        privacyPolicyButton.setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }

        // Terms and Conditions
        val termsButton = findViewById<Button>(R.id.terms_button)
        termsButton.setOnClickListener {
            startActivity(Intent(this, TermsAndConditionsActivity::class.java))
        }
    }
    
    private fun initializeViews() {
        backgroundMusicSwitch = findViewById(R.id.background_music_switch)
        soundEffectsSwitch = findViewById(R.id.sound_effects_switch)
        musicVolumeSeekBar = findViewById(R.id.music_volume_seekbar)
        soundVolumeSeekBar = findViewById(R.id.sound_volume_seekbar)
        musicVolumeText = findViewById(R.id.music_volume_text)
        soundVolumeText = findViewById(R.id.sound_volume_text)
    }
    
    private fun setupAudioSettings() {
        // Set initial states from audioManager
        backgroundMusicSwitch.isChecked = audioManager.isBackgroundMusicEnabled()
        // States and progress are set before any listener is attached below, so loading them does
        // not write back to AudioManager.
        soundEffectsSwitch.isChecked = audioManager.isSoundEffectsEnabled()
        
        // toInt truncates: a stored volume of 0.755 becomes 75 on the slider and label.
        val musicVolumePercent = (audioManager.getMusicVolume() * 100).toInt()
        val soundVolumePercent = (audioManager.getSoundVolume() * 100).toInt()
        
        musicVolumeSeekBar.progress = musicVolumePercent
        soundVolumeSeekBar.progress = soundVolumePercent
        
        updateVolumeTexts(musicVolumePercent, soundVolumePercent)
        
        // Background music switch listener
        backgroundMusicSwitch.setOnCheckedChangeListener { _, isChecked ->
            audioManager.setBackgroundMusicEnabled(isChecked)
        }
        
        // Sound effects switch listener
        soundEffectsSwitch.setOnCheckedChangeListener { _, isChecked ->
            audioManager.setSoundEffectsEnabled(isChecked)
        }
        
        // Music volume seekbar listener
        musicVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags reach AudioManager; programmatic progress changes are ignored.
                if (fromUser) {
                    // Progress 40 becomes 0.4f.
                    val volume = progress / 100f
                    audioManager.setMusicVolume(volume)
                    // Passes the other slider's current progress so both labels stay correct after
                    // a change.
                    updateVolumeTexts(progress, soundVolumeSeekBar.progress)
                }
            }
            
            // Volume is applied continuously in onProgressChanged, so touch start and stop need no
            // action.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        
        // Sound volume seekbar listener
        soundVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val volume = progress / 100f
                    audioManager.setSoundVolume(volume)
                    // Mirrors the music slider, updating the sound label and keeping the music
                    // one.
                    updateVolumeTexts(musicVolumeSeekBar.progress, progress)
                }
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }
    
    /**
     * Labels show the integer percent, matching slider progress.
     */
    private fun updateVolumeTexts(musicPercent: Int, soundPercent: Int) {
        musicVolumeText.text = "$musicPercent%"
        soundVolumeText.text = "$soundPercent%"
    }
    
    private fun setupGameModeCards() {
        // Classic Mode
        findViewById<androidx.cardview.widget.CardView>(R.id.classic_mode_card).setOnClickListener {
            // The click sound plays before the new activity starts.
            audioManager.playButtonClickSound()
            val intent = Intent(this, MainActivity::class.java)
            // GAME_MODE carries CLASSIC, LEVEL, DAILY_CHALLENGE or TIME_ATTACK as plain strings;
            // the receiving side has to compare against these exact values.
            intent.putExtra("GAME_MODE", "CLASSIC")
            startActivity(intent)
            // finish() removes settings from the back stack, so Back from the game does not return
            // here; the four mode cards do this, the last two cards do not.
            finish()
        }
        
        // Level Mode
        findViewById<androidx.cardview.widget.CardView>(R.id.level_mode_card).setOnClickListener {
            audioManager.playButtonClickSound()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("GAME_MODE", "LEVEL")
            startActivity(intent)
            finish()
        }
        
        // Daily Challenge
        findViewById<androidx.cardview.widget.CardView>(R.id.daily_challenge_card).setOnClickListener {
            audioManager.playButtonClickSound()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("GAME_MODE", "DAILY_CHALLENGE")
            startActivity(intent)
            finish()
        }
        
        // Time Attack
        findViewById<androidx.cardview.widget.CardView>(R.id.time_attack_card).setOnClickListener {
            audioManager.playButtonClickSound()
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("GAME_MODE", "TIME_ATTACK")
            startActivity(intent)
            finish()
        }
        
        // Your Level
        findViewById<androidx.cardview.widget.CardView>(R.id.your_level_card).setOnClickListener {
            audioManager.playButtonClickSound()
            // No extra and no finish(), so level selection opens above settings.
            val intent = Intent(this, LevelSelectionActivity::class.java)
            startActivity(intent)
        }
        
        // Leaderboard
        findViewById<androidx.cardview.widget.CardView>(R.id.leaderboard_card).setOnClickListener {
            audioManager.playButtonClickSound()
            val intent = Intent(this, LeaderboardActivity::class.java)
            startActivity(intent)
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Resumes music when this screen returns to the foreground.
        audioManager.resumeBackgroundMusic()
    }
    
    override fun onPause() {
        super.onPause()
        // Pauses music whenever this screen leaves the foreground, including when a mode card
        // starts MainActivity.
        audioManager.pauseBackgroundMusic()
    }
    
    /**
     * Lets content draw behind the status and navigation bars, then pads the root content view by
     * the bar insets so views stay clear of them.
     */
    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
    }
}
