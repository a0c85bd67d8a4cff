/*
 * Loads the loyalty history through LoyaltyViewModel and redraws it as one TextView per entry.
 * initScreen first connects the view model to the view's lifecycle, then starts the load.
 * onHistoryLoaded rebuilds the list from scratch and toggles the empty text.
 */
package com.quavebex.dominos.ui.main.profile.loyalty.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.loyalty.LoyaltyHistoryResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.loyalty.LoyaltyView
import com.quavebex.dominos.ui.main.loyalty.LoyaltyViewModel
import databinding.LoyaltyHistoryBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's loyalty movements, one line each, newest first. */
class LoyaltyHistoryFragment : BaseFragment<LoyaltyHistoryBinding, LoyaltyView, LoyaltyViewModel>(), LoyaltyView {

    private val loyaltyViewModel: LoyaltyViewModel by viewModel()

    /**
     * Returns the Koin-provided instance, so the base class and this fragment work with the same
     * view model.
     */
    override fun createPresenter(): LoyaltyViewModel = loyaltyViewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        LoyaltyHistoryBinding.inflate(inflater, container, false)

    override fun initScreen() {
        super.initScreen()
        loyaltyViewModel.observe(viewLifecycleOwner)
        loyaltyViewModel.loadHistory()
    }

    override fun onHistoryLoaded(history: LoyaltyHistoryResponse) {
        // A reply that arrives after the view is destroyed finds no binding and changes nothing.
        val list = binding?.historyList ?: return
        // The list is cleared first, so a second load replaces the lines instead of adding to
        // them.
        list.removeAllViews()
        history.entries.orEmpty().forEach { entry ->
            list.addView(TextView(requireContext()).apply {
                text = getString(R.string.loyalty_history_entry, entry.date.orEmpty(), entry.description.orEmpty(), entry.points)
            })
        }
        // Null and empty entries both show the empty text.
        binding?.emptyText?.visibility = if (history.entries.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
