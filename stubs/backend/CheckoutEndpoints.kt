// Backend stand-in: the checkout's services (each user's invoice details).
package backend

import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.basket.InvoiceResponse

/** The checkout's state: each user's invoice details, by e-mail. */
class CheckoutState {
    val invoices = mutableMapOf<String, MutableList<Invoice>>()
    private var lastInvoiceId = 0

    fun newInvoiceId(): String = (++lastInvoiceId).toString()
}

object CheckoutEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET invoices" to ::invoices,
        "POST invoices" to ::addInvoice,
        "PUT invoices" to ::editInvoice,
        "DELETE invoices" to ::deleteInvoice
    )

    private fun BackendState.invoicesOf(user: BackendState.User) = checkout.invoices.getOrPut(user.email) { mutableListOf() }

    private fun invoices(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        Reply(InvoiceResponse(state.invoicesOf(user).toList()).succeeded())
    }

    private fun addInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val invoice = request.bodyAs(Invoice::class.java) ?: Invoice()
        missingField(invoice)?.let { return@withSession Reply(InvoiceResponse().failed(it)) }
        invoice.invoiceId = state.checkout.newInvoiceId()
        state.invoicesOf(user).add(invoice)
        Reply(InvoiceResponse(state.invoicesOf(user).toList()).succeeded())
    }

    private fun editInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val invoice = request.bodyAs(Invoice::class.java) ?: Invoice()
        val list = state.invoicesOf(user)
        val index = list.indexOfFirst { it.invoiceId == invoice.invoiceId }
        if (index < 0) return@withSession Reply(InvoiceResponse().failed("This invoice cannot be found."))
        missingField(invoice)?.let { return@withSession Reply(InvoiceResponse().failed(it)) }
        list[index] = invoice
        Reply(InvoiceResponse(list.toList()).succeeded())
    }

    private fun deleteInvoice(request: Request, state: BackendState): Reply = state.withSession(request) { user ->
        val id = request.bodyAs(Invoice::class.java)?.invoiceId
        val list = state.invoicesOf(user)
        if (!list.removeAll { it.invoiceId == id }) return@withSession Reply(InvoiceResponse().failed("This invoice cannot be found."))
        Reply(InvoiceResponse(list.toList()).succeeded())
    }

    /** Every field of the invoice details is needed. */
    private fun missingField(invoice: Invoice): String? =
        listOf(invoice.companyName, invoice.vat, invoice.taxDept, invoice.profession, invoice.companyAddress)
            .takeIf { fields -> fields.any { it.isNullOrBlank() } }
            ?.let { "Please fill in every invoice field." }
}
