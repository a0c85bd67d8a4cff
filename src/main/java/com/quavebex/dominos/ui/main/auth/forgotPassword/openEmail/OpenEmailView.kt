/*
 * Adds no callbacks: its screen reacts only through MvpView's empty defaults.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail

import com.quavebex.dominos.ui.base.MvpView

interface OpenEmailView : MvpView
