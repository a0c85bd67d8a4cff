package profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.quavebex.dominos.ui.main.profile.addresses.AddressesFragment
import com.quavebex.dominos.ui.main.profile.details.ProfileDetailsFragment
import com.quavebex.dominos.ui.main.profile.history.HistoryFragment
import com.quavebex.dominos.ui.main.profile.information.ProfileInformationFragment
import com.quavebex.dominos.ui.main.profile.loyalty.history.LoyaltyHistoryFragment
import com.quavebex.dominos.ui.main.profile.loyalty.meter.LoyaltyMeterFragment
import com.quavebex.dominos.ui.main.profile.loyalty.referring.ReferringFragment

/**
 * The pages of the profile area, one per tab, in tab order. The tab layout gets its tabs (and
 * icons) from the fragment's TabLayoutMediator.
 */
class ProfileTabsAdapter(activity: FragmentActivity, private val tabLayout: TabLayout?) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = ProfileTab.count

    override fun createFragment(position: Int): Fragment = when (position) {
        ProfileTab.firstTab() -> ProfileDetailsFragment()
        ProfileTab.secondTab() -> HistoryFragment()
        ProfileTab.thirdTab() -> LoyaltyMeterFragment()
        ProfileTab.fourthTab() -> ProfileInformationFragment()
        ProfileTab.fifthTab() -> LoyaltyHistoryFragment()
        ProfileTab.sixthTab() -> ReferringFragment()
        else -> AddressesFragment()
    }

    /** Tab positions: 0 is the addresses, then details, history, loyalty, information, ... */
    object ProfileTab {
        const val count = 7

        fun firstTab() = 1
        fun secondTab() = 2
        fun thirdTab() = 3
        fun fourthTab() = 4
        fun fifthTab() = 5
        fun sixthTab() = 6

        /** Every page stays alive, so switching tabs keeps what each shows. */
        fun offscreenPageLimit() = count - 1
    }

    /** The details tab holds the consents. */
    object ConsentType {
        fun tabPosition(): Int = ProfileTab.firstTab()
    }

    companion object {
        fun loyaltyTab(): Int = ProfileTab.thirdTab()
    }
}
