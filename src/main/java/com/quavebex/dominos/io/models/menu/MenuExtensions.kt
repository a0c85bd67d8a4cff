package com.quavebex.dominos.io.models.menu

/** The product with this id in any category. */
fun Menu.findProduct(productId: String?): Product? =
    menuCategories?.firstNotNullOfOrNull { category -> category?.products?.firstOrNull { it?.id == productId } }

/** The product that has a spec with this id (a line known only by its spec, as an accepted up-sell's). */
fun Menu.findProductBySpec(specId: String?): Product? =
    menuCategories?.firstNotNullOfOrNull { category -> category?.products?.firstOrNull { product -> product?.specs?.any { it?.id == specId } == true } }

fun Menu.findCombo(comboId: String?): Combo? = combos?.compos?.firstOrNull { it?.id == comboId }

/** The first category that holds the product. */
fun Menu.getCategoryByProductId(productId: String?): MenuCategory? =
    menuCategories?.firstOrNull { category -> category?.products?.any { it?.id == productId } == true }

/** The pizzas a half-and-half can be made of: the pizza categories' products, My Pizza aside. */
fun Menu.findHalfAndHalfProducts(): MutableList<Product?> =
    menuCategories.orEmpty().filter { it?.isPizzaCategory == true }
        .flatMap { it?.products.orEmpty() }
        .filterNotNull().filter { it.isMyPizza != true }.toMutableList<Product?>()

/**
 * Ties every product of a product group to its group; a group without a name takes uniqueName.
 */
fun Menu.filterGroup(uniqueName: String) {
    productGroups?.filterNotNull()?.forEach { group ->
        if (group.name.isNullOrEmpty()) group.name = uniqueName
        val category = menuCategories?.firstOrNull { it?.id == group.catId }
        category?.products?.filter { group.productIds?.contains(it?.id) == true }?.forEach { it?.group = group }
    }
}

/** The category's products with each product group shown once, by its first product. */
fun getFilteredGroupProducts(category: MenuCategory, menu: Menu): List<Product?>? {
    val shownGroups = mutableSetOf<ProductGroup>()
    return category.products?.filter { product ->
        val group = product?.group ?: return@filter true
        shownGroups.add(group)
    }
}

/**
 * Gives each category (vegan ones aside) its own copy of the menu filters whose tag one of its
 * products carries.
 */
fun Menu.fillFiltersPerCategory() {
    menuCategories?.filterNotNull()?.forEach { category ->
        val tags = category.products.orEmpty().flatMap { it?.filterTag.orEmpty() }.toSet()
        category.filters = if (category.isVeganCategory == true) arrayListOf() else
            ArrayList(filter?.data.orEmpty().filterNotNull().filter { it.id in tags }.map { it.copy() })
    }
}

/** The product a swap offer gives instead of the one added. */
fun List<UpSellItem?>.findForFixedProductSwapAndGetProductId(swapId: String?): String? =
    firstOrNull { it?.id == swapId }?.swapProductId

/** The pan and size pair this pan was resolved from. */
fun Pan.findSelectedCombined(menu: Menu): Combined? = menu.pansizes?.combined?.firstOrNull { it?.pansizeId == pansizeId }

fun Combined.findSize(menu: Menu): Size? = menu.pansizes?.sizes?.firstOrNull { it?.size == size }

/** The size of this pair, marked available as the pair is. */
fun Combined.findAndSetAvailableSize(menu: Menu): Size? = findSize(menu)?.apply { available = this@findAndSetAvailableSize.available ?: true }

/** The products a deal step offers, in the menu's order; none for a missing step. */
fun Menu.findOfferProducts(step: ComboStep?): List<Product> =
    menuCategories.orEmpty().flatMap { it?.products.orEmpty() }.filterNotNull()
        .filter { step?.productIds?.contains(it.id) == true }

/** The products are all pizzas: each is in a pizza category. */
fun Menu.isPizza(products: List<Product>): Boolean =
    products.isNotEmpty() && products.all { getCategoryByProductId(it.id)?.isPizzaCategory == true }
