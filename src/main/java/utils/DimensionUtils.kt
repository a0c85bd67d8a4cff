package utils

import android.content.Context

object DimensionUtils {
    /** A size in pixels as the scaled-pixel value that TextView.textSize takes. */
    fun converDpToSp(pixels: Int, context: Context): Float = pixels / context.resources.displayMetrics.scaledDensity

    /** A size in dp as pixels on this screen. */
    fun dpToPx(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density
}
