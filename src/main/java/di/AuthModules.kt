/*
 * Registers with Koin the view-models of the sign-in, sign-up, password reset, e-mail,
 * verification and country code screens, each scoped to the screen that requests it, plus one
 * shared SocialController.
 */
package di

import com.quavebex.dominos.controllers.social.SocialController
import com.quavebex.dominos.ui.main.auth.forgotPassword.ForgotPasswordViewModel
import com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail.OpenEmailViewModel
import com.quavebex.dominos.ui.main.auth.signIn.SignInViewModel
import com.quavebex.dominos.ui.main.auth.signUp.SignUpViewModel
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentPresenter
import com.quavebex.dominos.ui.main.auth.signUp.verification.VerificationViewModel
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view-models of the sign-in screens. */
val authModules = module {
    viewModel { ForgotPasswordViewModel(androidContext(), get()) }
    viewModel { OpenEmailViewModel(androidContext(), get()) }
    // Each get() is resolved by the type of the constructor parameter in its slot, so an added
    // parameter works only if its type is registered in a loaded module.
    viewModel { SignInViewModel(androidContext(), get(), get()) }
    viewModel { SignUpViewModel(androidContext(), get(), get()) }
    // Declared with viewModel, so SignUpConsentPresenter must extend ViewModel.
    viewModel { SignUpConsentPresenter(androidContext(), get(), get()) }
    viewModel { VerificationViewModel(androidContext(), get(), get()) }
    viewModel { CountryCodeViewModel(androidContext()) }
    single { SocialController() }
}
