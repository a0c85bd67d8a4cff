/*
 * A bottom sheet that shows the checkout-details form. Once the view is ready, it attaches the
 * view-model's auth and profile observers and fills the fields from the cached profile. Save
 * checks the three fields and hands a valid form to the view-model. When the update succeeds,
 * onProfileUpdated reloads the profile, tells the target and closes the sheet; any failure shows
 * in errorText instead.
 */
package com.quavebex.dominos.ui.main.checkoutUserInfo

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest
import controller.UserController
import databinding.CheckoutUserInfoBinding
import extensions.getText
import extensions.setInputText
import extensions.setValidation
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.onClick

/**
 * Asks for the details an order needs (first and last name, contact phone), filled in from the
 * signed-in user's profile. Saving updates the profile and sends RESULT_OK to the target with
 * request code 35.
 */
class CheckoutUserInfoFragment :
    BaseBottomSheetDialogFragment<CheckoutUserInfoBinding, CheckoutUserInfoView, CheckoutUserInfoViewModel>(),
    CheckoutUserInfoView {

    private val viewModel: CheckoutUserInfoViewModel by viewModel()
    private val userController: UserController by inject()

    override fun createPresenter(): CheckoutUserInfoViewModel = viewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CheckoutUserInfoBinding =
        CheckoutUserInfoBinding.inflate(inflater, container, false)

    override fun isFullHeight(): Boolean = false

    override fun onViewReady() {
        super.onViewReady()
        viewModel.getAuthStatus().result.observe(this, viewModel.getAuthObserver())
        viewModel.getProfileStatus().result.observe(this, viewModel.getProfileObserver())
        viewModel.getProfileStatus().status.observe(this, viewModel.getSignInObserver())
        // The observers are attached before this check, so they stay registered even when there is
        // no binding.
        val binding = binding ?: return
        // With no cached profile, the fields are left as they are.
        userController.profileDetail?.let { profile ->
            binding.firstNameInput.setInputText(profile.firstName.orEmpty())
            binding.lastNameInput.setInputText(profile.lastName.orEmpty())
            binding.phoneInput.setInputText(profile.contactPhone.orEmpty())
        }
        binding.saveButton.onClick { save() }
    }

    /** Every field is needed; the phone has at least 10 digits. */
    private fun save() {
        val binding = binding ?: return
        val required = getString(R.string.error_field_invalid)
        val firstName = binding.firstNameInput.getText().trim()
        val lastName = binding.lastNameInput.getText().trim()
        val phone = binding.phoneInput.getText().trim()
        binding.firstNameInput.setValidation(firstName.isNotEmpty(), required)
        binding.lastNameInput.setValidation(lastName.isNotEmpty(), required)
        // Only digits count, so "(012) 345-6789" passes with 10 digits while "+1 234" fails with
        // 4.
        binding.phoneInput.setValidation(phone.count(Char::isDigit) >= 10, getString(R.string.error_mobile_invalid))
        // All three fields are marked before this check, so the user sees every invalid field at
        // once rather than only the first.
        if (firstName.isEmpty() || lastName.isEmpty() || phone.count(Char::isDigit) < 10) return
        // Hides the error from an earlier attempt before the new request starts.
        binding.errorText.visibility = View.GONE
        val profile = userController.profileDetail
        // The country code and birthday come from the cached profile and are null when no profile
        // is cached.
        viewModel.updateProfile(
            ProfileDetailUpdateRequest(firstName, lastName, phone, profile?.countryCode, profile?.birthday)
        )
    }

    /** The cached profile is loaded again, and the target told the details are there. */
    override fun onProfileUpdated() {
        viewModel.loadProfile()
        // With no target fragment, no result is sent, but the sheet is still dismissed.
        targetFragment?.onActivityResult(35, Activity.RESULT_OK, null)
        dismiss()
    }

    override fun showProfileError(message: String) {
        binding?.errorText?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /**
     * General errors appear in the same inline error text as profile errors.
     */
    override fun showErrorMessage(error: String) = showProfileError(error)
}
