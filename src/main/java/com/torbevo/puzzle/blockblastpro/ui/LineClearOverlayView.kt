/*
 * Draws glowing strokes over a nine-column grid to mark cleared rows and columns, each sweeping
 * from the top or left edge across the view. startLineClearAnimation cancels any running sweeps
 * and starts one 500 ms animator per index. Each animator update stores its value in the matching
 * AnimatedLine and invalidates, so onDraw repaints with the new lengths. onSizeChanged supplies
 * the cell size and gradient shader that drawing relies on. When the last animator added ends, the
 * view hides itself and empties the list.
 */
package com.torbevo.puzzle.blockblastpro.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class LineClearOverlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint: Paint
    /**
     * Shared by onDraw and the update callbacks; emptied on every restart and when the final
     * animator ends.
     */
    private val lines = mutableListOf<AnimatedLine>()

    /**
     * Stays zero until the first size change, so before that every line is drawn at coordinate 0.
     */
    private var cellSize = 0f
    private val strokeWidthPx = 12.dpToPx()
    private val blurRadiusPx = 8.dpToPx()

    /**
     * progress runs 0 to 1 as the fraction of the sweep; index is the grid row or column number.
     */
    data class AnimatedLine(
        val isRow: Boolean,
        val index: Int,
        val animator: ValueAnimator,
        var progress: Float = 0f
    )

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = strokeWidthPx
            // The blur softens the stroke edges into a glow.
            maskFilter = BlurMaskFilter(blurRadiusPx, BlurMaskFilter.Blur.NORMAL)
        }
    }

    private fun Int.dpToPx() = this * resources.displayMetrics.density

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lines.isEmpty()) return

        for (line in lines) {
            val progress = line.progress
            // Lines whose animator has not yet advanced are skipped.
            if (progress <= 0) continue

            if (line.isRow) {
                // Centres the stroke in its cell, e.g. row 2 with cellSize 40 gives y = 100.
                val y = (line.index + 0.5f) * cellSize
                canvas.drawLine(0f, y, width * progress, y, paint)
            } else {
                val x = (line.index + 0.5f) * cellSize
                canvas.drawLine(x, 0f, x, height * progress, paint)
            }
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The overlay spans a grid nine cells wide
        cellSize = w / 9f
        val glowColor = Color.parseColor("#FFD700")

        // The OR merges the RGB bits of both values under a fully opaque alpha.
        val edgeColor = (glowColor and 0x00FFFFFF) or 0xFFF9C400.toInt()

        // The gradient runs along x only, so rows fade from edge colour to white and back, while
        // each column takes the single colour at its x.
        paint.shader = LinearGradient(
            0f, 0f, w.toFloat(), 0f,
            intArrayOf(edgeColor, Color.WHITE, edgeColor),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    fun startLineClearAnimation(rows: Set<Int>, cols: Set<Int>) {
        if (rows.isEmpty() && cols.isEmpty()) return
        visibility = VISIBLE

        for (line in lines) {
            // Detach the end listener so cancelling does not hide the view or clear the list mid-iteration
            line.animator.removeAllListeners()
            line.animator.cancel()
        }
        lines.clear()

        val interpolator = AccelerateDecelerateInterpolator()

        for (rowIndex in rows) {
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                this.interpolator = interpolator
                // The callback finds its line by index rather than holding the AnimatedLine.
                addUpdateListener { anim -> updateRowProgress(rowIndex, anim) }
            }
            lines.add(AnimatedLine(isRow = true, index = rowIndex, animator = animator))
            animator.start()
        }

        for (colIndex in cols) {
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                this.interpolator = interpolator
                addUpdateListener { anim -> updateColumnProgress(colIndex, anim) }
            }
            lines.add(AnimatedLine(isRow = false, index = colIndex, animator = animator))
            animator.start()
        }

        // Every animator shares the same duration and starts in this call, so only the last one
        // added carries the end listener.
        val lastAnimator = lines.map { it.animator }.lastOrNull()
        lastAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = GONE
                lines.clear()
            }
        })
    }

    private fun updateRowProgress(rowIndex: Int, animator: ValueAnimator) {
        // Returns null once the list has been cleared, yet the view is still invalidated.
        val line = lines.firstOrNull { it.isRow && it.index == rowIndex }
        if (line != null) {
            line.progress = animator.animatedValue as Float
        }
        invalidate()
    }

    private fun updateColumnProgress(colIndex: Int, animator: ValueAnimator) {
        val line = lines.firstOrNull { !it.isRow && it.index == colIndex }
        if (line != null) {
            line.progress = animator.animatedValue as Float
        }
        invalidate()
    }
}
