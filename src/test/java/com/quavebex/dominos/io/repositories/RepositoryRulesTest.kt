/*
 * Drives AuthRepository and ProfileDetailRepository against the test server and checks the first
 * finished state each call publishes. These tests show that a reply can be SUCCESS while still
 * carrying a flag such as isNotVerified or needsManualLogin, and that a rejected sign-in becomes
 * FAILED. The repositories are resolved lazily, on first use inside a test, rather than when the
 * test object is built. finished runs the main looper until the reply arrives.
 */
package com.quavebex.dominos.io.repositories

import org.robolectric.RuntimeEnvironment
import backend.StandInTest
import com.quavebex.dominos.io.models.auth.SignInResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.SignInRequest
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDeleteAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import controller.UserController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import resource.ResourceStatus
import com.quavebex.dominos.io.models.auth.SignInRequest as Credentials

/** N10: which replies a repository passes on and which reach the screen as FAILED. */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest : StandInTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val auth by lazy { GlobalContext.get().get<AuthRepository>() }
    private val profile by lazy { GlobalContext.get().get<ProfileDetailRepository>() }

    /**
     * Returns the first finished state on the auth repository's second LiveData after the sign-in
     * request.
     */
    private fun signIn(email: String, password: String) =
        finished(auth.liveDataPair().second) { auth.execute(context, SignInRequest(Credentials(email, password))) }

    @Test
    fun signInPassesSuccessAndUnverifiedAndFailsWithTheServersText() {
        backend.state.addUser("ann@example.com", "secret")
        backend.state.addUser("bob@example.com", "secret", verified = false)

        val ok = signIn("ann@example.com", "secret")
        assertEquals(ResourceStatus.SUCCESS, ok.status)
        assertTrue((ok.data as SignInResponse).isSuccess)

        // An unverified account still reaches the screen as SUCCESS; it is told apart only by
        // isNotVerified on the reply.
        val unverified = signIn("bob@example.com", "secret")
        assertEquals(ResourceStatus.SUCCESS, unverified.status)
        assertTrue((unverified.data as SignInResponse).isNotVerified)

        // A wrong password becomes FAILED, and the error message is the server's own text.
        val wrong = signIn("ann@example.com", "guess")
        assertEquals(ResourceStatus.FAILED, wrong.status)
        assertEquals("The e-mail or the password is wrong.", wrong.error?.message)
    }

    @Test
    fun profileLoadPassesTheLoginFlagAndCachesOnlySuccess() {
        val users = GlobalContext.get().get<UserController>()
        backend.state.addUser("ann@example.com", "secret", firstName = "Ann")

        // Signed out, the profile load still succeeds but is flagged needsManualLogin. That reply
        // is not cached, so UserController holds no profile.
        val signedOut = finished(profile.liveDataPair().second) { profile.execute(context, ProfileDetailLoadAction()) }
        assertEquals(ResourceStatus.SUCCESS, signedOut.status)
        assertTrue((signedOut.data as ProfileDetailResponse).needsManualLogin)
        assertNull(users.profileDetail)

        signIn("ann@example.com", "secret")
        // After signing in, the same load caches the profile in UserController. The server still
        // has one user, so neither the sign-in nor the load created an account.
        finished(profile.liveDataPair().second) { profile.execute(context, ProfileDetailLoadAction()) }
        assertEquals("Ann", users.profileDetail?.firstName)
        assertEquals(1, backend.state.users.size)
    }

    @Test
    fun onlyTheDeleteActionDeletesTheAccount() {
        backend.state.addUser("ann@example.com", "secret")
        signIn("ann@example.com", "secret")

        // The DELETE is the last request the server received, and it removes the signed-in user.
        finished(profile.liveDataPair().second) { profile.execute(context, ProfileDeleteAction()) }

        assertEquals("DELETE profile", backend.received.last().let { "${it.method} ${it.path}" })
        assertTrue(backend.state.users.isEmpty())
    }
}
