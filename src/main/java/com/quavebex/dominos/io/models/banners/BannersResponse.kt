/*
 * Banner list reply; banners is null when absent from the JSON.
 */
package com.quavebex.dominos.io.models.banners

import com.quavebex.dominos.io.models._base.BaseResponse

class BannersResponse(val banners: List<Banner>? = null) : BaseResponse()
