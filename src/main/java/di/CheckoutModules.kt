/*
 * Registers the checkout, checkout user info and invoice form view-models, and one card payment
 * service shared app-wide.
 */
package di

import com.quavebex.dominos.ui.main.checkout.CheckoutViewModel
import com.quavebex.dominos.ui.main.checkoutUserInfo.CheckoutUserInfoViewModel
import com.quavebex.dominos.ui.main.invoice.InvoiceFormViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import payments.CardPaymentService

/** The checkout screens' view-models. */
val checkoutModules = module {
    viewModel {
        // Each get() is resolved by the type of the matching constructor parameter, so this list
        // must stay in step with CheckoutViewModel's constructor.
        CheckoutViewModel(
            androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }
    single { CardPaymentService() }
    viewModel { CheckoutUserInfoViewModel(androidContext(), get(), get()) }
    viewModel { InvoiceFormViewModel(androidContext(), get(), get()) }
}
