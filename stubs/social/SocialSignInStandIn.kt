// Stand-in for the social sign-in SDKs (Facebook, Google, Microsoft, Apple), which can't be had
// here: it plays the provider's sign-in with the account the device is signed into and hands back
// a token for it, as the SDKs do. The backend stand-in reads the same token format.
package social

import java.util.Base64
import java.util.UUID

object SocialSignInStandIn {
    /** The account (e-mail) the device is signed into with the providers; null cancels sign-in. */
    @Volatile var account: String? = null

    /** Signs in with provider: a token naming the provider and the account, and a fresh nonce. */
    fun signIn(provider: String, onResult: (token: String?, nonce: ByteArray?) -> Unit) {
        val email = account ?: return onResult(null, null)
        onResult(issueToken(provider, email), UUID.randomUUID().toString().toByteArray())
    }

    fun signOut() {}

    fun issueToken(provider: String, email: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString("$provider\n$email\n${UUID.randomUUID()}".toByteArray())

    /** The provider and the e-mail a token was issued for, or null for a token not issued here. */
    fun readToken(token: String?): Pair<String, String>? = try {
        val parts = String(Base64.getUrlDecoder().decode(token ?: return null)).split("\n")
        if (parts.size == 3) parts[0] to parts[1] else null
    } catch (e: IllegalArgumentException) {
        null
    }
}
