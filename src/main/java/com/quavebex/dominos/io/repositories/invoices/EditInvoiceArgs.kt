/*
 * Carries the invoice to edit through InvoiceRepository's edit branch.
 */
package com.quavebex.dominos.io.repositories.invoices

import com.quavebex.dominos.io.models.basket.Invoice

open class EditInvoiceArgs(val invoice: Invoice) : InvoiceArgs()
