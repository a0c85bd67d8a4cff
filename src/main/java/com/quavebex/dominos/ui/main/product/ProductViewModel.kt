package com.quavebex.dominos.ui.main.product

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

/** The product sheet's presenter: the price is computed on the screen, so it only holds the view. */
class ProductViewModel : BaseViewModel<MvpView>()
