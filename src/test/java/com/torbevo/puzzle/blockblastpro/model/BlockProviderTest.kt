/*
 * Checks BlockProvider's draws: no shape appears twice in one draw, the same seed gives the same
 * pieces and item placements, and items are never written into the shared definitions.
 */
package com.torbevo.puzzle.blockblastpro.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockProviderTest {

    @Test
    fun drawHasNoRepeatsAndAtMostEveryShape() {
        val three = BlockProvider.getRandomBlocks(3)
        assertEquals(3, three.toSet().size)
        // Asking for 40 still gives only 16 distinct shapes, so a draw is capped by the number of
        // shapes.
        assertEquals(16, BlockProvider.getRandomBlocks(40).toSet().size)
    }

    @Test
    fun sameSeedDealsSamePiecesAndItemPlaces() {
        // Reseeding with the same value before each run of five draws must repeat both the pieces
        // and where the heart lands.
        BlockProvider.setSeed(20261217L)
        val first = List(5) { BlockProvider.getRandomBlocks(3, SpecialItem.HEART) }
        BlockProvider.setSeed(20261217L)
        val second = List(5) { BlockProvider.getRandomBlocks(3, SpecialItem.HEART) }
        assertEquals(first, second)
        // Each set carries the item once, on a filled cell of one piece.
        for (set in first) {
            val carriers = set.filter { it.specialItemType == SpecialItem.HEART }
            assertEquals(1, carriers.size)
            val at = carriers[0].specialItemPosition!!
            assertTrue(carriers[0].shape[at.y][at.x])
        }
        // The shared definitions keep no item.
        assertTrue(BlockProvider.getBlockDefinitions().all { it.specialItemType == null })
    }
}
