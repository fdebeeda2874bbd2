/*
 * Holds one process-wide audio object that plays looping background music through a MediaPlayer
 * and short effects through a SoundPool. Its on/off switches and volumes persist in
 * SharedPreferences. Construction loads the saved settings and then queues every effect into the
 * pool. Start creates the music player lazily, pause and resume act on it, and stop releases it.
 * Effect methods check their flag and pass an ID to playSound, setters write all settings back
 * together, and release tears everything down and clears the singleton.
 */
package com.torbevo.puzzle.blockblastpro.audio

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.util.Log
import com.torbevo.puzzle.blockblastpro.R

class AudioManager private constructor(private val context: Context) {

    companion object {
        /**
         * Volatile makes a write from one thread visible to the unlocked first read in getInstance
         * on another thread.
         */
        @Volatile
        private var INSTANCE: AudioManager? = null

        /**
         * The unlocked read skips the lock once an instance exists, and the second read inside
         * synchronized stops two racing callers from both constructing one. The application
         * context is stored, so the instance does not hold the Activity that first asked for it.
         */
        fun getInstance(context: Context): AudioManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AudioManager(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * These keys are shared by loadSettings and saveSettings; renaming one makes existing
         * installs fall back to its default.
         */
        private const val PREFS_NAME = "AudioSettings"
        private const val KEY_BACKGROUND_MUSIC_ENABLED = "background_music_enabled"
        private const val KEY_SOUND_EFFECTS_ENABLED = "sound_effects_enabled"
        private const val KEY_MUSIC_VOLUME = "music_volume"
        private const val KEY_SOUND_VOLUME = "sound_volume"
        private const val TAG = "AudioManager"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private var mediaPlayer: MediaPlayer? = null
    private var soundPool: SoundPool? = null
    /**
     * SoundPool IDs for each effect; 0 means no ID was assigned, which is what any load skipped
     * after an exception leaves.
     */
    private var blockPlaceSound: Int = 0
    private var blockClearSound: Int = 0
    private var comboSound: Int = 0
    private var gameOverSound: Int = 0
    private var levelCompleteSound: Int = 0
    private var buttonClickSound: Int = 0
    private var blockSelectSound: Int = 0
    private var backgroundMusicEnabled = true
    private var soundEffectsEnabled = true
    private var backgroundMusicVolume = 0.7f
    private var soundEffectsVolume = 1.0f

    // Compliment sounds map
    private val complimentSounds = mutableMapOf<String, Int>()

    init {
        loadSettings()
        initializeSoundPool()
    }

    private fun loadSettings() {
        backgroundMusicEnabled = prefs.getBoolean(KEY_BACKGROUND_MUSIC_ENABLED, true)
        soundEffectsEnabled = prefs.getBoolean(KEY_SOUND_EFFECTS_ENABLED, true)
        backgroundMusicVolume = prefs.getFloat(KEY_MUSIC_VOLUME, 0.7f)
        soundEffectsVolume = prefs.getFloat(KEY_SOUND_VOLUME, 1.0f)
    }

    private fun saveSettings() {
        // apply() updates memory at once and writes to disk in the background. All four values are
        // written on every change.
        prefs.edit().apply {
            putBoolean(KEY_BACKGROUND_MUSIC_ENABLED, backgroundMusicEnabled)
            putBoolean(KEY_SOUND_EFFECTS_ENABLED, soundEffectsEnabled)
            putFloat(KEY_MUSIC_VOLUME, backgroundMusicVolume)
            putFloat(KEY_SOUND_VOLUME, soundEffectsVolume)
            apply()
        }
    }

    private fun initializeSoundPool() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // At most 10 effects sound together; beyond that SoundPool drops a stream by priority, and
        // every play here uses priority 1.
        soundPool = SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(audioAttributes)
            .build()

        soundPool?.let { pool ->
            try {
                // load returns an ID at once but decodes in the background, so a play soon after
                // construction may be silent. If one load throws, the remaining lines are skipped,
                // leaving their fields at 0 and their map keys absent.
                blockPlaceSound = pool.load(context, R.raw.block_place, 1)
                blockClearSound = pool.load(context, R.raw.block_clear, 1)
                comboSound = pool.load(context, R.raw.combo, 1)
                gameOverSound = pool.load(context, R.raw.game_over, 1)
                levelCompleteSound = pool.load(context, R.raw.level_complete, 1)
                buttonClickSound = pool.load(context, R.raw.button_click, 1)
                blockSelectSound = pool.load(context, R.raw.block_select, 1)
                // Keys must match exactly the strings used in playComplimentSound and by callers
                // of playComplimentSoundByName, including each trailing exclamation mark.
                complimentSounds["Good!"] = pool.load(context, R.raw.compliment_good, 1)
                complimentSounds["Amazing"] = pool.load(context, R.raw.compliment_amazing, 1)
                complimentSounds["Sweet!"] = pool.load(context, R.raw.compliment_sweet, 1)
                complimentSounds["Awesome!"] = pool.load(context, R.raw.compliment_awesome, 1)
                complimentSounds["Great!"] = pool.load(context, R.raw.compliment_great, 1)
                complimentSounds["Super!"] = pool.load(context, R.raw.compliment_super, 1)
                complimentSounds["Excellent"] = pool.load(context, R.raw.compliment_excellent, 1)
                complimentSounds["Wow!"] = pool.load(context, R.raw.compliment_wow, 1)
                complimentSounds["Brilliant!"] = pool.load(context, R.raw.compliment_brilliant, 1)
                complimentSounds["Unbelievable"] = pool.load(context, R.raw.compliment_unbelievable, 1)
                complimentSounds["Unstoppable!"] = pool.load(context, R.raw.compliment_unstoppable, 1)
                complimentSounds["Godlike!"] = pool.load(context, R.raw.compliment_godlike, 1)
            } catch (e: Exception) {
                Log.w(TAG, "Some sound effects could not be loaded: ${e.message}")
            }
        }

    }

    // Background Music Methods
    fun startBackgroundMusic() {
        if (!backgroundMusicEnabled) return

        try {
            if (mediaPlayer == null) {
                // MediaPlayer.create returns null when the resource cannot be prepared;
                // mediaPlayer then stays null and the start below is skipped.
                mediaPlayer = MediaPlayer.create(context, R.raw.background_music)?.apply {
                    isLooping = true
                    setVolume(backgroundMusicVolume, backgroundMusicVolume)
                }
            }
            mediaPlayer?.let { player ->
                if (!player.isPlaying) {
                    player.start()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error starting background music: ${e.message}")
        }
    }

    fun stopBackgroundMusic() {
        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    // A stopped MediaPlayer cannot start again without preparing, so it is
                    // released and the field cleared. The next startBackgroundMusic builds a new
                    // player that begins the track from the start.
                    player.stop()
                }
                player.release()
            }
            mediaPlayer = null
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping background music: ${e.message}")
        }
    }

    fun pauseBackgroundMusic() {
        try {
            // pause keeps the playback position, so resumeBackgroundMusic continues from the same
            // point.
            mediaPlayer?.pause()
        } catch (e: Exception) {
            Log.e(TAG, "Error pausing background music: ${e.message}")
        }
    }

    fun resumeBackgroundMusic() {
        // Unlike startBackgroundMusic, this never creates a player. If the player was released by
        // stopBackgroundMusic or never started, nothing plays until start is called.
        if (!backgroundMusicEnabled) return

        try {
            mediaPlayer?.let { player ->
                if (!player.isPlaying) {
                    player.start()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error resuming background music: ${e.message}")
        }
    }

    // Sound Effects Methods
    fun playBlockPlaceSound() {
        // Each effect method checks the flag itself, so turning effects off silences every effect
        // from its next call.
        if (!soundEffectsEnabled) return
        playSound(blockPlaceSound)
    }

    fun playBlockClearSound() {
        if (!soundEffectsEnabled) return
        playSound(blockClearSound)
    }

    fun playComboSound() {
        if (!soundEffectsEnabled) return
        playSound(comboSound)
    }

    fun playGameOverSound() {
        if (!soundEffectsEnabled) return
        playSound(gameOverSound)
    }

    fun playLevelCompleteSound() {
        if (!soundEffectsEnabled) return
        playSound(levelCompleteSound)
    }

    fun playButtonClickSound() {
        if (!soundEffectsEnabled) return
        playSound(buttonClickSound)
    }

    fun playBlockSelectSound() {
        if (!soundEffectsEnabled) return
        playSound(blockSelectSound)
    }

    fun playComplimentSound(index: Int) {
        if (!soundEffectsEnabled) return
        // Pick the compliment sound for the given index; unknown indexes fall back to "Good!"
        val complimentSoundId = when (index) {
            // Indexes 1 to 12 follow load order; for example 8 picks "Wow!", while 0, negative
            // values or 13 and up take the else branch.
            1 -> complimentSounds["Good!"]
            2 -> complimentSounds["Amazing"]
            3 -> complimentSounds["Sweet!"]
            4 -> complimentSounds["Awesome!"]
            5 -> complimentSounds["Great!"]
            6 -> complimentSounds["Super!"]
            7 -> complimentSounds["Excellent"]
            8 -> complimentSounds["Wow!"]
            9 -> complimentSounds["Brilliant!"]
            10 -> complimentSounds["Unbelievable"]
            11 -> complimentSounds["Unstoppable!"]
            12 -> complimentSounds["Godlike!"]
            else -> complimentSounds["Good!"]
        }
        // Null means the key is absent after a failed load, and 0 means no ID; neither is passed
        // to the pool.
        if (complimentSoundId != null && complimentSoundId != 0) {
            playSound(complimentSoundId)
        }
    }

    fun playComplimentSoundByName(name: String) {
        if (!soundEffectsEnabled) return
        // The lookup is exact and case-sensitive, so "Amazing!" or "good!" finds nothing and plays
        // nothing.
        val soundId = complimentSounds[name]
        if (soundId != null && soundId != 0) {
            playSound(soundId)
        }
    }

    private fun playSound(soundId: Int) {
        try {
            // After the ID come left and right volume, priority 1, loop 0 for one play and rate
            // 1.0 for normal speed. Volume is read on each call, so setSoundVolume applies from
            // the next effect. Nothing plays once the pool is released.
            soundPool?.play(
                soundId,
                soundEffectsVolume,
                soundEffectsVolume,
                1, 0, 1.0f
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error playing sound: ${e.message}")
        }
    }

    // Settings Methods
    fun setBackgroundMusicEnabled(enabled: Boolean) {
        // The flag is saved before the player changes, so the choice persists even if starting or
        // stopping the music fails and is only logged.
        backgroundMusicEnabled = enabled
        saveSettings()
        if (enabled) {
            startBackgroundMusic()
        } else {
            stopBackgroundMusic()
        }
    }

    fun setSoundEffectsEnabled(enabled: Boolean) {
        // Only gates later play calls; effects already sounding are not stopped.
        soundEffectsEnabled = enabled
        saveSettings()
    }

    fun setMusicVolume(volume: Float) {
        // Clamped to 0..1, so 1.5 stores 1.0 and -0.2 stores 0.0. A live player takes the new
        // volume at once, and a later player reads it when created.
        backgroundMusicVolume = volume.coerceIn(0f, 1f)
        saveSettings()
        mediaPlayer?.setVolume(backgroundMusicVolume, backgroundMusicVolume)
    }

    fun setSoundVolume(volume: Float) {
        soundEffectsVolume = volume.coerceIn(0f, 1f)
        saveSettings()
    }

    fun isBackgroundMusicEnabled(): Boolean = backgroundMusicEnabled
    fun isSoundEffectsEnabled(): Boolean = soundEffectsEnabled
    fun getMusicVolume(): Float = backgroundMusicVolume
    fun getSoundVolume(): Float = soundEffectsVolume

    fun release() {
        // Clearing INSTANCE makes the next getInstance build a new object with a fresh pool. A
        // caller still holding this one gets no effects, since playSound finds the pool null.
        stopBackgroundMusic()
        soundPool?.release()
        soundPool = null
        INSTANCE = null
    }
}
