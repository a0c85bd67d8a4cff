/*
 * Shows a bottom-sheet form that sends a forgot-password request for the entered e-mail and
 * publishes the submitted request once the server accepts it. When the view is ready it attaches
 * the view model's two observers to the repository's state pair, then wires the submit button. A
 * click disables the button, stores a request holding the trimmed e-mail in the `request` field
 * and passes it to the view model. The success callback emits that stored field on
 * `resultSubject`, so the field must be set before the reply arrives. The error callback shows the
 * message and re-enables the button.
 */
package com.quavebex.dominos.ui.main.auth.forgotPassword

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavebex.dominos.io.models._base.BaseResponse
import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest
import databinding.ForgotPasswordBinding
import extensions.getText
import app.ui.dialog.BaseBottomSheetDialogFragment
import io.reactivex.subjects.PublishSubject
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.ClickUtils

class ForgotPasswordFragment :
    BaseBottomSheetDialogFragment<ForgotPasswordBinding, ForgotPasswordView, ForgotPasswordViewModel>(),
    ForgotPasswordView {
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): ForgotPasswordBinding = ForgotPasswordBinding.inflate(inflater, container, false)

    /**
     * A PublishSubject reaches only subscribers present at emission, so a listener must subscribe
     * before the request succeeds.
     */
    val resultSubject = PublishSubject.create<ForgotPasswordRequest>()

    override fun createPresenter(): ForgotPasswordViewModel {
        return viewModel
    }

    /**
     * Emits the stored request rather than the response, so subscribers get the e-mail that was
     * submitted.
     */
    override fun onForgotPasswordSuccess(baseResponse: BaseResponse) {
        resultSubject.onNext(request)
    }

    override fun onForgotPasswordError(errorMessage: String) {
        super.onForgotPasswordError(errorMessage)
        errorReporter?.showError(errorMessage)
        // Undoes the disabling done at submit so the user can try again.
        binding?.submitButton?.isEnabled = true
    }

    override fun onViewReady() {
        super.onViewReady()
        bindObservers()
        setupSubmitButton()
    }

    private val viewModel: ForgotPasswordViewModel by viewModel()

    /**
     * Holds an empty request until the first submit; each submit replaces it.
     */
    private var request = ForgotPasswordRequest()

    private fun bindObservers() {
        // The first half of the pair goes to the response observer and the second to the state
        // observer. Passing `this` as owner ties both to the fragment's lifecycle.
        createPresenter().let { viewModel ->
            val requestState = viewModel.requestState
            requestState.first.observe(this, viewModel.successLiveData)
            requestState.second.observe(this, viewModel.stateLiveData)
        }
    }

    private fun setupSubmitButton() {
        binding?.submitButton?.let { button -> ClickUtils.bindClick(button) {
            onSubmitClicked()
        } }
    }

    private fun onSubmitClicked() {
        // The button stays off while a request is pending. Only the error path turns it back on,
        // so after success it remains disabled.
        binding?.submitButton?.isEnabled = false
        val email = binding?.emailInput?.getText()
        request =
            ForgotPasswordRequest(
                email = email?.trim(),
            )
        val viewModel = createPresenter()
        viewModel.sendForgotPasswordRequest(this.request)
    }
}
