package com.quavebex.dominos.io.models.menu

import android.content.Context
import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable
import com.quavebex.dominos.io.models.basket.getChangesFromDefault
import com.quavebex.dominos.io.models.basket.getChangesFromDefaultHalfAndHalf

/**
 * One line of the basket: a product in its chosen spec (id is the spec's id) with its toppings
 * and quantity; a half-and-half line holds its two halves in products. The prices, offer and
 * extra information are what the last calculation answered for the line.
 */
class BasketProduct(
    var product: Product? = null,
    spec: Spec? = product?.findDefaultSpec(),
) : JsonParcelable() {
    var id: String? = spec?.id
    var products: List<Product?>? = null
    var quantity: Int = 1
    var simpleToppings: List<ProductTopping>? = product?.productToppings?.filterNotNull()
    var comments: String? = null

    @Transient var newPrice: String? = null
    @Transient var oldPrice: String? = null
    @Transient var offerTitle: String? = null
    @Transient var extraInformation: String? = null
    /** The spec ids of the line (an up-sell names its product by these). */
    var ids: ArrayList<String>? = null

    /** An up-sell's line: its quantity and the ids of its spec. */
    constructor(quantity: String, ids: ArrayList<String>) : this(null as Product?) {
        this.quantity = quantity.toIntOrNull() ?: 1
        this.ids = ids
        id = ids.firstOrNull()
    }

    /** The product in spec (of the menu's pan sizes) with the chosen toppings. */
    constructor(product: Product?, spec: Spec?, toppings: List<ProductTopping>, menu: Menu) : this(product, spec) {
        simpleToppings = toppings
    }

    /** The product in its default spec with the chosen toppings. */
    constructor(product: Product?, toppings: List<ProductTopping?>?) : this(product) {
        simpleToppings = toppings?.filterNotNull()
    }

    /**
     * A half-and-half of left and right in one pan and size: each half in its spec of spec's pan
     * size, else in its first spec. The line's id is the left half's spec.
     */
    constructor(left: Product?, right: Product?, spec: Spec?, menu: Menu) : this(null as Product?, null as Spec?) {
        products = listOf(left, right).map { half ->
            half?.copy(selectedSpec = half.specs?.firstOrNull { spec != null && it?.pansizeId == spec.pansizeId } ?: half.specs?.firstOrNull())
        }
        id = products?.firstOrNull()?.selectedSpec?.id
    }

    val isHalfAndHalf: Boolean
        get() = (products?.size ?: 0) > 1

    val productName: String?
        get() = product?.name

    fun getQuantityValue(): Int = quantity

    val description: String? get() = product?.description

    /** The calculation took something off this line. */
    val showOldPrice: Boolean get() = oldPrice != null && oldPrice != newPrice

    fun isPizza(menu: Menu): Boolean = product?.findCategory(menu)?.isPizzaCategory == true

    fun add() {
        quantity++
    }

    /** A minus may only lower the quantity; the last one goes by removing the line. */
    fun checkRemove(): Boolean = quantity > 1

    /** The line's changes from the default toppings (each half's for a half-and-half); "" without any. */
    fun extraInformation(context: Context, menu: Menu): String = if (isHalfAndHalf) {
        getChangesFromDefaultHalfAndHalf(products?.getOrNull(0), products?.getOrNull(1), menu, 0,
            products?.getOrNull(0)?.name.orEmpty(), products?.getOrNull(1)?.name.orEmpty()).orEmpty()
    } else getChangesFromDefault(this, menu, 0).orEmpty()

    /** An equal line joins this one: the quantities add up. */
    fun add(other: BasketProduct) {
        quantity += other.quantity
    }

    fun remove() {
        if (quantity > 0) quantity--
    }

    /** Lines are equal when they hold the same product, spec, halves, toppings and comments. */
    override fun equals(other: Any?): Boolean =
        other is BasketProduct && other.product?.id == product?.id && other.id == id &&
            other.products?.map { it?.id } == products?.map { it?.id } &&
            other.simpleToppings.orEmpty().toSet() == simpleToppings.orEmpty().toSet() && other.comments == comments

    override fun hashCode(): Int = (product?.id to id).hashCode()

    companion object {
        @JvmField
        val CREATOR = JsonCreator(BasketProduct::class.java)
    }
}
