package com.quavebex.dominos.io.models.banners

class Banner(val action: String? = null, val bannerLink: BannerLink? = null)
