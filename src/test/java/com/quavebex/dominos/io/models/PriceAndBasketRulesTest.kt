/*
 * Checks what a customised pizza costs through calculateSelectedPrice, and how the basket merges
 * lines, counts items and takes the server's calculated prices. One pizza with a single spec and
 * two default toppings, and one menu category with three toppings, feed every case. The price
 * cases differ only in the topping amounts of the line. The basket case adds products and combos,
 * then hands updateTransientInfo a response whose lines are matched to the basket's by position.
 * Koin is stopped after each test so the next application can start its own context.
 */
package com.quavebex.dominos.io.models

import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.CalculatedBasketProduct
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.BaseCalculatedBasketProduct
import com.quavebex.dominos.io.models.basket.ComboObject
import com.quavebex.dominos.io.models.basket.addCombo
import com.quavebex.dominos.io.models.basket.addProduct
import com.quavebex.dominos.io.models.basket.getBasketSize
import com.quavebex.dominos.io.models.basket.updateTransientInfo
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Menu
import com.quavebex.dominos.io.models.menu.MenuCategory
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.ProductTopping
import com.quavebex.dominos.io.models.menu.Rule
import com.quavebex.dominos.io.models.menu.Spec
import com.quavebex.dominos.io.models.menu.Topping
import com.quavebex.dominos.io.models.menu.calculateSelectedPrice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** N6: a customised product's price; N3: how the basket merges, counts and takes the calculated lines. */
@RunWith(RobolectricTestRunner::class)
class PriceAndBasketRulesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The spec costs 8.00 and charges 1.00 for each extra topping step. Cheese and pepper at 1.0
     * are the pizza's defaults.
     */
    private val pizza = Product(
        id = "p", name = "Pizza", defaultSpecId = "p-m", specs = mutableListOf(Spec("p-m", "8.00", "1.00", "classic-m")),
        productToppings = listOf(ProductTopping("cheese", "1.0"), ProductTopping("pepper", "1.0"))
    )
    /**
     * Ham carries its own price of 1.50. Cheese and peppers have none, so any increase in them is
     * charged at the spec's 1.00.
     */
    private val menu = Menu(
        rules = Rule(allowChange = true),
        menuCategories = mutableListOf(MenuCategory(id = "1", products = listOf(pizza), toppings = listOf(
            Topping("cheese", "Cheese"), Topping("ham", "Ham", price = "1.50"), Topping("pepper", "Peppers")
        )))
    )

    /**
     * Builds a basket line of the pizza with the given topping id and amount pairs.
     */
    private fun line(vararg toppings: Pair<String, String>) = BasketProduct(pizza, toppings.map { ProductTopping(it.first, it.second) })

    /**
     * The line's own simpleToppings are priced against the menu, with false as the last argument.
     */
    private fun price(vararg toppings: Pair<String, String>): Double? =
        line(*toppings).let { pizza.calculateSelectedPrice(it, it.simpleToppings, menu, false) }

    @Test
    fun onlyIncreasesOverTheDefaultsAreChargedAtTheToppingsOwnPriceElseTheSpecs() {
        // The defaults cost only the base price of 8.00. Dropping pepper also stays at 8.00, so a
        // removed topping is not credited.
        assertEquals(8.0, price("cheese" to "1.0", "pepper" to "1.0"))
        assertEquals(8.0, price("cheese" to "1.0"))
        // Three cheese over a default of one: two steps at the spec's topping price.
        assertEquals(10.0, price("cheese" to "3.0", "pepper" to "1.0"))
        // Ham has its own price.
        assertEquals(9.5, price("cheese" to "1.0", "pepper" to "1.0", "ham" to "1.0"))
        // Peppers swapped for ham: this build keeps the swap's free extra off, so the menu's
        // allowChange alone does not make the ham free.
        assertEquals(9.5, price("cheese" to "1.0", "ham" to "1.0"))
    }

    @Test
    fun equalLinesAndDealsMergeTheSizeCountsQuantitiesAndCalculatedLinesMapByIndex() {
        val context = RuntimeEnvironment.getApplication()
        // The first two lines are equal (cheese 2.0), so they merge into one line with quantity 2.
        // The cheese 1.0 line stays separate with quantity 1.
        val basket = Basket()
        basket.addProduct(context, line("cheese" to "2.0"))
        basket.addProduct(context, line("cheese" to "2.0"))
        basket.addProduct(context, line("cheese" to "1.0"))
        // Two equal combos merge into a single combo object. Its count still adds to the basket
        // size: 2 + 1 products plus 2 combos gives 5.
        basket.addCombo(ComboObject("duo"))
        basket.addCombo(ComboObject("duo"))
        assertEquals(listOf(2, 1), basket.basketProducts!!.map { it!!.quantity })
        assertEquals(1, basket.comboObjects!!.size)
        assertEquals(5, basket.getBasketSize())

        // When the lists are null, adding a product or a combo does not create them, and they stay
        // null.
        val noList = Basket(basketProducts = null, comboObjects = null)
        noList.addProduct(context, line())
        noList.addCombo(ComboObject("duo"))
        assertNull(noList.basketProducts)
        assertNull(noList.comboObjects)

        // Calculated lines are applied by index. The first goes to the merged cheese 2.0 line
        // (18.00, old 20.00), the second to the cheese 1.0 line (8.00), and the combo price goes
        // to the only combo object.
        basket.updateTransientInfo(menu, CalculatedResponse(
            calculatedBasketProducts = listOf(
                CalculatedBasketProduct(currentPrice = "18.00", oldPrice = "20.00"),
                CalculatedBasketProduct(currentPrice = "8.00")
            ),
            combos = listOf(BaseCalculatedBasketProduct(currentPrice = "10.00"))
        ))
        val first = basket.basketProducts!![0]!!
        assertEquals(listOf("18.00", "20.00"), listOf(first.newPrice, first.oldPrice))
        // The extra information compares each line with the pizza's defaults, using the menu's
        // topping names. The first line shows its cheese amount of 2 and the missing peppers. The
        // second line's cheese matches the default, so only the missing peppers are shown.
        assertEquals("+ 2x Cheese\n- Peppers", first.extraInformation)
        assertEquals("- Peppers", basket.basketProducts!![1]!!.extraInformation)
        assertEquals("10.00", basket.comboObjects!![0]!!.price)
        // The response carries no dependent items, so the basket has none.
        assertNull(basket.dependentItems)
    }
}
