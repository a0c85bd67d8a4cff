package di

import com.quavebex.dominos.controllers.social.SocialController
import com.quavebex.dominos.ui.main.profile.base.ProfileBaseViewModel
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view-models of the profile area, and the social sign-out it uses. */
val profileModules = module {
    viewModel { ProfileBaseViewModel() }
    viewModel { ProfileDetailViewModel(androidContext(), get(), get(), get(), get()) }
    single { SocialController() }
}
