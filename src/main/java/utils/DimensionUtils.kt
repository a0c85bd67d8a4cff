package utils

import android.content.Context

object DimensionUtils {
    /** A size in pixels as the scaled-pixel value that TextView.textSize takes. */
    fun converDpToSp(pixels: Int, context: Context): Float = pixels / context.resources.displayMetrics.scaledDensity
}
