// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.ui.main.checkout

import com.quavebex.dominos.placeholder.PlaceholderSheet

class CheckoutFragment2 : PlaceholderSheet()
