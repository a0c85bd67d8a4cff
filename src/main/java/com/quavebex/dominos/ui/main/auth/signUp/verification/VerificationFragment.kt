package com.quavebex.dominos.ui.main.auth.signUp.verification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.io.models.auth.SignUpRequest
import databinding.VerificationBinding
import extensions.getText
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.ClickUtils

/**
 * Bottom sheet that verifies a new account with the code sent to its e-mail address. Opened with
 * the sign-up request ("extra_verification_request"); "extra_verification_send_again" sends a new
 * code as it opens.
 */
class VerificationFragment :
    BaseBottomSheetDialogFragment<VerificationBinding, VerificationView, VerificationViewModel>(),
    VerificationView {

    private val viewModel: VerificationViewModel by viewModel()

    override fun createPresenter(): VerificationViewModel = viewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VerificationBinding =
        VerificationBinding.inflate(inflater, container, false)

    /** The account's address; a sign-in of an unverified account carries it as mobile. */
    private val email: String?
        get() = (arguments?.getSerializable("extra_verification_request") as? SignUpRequest)
            ?.let { it.email ?: it.mobile }

    override fun onViewReady() {
        super.onViewReady()
        val binding = binding ?: return
        viewModel.requestState.first.observe(this, viewModel.replyObserver)
        viewModel.requestState.second.observe(this, viewModel.stateObserver)
        binding.emailText.text = email
        ClickUtils.bindClick(binding.sendAgainText) { viewModel.sendAgain(email) }
        ClickUtils.bindClick(binding.validateButton) { viewModel.validate(email, binding.codeInput.getText().trim()) }
        if (arguments?.getBoolean("extra_verification_send_again") == true) viewModel.sendAgain(email)
    }

    override fun onCodeSent() {
        binding?.sentText?.visibility = View.VISIBLE
    }

    override fun onVerified() {
        dismiss()
        screenNavigator?.showLandingAfterAuth()
    }
}
