package com.quavebex.dominos.ui.main.profile.addresses.empty

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

/** The add/edit address sheet's presenter: the sheet only hosts the search and the form, which have their own. */
class EmptyAddressesViewModel : BaseViewModel<MvpView>()
