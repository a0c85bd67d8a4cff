/*
 * Launch screen with no logic of its own. onCreate starts MainActivity and then finishes, so this
 * activity leaves the back stack. The presenter is an empty view-model, and layoutResId is 0.
 */
package com.quavebex.dominos.ui.splash

import android.content.Intent
import android.os.Bundle
import com.quavebex.dominos.ui.base.BaseActivity
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.activity.MainActivity

/**
 * The launcher: it hands on to [MainActivity] and closes.
 */
class SplashActivity : BaseActivity<MvpView>() {
    override val presenter: BasePresenter<MvpView> = object : BaseViewModel<MvpView>() {}

    override val layoutResId = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
