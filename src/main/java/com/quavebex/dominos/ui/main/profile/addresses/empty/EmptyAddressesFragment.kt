/*
 * Runs the address picker as a bottom sheet that shows either an address search sheet or an
 * address detail sheet nested inside it. When the view is created, edit mode opens the detail at
 * once with the address given by setAddress; otherwise it subscribes to the search sheet's
 * store-result and confirmation streams and shows that sheet. Either stream swaps in the detail
 * sheet, and the submit button toggles edit mode and goes back to searching. A successful result
 * from request code 8 or 9 closes this sheet and reports RESULT_OK to its own target.
 */
package com.quavebex.dominos.ui.main.profile.addresses.empty

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.profile.addresses.add.AddAddressFragment
import com.quavebex.dominos.ui.main.profile.addresses.detail.AddressDetailFragment
import databinding.EmptyAddressesBinding
import app.ui.dialog.BaseBottomSheetDialogFragment
import extensions.setDebouncedClick
import org.koin.androidx.viewmodel.ext.android.viewModel

class EmptyAddressesFragment : BaseBottomSheetDialogFragment<EmptyAddressesBinding, MvpView, EmptyAddressesViewModel>(), MvpView {
    /**
     * Picks which of three titles updateTitle shows, and decides whether onViewCreated opens the
     * detail directly or starts the search.
     */
    private var editMode = false
    private var address: ProfileAddress? = null

    private val viewModel: EmptyAddressesViewModel by viewModel()

    /**
     * One search sheet is created per fragment and reused, so each restart of observeAddresses
     * subscribes to the same instance's streams again.
     */
    private var searchSheet = AddAddressFragment()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        EmptyAddressesBinding.inflate(inflater, container, false)

    override fun createPresenter() = viewModel

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    fun setAddress(address: ProfileAddress?) {
        this.address = address
    }

    override fun onViewReady() {
        super.onViewReady()

        setupClickListeners()
        updateTitle()
    }

    override fun shouldExpandOnDrag(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful result from the address screens closes this sheet and is passed on to the target.
        if (resultCode == Activity.RESULT_OK && (requestCode == 8 || requestCode == 9)) {
            dismiss()
            val intent = Intent()
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // editMode and address are read only here, so setEditMode and setAddress have any effect
        // on this path only if called before the view is created.
        if (editMode) {
            openDetail(address, false, false)
        } else {
            observeAddresses()
        }
    }

    private fun hideSubmitRow() {
        binding?.submitButton?.isEnabled = false
        binding?.submitContainer?.visibility = View.GONE
    }

    private fun showSubmitRow() {
        binding?.submitButton?.isEnabled = true
        binding?.submitContainer?.visibility = View.VISIBLE
    }

    private fun observeAddresses() {
        hideSubmitRow()

        // A store result flips edit mode and retitles before showing the detail read-only; a
        // confirmed address opens it editable. A restart replaces the earlier subscriptions.
        pendingActions.clear()
        pendingActions.add(searchSheet.storeResults().doOnNext {
            // Example: starting from false, a store result sets editMode to true, and the title
            // then depends on address?.isEditMode.
            editMode = !editMode
            updateTitle()
            openDetail(ProfileAddress(it), true, false)
        }.subscribe())
        pendingActions.add(searchSheet.addressConfirmations().doOnNext {
            openDetail(ProfileAddress(it), true, true)
        }.subscribe())

        showSheet(searchSheet, searchSheet.className)
    }

    /**
     * showSubmit controls only the submit row; enable is passed to the detail's fields, so store
     * results give a read-only detail and confirmations give an editable one.
     */
    private fun openDetail(address: ProfileAddress?, showSubmit: Boolean, enable: Boolean) {
        screenNavigator?.clearBackStack(childFragmentManager)

        // When showSubmit is false the row keeps whatever state it already has, since nothing here
        // hides it.
        if (showSubmit)
            showSubmitRow()

        val detail = AddressDetailFragment().apply {
            // The detail screen gets its own copy of the address.
            setAddress(address?.copy())
            setFieldsEnabled(enable)
            // The detail hands its result to this sheet (its parent) with the target's request
            // code 9; this sheet then closes and passes it on to its own target.
            setTargetFragment(this@EmptyAddressesFragment.parentFragment, 9)
        }

        showSheet(detail, detail.className)
    }

    private fun showSheet(sheet: BottomSheetDialogFragment, tag: String) {
        // Does nothing when screenNavigator is null.
        screenNavigator?.addBottomSheet(childFragmentManager, sheet, tag, R.id.main_content_layout)
    }

    /**
     * true and address?.isEditMode == true gives the allowed-location title; true with a null
     * address or a false flag gives the search title; false gives the delivery-address title.
     */
    private fun updateTitle() {
        if (editMode) {
            if (address?.isEditMode == true) {
                binding?.titleTextView?.text = resources.getString(R.string.select_allowed_location_symbol)
            } else {
                binding?.titleTextView?.text = resources.getString(R.string.search_address_symbols)
            }
        } else {
            binding?.titleTextView?.text = resources.getString(R.string.select_delivery_address)
        }
    }

    private fun setupClickListeners() {
        binding?.submitButton?.setDebouncedClick { onSubmitClicked() }
        binding?.closeButton?.setDebouncedClick { onBackClicked() }
    }

    private fun onSubmitClicked() {
        // The keyboard is hidden for the container before the search sheet is shown again.
        binding?.fragmentContainer?.let { hideKeyboardFor(it) }

        // Example: after a store result set editMode to true, submit sets it back to false, shows
        // the delivery-address title and restarts the search with the submit row hidden.
        editMode = !editMode
        updateTitle()
        observeAddresses()
    }

    private fun onBackClicked() {
        dismiss()
    }
}
