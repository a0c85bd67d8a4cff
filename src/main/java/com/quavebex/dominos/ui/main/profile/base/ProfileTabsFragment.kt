/*
 * Shows the profile screen as a ViewPager2 of tabs, with a TabLayout whose tabs get their icons
 * from their page position. initScreen builds the pager: it reads an optional starting tab from
 * the arguments, attaches the adapter and the TabLayoutMediator, and then jumps to that page. A
 * page-change callback keeps currentPage in step with the page the user selects.
 */
package com.quavebex.dominos.ui.main.profile.base

import profile.ProfileTabsAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import databinding.ProfileBaseBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileTabsFragment: BaseFragment<ProfileBaseBinding, MvpView, ProfileBaseViewModel>(),
    MvpView {
    private lateinit var viewPagerAdapter: ProfileTabsAdapter

    private val presenter: ProfileBaseViewModel by viewModel()

    /**
     * -1 means that no starting tab was requested.
     */
    private var navigateTab = -1
    private var currentPage = 0

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ProfileBaseBinding.inflate(inflater, container, false)

    override fun createPresenter(): ProfileBaseViewModel {
        return presenter
    }

    override fun initViews() {
        super.initViews()
        setActionBarTitleRes(R.string.title_profile)
    }

    override fun initScreen() {
        super.initScreen()
        onSetupPlaceholder()
        setupViewPager()
    }

    private fun onSetupPlaceholder() {
    }

    private fun setupViewPager() {
        // Bundle.getInt returns 0 for a missing key, so the value is -1 only when there are no
        // arguments at all; arguments without "navigate_tab" open tab 0.
        navigateTab = arguments?.getInt("navigate_tab") ?: -1
        // Example: navigate_tab = 3 gives currentPage 3, and null arguments give -1 and then 0.
        currentPage = if (navigateTab == -1) {
            0
        } else {
            navigateTab
        }

        viewPagerAdapter = ProfileTabsAdapter(requireActivity(), binding?.tabLayout)
        binding?.viewPager?.apply {
            adapter = viewPagerAdapter
            offscreenPageLimit = ProfileTabsAdapter.ProfileTab.offscreenPageLimit()

            // Swipes and tab taps update currentPage; in the code shown it is read only by the
            // setCurrentItem call below.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    currentPage = position
                }
            })
        }

        // The mediator is attached only when both views exist, and it calls applyTabIcon once for
        // each tab position.
        binding?.tabLayout?.let { tabLayout ->
            binding?.viewPager?.let { viewPager ->
                TabLayoutMediator(tabLayout, viewPager) { currentTab, position ->
                    applyTabIcon(currentTab, position)
                }.attach()
            }
        }

        // Runs after the adapter and mediator are attached; false jumps straight to the page with
        // no smooth-scroll animation.
        binding?.viewPager?.setCurrentItem(currentPage, false)
    }

    /**
     * The when branches are checked in order, so position 0 always gets the home icon even if a
     * ProfileTab function also returns 0, and positions that match no branch also fall back to
     * home. Drawables are loaded with a null theme.
     */
    private fun applyTabIcon(tab: TabLayout.Tab, position: Int) {
        tab.icon = when (position) {
            0 -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_home,
                null
            )

            ProfileTabsAdapter.ProfileTab.firstTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_account,
                null
            )

            ProfileTabsAdapter.ProfileTab.secondTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_cart_full,
                null
            )

            ProfileTabsAdapter.ProfileTab.thirdTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_payment,
                null
            )

            ProfileTabsAdapter.ProfileTab.fourthTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_keys,
                null
            )

            ProfileTabsAdapter.ProfileTab.fifthTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_pizza,
                null
            )

            ProfileTabsAdapter.ProfileTab.sixthTab() -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_drumstick,
                null
            )

            else -> ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_home,
                null
            )
        }
    }
}
