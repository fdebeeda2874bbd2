/*
 * Runs one game in classic, level, daily or time-attack mode. onCreate reads the mode and level
 * from the intent and the saved preferences, then builds 81 cell views, and startGame resets the
 * board, goals, timer, score and combo before it deals pieces. Each move is a tap on a piece
 * (selectPiece) followed by a tap on a cell (onCellTapped). The move places the block, scores it
 * and clears full lines, which updates combo and goals. It deals a new set once the tray is empty,
 * redraws, and then checks for a finished level or a lost game. The high score and level progress
 * persist in the BlockBlastPro preferences.
 */
package com.torbevo.puzzle.blockblastpro

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.torbevo.puzzle.blockblastpro.audio.AudioManager
import com.torbevo.puzzle.blockblastpro.model.Block
import com.torbevo.puzzle.blockblastpro.model.BlockProvider
import com.torbevo.puzzle.blockblastpro.model.GameGrid
import com.torbevo.puzzle.blockblastpro.model.SpecialItem
import com.torbevo.puzzle.blockblastpro.service.GlobalLeaderboardService
import com.torbevo.puzzle.blockblastpro.service.InAppReviewManager
import com.torbevo.puzzle.blockblastpro.ui.BlockView
import com.torbevo.puzzle.blockblastpro.ui.LineClearOverlayView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The game screen: a 9x9 board, three pieces to place on it, and the score.
 * A tap on a piece selects it; a tap on a board cell places it there with its top-left corner.
 */
class MainActivity : AppCompatActivity(), ConsentDialogFragment.ConsentListener {

    /**
     * Public, and the tests in this package write its cell colours directly. The views show its
     * state only after updateBoard runs.
     */
    val grid = GameGrid(GRID_SIZE)

    private lateinit var audioManager: AudioManager
    private lateinit var prefs: SharedPreferences
    private lateinit var reviewManager: InAppReviewManager
    private lateinit var boardLayout: GridLayout
    private lateinit var lineClearOverlay: LineClearOverlayView
    private lateinit var piecesLayout: LinearLayout
    private lateinit var scoreTextView: TextView
    private lateinit var highScoreTextView: TextView
    private lateinit var comboTextView: TextView
    private lateinit var gameModeTextView: TextView
    private lateinit var goalsLayout: LinearLayout
    private lateinit var timerTextView: TextView

    private var gameMode = GameMode.CLASSIC
    /**
     * The piece view tapped last. It is null when no piece is chosen, after each placement and
     * after each new deal.
     */
    private var selectedPiece: BlockView? = null
    /**
     * Pixel size of one board cell. Tray pieces and their margins are sized at half of it.
     */
    private var cellSize = 0
    private var score = 0
    private var highScore = 0
    /**
     * Number of placements in a row that cleared at least one line. A placement that clears
     * nothing resets it to 0.
     */
    private var combo = 0
    /**
     * Stays 0 outside level mode. In level mode, it is the level whose grid and goals startLevel
     * loads.
     */
    private var levelNumber = 0
    /** The items a level still asks for, with the count left; empty outside level mode. */
    private val goalsLeft = mutableMapOf<SpecialItem, Int>()
    /**
     * Set only in time attack. startTimer cancels the old timer before making a new one, so two
     * timers never tick together.
     */
    private var timeAttackTimer: CountDownTimer? = null
    /**
     * Runs on the main thread, so the code after a suspending leaderboard call can build dialogs
     * directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        audioManager = AudioManager.getInstance(this)
        prefs = getSharedPreferences("BlockBlastPro", Context.MODE_PRIVATE)
        // No extra means a classic game.
        gameMode = GameMode.valueOf(intent.getStringExtra("GAME_MODE") ?: GameMode.CLASSIC.name)
        // A level picked in the level list comes as START_LEVEL; the Level card plays the saved level.
        levelNumber = intent.getIntExtra("START_LEVEL", 0)
        // A START_LEVEL above 0 forces level mode whatever GAME_MODE says. Level mode without
        // START_LEVEL resumes the saved level, which defaults to 1. For example, GAME_MODE LEVEL
        // with 7 saved plays level 7.
        if (levelNumber > 0) gameMode = GameMode.LEVEL
        else if (gameMode == GameMode.LEVEL) levelNumber = prefs.getInt(KEY_CURRENT_LEVEL, 1)
        // Read once here. updateScore writes it back as soon as a score passes it.
        highScore = prefs.getInt(KEY_HIGH_SCORE, 0)

        boardLayout = findViewById(R.id.game_grid)
        piecesLayout = findViewById(R.id.block_pieces_layout)
        scoreTextView = findViewById(R.id.score_textview)
        highScoreTextView = findViewById(R.id.high_score_textview)
        comboTextView = findViewById(R.id.combo_text)
        gameModeTextView = findViewById(R.id.game_mode_textview)
        goalsLayout = findViewById(R.id.level_goals_layout)
        timerTextView = findViewById(R.id.timer_textview)

        // One cell in ten of the screen width leaves room for the board's margins.
        cellSize = resources.displayMetrics.widthPixels / (GRID_SIZE + 1)
        // Cells are added row by row, so the child at index row * 9 + col is cell (row, col),
        // which updateBoard and the tests rely on.
        for (row in 0 until GRID_SIZE) {
            for (col in 0 until GRID_SIZE) {
                val cellView = BlockView(this)
                cellView.setOnClickListener { onCellTapped(row, col) }
                boardLayout.addView(cellView)
            }
        }
        // The overlay lies over the board and lets taps through to the cells.
        lineClearOverlay = LineClearOverlayView(this).apply { visibility = View.GONE }
        // Added to the card after the cells, so it draws above them. It stays hidden until a clear
        // starts its animation.
        findViewById<FrameLayout>(R.id.game_grid_card).addView(
            lineClearOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        findViewById<Button>(R.id.settings_button).setOnClickListener {
            audioManager.playButtonClickSound()
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Must come after the view lookups, because startGame writes to the text views and the
        // piece tray.
        startGame()

        // ReengagementWorker reads the last open time when the scheduled work runs, 24 hours on.
        prefs.edit().putLong("last_open_time", System.currentTimeMillis()).apply()
        ReengagementScheduler.schedule(this)
        reviewManager = InAppReviewManager(this)
        // savedInstanceState is null only on a fresh start, so a recreated screen does not show
        // the dialog again. The user's answer arrives in onConsentResult.
        if (savedInstanceState == null && !prefs.contains(KEY_PERSONALIZED_ADS)) {
            ConsentDialogFragment().show(supportFragmentManager, "consent")
        }
    }

    override fun onConsentResult(personalized: Boolean) {
        // Once the key is stored, whatever its value, later launches skip the consent dialog.
        prefs.edit().putBoolean(KEY_PERSONALIZED_ADS, personalized).apply()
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
        // Cancelled first, so no tick or onFinish reaches a destroyed screen.
        timeAttackTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Starts a game in the current mode and level, and serves launch, restart and next level
     * alike. The order matters: startLevel fills goalsLeft before dealPieces reads it to choose
     * the carried item, and the daily seed is set before the deal.
     */
    private fun startGame() {
        grid.reset()
        goalsLeft.clear()
        if (gameMode == GameMode.LEVEL) startLevel()
        // The same date gives the same seed, so every daily game of a day deals the same pieces.
        if (gameMode == GameMode.DAILY_CHALLENGE) {
            // Locale.US keeps the digits ASCII, so toLong can parse them. Each calendar day gives
            // its own number.
            BlockProvider.setSeed(SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()).toLong())
        }
        // Called in every mode, so a timer left from an earlier time-attack game is cancelled even
        // when the new game has no timer.
        startTimer()
        gameModeTextView.text = when (gameMode) {
            GameMode.CLASSIC -> "Classic"
            GameMode.LEVEL -> "Level $levelNumber"
            GameMode.DAILY_CHALLENGE -> "Daily challenge"
            GameMode.TIME_ATTACK -> "Time attack"
        }
        score = 0
        combo = 0
        comboTextView.visibility = View.INVISIBLE
        dealPieces()
        updateBoard()
        updateScore()
        updateGoals()
    }

    private fun startTimer() {
        timeAttackTimer?.cancel()
        timerTextView.visibility = if (gameMode == GameMode.TIME_ATTACK) View.VISIBLE else View.GONE
        if (gameMode != GameMode.TIME_ATTACK) return
        timeAttackTimer = object : CountDownTimer(TIME_ATTACK_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds. For example, 119,400 ms left gives 120, shown as
                // 2:00, and 59,001 ms gives 60, shown as 1:00. A tick never shows 0:00.
                val seconds = (millisUntilFinished + 999) / 1000
                timerTextView.text = "%d:%02d".format(seconds / 60, seconds % 60)
            }

            override fun onFinish() {
                // Ticks round up and never reach 0:00, so the finish sets it here.
                timerTextView.text = "0:00"
                gameOver()
            }
        }.start()
    }

    /**
     * Loads the level into the grid that startGame has just reset. Letters found in LEVEL_COLORS
     * set that colour, and any other letter, such as '.', sets 0. An empty startingGrid leaves the
     * board untouched.
     */
    private fun startLevel() {
        val level = LevelManager.generateLevel(levelNumber)
        level.startingGrid.forEachIndexed { row, letters ->
            letters.forEachIndexed { col, letter -> grid.cells[row][col].color = LEVEL_COLORS[letter] ?: 0 }
        }
        // The counts are copied into goalsLeft, so clearing items lowers these counts and leaves
        // the level's own map as it was.
        goalsLeft.putAll(level.goals)
    }

    private fun dealPieces() {
        selectedPiece = null
        piecesLayout.removeAllViews()
        // In a level, each set carries one item that the goals still need.
        val neededItem = goalsLeft.filterValues { it > 0 }.keys.randomOrNull()
        // neededItem is null outside level mode and once every goal count is 0.
        for (block in BlockProvider.getRandomBlocks(PIECES_PER_SET, neededItem)) {
            val pieceView = BlockView(this)
            pieceView.setBlock(block, cellSize / 2)
            pieceView.setOnClickListener { selectPiece(pieceView) }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(cellSize / 2, 0, cellSize / 2, 0)
            piecesLayout.addView(pieceView, params)
        }
    }

    private fun selectPiece(pieceView: BlockView) {
        audioManager.playBlockSelectSound()
        selectedPiece = pieceView
        // Dims the other pieces to mark the chosen one. A later tap on another piece moves the
        // selection. Only a cell tap places a piece.
        pieceViews().forEach { it.alpha = if (it === pieceView) 1f else 0.5f }
    }

    /**
     * Places the selected piece with its top-left corner at (row, col), adds one point per filled
     * cell of its shape, clears lines, redeals once the tray is empty and redraws. It checks for a
     * finished level before it checks for a lost game.
     */
    private fun onCellTapped(row: Int, col: Int) {
        val pieceView = selectedPiece ?: return
        val block = pieceView.block ?: return
        // A piece that does not fit stays selected and the board is unchanged.
        if (!grid.canPlaceBlock(block, row, col)) return

        grid.placeBlock(block, row, col)
        audioManager.playBlockPlaceSound()
        // For example, an L of 4 filled cells in a 3x2 shape adds 4, because empty cells of the
        // shape count nothing.
        score += block.shape.sumOf { cells -> cells.count { it } }
        piecesLayout.removeView(pieceView)
        pieceViews().forEach { it.alpha = 1f }
        selectedPiece = null

        // Must run before the redraw, so cleared cells appear empty, and before the goal check, so
        // items cleared by this move count.
        clearCompletedLines()
        // A new set is dealt only after all three pieces are placed.
        if (piecesLayout.childCount == 0) dealPieces()
        updateBoard()
        updateScore()
        updateGoals()

        // A win needs a non-empty goal map, so other modes never take this branch, and a met goal
        // wins even when no piece fits. Otherwise fitsAnywhere tries every cell for each piece
        // left, and the game ends only if none fits.
        if (goalsLeft.isNotEmpty() && goalsLeft.values.all { it == 0 }) levelComplete()
        else if (pieceViews().none { fitsAnywhere(it.block!!) }) gameOver()
    }

    private fun clearCompletedLines() {
        val (rows, cols) = grid.getCompletedLines()
        val lines = rows.size + cols.size
        if (lines == 0) {
            combo = 0
            comboTextView.visibility = View.INVISIBLE
            return
        }
        // The animation gets the line sets before clearLines empties the cells.
        lineClearOverlay.startLineClearAnimation(rows.toSet(), cols.toSet())
        // Items are read before the lines clear; an item where a row and a column cross counts once.
        for ((item, _) in grid.getClearedItemsWithPositions(rows, cols)) {
            // Only items that goalsLeft lists count, and no count goes below 0. Clearing an item
            // the level does not ask for changes nothing.
            goalsLeft[item]?.let { goalsLeft[item] = (it - 1).coerceAtLeast(0) }
        }
        grid.clearLines(rows, cols)
        // Next the combo and score rise. For example, two lines on the third clearing move in a
        // row give combo 3 and add 2 * 10 * 3 = 60.
        audioManager.playBlockClearSound()

        // Each clear in a row of clears raises the combo, which multiplies the line bonus.
        combo++
        score += lines * LINE_BONUS * combo
        comboTextView.text = "Combo x$combo"
        comboTextView.visibility = View.VISIBLE
        // The first clear of a run plays no combo sound.
        if (combo > 1) audioManager.playComboSound()
        // The level grows with lines and combo and is capped at 12. For example, two lines at
        // combo 1 give 2, and six lines at combo 8 give 13, which is capped to 12.
        audioManager.playComplimentSound((lines + combo - 1).coerceAtMost(12))
    }

    /**
     * Every tray child is cast to BlockView, which holds because dealPieces adds only BlockViews.
     */
    private fun pieceViews() = (0 until piecesLayout.childCount).map { piecesLayout.getChildAt(it) as BlockView }

    /**
     * Tries all 81 anchor cells and leaves the fit test at each one to canPlaceBlock.
     */
    private fun fitsAnywhere(block: Block) =
        (0 until GRID_SIZE).any { row -> (0 until GRID_SIZE).any { col -> grid.canPlaceBlock(block, row, col) } }

    /**
     * Reached when no piece fits or when the time-attack timer ends. The dialog cannot be
     * cancelled, so Restart, which calls startGame in the same mode, is the only way on. highScore
     * already includes this game, because updateScore runs after each placement.
     */
    private fun gameOver() {
        timeAttackTimer?.cancel()
        audioManager.playGameOverSound()
        reviewManager.incrementGamesPlayed()
        reviewManager.requestReview(this)
        AlertDialog.Builder(this)
            .setTitle(R.string.game_over)
            .setMessage("Score: $score\nHigh score: $highScore")
            .setCancelable(false)
            .setPositiveButton(R.string.restart) { _, _ -> startGame() }
            .show()
        // The global leaderboard holds classic scores only.
        if (gameMode == GameMode.CLASSIC) offerLeaderboard(score)
    }

    private fun offerLeaderboard(finalScore: Int) {
        val leaderboardService = GlobalLeaderboardService.getInstance()
        // Asks whether the score qualifies, and only then opens a name dialog over the game-over
        // dialog.
        coroutineScope.launch {
            // A service that cannot be reached answers with a failure, which leaves just the game-over dialog.
            if (!leaderboardService.isScoreQualified(finalScore).getOrDefault(false)) return@launch
            val nameView = layoutInflater.inflate(R.layout.dialog_enter_name, null)
            val nameDialog = AlertDialog.Builder(this@MainActivity)
                .setTitle("New leaderboard score: $finalScore")
                .setView(nameView)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Skip", null)
                .show()
            // Set after show, so that a blank name keeps the dialog open.
            nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Surrounding spaces are trimmed, so a name of only spaces counts as blank.
                val name = nameView.findViewById<EditText>(R.id.player_name_edittext).text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(this@MainActivity, "Please enter a name.", Toast.LENGTH_SHORT).show()
                } else {
                    nameDialog.dismiss()
                    // The dialog closes first, and the score is then sent on a new coroutine in
                    // the same main-thread scope.
                    coroutineScope.launch { leaderboardService.submitScore(name, finalScore) }
                }
            }
        }
    }

    private fun levelComplete() {
        audioManager.playLevelCompleteSound()
        // Replaying an earlier level never lowers the saved progress.
        if (levelNumber + 1 > prefs.getInt(KEY_CURRENT_LEVEL, 1)) {
            // For example, finishing level 5 with 5 saved stores 6, while finishing level 1 with 5
            // saved keeps 5.
            prefs.edit().putInt(KEY_CURRENT_LEVEL, levelNumber + 1).apply()
        }
        // Progress is saved before this shows. The dialog cannot be cancelled, so Next level is
        // the only way on, and it restarts in level mode one level up.
        AlertDialog.Builder(this)
            .setTitle("Level $levelNumber complete!")
            .setMessage("Score: $score")
            .setCancelable(false)
            .setPositiveButton("Next level") { _, _ ->
                levelNumber++
                startGame()
            }
            .show()
    }

    /** Each board cell is drawn as a one-cell block; an empty cell gets the grid cell background. */
    private fun updateBoard() {
        // Every cell is redrawn on each call, whatever changed.
        for (row in 0 until GRID_SIZE) {
            for (col in 0 until GRID_SIZE) {
                val cell = grid.cells[row][col]
                (boardLayout.getChildAt(row * GRID_SIZE + col) as BlockView).setBlock(oneCell(cell.color, cell.specialItem), cellSize)
            }
        }
    }

    /** Each goal shows its item as on the board, then the count left. */
    private fun updateGoals() {
        // Rebuilds the row from scratch as pairs of an item view followed by its count label, and
        // the tests read it in those pairs.
        goalsLayout.removeAllViews()
        // Hidden outside level mode, where goalsLeft is empty. A met goal stays listed with 0.
        goalsLayout.visibility = if (goalsLeft.isEmpty()) View.GONE else View.VISIBLE
        for ((item, count) in goalsLeft) {
            goalsLayout.addView(BlockView(this).apply { setBlock(oneCell(0, item), cellSize) })
            goalsLayout.addView(TextView(this).apply {
                text = count.toString()
                setPadding(cellSize / 4, 0, cellSize / 2, 0)
            })
        }
    }

    /**
     * Makes a filled 1x1 shape. The item position (0, 0) is set only when an item is given, so a
     * plain cell has null for both.
     */
    private fun oneCell(color: Int, item: SpecialItem?) = Block(arrayOf(arrayOf(true)), color, item, item?.let { Point(0, 0) })

    private fun updateScore() {
        // The best score is saved the moment it is passed, not at game end.
        if (score > highScore) {
            highScore = score
            prefs.edit().putInt(KEY_HIGH_SCORE, highScore).apply()
        }
        scoreTextView.text = score.toString()
        highScoreTextView.text = "Best: $highScore"
    }

    private fun enableEdgeToEdge() {
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }

    companion object {
        private const val GRID_SIZE = 9
        private const val PIECES_PER_SET = 3
        private const val LINE_BONUS = 10
        private const val KEY_HIGH_SCORE = "high_score"
        private const val KEY_CURRENT_LEVEL = "current_level"
        private const val KEY_PERSONALIZED_ADS = "personalized_ads"
        /**
         * 2 * 60 * 1000 = 120,000 ms, shown as 2:00.
         */
        private const val TIME_ATTACK_MILLIS = 2 * 60 * 1000L
        /**
         * Colours for the letters of a level's starting grid. Any other letter becomes colour 0 in
         * startLevel.
         */
        private val LEVEL_COLORS = mapOf(
            'R' to R.color.block_red, 'G' to R.color.block_green, 'B' to R.color.block_blue,
            'Y' to R.color.block_yellow, 'P' to R.color.block_purple, 'O' to R.color.block_orange
        )
    }
}
