package com.quavebex.dominos.ui.main.loyalty

import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.profile.PagesResponse
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.ui.base.MvpView

/** The loyalty consent screen as [LoyaltyConsentViewModel] sees it. */
interface LoyaltyConsentView : MvpView {
    fun onProfileLoaded(profileDetail: ProfileDetail)

    fun onPagesLoaded(pages: PagesResponse)

    fun onPagesError(error: String)

    fun onConsentsLoaded(consent: ConsentResponse)

    fun onConsentError(error: String)

    /** The profile update that joins the programme succeeded. */
    fun publishResult()
}
