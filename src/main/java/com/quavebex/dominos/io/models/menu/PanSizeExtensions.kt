package com.quavebex.dominos.io.models.menu

/** The pan and size pairs the menu offers in this size. */
fun Size.findAvailablePanSizes(menu: Menu): List<Combined?>? =
    menu.pansizes?.combined?.filter { it?.size == size && it?.available != false }

/** The pans of this size: those the product has a spec for, or every pan of the size without a product. */
fun Size.findAvailablePans(menu: Menu, product: Product? = null): List<Pan?>? =
    findAvailablePanSizes(menu)
        ?.filter { combined -> product == null || product.specs?.any { it?.pansizeId == combined?.pansizeId } == true }
        ?.mapNotNull { it?.findPan(menu) }

/** The pan of this pair, naming the pair. */
fun Combined.findPan(menu: Menu): Pan? =
    menu.pansizes?.pans?.firstOrNull { it?.pan == pan }?.let { Pan(it.pan, it.panName, it.available, pansizeId) }

/** The pan kind a pan and size pair stands for, the same across sizes. */
fun Combined.findPanIdentifier(): String? = pan
