package com.quavebex.dominos.io.models.menu

/** An extra topping offered right on the product sheet (an up-sell of the menu that names a topping). */
class InlineAddProduct(
    val topping: String? = null,
    val title: String? = null,
    val description: String? = null,
    val buttonTitle: String? = null
)
