package utils

import android.view.View
import java.lang.ref.WeakReference

/**
 * Holds the price view a screen's swap section shows, until the screen goes: attach keeps the
 * latest one, release forgets it.
 */
object ViewHelper {
    private var attached: WeakReference<View>? = null

    fun attach(view: View) {
        attached = WeakReference(view)
    }

    fun release() {
        attached = null
    }
}
