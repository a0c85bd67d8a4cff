/*
 * bind looks up the overlay child once and passes it, with the root, to the private constructor.
 */
package bindings

import android.view.View
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/landing_status.xml: the loading overlay. */
class LandingStatusBinding private constructor(root: View, val overlay: View) : ViewDataBinding(root) {
    companion object {
        fun bind(view: View) = LandingStatusBinding(view, view.findViewById(R.id.overlay))
    }
}
