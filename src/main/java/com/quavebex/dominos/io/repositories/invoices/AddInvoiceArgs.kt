/*
 * Carries the invoice to add through InvoiceRepository's add branch.
 */
package com.quavebex.dominos.io.repositories.invoices

import com.quavebex.dominos.io.models.basket.Invoice

open class AddInvoiceArgs(val invoice: Invoice) : InvoiceArgs()
