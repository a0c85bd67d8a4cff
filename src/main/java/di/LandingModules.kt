/*
 * Registers the landing flow's view-models: the landing screen, addresses, store list, store map
 * and both time picker steps.
 */
package di

import com.quavebex.dominos.ui.main.landing.LandingViewModel
import com.quavebex.dominos.ui.main.landing.addresses.AddressesViewModel
import com.quavebex.dominos.ui.main.landing.addresses.stores.StoreListViewModel
import com.quavebex.dominos.ui.main.profile.maps.StoreMapViewModel
import com.quavebex.dominos.ui.main.timepicker.stepOne.StepOneViewModel
import com.quavebex.dominos.ui.main.timepicker.stepTwo.StepTwoViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view-models of the landing screens (order type, address or store, time). */
val landingModules = module {
    viewModel { LandingViewModel(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // This is the landing AddressesViewModel. The profile module registers a different class with
    // the same simple name, and Koin keys definitions by their full class, so the two do not
    // collide.
    viewModel { AddressesViewModel(androidContext(), get(), get(), get()) }
    viewModel { StoreListViewModel(androidContext(), get()) }
    viewModel { StoreMapViewModel(androidContext()) }
    // Both time picker steps are built with no dependencies.
    viewModel { StepOneViewModel() }
    viewModel { StepTwoViewModel() }
}
