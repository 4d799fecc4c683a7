/*
 * Clears the bits of mask from bits: for example, clearBits(0b1110, 0b0110) gives 0b1000.
 */
package com.meltatec.teflylife.ui.video

object BitMasks {
    fun clearBits(bits: Int, mask: Int): Int {
        return bits and mask.inv()
    }
}
