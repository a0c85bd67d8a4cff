package com.quavebex.dominos.ui.main.checkout

import backend.StandInTest
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.repositories.basket.BasketAddAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.main.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resource.ResourceStatus
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/** The checkout's rules: an order under the minimum total is refused; one above it is placed for the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest : StandInTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun line(id: String, name: String, quantity: Int) = BasketProduct(Product(id = id, name = name)).apply { this.quantity = quantity }

    @Test
    fun anOrderUnderTheMinimumTotalIsRefusedAndOneAboveItIsPlacedAsTheUsersActiveOrder() {
        backend.state.addUser("ann@example.com", "secret")
        val auth = GlobalContext.get().get<AuthRepository>()
        finished(auth.liveDataPair().second) { auth.execute(app, SignIn(SignInRequest("ann@example.com", "secret"))) }
        val basketRepository = GlobalContext.get().get<BasketRepository>()
        val basket = Basket(mutableListOf(line("garlic-bread", "Garlic bread", 1)))

        val refused = finished(basketRepository.liveDataPair().second) { basketRepository.execute(app, BasketAddAction(basket)) }
        assertEquals(ResourceStatus.FAILED, refused.status)
        assertEquals("The minimum order is 8.00 €.", refused.error?.message)
        assertEquals(0, backend.state.landing.orders.size)

        basket.basketProducts!!.add(line("cola-15", "Cola 1.5 l", 2))
        val placed = finished(basketRepository.liveDataPair().second) { basketRepository.execute(app, BasketAddAction(basket)) }
        assertEquals(ResourceStatus.SUCCESS, placed.status)
        val order = backend.state.landing.orders.single()
        assertEquals(listOf("ann@example.com", "9.50 €", true), listOf(order.email, order.total, order.active))
        assertEquals(listOf("Garlic bread" to 1, "Cola 1.5 l" to 2), order.items.map { it.name to it.quantity })
    }
}
