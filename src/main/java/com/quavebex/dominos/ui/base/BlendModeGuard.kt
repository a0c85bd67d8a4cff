package com.quavebex.dominos.ui.base

import android.os.Build

/**
 * BlendMode and its colour filter exist from API 29 (Q) on.
 */
object BlendModeGuard {
    fun check() {
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { "BlendMode needs API 29 or later" }
    }
}
