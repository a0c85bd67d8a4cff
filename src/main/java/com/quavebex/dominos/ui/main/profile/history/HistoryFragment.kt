/*
 * Shows the signed-in user's order history as a list or an empty state, and passes a chosen order
 * back before returning to the landing screen. The fragment gets its HistoryViewModel from Koin.
 * In initScreen it attaches the model's observers to the history and auth streams, with itself as
 * lifecycle owner. The model then calls back into showOrders or showEmptyState through the
 * HistoryView interface. Loads start from onCreate and onResume, and only when preferences report
 * a login.
 */
package com.quavebex.dominos.ui.main.profile.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import history.HistoryAdapter
import com.quavebex.dominos.io.models.history.HistoryOrder
import com.quavebex.dominos.io.models.history.HistoryResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import databinding.HistoryBinding
import utils.onClick as clicks
import org.koin.androidx.viewmodel.ext.android.viewModel

class HistoryFragment : BaseFragment<HistoryBinding, HistoryView, HistoryViewModel>(),
    HistoryView {

    /**
     * Replaced on every showOrders call, so each history response gets a fresh adapter and click
     * subscription; null until the first response arrives.
     */
    private var adapter : HistoryAdapter? = null
    /**
     * A lazy Koin lookup; createPresenter reads its value, so every call returns the same
     * view-model instance for this fragment.
     */
    private val presenterLazy = viewModel<HistoryViewModel>()

    override fun initScreen() {
        super.initScreen()
        // Results from loadHistory reach showOrders or showEmptyState only through the observers
        // attached here.
        bindViewModelObservers()
        enableRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshOrders()
    }

    private fun refreshOrders() {
        // History is requested only when appPreferences exists and reports a logged-in user;
        // otherwise no load is started.
        appPreferences?.takeIf { it.isLoggedIn() }?.let {
            createPresenter().loadHistory()
        }
    }

    override fun createPresenter(): HistoryViewModel {
        return presenterLazy.value
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): HistoryBinding = HistoryBinding.inflate(
        inflater, container, false
    )

    override fun onRefresh() {
    }

    override fun onResume() {
        super.onResume()
        // Reloads history each time the fragment comes back to the foreground, such as on
        // returning to this screen.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            refreshOrders()
        }
    }

    override fun showOrders(response: HistoryResponse) {
        showContentState()
        adapter = HistoryAdapter(true)
        binding?.recyclerView?.apply {
            // Each click emits a HistoryOrder, and the subscription forwards it to
            // onOrderSelected.
            adapter = this@HistoryFragment.adapter?.apply {
                itemClicks.doOnNext { onOrderSelected(this@HistoryFragment, it) }.subscribe()
            }
        }
        // Items are built from the response using a Context, and are set only after the adapter is
        // attached to the RecyclerView.
        adapter?.setItems(response.getOrdersHistory(requireContext()))
    }

    override fun showEmptyState() {
        bindEmptyState()
    }

    private fun bindEmptyState() {
        binding?.apply {
            emptyStateView?.visibility = View.VISIBLE
            contentView?.visibility = View.GONE
            // The retry button leaves for the landing screen rather than calling refreshOrders.
            retryButton?.clicks { retryLoad(this@HistoryFragment) }
        }
    }

    private fun retryLoad(historyFragment: HistoryFragment) {
        historyFragment.navigator?.showLanding()
    }

    private fun showContentState() {
        binding?.apply {
            contentView?.visibility = View.VISIBLE
            emptyStateView?.visibility = View.GONE
        }
    }

    private fun onOrderSelected(fragment: HistoryFragment, historyOrder: HistoryOrder) {
        // The selected order's id goes under bundle key "Order Selection" with request key "48";
        // any listener registered for that request key receives it.
        fragment.setFragmentResult("48", bundleOf("Order Selection" to historyOrder.id))
        fragment.navigator?.showLanding()
    }

    private fun bindViewModelObservers() {
        createPresenter().apply {
            historyFlow.apply {
                // With the fragment as lifecycle owner, these observers stop receiving updates
                // once it is destroyed.
                data().observe(this@HistoryFragment, historyLiveData)
                state().observe(this@HistoryFragment, stateLiveData)
            }
            authFlow.apply {
                data().observe(this@HistoryFragment, authLiveData)
            }
        }
    }
}
