// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.productGroup

import com.quavebex.dominos.io.models.menu.ProductGroup
import com.quavebex.dominos.placeholder.PlaceholderSheet

class ProductGroupFragment(val group: ProductGroup? = null) : PlaceholderSheet()
