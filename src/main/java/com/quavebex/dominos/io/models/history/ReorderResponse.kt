package com.quavebex.dominos.io.models.history

import com.quavebex.dominos.io.models._base.BaseResponse

class ReorderResponse : BaseResponse() {
    @JvmName("succeeded")
    fun isSuccess(): Boolean = isSuccess
}
