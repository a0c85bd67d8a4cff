package com.quavebex.dominos.ui.base

import com.quavebex.dominos.io.models.auth.ConsentResponse

/**
 * A screen as its presenter sees it. Every callback has an empty default, so a screen overrides
 * only the ones it reacts to.
 */
interface MvpView {
    /** A request started (or failed to connect and is being retried). */
    fun onLoadingStarted() {}

    fun onLoadingFinished() {}

    fun onDataLoaded() {}

    fun onDataLoadFailed(error: String) {}

    fun onSignUpSuccess() {}

    /** The session is no longer valid. */
    fun onSessionExpired() {}

    /** The server asks for the terms again: the user signs in anew. */
    fun onTermsAccepted() {}

    fun showError(error: String) {}

    fun showErrorMessage(error: String) {}

    fun setRefreshing(isRefreshing: Boolean) {}

    fun onLoggedIn() {}

    fun onLoggedOut() {}

    fun onLocationPermissionResult(isPermitted: Boolean) {}

    fun onStoragePermissionResult(isPermitted: Boolean) {}

    fun onNotificationPermissionResult(isPermitted: Boolean) {}

    /** The sign-up consent texts arrived, or could not be had. */
    fun onConsentLoaded(response: ConsentResponse?) {}

    fun onConsentFailed(message: String?) {}

    /** A social account is not known yet: sign-up goes on to the consents with its token. */
    fun onSocialSignUp(socialType: String, token: String, authArray: ByteArray?) {}

    fun onSocialSignInSuccess(type: String) {}

    fun onSignUpError(error: String) {}
}
