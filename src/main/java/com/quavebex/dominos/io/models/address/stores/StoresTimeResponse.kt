/*
 * A store's time slots and attention text, alongside the BaseResponse flags.
 */
package com.quavebex.dominos.io.models.address.stores

import com.quavebex.dominos.io.models._base.BaseResponse

class StoresTimeResponse(val storesTime: List<StoreTime>? = null, val attention: String? = null) : BaseResponse()
