/*
 * Hand-written bindings for the address screens. Each class looks up its views by id once, in its
 * constructor, and exposes them as fields. Most classes build themselves through a companion
 * inflate that inflates their layout and wraps the root. MapOverlayBinding instead wraps a view
 * that is already inflated, and AddAddressBinding builds one from its mapOverlay child. If an id
 * is not found, findViewById returns null, and assigning that to a non-null field throws while the
 * binding is being built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R

/** Binding of layout/addresses_fragment.xml: the saved addresses, their empty state and the add button. */
class AddressesFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val addButton: Button = root.findViewById(R.id.addButton)
    val addressesList: RecyclerView = root.findViewById(R.id.addressesList)
    val emptyState: View = root.findViewById(R.id.emptyState)

    companion object {
        // attachToParent is passed through unchanged. When it is true, LayoutInflater returns the
        // container instead of the inflated layout, so the lookups then search the whole
        // container.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            AddressesFragmentBinding(inflater.inflate(R.layout.addresses_fragment, container, attachToParent))
    }
}


/** Binding of layout/empty_addresses.xml: the add/edit address sheet, its title, the child sheets' container and the submit row. */
class EmptyAddressesBinding private constructor(root: View) : ViewDataBinding(root) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)
    val closeButton: Button = root.findViewById(R.id.closeButton)
    /**
     * The field is named fragmentContainer but holds the view whose id is main_content_layout.
     */
    val fragmentContainer: View = root.findViewById(R.id.main_content_layout)
    val submitContainer: View = root.findViewById(R.id.submitContainer)
    val submitButton: Button = root.findViewById(R.id.submitButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            EmptyAddressesBinding(inflater.inflate(R.layout.empty_addresses, container, attachToParent))
    }
}

/** Binding of layout/map_overlay.xml: the map's centre marker and progress. */
class MapOverlayBinding(root: View) : ViewDataBinding(root) {
    /**
     * This binding has a public constructor and no inflate, because AddAddressBinding passes in
     * the overlay view from its own layout.
     */
    val markerImage: ImageView = root.findViewById(R.id.markerImage)
    val progress: View = root.findViewById(R.id.progress)
}

/** Binding of layout/add_address.xml: the address search, its suggestions, the map and the found address's buttons. */
class AddAddressBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * This is the inflated root itself, not a lookup.
     */
    val rootLayout: View = root
    val searchInput: EditText = root.findViewById(R.id.searchInput)
    val backButton: Button = root.findViewById(R.id.backButton)
    val addressList: RecyclerView = root.findViewById(R.id.addressList)
    val noResultsView: View = root.findViewById(R.id.noResultsView)
    val mapLayout: View = root.findViewById(R.id.mapLayout)
    /**
     * The marker and progress are searched for only inside the mapOverlay view, not the whole
     * add_address layout.
     */
    val mapOverlay = MapOverlayBinding(root.findViewById(R.id.mapOverlay))
    val addressCard: View = root.findViewById(R.id.addressCard)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val saveButton: Button = root.findViewById(R.id.saveButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            AddAddressBinding(inflater.inflate(R.layout.add_address, container, attachToParent))
    }
}

/** Binding of layout/address_detail.xml: the address form. */
class AddressDetailBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Each input is a TextInputLayout wrapper, so its text is reached through that layout's
     * editText.
     */
    val nameInput: TextInputLayout = root.findViewById(R.id.nameInput)
    val phoneInput: TextInputLayout = root.findViewById(R.id.phoneInput)
    val floorInput: TextInputLayout = root.findViewById(R.id.floorInput)
    val nameOfDoorBellInput: TextInputLayout = root.findViewById(R.id.nameOfDoorBellInput)
    val deliveryInstructionsInput: TextInputLayout = root.findViewById(R.id.deliveryInstructionsInput)
    val streetInput: TextInputLayout = root.findViewById(R.id.streetInput)
    val numberInput: TextInputLayout = root.findViewById(R.id.numberInput)
    val poCodeInput: TextInputLayout = root.findViewById(R.id.poCodeInput)
    val areaInput: TextInputLayout = root.findViewById(R.id.areaInput)
    val countryCodeText: TextView = root.findViewById(R.id.countryCodeText)
    val countryPickerButton: Button = root.findViewById(R.id.countryPickerButton)
    val saveButton: Button = root.findViewById(R.id.saveButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            AddressDetailBinding(inflater.inflate(R.layout.address_detail, container, attachToParent))
    }
}
