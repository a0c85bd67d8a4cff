/*
 * Saved-address list reply with BaseResponse flags; the list and its entries are nullable.
 */
package com.quavebex.dominos.io.models.address

import com.quavebex.dominos.io.models._base.BaseResponse

class MyAddressesResponse(var addresses: MutableList<MyAddress?>? = null) : BaseResponse()
