package com.quavebex.dominos.ui.main.invoice

import com.quavebex.dominos.ui.base.MvpView

/** The invoice form's callbacks: each closes the sheet with its result. */
interface InvoiceFormView : MvpView {
    fun onInvoiceSaved(invoiceSaved: Boolean)

    fun onInvoiceDeleted(invoiceDeleted: Boolean)

    fun onEditCancelled(cancelled: Boolean)
}
