/*
 * Callbacks a forgot-password screen receives; the error callback defaults to doing nothing.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.ui.base.MvpView

interface ForgotPasswordView : MvpView {
    fun onForgotPasswordSuccess(baseResponse: BaseResponse)

    fun onForgotPasswordError(errorMessage: String) { }
}
