package com.quavebex.dominos.ui.main.timepicker.stepTwo

import databinding.TimePickerStepTwoBinding
import utils.onClick as clicks
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.quavebex.dominos.R
import com.quavebex.dominos.custom.viewgroup.timepicker.TimePickerSelectionView
import com.quavebex.dominos.ui.base.MvpView
import app.ui.dialog.BaseBottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import controllers.MenuController

class StepTwoFragment :
    BaseBottomSheetDialogFragment<TimePickerStepTwoBinding, MvpView, StepTwoViewModel>(),
    MvpView {

    private val presenter: StepTwoViewModel by viewModel()
    private val menuController: MenuController by inject()

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): TimePickerStepTwoBinding =
        TimePickerStepTwoBinding.inflate(inflater, container, false)

    override fun createPresenter(): StepTwoViewModel = presenter

    override fun onViewReady() {
        super.onViewReady()
        prepareView()
        populateViews()
        bindClickListeners()
        onDataLoaded()
        disableRefresh()
        // Reorder is enabled unconditionally, while confirm depends on isConfirmEnabled().
        binding?.reorderButton?.apply { isEnabled = true }
        populateViews()
    }

    private fun populateViews() {
        // With no store the attention text becomes null.
        binding?.attentionText?.text = getMenuController().getStore()?.attentionMessage
        binding?.timePicker?.setPickerHint(
            getString(
                if (getMenuController().isAsap()) R.string.store_time_picker_label_asap_order
                else R.string.store_time_picker_label_later_order
            )
        )
        // Preselect the first offered slot, falling back to "00:00"
        val initialTime = getMenuController().getStore()?.storesTimes?.firstOrNull()?.let {
            // The id is set only when the first entry exists and is non-null. A slot with id 7 and
            // a null time sets id 7 but shows "00:00". An empty list or a null first entry sets no
            // id.
            getMenuController().setTimeId(it.id)
            it.time ?: "00:00"
        } ?: "00:00"
        // Writes the text to both the controller and the picker.
        setSelectedTime(initialTime)
        // Evaluated after the preselection above, so the controller already holds the initial text
        // and id.
        binding?.confirmButton?.isEnabled = getMenuController().isConfirmEnabled()
    }

    override fun isFullHeight(): Boolean = false

    private fun prepareView() {
    }

    private fun bindClickListeners() {
        binding?.closeButton?.apply { clicks { onCloseClicked(this@StepTwoFragment) } }
        binding?.timePicker?.apply { clicks { onTimePickerClicked(this, this@StepTwoFragment) } }
        binding?.reorderButton?.apply { clicks { onReorderClicked(this@StepTwoFragment) } }
        binding?.confirmButton?.apply { clicks { onConfirmClicked(this@StepTwoFragment) } }
    }

    private fun onConfirmClicked(fragment: StepTwoFragment) {
        val store = fragment.getMenuController().getStore()
        // The slot shown in the picker is the one chosen
        val time = store?.storesTimes?.firstOrNull { it?.time == binding?.timePicker?.getPickerText()?.toString() }

        if (time != null)
            fragment.getMenuController().selectTime(time)
        else
            fragment.getMenuController().clearSelectedTime()

        // Same key and payload as onReorderClicked.
        setFragmentResult(
            "49",
            bundleOf(
                "reorder" to 0
            )
        )
        fragment.dismiss()
    }

    private fun onCloseClicked(fragment: StepTwoFragment) {
        // Unlike step one's close, this discards the chosen time before dismissing.
        fragment.getMenuController().clearSelectedTime()
        fragment.dismiss()
    }


    private fun onTimePickerClicked(view: TimePickerSelectionView, fragment: StepTwoFragment) {
        // A missing store or slot list, or an empty one, becomes a new empty ArrayList, so
        // showTimes never receives null.
        val stores =  fragment.getMenuController().getStore()?.storesTimes?.ifEmpty { ArrayList() } ?: run { ArrayList() }
        view.showTimes(view, stores) {
            // onTimeSelected reads the choice back from the picker's text, not from the callback.
            onTimeSelected(fragment, view)
        }
    }

    private fun onTimeSelected(fragment: StepTwoFragment, view: TimePickerSelectionView) {
        val selectedTime = view.getPickerText().toString()
        fragment.getMenuController().setSelectedTimeText(selectedTime)
        // If no slot's time equals the text, the id is set to null while the text is still stored.
        fragment.getMenuController().setTimeId(
            fragment.getMenuController().getStore()?.storesTimes?.firstOrNull {
                it?.time == selectedTime
            }?.id
        )
    }

    private fun onReorderClicked(fragment: StepTwoFragment) {
        // Posts the same result as confirm but leaves the controller's selection as it is.
        fragment.setFragmentResult("49", bundleOf("reorder" to 0))
        fragment.dismiss()
    }

    @JvmName("menuController")
    private fun getMenuController(): MenuController = menuController

    /**
     * Keeps the controller's selected text and the picker's displayed text in step.
     */
    private fun setSelectedTime(time: String) {
        getMenuController().setSelectedTimeText(time)
        binding?.timePicker?.setPickerText(time)
    }
}
