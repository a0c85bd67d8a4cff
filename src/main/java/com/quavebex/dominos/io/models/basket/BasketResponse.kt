/*
 * Open base for basket replies, adding no fields to BaseResponse.
 */
package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models._base.BaseResponse

open class BasketResponse : BaseResponse()
