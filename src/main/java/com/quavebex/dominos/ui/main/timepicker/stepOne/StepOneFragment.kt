/*
 * Bottom sheet for confirming an immediate order time through the shared MenuController. Confirm
 * looks for the store's slot labelled "NOW", selects it or clears any earlier selection, then
 * posts a fragment result under key "49" and dismisses. Back opens the step-two picker through the
 * screen navigator and dismisses this sheet, while close only dismisses. The view model and
 * MenuController are resolved lazily by Koin, and listeners are wired in onViewReady once the base
 * class has created the binding.
 */
package com.quavebex.dominos.ui.main.timepicker.stepOne

import databinding.TimePickerStepOneBinding
import utils.onClick as clicks
import utils.onClick
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.quavebex.dominos.ui.base.MvpView
import app.ui.dialog.BaseBottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import controllers.MenuController

class StepOneFragment :
    BaseBottomSheetDialogFragment<TimePickerStepOneBinding, MvpView, StepOneViewModel>(),
    MvpView {

    /**
     * Resolved lazily by Koin and handed to the base class through createPresenter.
     */
    private val presenter: StepOneViewModel by viewModel()
    private val menuController: MenuController by inject()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): TimePickerStepOneBinding =
        TimePickerStepOneBinding.inflate(inflater, container, false)

    override fun createPresenter(): StepOneViewModel = presenter

    override fun onViewReady() {
        super.onViewReady()
        prepareView()
        bindClickListeners()
        onDataLoaded()
        disableRefresh()
    }

    private fun prepareView() {
    }

    override fun isFullHeight(): Boolean = false

    private fun bindClickListeners() {
        // Every listener goes through the nullable binding, so no listener is attached while it is
        // null.
        binding?.closeButton?.onClick { onCloseClicked(this@StepOneFragment) }

        binding?.backButton?.apply {
            isEnabled = true
            clicks { onBackClicked(this@StepOneFragment) }
        }

        binding?.confirmButton?.clicks { onConfirmClicked(this@StepOneFragment) }
    }

    private fun onConfirmClicked(fragment: StepOneFragment) {
        val store = fragment.getMenuController().getStore()
        // Prefer the store's immediate ("NOW") slot when it offers one
        val time = store?.storesTimes?.firstOrNull { it?.time == "NOW" }

        // The match is exact and case-sensitive, so a store without a "NOW" slot clears the
        // selection instead of keeping an earlier one.
        if (time != null)
            fragment.getMenuController().selectTime(time)
        else
            fragment.getMenuController().clearSelectedTime()

        // The result is posted before dismiss() and carries "reorder" set to 0.
        setFragmentResult("49", bundleOf("reorder" to 0)
        )
        fragment.dismiss()
    }

    /**
     * Leaves the MenuController selection untouched.
     */
    private fun onCloseClicked(fragment: StepOneFragment) {
        fragment.dismiss()
    }

    private fun onBackClicked(fragment: StepOneFragment) {
        fragment.navigateBack()
    }

    /**
     * Step two is shown first, then this sheet closes.
     */
    private fun navigateBack() {
        screenNavigator?.showTimePickerStepTwo()
        dismiss()
    }

    @JvmName("menuController")
    private fun getMenuController(): MenuController = menuController

}
