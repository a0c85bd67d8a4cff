/*
 * Forwards key-value pairs to AndroidX bundleOf, which builds the Bundle.
 */
package bundle

import android.os.Bundle

object BundleFactory {
    fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*pairs)
}
