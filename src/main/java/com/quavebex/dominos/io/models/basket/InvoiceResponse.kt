package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models._base.BaseResponse

class InvoiceResponse(val invoices: List<Invoice>? = null) : BaseResponse() {
    /** Set by the app: which invoice call this reply answers. */
    @Transient var invoiceStatus: InvoiceStatusType? = null

    @JvmName("succeeded")
    fun isSuccess(): Boolean = isSuccess
}
