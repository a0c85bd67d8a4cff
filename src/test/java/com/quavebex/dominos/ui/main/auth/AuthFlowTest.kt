package com.quavebex.dominos.ui.main.auth

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AppPreferences
import backend.StandInTest
import com.google.android.material.textfield.TextInputLayout
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.splash.SplashActivity
import org.junit.After
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import social.SocialSignInStandIn
import java.time.Duration

/** The app started against the stand-in, with the sign-in sheet opened from the drawer. */
abstract class AuthFlowTest : StandInTest() {
    lateinit var activity: MainActivity
    lateinit var launched: ActivityController<MainActivity>

    val prefs: AppPreferences get() = GlobalContext.get().get()

    @After
    fun signOutOfProviders() {
        SocialSignInStandIn.account = null
    }

    /** Starts the app logged out and taps the drawer's order item, which asks to sign in. */
    fun openSignIn(): SignInFragment {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        launched = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        activity = launched.get()
        activity.findViewById<View>(R.id.order).performClick()
        return shown()
    }

    /** The fragment of type T once its view is there. */
    inline fun <reified T : Fragment> shown(manager: FragmentManager = activity.supportFragmentManager): T {
        var found: T? = null
        waitFor { found = manager.fragments.filterIsInstance<T>().firstOrNull { it.view != null }; found != null }
        return found!!
    }

    /** Lets the inputs' debounce (real time) pass and the clock move past the click guard. */
    fun pause() {
        Thread.sleep(400)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    fun Fragment.type(id: Int, text: String) = v<TextInputLayout>(id).editText!!.setText(text)

    fun Fragment.error(id: Int): String? = v<TextInputLayout>(id).error?.toString()

    fun Fragment.tap(id: Int) {
        pause()
        v<View>(id).performClick()
    }

    /** The check box of the consent option at position. */
    fun RecyclerView.option(position: Int): TextView {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.checkbox)
    }

    /** Whether a password rule's label shows the passed mark. */
    fun TextView.marked(): Boolean = (compoundDrawablesRelative[0] as GradientDrawable).color!!.defaultColor ==
        ContextCompat.getColor(context, R.color.check_valid)

    /** The text of the error dialog the app shows, which is closed. */
    fun dialogMessage(): String {
        val dialog = shown<ConfirmDialog>()
        return dialog.v<TextView>(R.id.messageText).text.toString().also { dialog.dismissNow() }
    }
}
