/*
 * Defines the screen contract. onPagesLoaded and showError default to no-ops, while
 * onResponseFailed and handleResponse must be implemented.
 */
package com.quavebex.dominos.ui.main.profile.information

import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.ui.base.MvpView
import okhttp3.ResponseBody
import retrofit2.Response

interface ProfileInformationView : MvpView {

    fun onResponseFailed(error: String)

    fun onPagesLoaded(pages: PagesResponse) {
    }

    override fun showError(error: String) {
    }

    fun handleResponse(response: Response<ResponseBody>)
}
