/*
 * Robolectric tests for the daily challenge and time-attack modes of MainActivity, which launch
 * chooses through the GAME_MODE extra. Before each test TestHost.start runs and a consent choice
 * is stored, and dealt lists the Block of each tray piece so two deals can be compared.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torbevo.puzzle.blockblastpro.ui.BlockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameModesTest {

    @Before
    fun returningPlayer() {
        TestHost.start()
        // The consent choice is kept, so the only dialogs are the game's own.
        RuntimeEnvironment.getApplication().getSharedPreferences("BlockBlastPro", 0).edit().putBoolean("personalized_ads", false).commit()
    }

    private fun launch(mode: String): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("GAME_MODE", mode)
        // setup runs the activity through onCreate and onResume, so the pieces are dealt and any
        // timer has started when this returns.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun dealt(game: MainActivity): List<Any> {
        val pieces = game.findViewById<LinearLayout>(R.id.block_pieces_layout)
        return (0 until pieces.childCount).map { (pieces.getChildAt(it) as BlockView).block!! }
    }

    @Test
    fun dailyGamesOfOneDateDealTheSamePieces() {
        val first = launch("DAILY_CHALLENGE")
        // A classic game in between draws from the same random source. The test passes only if the
        // daily deal sets its seed again from the date.
        launch("CLASSIC")
        val second = launch("DAILY_CHALLENGE")
        // Holds only when both launches fall on the same date.
        assertEquals(dealt(first), dealt(second))
        assertEquals("Daily challenge", second.findViewById<TextView>(R.id.game_mode_textview).text.toString())
    }

    @Test
    fun timeAttackCountsDownTwoMinutesThenEndsTheGame() {
        // The test advances the main looper by clock time to step the CountDownTimer.
        val looper = shadowOf(Looper.getMainLooper())
        val timer = launch("TIME_ATTACK").findViewById<TextView>(R.id.timer_textview)
        assertEquals(View.VISIBLE, timer.visibility)
        assertEquals("2:00", timer.text.toString())
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals("1:30", timer.text.toString())
        // There is no dialog at 1:30, because the game-over dialog comes only from onFinish.
        assertEquals(null, ShadowDialog.getLatestDialog())

        // 30 plus 90 seconds makes the full two minutes, so onFinish runs.
        looper.idleFor(Duration.ofSeconds(90))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Restart calls startGame, which starts a new two-minute timer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals("2:00", timer.text.toString())

        // Other modes hide the timer.
        assertEquals(View.GONE, launch("CLASSIC").findViewById<TextView>(R.id.timer_textview).visibility)
    }
}
