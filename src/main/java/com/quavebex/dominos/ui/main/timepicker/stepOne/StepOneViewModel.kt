package com.quavebex.dominos.ui.main.timepicker.stepOne

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

/** Step one reads and sets the order's time on the MenuController alone; it has no requests. */
class StepOneViewModel : BaseViewModel<MvpView>()
