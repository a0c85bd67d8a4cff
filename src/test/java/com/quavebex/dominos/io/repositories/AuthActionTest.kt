/*
 * Runs the auto re-login chain against the test server. A user is added and signed in, then every
 * session is expired. Two observers stand in for the view-models: a profile reply flagged
 * needsAutoLogin starts AuthAction with the load call, and a successful AutoSignInResponse runs
 * the function it carries. The test then checks that the profile reaches UserController and that
 * the server saw exactly one auto sign-in, between two profile requests.
 */
package com.quavebex.dominos.io.repositories

import androidx.lifecycle.Observer
import org.robolectric.RuntimeEnvironment
import backend.StandInTest
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.models.profile.ProfileDetailResponse
import com.quavebex.dominos.io.repositories.main.AuthAction
import com.quavebex.dominos.io.repositories.main.AuthRepository
import com.quavebex.dominos.io.repositories.main.SignInRequest
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailLoadAction
import com.quavebex.dominos.io.repositories.profile.detail.ProfileDetailRepository
import controller.UserController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import com.quavebex.dominos.io.models.auth.SignInRequest as Credentials

/**
 * A call answered needsAutoLogin signs in again with AuthAction and, on success, repeats itself
 * once through the function the auth reply carries back (as the view-models do).
 */
@RunWith(RobolectricTestRunner::class)
class AuthActionTest : StandInTest() {

    @Test
    fun expiredSessionSignsInAgainAndRepeatsTheCallOnce() {
        val context = RuntimeEnvironment.getApplication()
        val auth = GlobalContext.get().get<AuthRepository>()
        val profile = GlobalContext.get().get<ProfileDetailRepository>()
        backend.state.addUser("ann@example.com", "secret", firstName = "Ann")
        // The sign-in must finish before the sessions are expired, so that the first profile load
        // is the call that gets answered needsAutoLogin.
        finished(auth.liveDataPair().second) { auth.execute(context, SignInRequest(Credentials("ann@example.com", "secret"))) }
        backend.state.expireSessions()

        // The same lambda starts the chain and is passed to AuthAction, so the repeat after the
        // new sign-in is this exact call.
        val load = { profile.execute(context, ProfileDetailLoadAction()) }
        profile.liveDataPair().first.observeForever(Observer<Any?> {
            if ((it as ProfileDetailResponse).needsAutoLogin) auth.execute(context, AuthAction(load))
        })
        auth.liveDataPair().first.observeForever(Observer<Any?> {
            if (it is AutoSignInResponse && it.isSuccess) it.function()
        })
        // The log is cleared after the sign-in, so it holds only the requests made from the first
        // load onward.
        backend.received.clear()
        load()

        val users = GlobalContext.get().get<UserController>()
        // The server answers on another thread, so waitFor keeps running the main looper until the
        // repeated load has stored the profile.
        waitFor { users.profileDetail != null }
        assertEquals("Ann", users.profileDetail?.firstName)
        // The log holds exactly three requests, which shows the call is repeated once and the
        // second profile reply did not start another auto sign-in.
        assertEquals(
            listOf("GET profile", "POST auth/auto-sign-in", "GET profile"),
            backend.received.map { "${it.method} ${it.path}" }
        )
    }
}
