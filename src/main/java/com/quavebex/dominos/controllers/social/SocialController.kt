package com.quavebex.dominos.controllers.social

import social.SocialSignInStandIn

/**
 * Signs in with a social provider ("facebook", "googleplus", "windowslive", "apple") through its
 * SDK and hands back the provider's token and nonce; a cancelled sign-in hands back nothing.
 */
class SocialController {
    fun signIn(provider: String, onToken: (token: String, nonce: ByteArray?) -> Unit) {
        SocialSignInStandIn.signIn(provider) { token, nonce -> if (token != null) onToken(token, nonce) }
    }

    fun signOut() {
        SocialSignInStandIn.signOut()
    }
}
