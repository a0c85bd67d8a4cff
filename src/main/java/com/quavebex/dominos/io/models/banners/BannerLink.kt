/*
 * Where a banner leads: a category, product or combo, by id.
 */
package com.quavebex.dominos.io.models.banners

class BannerLink(val itemType: ItemType? = null, val itemId: String? = null, val isSet: Boolean = false) {
    enum class ItemType { CATEGORY, PRODUCT, COMBO }
}
