package com.quavebex.dominos.ui.main.timepicker.stepTwo

import com.quavebex.dominos.ui.base.BaseViewModel
import com.quavebex.dominos.ui.base.MvpView

/** Step two reads and sets the order's time on the MenuController alone; it has no requests. */
class StepTwoViewModel : BaseViewModel<MvpView>()
