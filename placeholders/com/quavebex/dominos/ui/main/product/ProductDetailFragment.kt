// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.product

import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.placeholder.PlaceholderSheet

class ProductDetailFragment(val product: Product? = null, val pan: Pan? = null, val position: Int? = null) : PlaceholderSheet()
