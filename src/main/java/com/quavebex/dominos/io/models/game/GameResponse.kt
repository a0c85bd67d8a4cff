/*
 * Game reply: whether the play won, with its message.
 */
package com.quavebex.dominos.io.models.game

import com.quavebex.dominos.io.models._base.BaseResponse

class GameResponse(val data: Data? = null) : BaseResponse() {
    class Data(val isWin: Boolean = false, val message: String? = null)

    /**
     * Exposes the inherited isSuccess as a call; Java sees it as succeeded().
     */
    @JvmName("succeeded")
    fun isSuccess(): Boolean = isSuccess
}
