/*
 * Exercises SettingsActivity through its views: the audio switch and seek bars, which write to the
 * AudioManager singleton and persist, the mode and screen cards, which start other activities, and
 * the share button. Each test releases the singleton first, so the manager is rebuilt from stored
 * settings as in a fresh process. Releasing it again in the middle of a test shows which values
 * come back from storage. Started activities are read back as intents and, where the next screen
 * is needed, built from those intents.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbevo.puzzle.blockblastpro.audio.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun freshAudioManager() {
        TestHost.start()
        // The manager is a process-wide singleton: start each test as a new process would.
        AudioManager.getInstance(context).release()
    }

    /**
     * Reaches settings through the game's settings button and builds SettingsActivity from the
     * intent that click started.
     */
    private fun openSettings(): SettingsActivity {
        val game = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        game.findViewById<View>(R.id.settings_button).performClick()
        val opened = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(SettingsActivity::class.java, opened).setup().get()
    }

    private fun drag(settings: Activity, seekBarId: Int, progress: Int) {
        val seekBar = settings.findViewById<SeekBar>(seekBarId)
        seekBar.progress = progress
        // Progress set from code is not a user change; calling the listener with fromUser true is
        // how a drag reaches the settings code.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, progress, true)
    }

    private fun opens(settings: Activity, viewId: Int): Intent {
        settings.findViewById<View>(viewId).performClick()
        // Pops the next started intent, which is null when the click started nothing.
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun audioSettingsApplyAtOnceAndPersistAndEachEntryOpensItsScreen() {
        val settings = openSettings()
        val audio = AudioManager.getInstance(context)
        val music = settings.findViewById<Switch>(R.id.background_music_switch)
        assertTrue(music.isChecked)
        // The defaults seen here are music on and a music volume of 70.
        assertEquals(70, settings.findViewById<SeekBar>(R.id.music_volume_seekbar).progress)

        music.performClick()
        assertFalse(audio.isBackgroundMusicEnabled())
        drag(settings, R.id.sound_volume_seekbar, 40)
        // Progress 40 becomes a volume of 0.4f, the percentage over 100, and the label shows 40%.
        assertEquals(0.4f, audio.getSoundVolume())
        assertEquals("40%", settings.findViewById<TextView>(R.id.sound_volume_text).text.toString())

        // A new process: the singleton is gone, the stored settings are not.
        audio.release()
        // A fresh screen reads the stored settings back: music off, sound at 40 and music still at
        // its default 70%.
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<Switch>(R.id.background_music_switch).isChecked)
        assertEquals(40, reopened.findViewById<SeekBar>(R.id.sound_volume_seekbar).progress)
        assertEquals("70%", reopened.findViewById<TextView>(R.id.music_volume_text).text.toString())

        val modes = mapOf(
            R.id.classic_mode_card to "CLASSIC", R.id.level_mode_card to "LEVEL",
            R.id.daily_challenge_card to "DAILY_CHALLENGE", R.id.time_attack_card to "TIME_ATTACK"
        )
        for ((card, mode) in modes) {
            // A new screen is built for each card, because each mode card finishes the screen it
            // was opened from.
            val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            val game = opens(screen, card)
            assertEquals(MainActivity::class.java.name, game.component!!.className)
            assertEquals(mode, game.getStringExtra("GAME_MODE"))
            assertTrue(screen.isFinishing)
        }

        // The level and leaderboard cards open their screens but, unlike the mode cards, leave
        // settings open.
        val levels = opens(reopened, R.id.your_level_card)
        val levelList = Robolectric.buildActivity(LevelSelectionActivity::class.java, levels).setup().get()
        assertEquals(20, levelList.findViewById<RecyclerView>(R.id.levels_recyclerview).adapter!!.itemCount)
        val board = opens(reopened, R.id.leaderboard_card)
        val leaderboard = Robolectric.buildActivity(LeaderboardActivity::class.java, board).setup().get()
        assertEquals("Classic leaderboard", leaderboard.findViewById<TextView>(R.id.title_textview).text.toString())
        assertFalse(reopened.isFinishing)
    }

    @Test
    fun shareOpensAChooserWithTheStoreLinkOrSaysNoAppFound() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.share_button).performClick()
        // With no app to take a plain-text send, the button only shows a toast and starts nothing.
        assertEquals("No app found to share.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(settings).nextStartedActivity)

        val sender = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.chat"; name = "Send" } }
        // Registers one activity for a plain-text ACTION_SEND, so the share resolves.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), sender)
        val chooser = opens(settings, R.id.share_button)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, and that intent's text ends with the store details
        // link for the app's package.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text doubles as the failure message, so a mismatch prints it.
        assertTrue(text, text.endsWith("details?id=com.torbevo.puzzle.blockblastpro"))
    }

    @Test
    fun aProgressSetByCodeWritesNoVolume() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Progress set by code reaches the listener with fromUser false, so the music volume stays
        // 0.7 and its label stays 70%.
        settings.findViewById<SeekBar>(R.id.music_volume_seekbar).progress = 10
        assertEquals(0.7f, AudioManager.getInstance(context).getMusicVolume())
        assertEquals("70%", settings.findViewById<TextView>(R.id.music_volume_text).text.toString())
    }
}
