package com.quavebex.dominos.io.models.basket

import android.content.Context
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.io.models.menu.Menu

/** A deal in the basket with the products chosen for its steps; price is the calculated one. */
class ComboObject(
    var id: String? = null,
    var products: MutableList<BasketProduct?>? = mutableListOf()
) {
    var quantity: Int = 1

    /** The deal this is, as the menu lists it. */
    @Transient var combo: Combo? = null

    constructor(combo: Combo) : this(combo.id) {
        this.combo = combo
    }

    /** The product chosen for one of the deal's steps. */
    fun addProduct(product: BasketProduct) {
        products?.add(product)
    }

    @Transient var price: String? = null
    @Transient var oldPrice: String? = null

    val basketProducts: MutableList<BasketProduct?>? get() = products

    val showOldPrice: Boolean get() = oldPrice != null && oldPrice != price

    /** The deal's products, one per line. */
    fun extraInformation(context: Context, menu: Menu): String =
        products.orEmpty().mapNotNull { it?.productName }.joinToString("\n")

    fun add() {
        quantity++
    }

    /** Lowers the quantity; false when it is the last one (the deal goes by removing it). */
    fun remove(): Boolean = (quantity > 1).also { if (it) quantity-- }

    fun getQuantityValue(): Int = quantity

    /** An equal deal joins this one: the quantities add up. */
    fun add(other: ComboObject) {
        quantity += other.quantity
    }

    override fun equals(other: Any?): Boolean =
        other is ComboObject && other.id == id && other.products == products

    override fun hashCode(): Int = id.hashCode()
}
