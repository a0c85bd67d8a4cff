package com.quavebex.dominos.ui.main.profile.base

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

/** Presenter of the profile tabs: the pages load their own data. */
class ProfileBaseViewModel : BaseViewModel<MvpView>()
