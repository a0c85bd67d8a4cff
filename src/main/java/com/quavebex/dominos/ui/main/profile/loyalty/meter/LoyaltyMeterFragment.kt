package com.quavebex.dominos.ui.main.profile.loyalty.meter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.loyalty.LoyaltyCountersResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.loyalty.LoyaltyView
import com.quavebex.dominos.ui.main.loyalty.LoyaltyViewModel
import databinding.LoyaltyMeterBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The user's loyalty points against the points the next reward needs, and the join form for a user who has not joined. */
class LoyaltyMeterFragment : BaseFragment<LoyaltyMeterBinding, LoyaltyView, LoyaltyViewModel>(), LoyaltyView {

    private val loyaltyViewModel: LoyaltyViewModel by viewModel()

    override fun createPresenter(): LoyaltyViewModel = loyaltyViewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        LoyaltyMeterBinding.inflate(inflater, container, false)

    override fun initScreen() {
        super.initScreen()
        loyaltyViewModel.observe(viewLifecycleOwner)
        loyaltyViewModel.loadCounters()
        // The join form sits under the meter (it hides itself for a member); joining brings new points.
        parentFragmentManager.setFragmentResultListener("39", viewLifecycleOwner) { _, _ -> loyaltyViewModel.loadCounters() }
        // The form goes into the activity's fragments: only once this page is in the window is its container found.
        binding?.root?.post { navigator?.showEnrolTab(R.id.enrolContainer, true) }
    }

    override fun onCountersLoaded(counters: LoyaltyCountersResponse) {
        binding?.pointsText?.text = getString(R.string.loyalty_points, counters.points)
        binding?.meter?.max = counters.target
        binding?.meter?.progress = counters.points.coerceAtMost(counters.target)
        binding?.targetText?.text = getString(R.string.loyalty_points_to_reward, (counters.target - counters.points).coerceAtLeast(0))
    }
}
