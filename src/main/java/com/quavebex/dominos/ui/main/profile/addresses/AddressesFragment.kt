/*
 * Shows the user's saved profile addresses either as a list or as an empty state, and opens bottom
 * sheets to add, edit or delete an address. initScreen connects the view model's observers to the
 * repository state, subscribes to the adapter's click and delete streams, and wires the add
 * button. Addresses reload on resume, on pull-to-refresh, after a deletion, and when a child sheet
 * returns RESULT_OK with code 8 or 9. The view model answers through showAddresses, which switches
 * between the list and the empty state, and through onAddressDeleted, which starts another load.
 */
package com.quavebex.dominos.ui.main.profile.addresses

import adapters.AddressesAdapter
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileAddressesListResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.dialog.GenericBottomSheetDialog
import com.quavebex.dominos.ui.main.profile.addresses.empty.EmptyAddressesFragment
import databinding.AddressesFragmentBinding
import extensions.setOnDebouncedClick
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddressesFragment : BaseFragment<AddressesFragmentBinding, AddressesView, AddressesViewModel>(), AddressesView {

    /**
     * Built once on first use in setupRecyclerView, so later updateAdapter calls fill the adapter
     * the list is showing.
     */
    private val adapter by lazy { createAdapter() }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): AddressesFragmentBinding =
        AddressesFragmentBinding.inflate(inflater, parent, false)

    /**
     * Obtained through Koin; createPresenter returns this same instance, so the base class and
     * this fragment share one view model.
     */
    val presenter by viewModel<AddressesViewModel>()

    override fun createPresenter() = presenter

    private fun createAdapter(): AddressesAdapter = AddressesAdapter()

    override fun onLocationPermissionResult(isPermissionAccepted: Boolean) {
    }

    /**
     * The refresh indicator stops whatever the outcome. A null or empty address list shows the
     * empty state; a list of two shows the list and hands both items to the adapter.
     */
    override fun showAddresses(profileAddresses: ProfileAddressesListResponse) {
        super.showAddresses(profileAddresses)

        stopRefreshing()

        val items = profileAddresses.addresses
        if (!items.isNullOrEmpty()) {
            showList()
            updateAdapter(items)
        } else {

            showEmptyState()

        }
    }

    /**
     * Reloading picks up the server's list; if the last address was removed, showAddresses then
     * shows the empty state.
     */
    override fun onAddressDeleted() {
        super.onAddressDeleted()
        loadAddresses()
    }

    private fun loadAddresses() {
        presenter.fetchAddresses()
    }

    /**
     * Each observer is a fixed field of the view model, tied to this fragment's lifecycle: list
     * and delete results go to handleProfileResponse, request status to handleRequestState, and
     * auth results to handleAuthResult.
     */
    private fun observeViewModel() {
        val vm = presenter
        vm.addressesState.also { state ->
            state.result.observe(this, vm.profileResult)
            state.status.observe(this, vm.requestState)
        }
        vm.authStatus.result.observe(this, vm.authResult)
    }

    /**
     * Both supertypes declare showError, so super<BaseFragment> picks the base fragment's version
     * over the interface's empty default, and then the message helper also shows the text.
     */
    override fun showError(error: String) {
        super<BaseFragment>.showError(error)
        messageHelper?.showError(error)
    }

    private fun setupRecyclerView() {
        binding?.addressesList?.adapter = adapter
        adapter.addressClicks
            .doOnNext { onAddressClicked(it) }
            .subscribe()
        adapter.deleteRequests
            .doOnNext { showDeleteConfirmation(it) }
            .subscribe()
    }

    /**
     * The edit sheet opens only if runAfterAuth's auth response lets the function run.
     */
    private fun onAddressClicked(address: ProfileAddress) {
        presenter.runAfterAuth {
            showEditAddressSheet(address)
        }
    }

    private fun showEditAddressSheet(address: ProfileAddress) {
        // The auth answer can arrive after the fragment is hidden; then no sheet is opened.
        if (!isVisible) return
        address.editMode = true
        val frag = EmptyAddressesFragment().apply {
            setEditMode(true)
            setAddress(address)
            // Request code 8 makes the sheet's RESULT_OK reach onActivityResult, which reloads the
            // list.
            setTargetFragment(this@AddressesFragment, 8)
        }
        navigator?.showBottomSheet(frag, frag.className)
    }

    /**
     * Each dialog gets its own subscriptions: left-button emissions are consumed without action,
     * and right-button emissions delete this address.
     */
    private fun showDeleteConfirmation(address: ProfileAddress) {
        val frag = GenericBottomSheetDialog.newInstance(
            resources.getString(R.string.address_delete_sub_header),
            resources.getString(R.string.address_delete_header),
            resources.getString(R.string.cancel),
            resources.getString(R.string.remove)
        )
        frag.leftButtonClicks
            .doOnNext { ignoreResult(it) }
            .subscribe()
        frag.rightButtonClicks
            .doOnNext { onDeleteConfirmed(address, it) }
            .subscribe()
        frag.show(childFragmentManager, GenericBottomSheetDialog.tag)
    }

    private fun onDeleteConfirmed(address: ProfileAddress, isConfirmed: Boolean) {
        deleteAddress(address)
    }

    private fun ignoreResult(value: Boolean) { }

    private fun deleteAddress(address: ProfileAddress) {
        presenter.deleteAddress(address)
    }

    /**
     * An empty list never reaches setItems, so the adapter keeps its previous items.
     */
    private fun updateAdapter(items: List<ProfileAddress>) {
        if (items.isNotEmpty())
            adapter.setItems(items)
    }

    private fun setupAddButton() {
        binding?.addButton?.let { btn ->
            btn.setOnDebouncedClick {
                openAddAddressSheet()
            }
        }
    }

    /**
     * Add mode sets no address, and uses the same request code 8 as editing, so a saved address
     * also triggers a reload.
     */
    private fun openAddAddressSheet() {
        val frag = EmptyAddressesFragment().apply {
            setEditMode(false)
            setTargetFragment(this@AddressesFragment, 8)
        }
        navigator?.showBottomSheet(frag, frag.className)
    }

    /**
     * showList and showEmptyState toggle both views together, so only one of them is visible at a
     * time.
     */
    private fun showList() {

        binding?.addressesList?.visibility = View.VISIBLE
        binding?.emptyState?.visibility = View.GONE
    }

    private fun showEmptyState() {
        binding?.emptyState?.visibility = View.VISIBLE
        binding?.addressesList?.visibility = View.GONE
    }

    override fun initScreen() {
        super.initScreen()
        observeViewModel()
        setupRecyclerView()
        setupAddButton()
        enableRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, such as a cancelled sheet, leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) return

        // Request codes 8 and 9 report a changed address list
        when (requestCode) {
            8, 9 -> {
                loadAddresses()
            }
        }
    }

    override fun onRefresh() {
        loadAddresses()
    }

    /**
     * Loads on every resume, so changes made elsewhere appear when the user returns to this
     * screen.
     */
    override fun onResume() {
        super.onResume()
        val state = lifecycle.currentState
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            loadAddresses()
        }
    }
}
