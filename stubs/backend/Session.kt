// Backend stand-in: the session check every signed-in endpoint makes.
package backend

import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models._base.ResponseMessage

/**
 * Runs answer for the signed-in user. Without a valid session the reply is the flag the app
 * expects: needsAutoLogin when the remember cookie still names an account (the app signs in again
 * and repeats the call), else needsManualLogin.
 */
fun BackendState.withSession(request: Request, answer: (BackendState.User) -> Reply): Reply {
    sessionUser(request)?.let { return answer(it) }
    return Reply(BaseResponse().apply {
        if (rememberedUser(request) != null) needsAutoLogin = true else needsManualLogin = true
    })
}

/** Marks the reply failed with the text the app shows. */
fun <T : BaseResponse> T.failed(text: String): T = apply {
    isSuccess = false
    error = ResponseMessage(text)
}

fun <T : BaseResponse> T.succeeded(): T = apply { isSuccess = true }
