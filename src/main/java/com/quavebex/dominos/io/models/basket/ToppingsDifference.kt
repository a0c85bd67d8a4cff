package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.io.models.menu.Topping

/**
 * How a basket line's toppings differ from its product's defaults, named after the category's
 * toppings: "+ Ham" for an added one (with its quantity when above 1: "+ 2x Cheese"), "- Peppers"
 * for a default that was taken off.
 */
class ToppingsDifference(defaults: List<ProductTopping?>?, chosen: List<ProductTopping?>?, private val toppings: List<Topping?>) {
    private val defaults = defaults.orEmpty().filterNotNull()
    private val chosen = chosen.orEmpty().filterNotNull().filter { (it.quantity?.toDoubleOrNull() ?: 0.0) > 0 }

    private fun name(id: String?) = toppings.firstOrNull { it?.id == id }?.name ?: id

    /** The changes, one a line; style 0 is the basket's (the only one the app asks for). */
    fun getToppingInformation(style: Int): String {
        val added = chosen.filter { c ->
            (c.quantity?.toDoubleOrNull() ?: 0.0) > (defaults.firstOrNull { it.id == c.id }?.quantity?.toDoubleOrNull() ?: 0.0)
        }.map { c ->
            val quantity = c.quantity?.toDoubleOrNull()?.toInt() ?: 1
            "+ ${if (quantity > 1) "${quantity}x " else ""}${name(c.id)}"
        }
        val removed = defaults.filter { d -> chosen.none { it.id == d.id } }.map { "- ${name(it.id)}" }
        return (added + removed).joinToString("\n")
    }
}
