package com.quavebex.dominos.ui.main.activity

import android.os.Bundle
import bindings.MainBinding
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.BaseActivity
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.landing.LandingFragment

/**
 * The one activity of the ordering screens: toolbar, drawer and the navigation host.
 */
class MainActivity : BaseActivity<MvpView>() {
    override val presenter: BasePresenter<MvpView> = object : BaseViewModel<MvpView>() {}

    // The layout is set through its binding below.
    override val layoutResId = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val mainBinding = MainBinding.inflate(layoutInflater)
        binding = mainBinding
        setContentView(mainBinding.root)
        setSupportActionBar(mainBinding.toolbarBinding.toolbar)
        setupToolbarAndDrawer()
        // After a restart the fragment manager restores the screens itself.
        if (bundle == null) navigator.showLanding(userSession.hasActiveOrder())
    }

    /** After a sign-in or sign-out the landing, when it is the screen shown, loads the user's data again. */
    override fun onLoginStateChanged() {
        (supportFragmentManager.findFragmentById(R.id.navigation_host) as? LandingFragment)?.reloadUserData()
    }

    /** The toolbar's navigation button runs listener instead of toggling the drawer. */
    fun setNavigationClickListener(listener: () -> Unit) = setDrawerToggleClickListener { listener() }
}
