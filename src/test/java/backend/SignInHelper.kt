package backend

import app.prefs.AppPreferences
import com.quavebex.dominos.io.models.auth.SignInRequest
import com.quavebex.dominos.io.repositories.main.AuthRepository
import org.koin.core.context.GlobalContext
import resource.ResourceStatus
import com.quavebex.dominos.io.repositories.main.SignInRequest as SignInArgs

/**
 * Signs the app in as the sign-in screen does: the e-mail sign-in request through the auth
 * repository against the stand-in, then the login flag.
 */
fun StandInTest.signIn(email: String, password: String): Boolean {
    val koin = GlobalContext.get()
    val repository = koin.get<AuthRepository>()
    val result = finished(repository.requestState.state()) {
        repository.sendRequest(koin.get(), SignInArgs(SignInRequest(email, password)))
    }
    val success = result.status == ResourceStatus.SUCCESS
    if (success) koin.get<AppPreferences>().setLogin("1")
    return success
}
