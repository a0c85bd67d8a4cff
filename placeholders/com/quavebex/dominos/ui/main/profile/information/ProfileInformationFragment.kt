// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.profile.information

import com.quavebex.dominos.placeholder.PlaceholderFragment

class ProfileInformationFragment : PlaceholderFragment()
