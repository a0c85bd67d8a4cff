/*
 * Shows the user's referral code. Once the screen is set up, it subscribes the loyalty view-model
 * to this view's lifecycle and asks it to load the referral. The reply comes back through the
 * LoyaltyView callback, which writes the code into the text view.
 */
package com.quavebex.dominos.ui.main.profile.loyalty.referring

import android.view.LayoutInflater
import android.view.ViewGroup
import com.quavebex.dominos.io.models.loyalty.LoyaltyReferralResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import com.quavebex.dominos.ui.main.loyalty.LoyaltyView
import com.quavebex.dominos.ui.main.loyalty.LoyaltyViewModel
import databinding.ReferringBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The code the user gives friends to refer them. */
class ReferringFragment : BaseFragment<ReferringBinding, LoyaltyView, LoyaltyViewModel>(), LoyaltyView {

    private val loyaltyViewModel: LoyaltyViewModel by viewModel()

    override fun createPresenter(): LoyaltyViewModel = loyaltyViewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ReferringBinding.inflate(inflater, container, false)

    override fun initScreen() {
        super.initScreen()
        // Observing is tied to the view's lifecycle rather than the fragment's, and it starts
        // before the load request is made.
        loyaltyViewModel.observe(viewLifecycleOwner)
        loyaltyViewModel.loadReferral()
    }

    override fun onReferralLoaded(referral: LoyaltyReferralResponse) {
        binding?.codeText?.text = referral.code
    }
}
