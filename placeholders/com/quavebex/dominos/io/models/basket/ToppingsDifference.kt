// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.io.models.menu.Topping

/** The topping changes of a basket line as text; the placeholder names none. */
class ToppingsDifference(defaults: List<ProductTopping?>?, chosen: List<ProductTopping?>?, toppings: List<Topping?>) {
    fun getToppingInformation(style: Int): String = ""
}
