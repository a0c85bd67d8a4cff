/*
 * Field-less InvoiceArgs subtype; its type alone marks a load.
 */
package com.quavebex.dominos.io.repositories.invoices

class InvoicesLoadAction : InvoiceArgs()
