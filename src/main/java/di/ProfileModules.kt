/*
 * Registers the profile area's view-models: the tabbed base, the personal details form, the saved
 * addresses with their empty, add and detail screens, and the profile information and stores
 * screens.
 */
package di

import com.quavebex.dominos.ui.main.profile.addresses.AddressesViewModel
import com.quavebex.dominos.ui.main.profile.addresses.add.AddAddressPresenter
import com.quavebex.dominos.ui.main.profile.addresses.detail.AddressDetailPresenter
import com.quavebex.dominos.ui.main.profile.addresses.empty.EmptyAddressesViewModel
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
    // This is not the landing AddressesViewModel: it comes from the profile addresses package, so
    // it is a separate Koin key despite the shared simple name.
    viewModel { AddressesViewModel(androidContext(), get(), get(), get()) }
    viewModel { EmptyAddressesViewModel() }
    // Both presenters are registered with viewModel, so each must be a ViewModel subclass.
    viewModel { AddAddressPresenter(androidContext(), get(), get()) }
    viewModel { AddressDetailPresenter(androidContext(), get(), get()) }
    viewModel { ProfileInformationViewModel(androidContext(), get(), get(), get()) }
    viewModel { StoresViewModel(androidContext(), get()) }
}
