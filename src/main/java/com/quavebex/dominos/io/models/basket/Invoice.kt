/*
 * Invoice details, all nullable strings; being Serializable, an Invoice can be put in a Bundle.
 */
package com.quavebex.dominos.io.models.basket

class Invoice(
    var invoiceId: String? = null,
    var vat: String? = null,
    var taxDept: String? = null,
    var companyName: String? = null,
    var profession: String? = null,
    var companyAddress: String? = null
) : java.io.Serializable
