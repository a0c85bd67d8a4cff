// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.profile.addresses

import com.quavebex.dominos.placeholder.PlaceholderFragment

class AddressesFragment : PlaceholderFragment()
