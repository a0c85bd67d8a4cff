// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.invoice

import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.placeholder.PlaceholderSheet

class InvoiceFormFragment(val invoice: Invoice? = null) : PlaceholderSheet()
