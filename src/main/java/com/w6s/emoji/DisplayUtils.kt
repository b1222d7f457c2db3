package com.w6s.emoji

/**
 * dp to pixels for the panel's sizes, at the display's density.
 */
object DisplayUtils {

    /**
     * Whole dp only; the density and rounding are DensityUtils' own.
     */
    fun dpToPx(dp: Int): Int = DensityUtils.INSTANCE.dpToPx(dp.toFloat())
}
