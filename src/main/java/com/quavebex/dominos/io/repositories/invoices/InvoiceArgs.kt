/*
 * Sealed root of the argument types that InvoiceRepository dispatches on with when.
 */
package com.quavebex.dominos.io.repositories.invoices

sealed class InvoiceArgs
