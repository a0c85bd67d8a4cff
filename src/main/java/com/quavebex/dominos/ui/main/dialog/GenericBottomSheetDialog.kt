/*
 * Shows a modal bottom sheet with a title, a message and two action buttons, all configured
 * through the arguments Bundle that newInstance builds. After onCreateView inflates the binding,
 * onViewCreated wires the click handlers and then copies the texts and the cancelable flag from
 * the arguments into the views. Each button emits true on its own PublishSubject and then
 * dismisses the sheet. Because a PublishSubject does not replay, a caller must subscribe before
 * the user can tap. Several accessors return the same subject instances under different names.
 */
package com.quavebex.dominos.ui.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavebex.dominos.R
import io.reactivex.subjects.PublishSubject
import databinding.GenericBottomSheetBinding
import utils.ClickUtils

class GenericBottomSheetDialog: BottomSheetDialogFragment() {

    private lateinit var binding: GenericBottomSheetBinding

    /**
     * The leftButtonClicksSubject getter, leftButtonClicks() and firstButtonClicks() all return
     * this one instance, so a subscription through any of them receives the same events.
     */
    val leftButtonClicks: PublishSubject<Boolean> = PublishSubject.create()
    val leftButtonClicksSubject: PublishSubject<Boolean> get() = leftButtonClicks

    private val headerCancelClicks: PublishSubject<Boolean> = PublishSubject.create()
    val headerCancelSubject: PublishSubject<Boolean> get() = headerCancelClicks

    val rightButtonClicks: PublishSubject<Boolean> = PublishSubject.create()
    val rightButtonClicksSubject: PublishSubject<Boolean> get() = rightButtonClicks

    fun leftButtonClicks(): PublishSubject<Boolean> = leftButtonClicks

    fun firstButtonClicks(): PublishSubject<Boolean> = leftButtonClicks

    fun secondButtonClicks(): PublishSubject<Boolean> = rightButtonClicks

    /** The header's cancel button closes the sheet without choosing either button. */
    fun dismissEvents(): PublishSubject<Boolean> = headerCancelClicks

    /**
     * setStyle records the style on the fragment, so super.getTheme() then returns
     * R.style.BottomSheetDialog; this runs again on every call.
     */
    override fun getTheme(): Int {
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialog)
        return super.getTheme()
    }

    companion object {
        private var titleKey = "title"
        private var messageKey = "message"
        private var leftButtonTitleKey = "l_button_title"
        private var rightButtonTitleKey = "r_button_title"
        private var useCancelKey = "use_cancel"
        private var isCancelableKey = "is_cancelable"
        private var defaultString = ""
        var TAG: String = "GenericBottomDialog"
        val tag: String get() = TAG

        fun dialogTag(): String = TAG

        /**
         * The values are kept in the fragment arguments so the framework can restore them when it
         * recreates the fragment; useCancel and isCancelable both default to true.
         */
        fun newInstance(
            title: String,
            message: String,
            l_b_title: String,
            r_b_title: String,
            useCancel: Boolean = true,
            isCancelable: Boolean = true
        ): GenericBottomSheetDialog {
            val dialog = GenericBottomSheetDialog()
            val bundle = Bundle().apply {
                putString(titleKey, title)
                putString(messageKey, message)
                putString(leftButtonTitleKey, l_b_title)
                putString(rightButtonTitleKey, r_b_title)
                putBoolean(useCancelKey, useCancel)
                putBoolean(isCancelableKey, isCancelable)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    private fun bindListeners() {
        // Each handler emits before dismiss(), so subscribers get the event while the sheet is
        // still attached.
        ClickUtils.bindClick(binding.headerCancelButton) {
            headerCancelClicks.onNext(true)
            dismiss()
        }

        // The left button is visible only when useCancel was stored as true; without arguments it
        // is hidden.
        binding.leftButton.isVisible = arguments?.getBoolean(useCancelKey) ?: false
        ClickUtils.bindClick(binding.leftButton) {
            leftButtonClicks.onNext(true)
            dismiss()
        }
        ClickUtils.bindClick(binding.rightButton) {
            rightButtonClicks.onNext(true)
            dismiss()
        }
    }

    private fun populateFromArguments() {
        arguments?.getString(titleKey, defaultString).let {
            binding.titleText.text = it
        }

        arguments?.getString(messageKey, defaultString).let {
            binding.messageText.text = it
        }

        arguments?.getString(leftButtonTitleKey, defaultString).let {
            binding.leftButton.text = it
        }

        arguments?.getString(rightButtonTitleKey, defaultString).let {
            binding.rightButton.text = it
        }

        // This replaces the false set in onCreateView, so back presses and outside taps work again
        // unless the caller passed false; a missing key or missing arguments give true.
        isCancelable = arguments?.getBoolean(isCancelableKey, true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This keeps the sheet from being cancelled until populateFromArguments applies the
        // caller's choice.
        isCancelable = false
        binding = GenericBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
        populateFromArguments()
    }
}
