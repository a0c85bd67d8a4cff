package app.prefs

import android.content.SharedPreferences
import io.reactivex.Observable

/**
 * The logged-in state: the current value on subscribe, then each change of the "login" flag.
 */
fun AppPreferences.loggedInStream(): Observable<Boolean> = Observable.create { emitter ->
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "login") emitter.onNext(isLoggedIn())
    }
    registerListener(listener)
    emitter.setCancellable { unregisterListener(listener) }
    emitter.onNext(isLoggedIn())
}
