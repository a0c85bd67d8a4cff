package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * A product of a menu category, as the menu call answers it. specs are its priced variants (a
 * size and pan each); productToppings are its default toppings with their quantities.
 */
data class Product(
    val id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var imageUrl: String? = null,
    val specs: MutableList<Spec?>? = null,
    val defaultSpecId: String? = null,
    var productToppings: List<ProductTopping?>? = null,
    val filterTag: List<String>? = null,
    var sorting: Int? = null,
    val isMyPizza: Boolean? = null,
    var isCustomizable: Boolean = false,
    var available: Boolean? = null,
    val originCategoryId: String? = null,
    val hasInfo: Boolean? = null,
    var modificationStamp: Long? = null,
    var selectedSpec: Spec? = null,
    val maxToppings: Int? = null,
    /** The half-and-half entry of a pizza step's list, not a product of its own. */
    var isHalf: Boolean? = null,
    var tag: Tag? = null
) : JsonParcelable() {
    /** The toppings can be chosen on the product sheet. */
    val showMaterials: Boolean get() = isCustomizable

    /** Taking count toppings would go past the product's maximum. */
    fun getHasReachedMax(count: Int): Boolean = maxToppings != null && count > maxToppings

    /** This product with the chosen toppings as its own; the removed ones are left out. */
    fun copy(selected: List<Topping?>, removed: List<Topping?>): Product = copy(
        productToppings = selected.filter { t -> t != null && t.quantityString.toDouble() > 0 && removed.none { it?.id == t.id } }
            .map { ProductTopping(it?.id, it?.quantityString) }
    )

    /** Chosen in a product group. */
    var selected: Boolean? = null

    /** The entry a product group opens with. */
    var preSelected: Boolean = false

    /** The product group this product stands for in a category list (set by filterGroup). */
    var group: ProductGroup? = null

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Product::class.java)
    }
}
