/*
 * Registers the menu area: one shared basket repository, basket helper and product filter, and
 * per-screen view-models for the menu, product groups, products, half-and-half and deals.
 */
package di

import app.menu.filter.ProductFilter
import com.quavebex.dominos.io.repositories.basket.BasketRepository
import com.quavebex.dominos.ui.main.halfandhalf.HalfAndHalfPresenter
import com.quavebex.dominos.ui.main.deals.DealsViewModel
import com.quavebex.dominos.ui.main.menu.MenuViewModel
import com.quavebex.dominos.ui.main.productGroup.ProductGroupViewModel
import com.quavebex.dominos.ui.main.product.ProductViewModel
import helpers.BasketHelper
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The menu screens: their view-models, the basket pricing, the swap offers and the category filters. */
val menuModules = module {
    // Declared here, not with the other repositories; as a single, it is one instance shared by
    // everything that resolves BasketRepository.
    single { BasketRepository(get(), get(), get()) }
    single { BasketHelper() }
    single { ProductFilter() }
    viewModel { MenuViewModel(androidContext(), get(), get(), get(), get(), get(), get()) }
    viewModel { ProductGroupViewModel(androidContext(), get()) }
    viewModel { ProductViewModel() }
    viewModel { HalfAndHalfPresenter(androidContext(), get()) }
    viewModel { DealsViewModel(androidContext(), get()) }
}
