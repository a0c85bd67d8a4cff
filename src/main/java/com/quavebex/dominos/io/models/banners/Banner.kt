package com.quavebex.dominos.io.models.banners

/** A banner; action is null for a banner that opens nothing. */
class Banner(val action: String? = null, val bannerLink: BannerLink = BannerLink(), val title: String? = null)
