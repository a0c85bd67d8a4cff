// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.halfandhalf

import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.placeholder.PlaceholderSheet

class HalfAndHalfFragment(
    val products: MutableList<Product?> = mutableListOf(),
    val edit: Boolean = false,
    val position: Int = 0
) : PlaceholderSheet()
