package com.quavebex.dominos.ui.main.profile.details

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.ui.base.MvpView

/**
 * Describes the capabilities for Profile Detail UI.
 */
interface ProfileDetailView : MvpView {

    /**
     * Pass the retrieved detail to populate.
     */
    fun showProfileDetail(profileDetail: ProfileDetail) {}

    /**
     * Display the message to the user of profile details.
     */
    fun showUpdateMessage(message: String?) {}

    /**
     * Display the message after deleting Profile
     */
    fun showDeleteMessage(message: String?) {}

    /**
     * Pass the consent details to populate into UI.
     */
    fun showConsent(consent: ConsentResponse) {}

    /**
     * Error info of the consent request.
     */
    fun showConsentError(error: String) {}

    /**
     * Show the normal error during requests.
     */
    fun showRequestError(error: String) {}

}
