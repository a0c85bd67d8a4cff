/*
 * Checks the sign-up rules without any screen: the phone and password checks through the utility
 * functions, then the server's consent and referral rules through the ApiInterface taken from
 * Koin. Each call is awaited inside runBlocking. The user state under backend is read to show that
 * rejected requests created no account and that an accepted one stored its referral code.
 */
package com.quavebex.dominos.ui.main.auth

import backend.StandInTest
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.auth.SocialSignUpRequest
import com.quavebex.dominos.io.network.ApiInterface
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import social.SocialSignInStandIn
import textutils.isPasswordComplex
import utils.ConnectivityChecker

/** The form rules of sign-up: phone, password complexity, and the server's consent and referral rules. */
@RunWith(RobolectricTestRunner::class)
class AuthRulesTest : StandInTest() {

    @Test
    fun aPhoneIsAValidNumberOfGreeceOrOfTheCountryItsCodeNames() {
        // A 10-digit Greek mobile and a +357 number pass; 5 digits, 11 digits and letters fail.
        assertTrue(ConnectivityChecker.isValidPhone("6912345678"))
        assertTrue(ConnectivityChecker.isValidPhone("+35799123456"))
        assertFalse(ConnectivityChecker.isValidPhone("12345"))
        assertFalse(ConnectivityChecker.isValidPhone("69123456789"))
        assertFalse(ConnectivityChecker.isValidPhone("phone"))
    }

    @Test
    fun aComplexPasswordMixesLowerAndUpperCaseAndDigits() {
        // Each failing password lacks just one of the three kinds: uppercase, lowercase or a
        // digit.
        assertTrue(isPasswordComplex("Abcdefg1"))
        assertFalse(isPasswordComplex("abcdefg1"))
        assertFalse(isPasswordComplex("ABCDEFG1"))
        assertFalse(isPasswordComplex("Abcdefgh"))
    }

    @Test
    fun signUpNeedsTheRequiredConsentsAndAReferralCodeNeedsTwelveCharactersAndTheLoyaltyConsent() = runBlocking {
        val api = GlobalContext.get().get<ApiInterface>()
        // The passwords always match and are complex, so only the consents and the referral code
        // decide the outcome.
        fun request(gdpr: Map<String, Boolean>, referral: String? = null) = SignUpRequest(
            email = "ann@example.com", password = "Abcdefg1", confirmPassword = "Abcdefg1",
            gdpr = gdpr.toMutableMap(), referralCode = referral
        )
        // t_c and prv_data are the required pair; leaving out prv_data brings the data-processing
        // message.
        val required = mapOf("t_c" to true, "prv_data" to true)
        assertEquals("Please agree to the processing of your data.", api.signUpAsync(request(mapOf("t_c" to true))).await().error?.visible)
        // "ABC" has 3 characters against the 12 required.
        assertEquals("A referral code has 12 characters.", api.signUpAsync(request(required, "ABC")).await().error?.visible)
        // A 12-character code with info_loyalty false is refused for want of that consent.
        val noLoyalty = api.signUpAsync(request(required + ("info_loyalty" to false), "ABCDEF123456")).await()
        assertEquals("A referral code needs the consent to news and offers.", noLoyalty.error?.visible)
        // None of the three refused requests created the account.
        assertNull(backend.state.user("ann@example.com"))

        val token = SocialSignInStandIn.issueToken("apple", "bob@example.com")
        val social = api.socialSignUpAsync("apple", SocialSignUpRequest(accessToken = token, gdpr = mapOf("t_c" to true))).await()
        assertEquals("Please agree to the processing of your data.", social.error?.visible)
        // A token issued for apple but sent as a facebook token is refused.
        val forged = api.socialSignUpAsync("facebook", SocialSignUpRequest(tokenForFacebook = token, gdpr = required)).await()
        assertEquals("The sign-in with facebook was not accepted.", forged.error?.visible)

        // The full consents with info_loyalty true succeed, but the account starts unverified.
        val created = api.signUpAsync(request(required + ("info_loyalty" to true), "ABCDEF123456")).await()
        assertTrue(created.isSuccess && created.isNotVerified)
        assertEquals("ABCDEF123456", backend.state.user("ann@example.com")!!.referralCode)
    }
}
