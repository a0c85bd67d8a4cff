package helpers

import android.content.Context
import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.menu.InlineAddProduct
import com.quavebex.dominos.io.models.menu.Spec
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.Settings
import com.quavebex.dominos.io.models.menu.SwapProduct
import com.quavebex.dominos.io.models.menu.UpSellItem

/**
 * The menu's swap offers: adding a product that an offer names proposes another product instead.
 */
class BasketHelper {
    private var menu: Menu? = null

    /** Takes the menu (and its settings) the offers come from. */
    fun setup(menu: Menu, settings: Settings?) {
        this.menu = menu
    }

    /**
     * The offer for adding product; none when the basket already holds the product it offers.
     */
    fun findSwapProduct(menu: Menu, product: Product, basketProducts: List<BasketProduct?>?): SwapProduct? {
        val offer = menu.upSell?.data?.firstOrNull { it?.productId == product.id && it?.topping == null } ?: return null
        if (basketProducts?.any { it?.product?.id == offer.swapProductId } == true) return null
        return SwapProduct(offer.id, offer.title, offer.description, offer.buttonTitle, offer.img)
    }

    /** How many times the offer may be made: 0 for an offer the menu does not hold. */
    fun getSwapCount(swapProduct: SwapProduct?, context: Context?): Int =
        findOffer(swapProduct?.id)?.count ?: 0

    /** The product's spec the offer swaps to; default when the offer names none of its specs. */
    fun buildSwapSpec(menu: Menu, swapId: String?, product: Product, selected: Spec?, default: Spec): Spec {
        val offer = menu.upSell?.data?.firstOrNull { it?.id == swapId }
        return product.specs?.firstOrNull { it?.id == offer?.swapProductId } ?: default
    }

    private var inlineAdd: UpSellItem? = null

    /** The topping the menu offers to add right on the product's sheet. */
    fun findInlineAdd(menu: Menu, product: Product): InlineAddProduct? {
        inlineAdd = menu.upSell?.data?.firstOrNull { it?.topping != null && it?.productId == product.id }
        return inlineAdd?.let { InlineAddProduct(it.topping, it.title, it.description, it.buttonTitle) }
    }

    /** How many times the inline extra last found may be offered. */
    fun countInlineAdd(preferences: AppPreferences?): Int = inlineAdd?.count ?: 0

    /** The selected topping one quantity step up in its group (kept at the group's largest). */
    fun mergeTopping(menu: Menu, topping: Topping): Topping {
        val steps = menu.toppingGroups?.firstOrNull { it?.type == topping.type }?.quantities
            ?.mapNotNull { it?.quantity?.toDoubleOrNull() }.orEmpty()
        val next = steps.filter { it > topping.quantityString.toDouble() }.minOrNull() ?: return topping.copy()
        return topping.copy(quantity = next.toString())
    }

    private fun findOffer(id: String?): UpSellItem? = menu?.upSell?.data?.firstOrNull { it?.id == id }
}
