/*
 * Wraps each add, edit or delete in its own args object, stores it as lastRequest and sends it
 * through invoiceRepository. The observers are exposed for the view to attach to the two
 * repositories' pairs. invoiceStateObserver reacts only to states of the current lastRequest.
 * invoiceResponseObserver maps replies to view callbacks. A reply asking for auto sign-in sends an
 * AuthAction whose function resends lastRequest, and authResponseObserver runs the reply's
 * function after a sign-in with no error that needs no manual login.
 */
package com.quavebex.dominos.ui.main.invoice

import android.content.Context
import androidx.lifecycle.Observer
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.InvoiceStatusType
import com.quavebex.dominos.io.repositories.invoices.AddInvoiceArgs
import com.quavebex.dominos.io.repositories.invoices.DeleteInvoiceArgs
import com.quavebex.dominos.io.repositories.invoices.EditInvoiceArgs
import com.quavebex.dominos.io.repositories.invoices.InvoiceArgs
import com.quavebex.dominos.io.repositories.invoices.InvoiceRepository
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.ui.base.BaseViewModel
import errors.getMessage
import errors.handleWithRetry
import livedata.LiveDataPair
import resource.Resource
import resource.ResourceStatus

/**
 * Adds, edits and deletes the user's invoices through [InvoiceRepository]. A reply that asks for
 * an automatic sign-in signs in again and repeats the request.
 */
class InvoiceFormViewModel(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val invoiceRepository: InvoiceRepository,
) : BaseViewModel<InvoiceFormView>() {

    /**
     * Holds only the latest request, so each new send replaces it. States of earlier requests then
     * fail the identity check and are ignored.
     */
    private var lastRequest: InvoiceArgs? = null

    val authLoadingState: LiveDataPair get() = authRepository.status

    val invoiceLoadingState: LiveDataPair get() = invoiceRepository.status

    val authResponseObserver = Observer<AuthResponse> { response ->
        if (response is AutoSignInResponse && !response.needsManualLogin && !response.containsError) {
            response.function()
        }
    }

    /** Replies to the loading of the list (no status) belong to other screens. */
    val invoiceResponseObserver = Observer<InvoiceResponse> { response ->
        when {
            // The same args object is resent, so its later states still pass the identity check.
            // With no lastRequest nothing is sent.
            response.needsAutoLogin -> lastRequest?.let { request -> executeWithAuth { send(request) } }
            response.needsManualLogin -> view?.onSessionExpired()
            // DELETE is tested before the non-null catch-all, so a delete never reports a save. A
            // null status matches no branch.
            response.invoiceStatus == InvoiceStatusType.DELETE -> view?.onInvoiceDeleted(true)
            response.invoiceStatus != null -> view?.onInvoiceSaved(true)
        }
    }

    val invoiceStateObserver = Observer<Resource<*>> { resource ->
        if (lastRequest == null || resource.request !== lastRequest) return@Observer
        when (resource.status) {
            ResourceStatus.LOADING -> view?.onLoadingStarted()
            ResourceStatus.FAILED -> {
                view?.onLoadingFinished()
                val error = resource.error ?: return@Observer
                // If handleWithRetry returns true, no message is shown here. Otherwise the mapped
                // message is shown, or the generic service text when getMessage gives null.
                if (!handleWithRetry(error)) {
                    view?.showError(getMessage(error, context) ?: context.getString(R.string.common_service_message))
                }
            }
            else -> view?.onLoadingFinished()
        }
    }

    fun addInvoice(invoice: Invoice) = send(AddInvoiceArgs(invoice))

    fun editInvoice(invoice: Invoice) = send(EditInvoiceArgs(invoice))

    fun deleteInvoice(invoice: Invoice) = send(DeleteInvoiceArgs(invoice))

    private fun send(request: InvoiceArgs) {
        lastRequest = request
        invoiceRepository.execute(context, request)
    }

    private fun executeWithAuth(function: () -> Unit) {
        authRepository.execute(context, AuthAction(function = function))
    }
}
