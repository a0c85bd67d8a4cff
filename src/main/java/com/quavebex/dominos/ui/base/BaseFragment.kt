package com.quavebex.dominos.ui.base

import androidx.databinding.ViewDataBinding
import app.navigation.ScreenNavigator
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.controllers.social.SocialController
import com.quavebex.dominos.io.models.auth.ConsentResponse
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import org.koin.android.ext.android.inject

/**
 * Base of the MVP sheets (the deal screen joins it as BaseMvpFragment). For the sign-in and
 * sign-up sheets it keeps the sign-up being built (the request, the consent texts and the consent
 * sheet it continues in) and gets tokens from the social providers.
 */
abstract class BaseFragment<K : ViewDataBinding, V : MvpView, T : BasePresenter<V>> :
    BaseBottomSheetDialogFragment<K, V, T>() {

    var consent: SignUpConsentFragment? = null

    var consentResponse: ConsentResponse? = null

    var signUpRequest = SignUpRequest()

    private val socialController: SocialController by inject()

    /** A screen of the sign-in flow is not dragged away. */
    open fun isAuthScreen(): Boolean = false

    override fun shouldExpandOnDrag(): Boolean = isAuthScreen()

    /** Each opening of an auth screen starts a new sign-up. */
    fun initAuthScreen() {
        signUpRequest = SignUpRequest()
    }

    /** Ends the last social session, so the provider asks again which account to use. */
    fun initSocialSignIn() {
        socialController.signOut()
    }

    /** Signs in with the provider; its token comes back through [onSocialTokenReceived]. */
    fun requestSocialToken(provider: String) {
        socialController.signIn(provider) { token, nonce -> onSocialTokenReceived(provider, token, nonce) }
    }

    open fun onSocialTokenReceived(type: String, token: String?, nonce: ByteArray?) {}

    open fun hideLoading() {
        onDataLoaded()
        onSessionExpired()
    }

    open fun closeScreen() {
        dismiss()
    }

    /** The activity's screen navigator. */
    fun getNavigator(): ScreenNavigator? = navigator()
}
