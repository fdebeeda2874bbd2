/*
 * Draws a special-item marker inside one cell's rectangle: a translucent cyan glow circle, a
 * mostly opaque white circle over it, and the item's icon inset on top. Each SpecialItem value
 * listed maps to an icon drawable. A null type, or any other value, maps to 0 and nothing is
 * drawn.
 */
package com.torbevo.puzzle.blockblastpro.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.torbevo.puzzle.blockblastpro.R
import com.torbevo.puzzle.blockblastpro.model.SpecialItem

object DrawUtils {
    fun drawSpecialItemEffect(context: Context, canvas: Canvas, specialItemType: SpecialItem?, left: Int, top: Int, right: Int, bottom: Int) {
        val drawableId = when (specialItemType) {
            SpecialItem.STAR -> R.drawable.ic_star
            SpecialItem.DIAMOND -> R.drawable.ic_diamond
            SpecialItem.COIN -> R.drawable.ic_coin
            SpecialItem.GEM -> R.drawable.ic_gem
            SpecialItem.HEART -> R.drawable.ic_heart
            SpecialItem.BOMB -> R.drawable.ic_bomb
            SpecialItem.LIGHTNING -> R.drawable.ic_lightning
            SpecialItem.SHIELD -> R.drawable.ic_shield
            else -> 0
        }
        // 0 stands for "no icon", so the whole marker is skipped.
        if (drawableId != 0) {
            // Draw a glowing circle
            val circlePaint = Paint().apply {
                color = Color.CYAN
                isAntiAlias = true
                style = Paint.Style.FILL
                alpha = 80
                setShadowLayer(16f, 0f, 0f, Color.CYAN)
            }
            val cx = (left + right) / 2f
            val cy = (top + bottom) / 2f
            // For a cell 36 wide, the glow radius is 14.4 and the white circle radius is 11.25, so
            // the white circle sits inside the glow.
            val radius = (right - left) / 2.5f
            canvas.drawCircle(cx, cy, radius, circlePaint)
            // Draw a white circle behind the icon
            val whiteCirclePaint = Paint().apply {
                color = Color.WHITE
                isAntiAlias = true
                style = Paint.Style.FILL
                alpha = 220
            }
            canvas.drawCircle(cx, cy, (right - left) / 3.2f, whiteCirclePaint)
            // Draw the icon
            val drawable = ContextCompat.getDrawable(context, drawableId)
            // This is integer division: a width of 36 gives an inset of 5, leaving a 26px icon
            // centred in the cell.
            val inset = (right - left) / 7
            drawable?.setBounds(left + inset, top + inset, right - inset, bottom - inset)
            drawable?.draw(canvas)
        }
    }
}
