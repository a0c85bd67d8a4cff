/*
 * Registers the game, loyalty, loyalty consent and web page view-models, each built from the
 * Android context and from dependencies resolved by constructor type.
 */
package di

import com.quavebex.dominos.ui.main.game.GameViewModel
import com.quavebex.dominos.ui.main.loyalty.LoyaltyConsentViewModel
import com.quavebex.dominos.ui.main.loyalty.LoyaltyViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import web.WebViewModel

/** The view-models of loyalty, the game and the web pages. */
val miscModules = module {
    viewModel { GameViewModel(androidContext(), get(), get(), get()) }
    viewModel { LoyaltyConsentViewModel(androidContext(), get(), get(), get()) }
    viewModel { LoyaltyViewModel(androidContext(), get(), get()) }
    // androidContext() needs the context to have been given to Koin at start; without it, building
    // any of these fails.
    viewModel { WebViewModel(androidContext(), get()) }
}
