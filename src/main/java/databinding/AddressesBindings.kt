package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R

/** Binding of layout/addresses_fragment.xml: the saved addresses, their empty state and the add button. */
class AddressesFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val addButton: Button = root.findViewById(R.id.addButton)
    val addressesList: RecyclerView = root.findViewById(R.id.addressesList)
    val emptyState: View = root.findViewById(R.id.emptyState)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            AddressesFragmentBinding(inflater.inflate(R.layout.addresses_fragment, container, attachToParent))
    }
}

