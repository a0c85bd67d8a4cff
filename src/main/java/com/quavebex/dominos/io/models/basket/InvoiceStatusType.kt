/*
 * Invoice call kinds. success lives on the single shared constant, so every user sees the same
 * flag.
 */
package com.quavebex.dominos.io.models.basket

enum class InvoiceStatusType {
    ADD, EDIT, DELETE;

    var success: Boolean = false
}
