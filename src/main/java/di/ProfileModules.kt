package di

import com.quavebex.dominos.ui.main.profile.addresses.AddressesViewModel
import com.quavebex.dominos.ui.main.profile.base.ProfileBaseViewModel
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailViewModel
import com.quavebex.dominos.ui.main.profile.information.ProfileInformationViewModel
import com.quavebex.dominos.ui.main.profile.information.stores.StoresViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view-models of the profile area. */
val profileModules = module {
    viewModel { ProfileBaseViewModel() }
    viewModel { ProfileDetailViewModel(androidContext(), get(), get(), get(), get()) }
    viewModel { AddressesViewModel(androidContext(), get(), get(), get()) }
    viewModel { ProfileInformationViewModel(androidContext(), get(), get(), get()) }
    viewModel { StoresViewModel(androidContext(), get()) }
}
