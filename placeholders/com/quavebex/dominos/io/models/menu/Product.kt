// Temporary placeholder: stands in for the real class until its own file joins the build; delete it then.
package com.quavebex.dominos.io.models.menu

data class Product(val id: String? = null)
