/*
 * Tests level mode across LevelSelectionActivity, MainActivity and LevelManager: unlocking,
 * resuming the saved level, counting goals and how levels scale. goalCounts reads the goal row as
 * pairs of item view and count label. placeClearing colours the board around a piece so that
 * placing it at (0, 0) clears its rows and any columns given. playUntilDialog repeats such moves
 * until a level-complete or game-over dialog shows. Each test starts by running TestHost.start and
 * storing a consent choice.
 */
package com.torbevo.puzzle.blockblastpro

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torbevo.puzzle.blockblastpro.model.SpecialItem
import com.torbevo.puzzle.blockblastpro.ui.BlockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LevelModeTest {

    /**
     * The same preferences file MainActivity reads and writes, so the tests can set and check the
     * saved level.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)

    @Before
    fun returningPlayer() {
        TestHost.start()
        // The consent choice is kept, so the only dialogs are the game's own.
        prefs.edit().putBoolean("personalized_ads", false).commit()
    }

    /**
     * Adapter position is the level minus one, so level 1 is position 0.
     */
    private fun levelItem(list: Activity, level: Int): View =
        list.findViewById<RecyclerView>(R.id.levels_recyclerview).findViewHolderForAdapterPosition(level - 1)!!.itemView

    private fun isLocked(list: Activity, level: Int) = levelItem(list, level).findViewById<View>(R.id.lock_icon).visibility == View.VISIBLE

    private fun pieceViews(game: MainActivity): List<BlockView> {
        val pieces = game.findViewById<LinearLayout>(R.id.block_pieces_layout)
        return (0 until pieces.childCount).map { pieces.getChildAt(it) as BlockView }
    }

    private fun goalCounts(game: MainActivity): Map<SpecialItem, Int> {
        val goals = game.findViewById<LinearLayout>(R.id.level_goals_layout)
        // Children come in pairs, an item view and then its count, in the order updateGoals adds
        // them.
        return (0 until goals.childCount step 2).associate {
            (goals.getChildAt(it) as BlockView).block!!.specialItemType!! to (goals.getChildAt(it + 1) as TextView).text.toString().toInt()
        }
    }

    /** Taps a piece onto (0, 0) after filling the rest of its rows, and of extra columns, so they clear. */
    private fun placeClearing(game: MainActivity, piece: BlockView, columns: List<Int> = emptyList()) {
        val block = piece.block!!
        for (r in 0 until 9) for (c in 0 until 9) {
            // Cells the piece itself fills are left free, so the piece fits.
            val underPiece = r < block.height && c < block.width && block.shape[r][c]
            // Colours every other cell in the piece's rows and in the given columns. For example,
            // a 2x2 piece gets columns 2 to 8 of rows 0 and 1 filled, so placing it completes both
            // rows.
            if (!underPiece && (r < block.height || c in columns)) game.grid.cells[r][c].color = R.color.block_red
        }
        piece.performClick()
        // Child 0 of the board is cell (0, 0).
        game.findViewById<android.widget.GridLayout>(R.id.game_grid).getChildAt(0).performClick()
    }

    /** Plays the dealt pieces, item carriers first, until a dialog comes up. */
    private fun playUntilDialog(game: MainActivity): AlertDialog {
        // Capped at 40 moves, so a level that never ends fails the test instead of looping.
        repeat(40) {
            // maxBy returns the first item carrier if there is one, and otherwise the first piece.
            placeClearing(game, pieceViews(game).maxBy { if (it.block!!.specialItemType != null) 1 else 0 })
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) return dialog as AlertDialog
        }
        throw AssertionError("no dialog")
    }

    @Test
    fun levelOnePlayedToItsGoalsUnlocksLevelTwo() {
        val list = Robolectric.buildActivity(LevelSelectionActivity::class.java).setup().get()
        assertEquals(20, list.findViewById<RecyclerView>(R.id.levels_recyclerview).adapter!!.itemCount)
        // With no level saved, 20 levels are listed and only level 1 is open.
        assertTrue(!isLocked(list, 1) && (2..12).all { isLocked(list, it) })
        // A locked level cannot be opened.
        levelItem(list, 2).performClick()
        // nextStartedActivity is null because the click on a locked level started nothing.
        assertNull(shadowOf(list).nextStartedActivity)

        levelItem(list, 1).performClick()
        val opened = shadowOf(list).nextStartedActivity
        // The list passes the level as START_LEVEL, which puts MainActivity into level mode.
        assertEquals(1, opened.getIntExtra("START_LEVEL", 0))
        val game = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        assertEquals(LevelManager.generateLevel(1).goals, goalCounts(game))

        val done = playUntilDialog(game)
        // Level 2 is saved before the dialog's button is pressed.
        assertEquals(2, prefs.getInt("current_level", 1))
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Next level restarts in the same activity with level 2's goals.
        assertEquals("Level 2", game.findViewById<TextView>(R.id.game_mode_textview).text.toString())
        assertEquals(LevelManager.generateLevel(2).goals, goalCounts(game))

        val again = Robolectric.buildActivity(LevelSelectionActivity::class.java).setup().get()
        // A new list reads the saved level, so level 2 is open and level 3 is still locked.
        assertTrue(!isLocked(again, 2) && isLocked(again, 3))
    }

    @Test
    fun savedLevelStartsWithItsGridItsGoalsAndItemsThatTheGoalsNeed() {
        // Level mode without START_LEVEL must resume this saved 7.
        prefs.edit().putInt("current_level", 7).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("GAME_MODE", "LEVEL")
        val game = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val level = LevelManager.generateLevel(7)
        // '.' maps to 0, which is the colour startLevel gives letters missing from LEVEL_COLORS.
        val colors = mapOf('.' to 0, 'R' to R.color.block_red, 'G' to R.color.block_green, 'B' to R.color.block_blue,
            'Y' to R.color.block_yellow, 'P' to R.color.block_purple, 'O' to R.color.block_orange)
        for (r in 0 until 9) for (c in 0 until 9) assertEquals(colors[level.startingGrid[r][c]], game.grid.cells[r][c].color)
        // Level 7 has starting cells, so the colour check above tests real content.
        assertTrue(level.startingGrid.joinToString("").any { it != '.' })
        assertEquals("Level 7", game.findViewById<TextView>(R.id.game_mode_textview).text.toString())
        assertEquals(level.goals, goalCounts(game))
        val items = pieceViews(game).mapNotNull { it.block!!.specialItemType }
        // The first deal has exactly one item, and it is one the goals ask for.
        assertEquals(1, items.size)
        assertTrue(items[0] in level.goals)
    }

    @Test
    fun anItemWhereClearedLinesCrossCountsOnceAndProgressIsNeverLowered() {
        // The saved progress of 5 is ahead of level 1, the level played.
        prefs.edit().putInt("current_level", 5).commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("START_LEVEL", 1)
        val game = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val carrier = pieceViews(game).first { it.block!!.specialItemType != null }
        val item = carrier.block!!.specialItemType!!
        val before = goalCounts(game).getValue(item)

        // Clears the carrier's rows and the column of its item, so the item sits where a cleared
        // row and column cross. Its goal drops by one, not two.
        placeClearing(game, carrier, columns = listOf(carrier.block!!.specialItemPosition!!.x))
        assertEquals(before - 1, goalCounts(game).getValue(item))

        playUntilDialog(game)
        // Finishing level 1 leaves the saved 5 unchanged.
        assertEquals(5, prefs.getInt("current_level", 1))
    }

    @Test
    fun levelsAreFixedByTheirNumberAndGrowHarder() {
        // The same number gives equal levels.
        assertEquals(LevelManager.generateLevel(12), LevelManager.generateLevel(12))
        // Levels 1 to 5 have no starting cells.
        assertTrue((1..5).all { LevelManager.generateLevel(it).startingGrid.isEmpty() })
        val filled = { n: Int -> LevelManager.generateLevel(n).startingGrid.sumOf { row -> row.count { it != '.' } } }
        // Starting cells grow with the level: 3 at level 6 and 5 at level 14.
        assertEquals(3, filled(6))
        assertEquals(5, filled(14))
        // Levels 1, 10, 25 and 100 ask for 2, 3, 4 and 8 kinds of item.
        assertEquals(listOf(2, 3, 4, 8), listOf(1, 10, 25, 100).map { LevelManager.generateLevel(it).goals.size })
        // At level 30 each count is at least 2 + 30 / 5 = 8.
        assertTrue(LevelManager.generateLevel(30).goals.values.all { it >= 2 + 30 / 5 })
    }
}
