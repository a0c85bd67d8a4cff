// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.menu.products

import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.placeholder.PlaceholderSheet

class ProductListFragment2(
    val products: MutableList<Product> = mutableListOf(),
    val selectedPosition: Int = 0,
    val pan: Pan? = null,
    val title: String? = null
) : PlaceholderSheet()
