/*
 * Open, fieldless base for store replies, adding nothing to BaseResponse.
 */
package com.quavebex.dominos.io.models.address.stores

import com.quavebex.dominos.io.models._base.BaseResponse

open class BaseStoresResponse : BaseResponse()
