/*
 * Draws one Block as a grid of square cells, each cellSize pixels wide. setBlock stores the block
 * and cell size, then asks for layout and a redraw. onMeasure then sizes the view to
 * width*cellSize by height*cellSize. onDraw paints each filled cell as a shadow, a coloured
 * drawable, an outline and a highlight, and then draws the special item on top through DrawUtils.
 * Until setBlock is called, block is null: measuring falls back to View defaults and nothing is
 * drawn.
 */
package com.torbevo.puzzle.blockblastpro.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.torbevo.puzzle.blockblastpro.R
import com.torbevo.puzzle.blockblastpro.model.Block

class BlockView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Others can read it, but it is only set through setBlock, so the block and cellSize always
     * change together.
     */
    var block: Block? = null
        private set

    /**
     * Pixel side length of one cell. It stays 0 until setBlock is called.
     */
    private var cellSize: Int = 0

    fun setBlock(block: Block, cellSize: Int) {
        this.block = block
        this.cellSize = cellSize
        // requestLayout is needed because the measured size depends on the block and cellSize;
        // invalidate alone would redraw at the old size.
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        block?.let {
            val desiredWidth = it.width * cellSize
            val desiredHeight = it.height * cellSize
            // The parent's measure specs are ignored here: a block 3 wide and 2 high with cellSize
            // 40 always measures 120x80.
            setMeasuredDimension(desiredWidth, desiredHeight)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        block?.let {
            // it.color is compared against colour resource ids. One drawable instance is fetched
            // per draw and reused for every cell by resetting its bounds.
            val blockDrawable = ContextCompat.getDrawable(context, getDrawableForColor(it.color))
            // Each cell is shrunk by 5% of cellSize on every side. With cellSize 40 the inset is
            // 2, so the cell in column 1 spans left 42 to right 78.
            val inset = cellSize * 0.05f
            for (row in 0 until it.height) {
                for (col in 0 until it.width) {
                    // shape is indexed row first, then column, and must have at least height rows
                    // of width entries.
                    if (it.shape[row][col]) {
                        val left = (col * cellSize + inset).toInt()
                        val top = (row * cellSize + inset).toInt()
                        val right = ((col + 1) * cellSize - inset).toInt()
                        val bottom = ((row + 1) * cellSize - inset).toInt()

                        // 1. 3D Shadow (draw first, under block)
                        val shadowPaint = Paint().apply {
                            color = Color.BLACK
                            isAntiAlias = true
                            alpha = 60
                        }
                        // The shadow is an oval 18% of the drawn cell height, centred on the
                        // bottom edge so half of it hangs below, and narrowed by 8% of cellSize on
                        // each side. For a drawn height of 36 it runs from bottom-3.24 to
                        // bottom+3.24.
                        val shadowHeight = (bottom - top) * 0.18f
                        canvas.drawOval(
                            left + cellSize * 0.08f,
                            bottom - shadowHeight / 2,
                            right - cellSize * 0.08f,
                            bottom + shadowHeight / 2,
                            shadowPaint
                        )

                        // 2. Draw block drawable
                        blockDrawable?.setBounds(left, top, right, bottom)
                        blockDrawable?.draw(canvas)

                        // 3. Draw stroke for outline
                        val strokePaint = Paint().apply {
                            color = Color.BLACK
                            style = Paint.Style.STROKE
                            // The outline is 4% of cellSize but never thinner than 2px, so
                            // cellSize 40 gives 1.6, which is raised to 2.
                            strokeWidth = (cellSize * 0.04f).coerceAtLeast(2f)
                            isAntiAlias = true
                        }
                        canvas.drawRect(
                            left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), strokePaint
                        )

                        // 4. Highlight for 3D effect
                        val highlightPaint = Paint().apply {
                            color = Color.WHITE
                            isAntiAlias = true
                            alpha = 60
                        }
                        val startAngle = 135f
                        val sweepAngle = 90f
                        // The highlight oval's bounding square starts at the cell's top-left
                        // corner, with a side of 35% of the drawn width. A filled wedge from 135°
                        // sweeping 90° covers its left side, since angles are measured clockwise
                        // from three o'clock.
                        val radius = (right - left) * 0.35f
                        canvas.drawArc(
                            left.toFloat(), top.toFloat(), (left + radius), (top + radius),
                            startAngle, sweepAngle, true, highlightPaint
                        )
                    }
                }
            }
            // Draw special item if present
            if (it.specialItemType != null && it.specialItemPosition != null) {
                val itemX = it.specialItemPosition.x
                val itemY = it.specialItemPosition.y
                val left = (itemX * cellSize + inset).toInt()
                val top = (itemY * cellSize + inset).toInt()
                val right = ((itemX + 1) * cellSize - inset).toInt()
                val bottom = ((itemY + 1) * cellSize - inset).toInt()
                drawSpecialItem(canvas, left, top, right, bottom)
            }
        }
    }

    private fun drawSpecialItem(canvas: Canvas, left: Int, top: Int, right: Int, bottom: Int) {
        // The type is read again from the current block rather than passed in by the caller.
        DrawUtils.drawSpecialItemEffect(context, canvas, block?.specialItemType, left, top, right, bottom)
    }

    /**
     * Maps a colour resource id to a cell drawable. Any colour not listed falls back to the grid
     * cell background.
     */
    private fun getDrawableForColor(color: Int): Int {
        return when (color) {
            R.color.block_blue -> R.drawable.block_cell_blue
            R.color.block_red -> R.drawable.block_cell_red
            R.color.block_green -> R.drawable.block_cell_green
            R.color.block_orange -> R.drawable.block_cell_orange
            R.color.block_purple -> R.drawable.block_cell_purple
            R.color.block_yellow -> R.drawable.block_cell_yellow
            else -> R.drawable.grid_cell_background
        }
    }
}
