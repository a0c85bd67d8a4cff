/*
 * Extension functions that resolve a menu product's specs, pans, sizes, categories and toppings
 * against a Menu, and price a basket product. Pricing runs calculateSelectedPrice, then
 * toppingsToCalculatePrice, which keeps only the extras beyond the product's default toppings
 * through getSingleSelectedToppings and, under allow-change rules, may drop one priced topping
 * through allowChangePriceCalculation, then calculateToppingsPrice, which sums each topping's
 * price times its rounded quantity. Lookups are linear searches over nullable lists that return
 * null or an empty list on no match. findDefaultPan sets available on the pan it returns, and
 * fillProductToppingsFromCategoryToppings replaces productToppings.
 */
package com.quavebex.dominos.io.models.menu

import utils.FeatureFlags
import controllers.MenuController
import kotlin.math.roundToInt

fun Spec.findDefaultPan(menu: Menu): Pan? {
    // Picks the first combined entry whose pansizeId equals this spec's pansizeId; later
    // duplicates are ignored.
    val defaultPanSize =
        menu.pansizes?.combined?.firstOrNull { it?.pansizeId == pansizeId }
    // The pan of the spec's own pan and size pair. Availability comes from the matching combined
    // entry and defaults to true when none is found.
    return defaultPanSize?.findPan(menu)?.apply {
        available = defaultPanSize?.available ?: true
    }
}

fun Product.findProductCategory(menu: Menu): MenuCategory? {
    return menu.menuCategories?.firstOrNull { menuCategory ->
        menuCategory?.products?.any { product -> this@findProductCategory.id == product?.id } == true
    }
}

fun Product.findProductPanSizes(menu: Menu): List<Combined> {
    // Specs whose default pan or selected combined cannot be resolved are dropped, so the result
    // can be shorter than specs.
    return this@findProductPanSizes.specs?.mapNotNull { spec ->
        val foundPan = spec?.findDefaultPan(menu)
        foundPan?.let { it.findSelectedCombined(menu) }
    } ?: emptyList()
}

fun Product.hasPanSizes(menu: Menu): Boolean {
    if (specs.isNullOrEmpty()) return false
    // A product with more than one spec in the category whose id is "1" counts as having pan sizes
    // without resolving any pan.
    if ((specs?.size ?: 0) > 1 && menu.getCategoryByProductId(id)?.id == "1") return true
    return findProductPanSizes(menu).isNotEmpty()
}

fun Product.showSizes(menu: Menu): Boolean {
    return hasPanSizes(menu)
}

fun Product.findSizes(menu: Menu): List<Size> {

    // Specs whose pan, combined or size lookup fails are filtered out; the remaining sizes keep
    // spec order.
    return this@findSizes.specs?.map {
        val foundPan = it?.findDefaultPan(menu)
        val selectedCombined = foundPan?.let { it1 -> it1.findSelectedCombined(menu) }
        selectedCombined?.findAndSetAvailableSize(menu)
    }?.filterNotNull() ?: emptyList()
}

fun Product.findSelectedSpec(combined: Combined?): Spec? {
    // When no spec's pansizeId matches, falls back to the default spec; a null combined matches a
    // spec whose pansizeId is null.
    return this@findSelectedSpec.specs?.find {
        it?.pansizeId == combined?.pansizeId
    } ?: this.findDefaultSpec()
}

fun Product.findDefaultPrice(): String {
    // If any of the three tax flags is on, the first spec's price is used instead of the default
    // spec's; both paths yield "0.00" when no spec or price exists.
    if (FeatureFlags.isTaxIncluded() || FeatureFlags.isTaxExempt() || FeatureFlags.isTaxRounded())
        return this.findFirstSpec()?.price ?: "0.00"
    val spec = this@findDefaultPrice.findDefaultSpec()
    return spec?.price ?: "0.00"
}

fun Product.findDefaultSpec(): Spec? {
    // Tries the spec whose id equals defaultSpecId, then the first spec, then null.
    return this@findDefaultSpec.specs?.find { it?.id == defaultSpecId } ?: this@findDefaultSpec.specs?.firstOrNull()
}

fun Product.findFirstSpec(): Spec? {
    return this@findFirstSpec.specs?.firstOrNull()
}

fun Topping.findTopDetails(category: MenuCategory): Topping? {
    val topping = category.toppings?.find { this@findTopDetails.id == it?.id } ?: return null
    // Returns the category's topping with this topping's quantityString as quantity, or null when
    // the category lacks it.
    return topping.copy(quantity = this.quantityString)
}

fun Topping.findToppingDefaultPrice(menu: Menu): String? {
    // Only the first category listing this topping id supplies the price, so the same id in later
    // categories is never consulted.
    val catWithTopping = menu.menuCategories?.firstOrNull { menuCategory ->
        menuCategory?.toppings?.any { topping -> this@findToppingDefaultPrice.id == topping?.id }
            ?: false
    }
    return catWithTopping?.toppings?.find { it?.id == id }?.price
}

fun ProductTopping.findToppingDetails(category: MenuCategory): Topping? {
    val topping = category.toppings?.find { this@findToppingDetails.id == it?.id } ?: return null
    return topping.copy(quantity = this.quantity ?: "0.0")
}

fun List<ProductTopping?>.convertToToppings(category: MenuCategory, toppingsgroup: List<ToppingsGroup?>?): MutableList<Topping?> {
    val tops = mutableListOf<Topping?>()
    for (topping in this) {
        // Toppings absent from the category are skipped, so the result can be shorter than this
        // list.
        val top = category.toppings?.firstOrNull { it?.id == topping?.id } ?: continue
        // Quantity falls back from the product topping's own value to the first quantity in the
        // same-type group that truncates to 1 (so "1.0" or "1.5"), and finally to "1.0".
        val quantity = (topping?.quantity
                ?: (toppingsgroup?.find {
                    top.type == it?.type
                }?.quantities?.find { it?.quantity?.toDouble()?.toInt() == 1 }?.quantity
                    ?: "1.0"))
        tops.add(top.copy(quantity = quantity))
    }

    return tops
}

fun Product.fillProductToppingsFromCategoryToppings(category: MenuCategory?) {
    // Any existing productToppings are replaced; a null category leaves an empty list.
    val productToppings = ArrayList<ProductTopping>()
    category?.toppings?.forEach {
        productToppings.add(ProductTopping(it?.id, it?.quantityString))
    }
    this.productToppings = productToppings
}

fun Topping.findToppingQuantityName(menu: Menu): String? {
    val item =
        menu.toppingGroups?.find { it?.type == this@findToppingQuantityName.type } ?: return null
    // Both sides are parsed as doubles and rendered back to strings, so "1" and "1.0" match.
    return item.quantities?.find {
        it?.quantity?.toDouble()
            ?.toString() == this@findToppingQuantityName.quantityString.toDouble().toString()
    }?.title
}

fun Product.findCategory(menu: Menu): MenuCategory? {
    return menu.menuCategories?.find { menuCategory ->
        menuCategory?.products?.any { product -> this.id == product?.id } == true
    }
}

fun Product.findCategoryByOriginId(menu: Menu): MenuCategory? {
    // Matches on originCategoryId rather than on which category lists the product, unlike
    // findCategory.
    return menu.menuCategories?.find { menuCategory ->
        menuCategory?.id == this@findCategoryByOriginId.originCategoryId
    }
}

fun Product.findCategoryToppings(menuController: MenuController?): List<Topping?>? {
    val category = menuController?.menu?.let { this.findCategoryByOriginId(it) }
    return category?.toppings
}

fun findProductStarter(category: MenuCategory?, productId: String?, menu: Menu): Product? {
    // The passed category supplies only its id; the product is searched in the menu's own category
    // with that id.
    return menu.menuCategories?.firstOrNull { category?.id == it?.id }?.products?.firstOrNull { it?.id == productId }
}

// Searches every category with the given id until one contains the product
fun Spec.findSpec(category: MenuCategory?, product: Product, specId: String?, menu: Menu): Spec? {
    menu.menuCategories?.forEach { menuCategory ->
        if (category?.id == menuCategory?.id && menuCategory != null) {
            menuCategory.products?.forEach { categoryProduct ->
                if (product.id == categoryProduct?.id) {
                    // Returns on the first matching product, so if it lacks specId the result is
                    // null even when a later matching category has it.
                    return categoryProduct?.specs?.find {
                        it?.id == specId
                    }
                }
            }
        }
    }
    return null
}

fun Spec.getPanSpecDescription(menu: Menu): String {
    val pan = findDefaultPan(menu)
    val size = pan?.findSelectedCombined(menu)?.let {
        it.findSize(menu)
    }
    val sizeName = size?.sizeName ?: ""
    val panName = pan?.panName ?: ""
    // Missing parts become empty strings, so a size with no pan name gives the size name followed
    // by a trailing space.
    return "$sizeName $panName"
}

fun Product.isAvailable(): Boolean {
    return available == true
}

fun Product.selectedSpecs(specsIds: List<String?>?): Product {
    val selectedSpecs = mutableListOf<Spec?>()
    this.specs?.forEach { spec ->
        if (specsIds?.contains(spec?.id) == true) {
            selectedSpecs.add(spec)
        }
    }
    // When no spec id matches, or specsIds is null or empty, the original specs are kept instead
    // of an empty list.
    return this.copy(specs = selectedSpecs.ifEmpty { this.specs })
}

fun Product.calculateSelectedPrice(selectedProduct: BasketProduct, list: List<ProductTopping>?, menu: Menu, isDefault: Boolean): Double? {
    // The spec is chosen by matching spec id to the basket product's id; no match prices the base
    // as 0.0.
    val selectedSpec = specs?.firstOrNull { it?.id == selectedProduct.id }
    val toppings = toppingsToCalculatePrice(list, selectedSpec, menu, isDefault)
    return (selectedSpec?.price?.ifEmpty { "0.00" }?.toDouble() ?: "0.00".toDouble()) +
            (calculateToppingsPrice(toppings, selectedSpec, menu) ?: 0.0)
}

/**
 * Keeps what the customer pays for beyond the defaults: a default topping raised from "1.0" to
 * "2.0" yields "1.0"; a default kept at equal or lower quantity yields nothing; a non-default
 * topping is kept unchanged.
 */
private fun Product.getSingleSelectedToppings(list: List<ProductTopping>?): MutableList<ProductTopping> {
    val remainingToppings = mutableListOf<ProductTopping>()

    list?.forEach { toppingNew ->
        val productToppingList = this.productToppings
        if (!productToppingList.isNullOrEmpty()) {
            for (productTopping in productToppingList) {
                if (productTopping?.id == toppingNew.id) {
                    if ((toppingNew.quantity?.toDouble() ?: 0.0) > (productTopping?.quantity?.toDouble() ?: 0.0)) {
                        val quantity =
                            (toppingNew.quantity?.toDouble() ?: 0.0) - (this.productToppings?.firstOrNull { it?.id == toppingNew.id }?.quantity?.toDouble()
                                ?: 0.0)
                        remainingToppings.add(toppingNew.copy(quantity = quantity.toString()))
                        // Skips the non-default check below, since this topping is already known
                        // to be a default.
                        return@forEach
                    }
                }
            }
        }
        if (this@getSingleSelectedToppings.productToppings?.firstOrNull { it?.id == toppingNew.id } == null) {
            remainingToppings.add(toppingNew)
        }
    }

    return remainingToppings
}

fun Product.toppingsToCalculatePrice(
    list: List<ProductTopping>?,
    spec: Spec?,
    menu: Menu,
    isDefault: Boolean,
): List<ProductTopping> {
    val toppings = mutableListOf<ProductTopping>()
    val remainingToppings = this.getSingleSelectedToppings(list)

    val productToppingsSizeDefault = productToppings?.size ?: 0
    val productToppingsSizeNew = list?.size ?: 0

    if (menu.rules?.allowChange == true && FeatureFlags.isAllowChangeEnabled()) {
        // A selection containing every default and nothing extra is charged nothing.
        if (list != null && list.containsAll(productToppings.orEmpty()) && remainingToppings.isEmpty()) return toppings
        // When the count grew by exactly the number of extras not among the defaults, no default
        // was swapped out, so every extra is charged.
        if (productToppingsSizeNew - productToppingsSizeDefault == remainingToppings.count { r -> productToppings?.none { it?.id == r.id } ?: true }) {
            toppings.addAll(remainingToppings)
        } else {
            allowChangePriceCalculation(toppings, remainingToppings, spec, menu, isDefault)
        }
    } else {
        // Without the menu rule and the feature flag, every extra is charged.
        toppings.addAll(remainingToppings)
    }
    return toppings
}

fun Product.allowChangePriceCalculation(
    otherToppings: MutableList<ProductTopping>,
    selectedToppings: MutableList<ProductTopping>,
    spec: Spec?,
    menu: Menu,
    isDefault: Boolean
) {
    var firstFree: ProductTopping? = null

    // Finds the first selected topping whose price is not an empty string; a null price also
    // counts, since null?.isEmpty() is not true.
    for (toppingNew in selectedToppings) {
        val price = this.getToppingPrice(toppingNew, spec, menu)
        if (price?.isEmpty() == true) continue
        firstFree = toppingNew
        break
    }

    // That topping becomes free only when isDefault is false; this removes it from the caller's
    // remainingToppings list.
    if (firstFree != null && !isDefault)
        selectedToppings.remove(firstFree)

    otherToppings.addAll(selectedToppings)

}

fun Product.calculateToppingsPrice(toppings: List<ProductTopping>, selectedSpec: Spec?, menu: Menu): Double? {
    var toppingsPrice = 0.0
    // With no category found for the product, the total stays 0.0.
    this.findCategory(menu)?.also { category ->
        for (topping in toppings) {
            category.toppings?.forEach { top ->
                if (top?.id == topping?.id) {
                    // The spec's toppingPrice is the fallback only when the spec has a non-empty
                    // price; otherwise the fallback is 0.0.
                    val toppingPrice = selectedSpec?.price?.ifEmpty { null }?.let {
                        selectedSpec.toppingPrice?.toDouble() ?: 0.0
                    } ?: 0.0

                    // The topping's own price wins over the spec's; quantity is rounded, e.g.
                    // price 1.50 at quantity "1.5" rounds to 2, giving 3.0.
                    val priceToUse = if (top?.price.isNullOrEmpty().not()) {
                        (top?.price?.toDouble() ?: 0.0) * (topping?.quantity?.toDouble()?.roundToInt() ?: 0)
                    } else {
                        toppingPrice * (topping?.quantity?.toDouble()?.roundToInt() ?: 0)
                    }

                    toppingsPrice += priceToUse

                }
            }
        }
    }
    return toppingsPrice
}

fun Product.getToppingPrice(toppingNew: ProductTopping?, spec: Spec?, menu: Menu): String? {
    // Returns "" when the product's category is missing, which allowChangePriceCalculation treats
    // as unpriced.
    val category = menu.getCategoryByProductId(this.id) ?: return ""
    var price: String? = ""

    category.toppings?.forEach { top ->
        if (top?.id == toppingNew?.id) {
            // An empty spec toppingPrice becomes null; a non-empty topping price then overrides
            // it, and a final null is returned as "".
            price = spec?.toppingPrice?.ifEmpty { null }

            if (top?.price.isNullOrEmpty().not()) {
                price = top?.price
            }
        }
    }
    return price ?: ""
}
