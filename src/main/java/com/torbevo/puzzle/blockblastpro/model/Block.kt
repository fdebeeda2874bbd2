/*
 * Describes a piece as a grid of booleans with a color and an optional special item on one cell.
 * equals and hashCode are overridden so that shape arrays compare by content instead of by
 * reference.
 */
package com.torbevo.puzzle.blockblastpro.model

import android.graphics.Point

data class Block(
    val shape: Array<Array<Boolean>>,
    val color: Int,
    val specialItemType: SpecialItem? = null,
    val specialItemPosition: Point? = null
) {
    val height: Int
        get() = shape.size

    /**
     * Width is read from the first row only, so all rows are expected to have the same length; an
     * empty shape gives 0.
     */
    val width: Int
        get() = if (shape.isNotEmpty()) shape[0].size else 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Block

        if (!shape.contentDeepEquals(other.shape)) return false
        if (color != other.color) return false
        if (specialItemType != other.specialItemType) return false
        if (specialItemPosition != other.specialItemPosition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = shape.contentDeepHashCode()
        result = 31 * result + color
        result = 31 * result + (specialItemType?.hashCode() ?: 0)
        result = 31 * result + (specialItemPosition?.hashCode() ?: 0)
        return result
    }
}
