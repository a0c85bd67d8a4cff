package com.quavebex.dominos.ui.main.checkout

import android.os.Looper
import android.view.View
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import backend.MenuEndpoints
import com.google.gson.Gson
import com.quavebex.dominos.io.models.basket.ComboObject
import com.quavebex.dominos.io.models.menu.Menu
import backend.StandInTest
import checkout.CheckoutAdapter
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.DependentProduct
import com.quavebex.dominos.io.models.basket.ExtraProduct
import controllers.BasketController
import controllers.MenuController
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.repositories.basket.BasketAddAction
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.io.repositories.main.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resource.ResourceStatus
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignIn

/**
 * The checkout's rules: an order under the minimum total is refused, one above it is placed for the
 * signed-in user; the basket list's quantity rules (N13).
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest : StandInTest() {
    /**
     * The application context under Robolectric, read on each use; the repositories' execute calls
     * take it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a basket line for a product with only id and name set; the quantity is assigned in
     * apply because the constructor takes just the product.
     */
    private fun line(id: String, name: String, quantity: Int) = BasketProduct(Product(id = id, name = name)).apply { this.quantity = quantity }

    @Test
    fun anOrderUnderTheMinimumTotalIsRefusedAndOneAboveItIsPlacedAsTheUsersActiveOrder() {
        backend.state.addUser("ann@example.com", "secret")
        val auth = GlobalContext.get().get<AuthRepository>()
        // Signing in first is what lets the order placed below carry this user's e-mail.
        finished(auth.liveDataPair().second) { auth.execute(app, SignIn(SignInRequest("ann@example.com", "secret"))) }
        val basketRepository = GlobalContext.get().get<BasketRepository>()
        val basket = Basket(mutableListOf(line("garlic-bread", "Garlic bread", 1)))

        // A single garlic bread is under the minimum, so the result is FAILED with the minimum in
        // its message and no order is recorded.
        val refused = finished(basketRepository.liveDataPair().second) { basketRepository.execute(app, BasketAddAction(basket)) }
        assertEquals(ResourceStatus.FAILED, refused.status)
        assertEquals("The minimum order is 8.00 €.", refused.error?.message)
        assertEquals(0, backend.state.landing.orders.size)

        // The same basket object is reused; with two colas the total is 3.50 + 2 × 3.00 = 9.50,
        // above the 8.00 minimum.
        basket.basketProducts!!.add(line("cola-15", "Cola 1.5 l", 2))
        val placed = finished(basketRepository.liveDataPair().second) { basketRepository.execute(app, BasketAddAction(basket)) }
        assertEquals(ResourceStatus.SUCCESS, placed.status)
        val order = backend.state.landing.orders.single()
        // The order is recorded as the user's active one, with its total as a formatted string
        // carrying the euro sign.
        assertEquals(listOf("ann@example.com", "9.50 €", true), listOf(order.email, order.total, order.active))
        // Items keep the basket's order and their quantities.
        assertEquals(listOf("Garlic bread" to 1, "Cola 1.5 l" to 2), order.items.map { it.name to it.quantity })
    }

    @Test
    fun plusAlwaysAddsMinusRemovesOnlyWhereAllowedDependentsGoAtZeroUnlessKeptAndExtrasGoOutright() {
        val basketController = GlobalContext.get().get<BasketController>()
        // Built without a screen, so the results of clicks are seen only through the subjects and
        // the line objects below.
        val adapter = CheckoutAdapter(basketController, GlobalContext.get().get<MenuController>(), null)
        val two = line("garlic-bread", "Garlic bread", 2)
        val one = line("cola-15", "Cola 1.5 l", 1)
        val dependent = DependentProduct(name = "Bag", quantity = 1)
        val kept = DependentProduct(name = "Dip", quantity = 1, remRemoveFunc = true)
        val extra = ExtraProduct(name = "Napkins")
        // The controller's basket holds the same line objects given to the adapter, so a quantity
        // change is visible on both.
        basketController.basket.basketProducts = mutableListOf(two, one)
        basketController.basket.dependentItems = listOf(dependent, kept)
        // Positions 0 and 1 are products, 2 and 3 dependents and 4 the extra; the taps below
        // address rows by these positions.
        adapter.setItems(listOf(two, one, dependent, kept, extra))
        // test() attaches an RxJava TestObserver that records every value the subject emits from
        // here on.
        val changed = adapter.basketChangedSubject.test()
        val refused = adapter.clickPositionSubject.test()
        val dependentsRemoved = adapter.dependentRemoveSubject.test()
        // Subscribed before any row is bound, so an emission made during binding is caught.
        val keptBound = adapter.removeItemSubject.test()
        val extrasRemoved = adapter.extraRemoveSubject.test()
        // Each position gets its own holder, created for its view type and bound once, so a tap
        // acts on that position's line.
        val rows = (0 until 5).map { position ->
            adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView
        }
        fun tap(row: Int, id: Int) {
            rows[row].findViewById<View>(id).performClick()
            // Moves the main looper's clock on by 400 ms, so work the click scheduled on the main
            // thread runs before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        }

        // Minus on a last one is refused (the screen takes the line out); plus always adds.
        tap(1, R.id.minus)
        tap(1, R.id.plus)
        tap(0, R.id.minus)
        tap(0, R.id.minus)
        // Trace: row 1 (quantity 1) refuses its minus and emits 1, then plus makes it 2; row 0
        // (quantity 2) drops to 1, then refuses the second minus and emits 0, giving quantities 1
        // and 2 and refusals [1, 0].
        assertEquals(listOf(1, 2), listOf(two.quantity, one.quantity))
        assertEquals(listOf(1, 0), refused.values())
        // A dependent at 0 goes unless it is kept (the kept one is announced when bound); plus adds.
        tap(2, R.id.minus)
        tap(3, R.id.minus)
        // The plain dependent went from 1 to 0 and was emitted for removal; the kept one, tapped
        // next, emitted nothing here.
        assertEquals(listOf(dependent), dependentsRemoved.values())
        // The kept one stops at one.
        assertEquals(listOf(0, 1), listOf(dependent.quantity, kept.quantity))
        // A single value, so the minus on the kept row did not emit on this subject.
        assertEquals(listOf(3), keptBound.values())
        tap(2, R.id.plus)
        // Plus still works on the dependent emitted for removal, because its row remains bound; it
        // goes from 0 back to 1.
        assertEquals(1, dependent.quantity)
        // An extra goes outright.
        tap(4, R.id.minus)
        assertEquals(listOf(extra), extrasRemoved.values())
        // Down from five to four, so exactly one row left the adapter's own list.
        assertEquals(4, adapter.itemCount)
        // Each change that keeps its line is priced again: the two pluses and the product's minus.
        assertEquals(3, changed.values().size)
    }

    @Test
    fun thePartyCutBoxShowsTheBoundLineAndADealsBoxCutsAllItsPizzas() {
        val menuController = GlobalContext.get().get<MenuController>()
        menuController.setMenu(Gson().fromJson(MenuEndpoints.dataFile.readText(), Menu::class.java))
        val adapter = CheckoutAdapter(GlobalContext.get().get<BasketController>(), menuController, null)
        val cut = line("margherita", "Margherita", 1).apply { comments = "Party-Cut" }
        val plain = line("diavola", "Diavola", 1)
        // Both pizzas start without comments, so ticking the deal's box has to set each of them.
        val party = ComboObject("c-party", mutableListOf(line("margherita", "Margherita", 1), line("diavola", "Diavola", 1)))
        // A deal holding only a drink, used to check that its box is hidden and has no effect.
        val drinks = ComboObject("c-drinks", mutableListOf(line("cola-15", "Cola 1.5 l", 1)))
        adapter.setItems(listOf(cut, plain, party, drinks))
        // One holder of each kind, bound in turn to the lines as the list recycles it.
        val (lineRow, dealRow) = listOf(0, 2).map { position -> adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position)) }
        fun box(row: RecyclerView.ViewHolder) = row.itemView.findViewById<CheckBox>(R.id.partyCutCheckbox)

        adapter.onBindViewHolder(lineRow, 0)
        assertTrue(box(lineRow).isChecked)
        // Rebinding the holder to the uncut line must clear the tick, or a recycled row would show
        // the previous line's state.
        adapter.onBindViewHolder(lineRow, 1)
        assertFalse(box(lineRow).isChecked)
        // The click reaches only the line bound last; the cut line keeps its comment, and the
        // plain one gains it.
        box(lineRow).performClick()
        assertEquals(listOf("Party-Cut", "Party-Cut"), listOf(cut.comments, plain.comments))

        adapter.onBindViewHolder(dealRow, 2)
        box(dealRow).performClick()
        assertEquals(listOf("Party-Cut", "Party-Cut"), party.products!!.map { it!!.comments })
        // A deal without a pizza has no box, and the last deal's pizzas keep their cut.
        adapter.onBindViewHolder(dealRow, 3)
        assertEquals(View.GONE, box(dealRow).visibility)
        // If the listener from binding position 2 were still attached, this click would untick the
        // box and clear the party deal's pizzas.
        box(dealRow).performClick()
        assertEquals(listOf("Party-Cut", "Party-Cut"), party.products!!.map { it!!.comments })
    }
}
