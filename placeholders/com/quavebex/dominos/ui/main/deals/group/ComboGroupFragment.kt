// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.deals.group

import com.quavebex.dominos.io.models.menu.ComboGroup
import com.quavebex.dominos.placeholder.PlaceholderSheet

class ComboGroupFragment(val group: ComboGroup? = null) : PlaceholderSheet()
