// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.profile.addresses.empty

import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.placeholder.PlaceholderSheet

class EmptyAddressesFragment : PlaceholderSheet() {
    fun setEditMode(editMode: Boolean) {}
    fun setAddress(address: ProfileAddress?) {}
}
