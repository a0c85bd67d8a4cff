/*
 * Builds a BlendModeColorFilter from a colour and mode; it needs API 29, so older releases must
 * not reach it.
 */
package com.quavebex.dominos.ui.base

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.ColorFilter
import androidx.annotation.RequiresApi
import android.os.Build

object BlendModeHelper {
    @RequiresApi(Build.VERSION_CODES.Q)
    fun colorFilter(color: Int, mode: BlendMode): ColorFilter = BlendModeColorFilter(color, mode)
}
