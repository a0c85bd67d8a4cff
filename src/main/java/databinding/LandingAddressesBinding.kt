/*
 * Inflates the saved-address sheet of the landing screen and keeps its close button, a nested
 * loading layout and the addresses list.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/landing_addresses.xml: the saved-address sheet of the landing screen. */
class LandingAddressesBinding private constructor(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.closeButton)
    /**
     * The view with id loadingLayout is handed to LoadingLayoutBinding instead of being kept as a
     * plain View.
     */
    val loadingLayout = LoadingLayoutBinding(root.findViewById(R.id.loadingLayout))
    val addressesList: RecyclerView = root.findViewById(R.id.addressesList)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            LandingAddressesBinding(inflater.inflate(R.layout.landing_addresses, container, attachToParent))
    }
}
