package di

import com.quavebex.dominos.ui.main.auth.forgotPassword.ForgotPasswordViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view-models of the sign-in screens. */
val authModules = module {
    viewModel { ForgotPasswordViewModel(androidContext(), get()) }
}
