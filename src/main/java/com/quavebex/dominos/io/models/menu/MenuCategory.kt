package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models._base.JsonCreator
import com.quavebex.dominos.io.models._base.JsonParcelable

/**
 * A menu category: its products, the toppings they can take and, once the menu is shown, the
 * filters its products' tags allow (fillFiltersPerCategory).
 */
class MenuCategory(
    val id: String? = null,
    val name: String? = null,
    val visible: Boolean? = null,
    val products: List<Product?>? = null,
    val toppings: List<Topping?>? = null,
    var filters: ArrayList<Data?>? = null,
    val isVeganCategory: Boolean? = null,
    val isPizzaCategory: Boolean? = null,
    val hasMyPizza: Boolean? = null,
    val imageUrl: String? = null,
    val largeImageUrl: String? = null
) : JsonParcelable() {
    /** A category is shown unless the menu hides it. */
    fun isCategoryVisible(): Boolean = visible != false

    companion object {
        @JvmField
        val CREATOR = JsonCreator(MenuCategory::class.java)
    }
}
