/*
 * Drives MainActivity under Robolectric by tapping tray pieces and board cells, then checks the
 * board, tray, score, combo text and dialogs. Tests seed the board directly through
 * activity.grid.cells and read the result back from the BlockView children, so every change goes
 * through the same two-tap path a player uses. The end-of-game tests share endGame(), which fills
 * the board so that its one placement leaves nothing playable. The leaderboard tests then idle the
 * main looper so the name prompt or the failing FirebaseStandIn call can run.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.FirebaseStandIn
import com.torbevo.puzzle.blockblastpro.model.Block
import com.torbevo.puzzle.blockblastpro.model.LeaderboardEntry
import com.torbevo.puzzle.blockblastpro.service.GlobalLeaderboardService
import com.torbevo.puzzle.blockblastpro.ui.BlockView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Declared before the properties so it runs first: Kotlin runs init blocks and property
     * initialisers in declaration order, and the activity built below needs the host started.
     */
    init {
        TestHost.start()
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val board = activity.findViewById<GridLayout>(R.id.game_grid)
    private val pieces = activity.findViewById<LinearLayout>(R.id.block_pieces_layout)
    private val score = activity.findViewById<TextView>(R.id.score_textview)

    private fun piece(i: Int) = pieces.getChildAt(i) as BlockView
    /**
     * Board children are in row-major order, nine per row, so cell (2, 3) is child 21.
     */
    private fun cell(row: Int, col: Int) = board.getChildAt(row * 9 + col) as BlockView
    /**
     * The piece is selected first, then the cell tap places it with its shape's top-left at (row,
     * col); the other order places nothing.
     */
    private fun tap(piece: BlockView, row: Int, col: Int) {
        piece.performClick()
        cell(row, col).performClick()
    }

    @Test
    fun tappedPieceLandsOnTheBoardAndAFullRowClears() {
        assertEquals(3, pieces.childCount)
        val block = piece(0).block!!
        // Fill row 0 wherever the piece's top row leaves a gap, so placing it at (0, 0) completes it.
        for (c in 0 until 9) if (c >= block.width || !block.shape[0][c]) activity.grid.cells[0][c].color = R.color.block_red
        // A filled column in the piece's second row, if it has one; that cell lies in row 1, so it
        // must survive the row-0 clear with the piece's color.
        val below = (0 until block.width).firstOrNull { block.height > 1 && block.shape[1][it] }

        tap(piece(0), 0, 0)

        assertEquals(2, pieces.childCount)
        assertTrue((0 until 9).all { cell(0, it).block!!.color == 0 })
        if (below != null) assertEquals(block.color, cell(1, below).block!!.color)
        val cells = block.shape.sumOf { row -> row.count { it } }
        // The expected score is one point per placed cell plus 10 for the single cleared row, so a
        // three-cell piece gives 13.
        assertEquals(cells + 10, score.text.toString().toInt())
        assertEquals("Combo x1", activity.findViewById<TextView>(R.id.combo_text).text.toString())
    }

    @Test
    fun aPieceThatDoesNotFitChangesNothing() {
        // Fills a 3 by 4 block in the top-left corner, which the piece tapped at (0, 0) is
        // expected to overlap.
        for (r in 0 until 3) for (c in 0 until 4) activity.grid.cells[r][c].color = R.color.block_blue
        tap(piece(1), 0, 0)
        // A refused tap leaves the piece in the tray, the score at 0 and exactly the 12 seeded
        // cells filled.
        assertEquals(3, pieces.childCount)
        assertEquals("0", score.text.toString())
        assertEquals(12, (0 until 9).sumOf { r -> (0 until 9).count { activity.grid.cells[r][it].color != 0 } })
    }

    /** Fills the board around one dealt piece so that, once it is tapped in, no piece left fits. */
    private fun endGame(): AlertDialog {
        val blocks = (0 until 3).map { piece(it).block!! }
        // Place the single cell if it was dealt, so that no piece left fits in a single hole.
        val placed = blocks.indexOfFirst { it.width == 1 && it.height == 1 }.takeIf { it >= 0 } ?: 0
        val block: Block = blocks[placed]
        // Everything filled but the piece's own cells at (0, 0) and a hole on each row and column
        // (the anti-diagonal), so no line completes and no hole takes a piece of two cells.
        for (r in 0 until 9) for (c in 0 until 9) {
            val underPiece = r < block.height && c < block.width && block.shape[r][c]
            // Holes at (r, 8 - r) touch only at corners, for example (0, 8) and (1, 7), so no two
            // holes share an edge.
            if (!underPiece && c != 8 - r) activity.grid.cells[r][c].color = R.color.block_green
        }

        tap(piece(placed), 0, 0)
        // After the placement no dealt piece fits, so the newest dialog is the game-over one.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun noRoomForAnyPieceEndsInGameOverAndRestartClearsTheBoard() {
        val dialog = endGame()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Score: "))
        // The positive button restarts; idling runs what the click posts before the board is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // All 81 cells are empty again, the tray holds three new pieces and no item is left at (0,
        // 0).
        assertTrue((0 until 81).all { (board.getChildAt(it) as BlockView).block!!.color == 0 })
        assertEquals(3, pieces.childCount)
        assertNull(activity.grid.cells[0][0].specialItem)
    }

    @Test
    fun aQualifyingClassicScoreIsSubmittedUnderAGivenNameOnly() {
        LeaderboardTest.clearScores()
        endGame()
        // Idling lets the name prompt open after the game-over dialog, so the prompt is now the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val nameDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val submit = nameDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        submit.performClick()
        // An empty name is refused with a toast, and the prompt stays open.
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast())
        assertTrue(nameDialog.isShowing)

        nameDialog.findViewById<EditText>(R.id.player_name_edittext)!!.setText("Ann")
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!nameDialog.isShowing)
        val top = runBlocking { GlobalLeaderboardService.getInstance().getTopScores() }.getOrThrow()
        // The stored list must hold exactly one entry, built from 1, the typed name, the score on
        // screen and "Classic".
        assertEquals(listOf(LeaderboardEntry(1, "Ann", score.text.toString().toInt(), "Classic")), top)
    }

    @Test
    fun anUnreachableLeaderboardLeavesJustTheGameOverDialog() {
        // Makes every FirebaseStandIn call fail; the object lives for the whole process, so the
        // finally block resets it for the tests that follow.
        FirebaseStandIn.failure = Exception("offline")
        try {
            val gameOver = endGame()
            shadowOf(Looper.getMainLooper()).idle()
            // assertSame shows that no name prompt was opened over the game-over dialog.
            assertSame(gameOver, ShadowDialog.getLatestDialog())
            assertTrue(gameOver.isShowing)
        } finally {
            FirebaseStandIn.failure = null
        }
    }
}
