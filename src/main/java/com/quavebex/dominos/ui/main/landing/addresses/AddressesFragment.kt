/*
 * A bottom sheet lists the user's saved addresses and hands the tapped one back to the landing
 * screen. onViewReady attaches the adapter and the close button, then observes the view-model's
 * addresses and auth pairs with its own observers before starting the load. showAddresses and
 * showError both hide the loading layout. A tapped address is posted as a fragment result, and the
 * sheet closes.
 */
package com.quavebex.dominos.ui.main.landing.addresses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.address.MyAddress
import databinding.LandingAddressesBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.onClick

/**
 * The landing's sheet of saved delivery addresses (signed-in users): the selected one first. A
 * tapped address goes back to the landing as result "7".
 */
class AddressesFragment(private val standalone: Boolean = false) :
    BaseBottomSheetDialogFragment<LandingAddressesBinding, AddressesView, AddressesViewModel>(), AddressesView {

    /**
     * createPresenter returns this instance, so the base class and onViewReady work with one
     * view-model.
     */
    private val addressesViewModel: AddressesViewModel by viewModel()
    private val adapter = AddressAdapter()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        LandingAddressesBinding.inflate(inflater, container, false)

    override fun createPresenter() = addressesViewModel

    override fun isFullHeight() = false

    override fun onViewReady() {
        super.onViewReady()
        binding?.addressesList?.adapter = adapter
        binding?.closeButton?.onClick { dismiss() }
        val viewModel = createPresenter()
        // The fragment is the owner, so these observers stop with its lifecycle.
        viewModel.addressesState().first.observe(this, viewModel.myAddressesObs)
        viewModel.addressesState().second.observe(this, viewModel.myAddressesStatusObs)
        viewModel.authState().first.observe(this, viewModel.autoSignInObs)
        viewModel.authState().second.observe(this, viewModel.authStatusObs)
        // The load starts only after every observer is registered.
        viewModel.loadMyAddresses()
    }

    override fun showAddresses(addresses: List<MyAddress?>) {
        binding?.loadingLayout?.root?.visibility = View.GONE
        // Null entries are dropped, and the whole list is replaced and redrawn.
        adapter.items = addresses.filterNotNull()
        adapter.notifyDataSetChanged()
    }

    override fun showError(error: String) {
        // The loading layout is hidden before the base error display, so a failure does not leave
        // the spinner showing.
        binding?.loadingLayout?.root?.visibility = View.GONE
        super<BaseBottomSheetDialogFragment>.showError(error)
    }

    private fun onAddressClicked(address: MyAddress) {
        // The landing listener must use the same key "7" and bundle key to read the address.
        setFragmentResult("7", bundleOf("My addresses Selection" to address))
        dismiss()
    }

    private inner class AddressAdapter : RecyclerView.Adapter<AddressAdapter.Holder>() {
        /**
         * The list is replaced as a whole by showAddresses.
         */
        var items: List<MyAddress> = listOf()

        inner class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val address = items[position]
            holder.view.text = address.fullAddressName
            // The selected address is marked in the app's colour.
            holder.view.setTextColor(holder.view.context.getColor(if (address.selected) R.color.success_blue else R.color.drawer_text))
            // Each bind sets a new listener, so a recycled row reports its current address.
            holder.view.setOnClickListener { onAddressClicked(address) }
        }
    }
}
