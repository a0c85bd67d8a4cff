/*
 * Carries the invoice to delete through InvoiceRepository's delete branch.
 */
package com.quavebex.dominos.io.repositories.invoices

import com.quavebex.dominos.io.models.basket.Invoice

open class DeleteInvoiceArgs(val invoice: Invoice) : InvoiceArgs()
