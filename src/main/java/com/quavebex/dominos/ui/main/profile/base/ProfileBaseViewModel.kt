package com.quavebex.dominos.ui.main.profile.base

import com.quavebex.dominos.ui.base.BasePresenter2
import com.quavebex.dominos.ui.base.MvpView

/** Presenter of the profile tabs: the pages load their own data. */
class ProfileBaseViewModel : BasePresenter2<MvpView>()
