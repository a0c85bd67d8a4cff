/*
 * Shows a bottom sheet with the e-mail of a previously saved forgot-password request and a button
 * that opens an e-mail app. The request lives in the companion object, so it is shared by all
 * instances and outlives any one dialog. `save` must run before the dialog's view is ready for the
 * address to appear. If nothing was saved, the text is set to null.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import databinding.OpenEmailBinding
import app.ui.dialog.BaseBottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.EmailHelper
import utils.ClickUtils

class OpenEmailFragment : BaseBottomSheetDialogFragment<OpenEmailBinding, OpenEmailView, OpenEmailViewModel>(), OpenEmailView {
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): OpenEmailBinding = OpenEmailBinding.inflate(inflater, container, false)

    override fun createPresenter(): OpenEmailViewModel = viewModel

    companion object {
        // Request whose e-mail address is shown when the dialog is opened
        private var currentRequest: ForgotPasswordRequest? = null

        /**
         * Overwrites any earlier request, so the last call before opening decides what is shown.
         */
        fun save(request: ForgotPasswordRequest) {
            currentRequest = request
        }
    }

    private val viewModel: OpenEmailViewModel by viewModel()

    override fun onViewReady() {
        super.onViewReady()
        setupObservers()
        setupButton()
        showEmail()
    }

    private fun setupObservers() {
    }

    private fun setupButton() {
        // Clicks close together count as one.
        binding?.button?.let { button -> ClickUtils.bindClick(button) {
            onButtonClicked()
        } }
    }

    private fun onButtonClicked() {
        // Does nothing when the fragment has no context, such as when it is detached.
        EmailHelper.openEmailApp(context ?: return)
    }

    private fun showEmail() {
        // Goes through the view model's attached view, so nothing happens if no view is attached
        // yet.
        createPresenter().mvpView?.onDataLoaded()
        binding?.emailText?.text = currentRequest?.email
    }

}
