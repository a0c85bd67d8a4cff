package helpers

import android.content.Context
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
        val offer = menu.upSell?.data?.firstOrNull { it?.productId == product.id } ?: return null
        if (basketProducts?.any { it?.product?.id == offer.swapProductId } == true) return null
        return SwapProduct(offer.id, offer.title, offer.description, offer.buttonTitle, offer.img)
    }

    /** How many times the offer may be made: 0 for an offer the menu does not hold. */
    fun getSwapCount(swapProduct: SwapProduct?, context: Context?): Int =
        findOffer(swapProduct?.id)?.count ?: 0

    private fun findOffer(id: String?): UpSellItem? = menu?.upSell?.data?.firstOrNull { it?.id == id }
}
