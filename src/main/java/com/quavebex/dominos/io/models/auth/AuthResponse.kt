package com.quavebex.dominos.io.models.auth

import com.quavebex.dominos.io.models._base.BaseResponse

/**
 * Reply of the auth calls. The callbacks and social fields are set by the app, never read from JSON.
 */
open class AuthResponse : BaseResponse() {
    var isNotVerified: Boolean = false
    @Transient var function: () -> Unit = {}
    @Transient var validateFunction: () -> Unit = {}
    @Transient var type: String? = null
    @Transient var token: String? = null
    @Transient var authArray: ByteArray? = null

    val isSuccessful: Boolean
        get() = isSuccess
}
