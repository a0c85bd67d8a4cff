/*
 * Gives each screen of the app one call that creates its fragment, packs its arguments and hands
 * it to a FragmentTransactor built on this navigator's FragmentManager. Full screens go into
 * R.id.navigation_host, either clearing the back stack first or stacking on it. Sheets are either
 * shown as dialogs, mostly tagged by their className, or placed into a container of a manager the
 * caller passes. Screens that report back get the calling fragment as target with a request code.
 * The combined calls at the end dismiss the sign-in sheets first and then open the next screen.
 */
package app.navigation

import bundle.BundleFactory

import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.SignUpRequest
import com.quavebex.dominos.io.models.basket.Invoice
import com.quavebex.dominos.io.models.menu.Combo
import com.quavebex.dominos.io.models.menu.ComboGroup
import com.quavebex.dominos.io.models.menu.Pan
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.ProductGroup
import com.quavebex.dominos.io.models.profile.Links
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.ui.main.auth.forgotPassword.ForgotPasswordFragment
import com.quavebex.dominos.ui.main.auth.forgotPassword.openEmail.OpenEmailFragment
import com.quavebex.dominos.ui.main.auth.signIn.SignInFragment
import com.quavebex.dominos.ui.main.auth.signUp.SignUpFragment
import com.quavebex.dominos.ui.main.auth.signUp.consent.SignUpConsentFragment
import com.quavebex.dominos.ui.main.auth.signUp.verification.VerificationFragment
import com.quavebex.dominos.ui.main.checkout.CheckoutFragment
import com.quavebex.dominos.ui.main.checkoutUserInfo.CheckoutUserInfoFragment
import com.quavebex.dominos.ui.main.deals.ComboDealFragment
import com.quavebex.dominos.ui.main.deals.group.ComboGroupFragment
import com.quavebex.dominos.ui.main.game.GameFragment
import com.quavebex.dominos.ui.main.game.rules.GameRulesFragment
import com.quavebex.dominos.ui.main.halfandhalf.HalfAndHalfFragment
import com.quavebex.dominos.ui.main.invoice.InvoiceFormFragment
import com.quavebex.dominos.ui.main.landing.LandingFragment
import com.quavebex.dominos.ui.main.landing.addresses.AddressesFragment
import com.quavebex.dominos.ui.main.landing.addresses.stores.StoresFragment as StoreListFragment
import com.quavebex.dominos.ui.main.loyalty.LoyaltyConsentFragment
import com.quavebex.dominos.ui.main.menu.MenuFragment
import com.quavebex.dominos.ui.main.menu.products.ProductPickerFragment
import com.quavebex.dominos.ui.main.product.ProductDetailFragment
import com.quavebex.dominos.ui.main.productGroup.ProductGroupFragment
import com.quavebex.dominos.ui.main.profile.base.ProfileTabsFragment
import com.quavebex.dominos.ui.main.profile.details.countryCode.CountryCodeFragment
import com.quavebex.dominos.ui.main.profile.history.HistoryFragment
import com.quavebex.dominos.ui.main.profile.information.stores.StoresFragment
import com.quavebex.dominos.ui.main.profile.loyalty.history.LoyaltyHistoryFragment
import com.quavebex.dominos.ui.main.profile.loyalty.meter.LoyaltyMeterFragment
import com.quavebex.dominos.ui.main.profile.loyalty.referring.ReferringFragment
import com.quavebex.dominos.ui.main.profile.maps.StoreMapFragment
import com.quavebex.dominos.ui.main.timepicker.stepOne.StepOneFragment
import com.quavebex.dominos.ui.main.timepicker.stepTwo.StepTwoFragment
import com.quavebex.dominos.ui.main.tracker.TrackerFragment
import com.quavebex.dominos.ui.main.web.bottomSheet.WebBottomSheetFragment
import com.quavebex.dominos.ui.main.web.dialog.WebPageDialog
import com.quavebex.dominos.ui.main.web.fragment.WebLawsFragment

/**
 * Class responsible for handling all navigation actions.
 */
class ScreenNavigator(
    private val fragmentManager: FragmentManager?
) {

    /**
     * Shares this navigator's manager; calls that receive a manager of their own bypass it.
     */
    private val transactor = FragmentTransactor(fragmentManager)

    /**
     * The tab, -1 when not given, goes to the screen under navigate_tab; the stack is cleared,
     * then the profile is pushed as a new entry.
     */
    fun showProfileTab(tab: Int = -1) {
        ProfileTabsFragment().apply {
            transactor.replaceFragmentClearingStack(
                this,
                BundleFactory.bundleOf("navigate_tab" to tab),
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    /**
     * Added on top of the container's content in the given manager, animated and on that manager's
     * back stack, so Back removes just this sheet.
     */
    fun addBottomSheet(manager: FragmentManager, fragment: BottomSheetDialogFragment, tag: String, @IdRes rId: Int) {
        transactor.addBottomSheetAnimated(manager, fragment, null, rId, tag, true, true)
    }

    /**
     * Shown as a dialog without arguments or a back stack entry; a sheet already added under the
     * same tag keeps it from opening.
     */
    fun showBottomSheet(fragment: BottomSheetDialogFragment, tag: String) {
        transactor.showBottomSheetDialog(fragment, null, tag, false)
    }

    /**
     * Replaces the container's content without animation and without a back stack entry, so Back
     * does not restore what was there.
     */
    fun showProfileFragment(manager: FragmentManager?, @IdRes rId: Int) {
        ProfileTabsFragment().apply {
            transactor.replaceFragmentAnimated(
                manager,
                this,
                null,
                rId,
                screenName,
                false,
                false
            )
        }
    }

    /**
     * StoresFragment here is the profile one; the store list used for carry-out is imported under
     * the name StoreListFragment.
     */
    fun showStoresFragment() {
        StoresFragment().apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    /**
     * Stacked with a null tag, so the back stack entry has no name and the fragment cannot be
     * found by tag.
     */
    fun showEnrolTab(@IdRes containerId: Int, enrolTab: Boolean) {
        LoyaltyConsentFragment().apply {
            transactor.replaceFragment(
                this,
                BundleFactory.bundleOf("enrol_tab" to enrolTab),
                containerId,
                null,
                true
            )
        }
    }

    /**
     * With the defaults, the manager is null and nothing is shown, so callers must pass a manager
     * and container; showDeliveries goes in under loyalty_history.
     */
    fun showLoyaltyHistory(
        manager: FragmentManager? = null,
        @IdRes containerId: Int = 0,
        showDeliveries: List<*>? = null
    ) {
        LoyaltyHistoryFragment().apply {
            transactor.replaceFragmentAnimated(
                manager,
                this,
                BundleFactory.bundleOf("loyalty_history" to showDeliveries),
                containerId,
                screenName,
                false,
                false
            )
        }
    }

    /**
     * Slides into the given container and is not put on the back stack; showLoyaltyReferring does
     * the same for its screen.
     */
    fun showLoyaltyMeter(manager: FragmentManager?, containerId: Int) {
        LoyaltyMeterFragment().apply {
            transactor.replaceFragmentAnimated(
                manager,
                this,
                null,
                containerId,
                screenName,
                false,
                true
            )
        }
    }

    fun showLoyaltyReferring(manager: FragmentManager?, containerId: Int) {
        ReferringFragment().apply {
            transactor.replaceFragmentAnimated(
                manager,
                this,
                null,
                containerId,
                screenName,
                false,
                true
            )
        }
    }

    /**
     * Both flags go to the sheet as arguments; with the defaults, both are false.
     */
    fun showSignIn(openFromGame: Boolean = false, openFromLoyalty: Boolean = false) {
        SignInFragment().apply {
            transactor.showBottomSheetDialog(
                this,
                BundleFactory.bundleOf(
                    "open_from_game" to openFromGame,
                    "open_from_loyalty" to openFromLoyalty
                ),
                className,
                false
            )
        }
    }

    fun showSignUp(openFromLoyalty: Boolean = false) {
        SignUpFragment().apply {
            transactor.showBottomSheetDialog(
                this,
                BundleFactory.bundleOf("open_from_loyalty" to openFromLoyalty),
                className,
                false
            )
        }
    }

    /**
     * The consent screen replaces the content of containerId in the given manager, animated and
     * off the back stack, so Back does not return to the form it replaced.
     */
    fun showSignUpConsent(
        manager: FragmentManager?,
        signUpConsentFragment: SignUpConsentFragment,
        containerId: Int,
        openFromLoyalty: Boolean,
    ) {
        transactor.replaceBottomSheet(
            manager,
            signUpConsentFragment,
            BundleFactory.bundleOf("open_from_loyalty" to openFromLoyalty),
            containerId,
            signUpConsentFragment.className,
            false,
            true
        )
    }

    /**
     * carryOutMode goes through the constructor, not the arguments, which showBottomSheetDialog
     * sets to null here.
     */
    fun showCarryoutStores(carryOutMode: Boolean = false) {
        StoreListFragment(carryOutMode).apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    fun showTimePickerStepOne() {
        StepOneFragment().apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    fun showTimePickerStepTwo() {
        StepTwoFragment().apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    /**
     * Clears the stack and pushes the tracker as a new entry, as showGame and showWebFragment also
     * do.
     */
    fun showTracker() {
        TrackerFragment().apply {
            transactor.replaceFragmentClearingStack(
                this,
                null,
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    /**
     * The only dialog sheet put on the back stack: Back pops it like a screen, and a repeated call
     * while it is up is ignored because of its tag.
     */
    fun showVerification(request: SignUpRequest?, sendAgain: Boolean = true) {
        VerificationFragment().apply {
            val args = BundleFactory.bundleOf(
                "extra_verification_request" to request,
                "extra_verification_send_again" to sendAgain
            )
            transactor.showBottomSheetDialog(this, args, className, true)
        }
    }

    /**
     * law may be null; all three values travel as arguments under the web_ keys, and the sheet is
     * tagged by its className.
     */
    fun showWebBottomSheet(law: String?, url: String, openUrl: Boolean) {
        val fragment = WebBottomSheetFragment()
        val args = BundleFactory.bundleOf(
            "web_law" to law,
            "web_url" to url,
            "web_open_url" to openUrl
        )
        transactor.showBottomSheetDialog(
            fragment,
            args,
            fragment.className,
            false
        )
    }

    /**
     * The three values are set on WebPageDialog's companion, shared by every instance, not on the
     * new dialog, and before the transaction starts.
     */
    fun showWebDialog(page: Page?, links: Links?, showAllergens: Boolean) {
        WebPageDialog().apply {
            WebPageDialog.apply {
                setPage(page)
                setLinks(links)
                setShowAllergens(showAllergens)
            }
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    /**
     * Removes every fragment of the given manager at once; no back stack entries are popped.
     */
    fun clearBackStack(manager: FragmentManager?) {
        transactor.clearFragments(manager)
    }

    /**
     * As in showWebDialog, the pending values go to the companion before the transaction starts;
     * the stack is then cleared and the page pushed.
     */
    fun showWebFragment(text: String?, url: String? = null, useUrlMode: Boolean = false) {
        WebLawsFragment().apply {
            WebLawsFragment.apply {
                setPendingText(text)
                setPendingUrl(url)
                setUseUrlMode(useUrlMode)
            }
            transactor.replaceFragmentClearingStack(
                this,
                null,
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    /** Adds a sheet into a container of the given manager, on that manager's back stack. */
    fun addFragment(manager: FragmentManager?, fragment: BottomSheetDialogFragment, @IdRes containerId: Int) {
        // Tagged with the simple class name, where the other sheets use className.
        transactor.addBottomSheetAnimated(manager, fragment, null, containerId, fragment.javaClass.simpleName, true, true)
    }

    /** Goes back one step on this navigator's back stack. */
    fun popFragment() {
        // Pops only this navigator's manager; navigateBack pops a manager the caller passes.
        transactor.popBackStack()
    }

    /**
     * The map replaces the content of the given container, animated and off the back stack.
     */
    fun showCarryOutMap(manager: FragmentManager?, carryOutMapFragment: StoreMapFragment, containerId: Int) {
        transactor.replaceBottomSheet(
            manager,
            carryOutMapFragment,
            null,
            containerId,
            carryOutMapFragment.className,
            false,
            true
        )
    }

    /**
     * The target and request code are stored on the sheet so that it can report back; a null
     * fragment leaves it without a target.
     */
    fun showCheckout(fragment: Fragment?) {
        val checkoutFragment = CheckoutFragment()
        checkoutFragment.setTargetFragment(fragment, 19)
        transactor.showBottomSheetDialog(
            checkoutFragment,
            null,
            checkoutFragment.className,
            false
        )
    }

    fun showCheckoutUserInfo(fragment: Fragment?) {
        val checkoutUserInfoFragment = CheckoutUserInfoFragment()
        checkoutUserInfoFragment.setTargetFragment(fragment, 35)
        transactor.showBottomSheetDialog(
            checkoutUserInfoFragment,
            null,
            checkoutUserInfoFragment.className,
            false
        )
    }

    /**
     * A null listener leaves the picker without one.
     */
    fun showCountryCodePicker(listener: CountryCodeFragment.OnCountrySelectedListener?) {
        CountryCodeFragment().apply {
            listener?.let { this.setOnCountrySelectedListener(it) }
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    fun showComboGroup(group: ComboGroup?) {
        ComboGroupFragment(group).apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    /**
     * Added over the current content of containerId, animated and on the back stack, so Back
     * returns to the content beneath; showForgotPasswordEmail works the same way.
     */
    fun showForgotPassword(manager: FragmentManager?, forgotPasswordFragment: ForgotPasswordFragment, containerId: Int) {
        transactor.addBottomSheetAnimated(
            manager,
            forgotPasswordFragment,
            null,
            containerId,
            forgotPasswordFragment.className,
            true,
            true
        )
    }

    fun showForgotPasswordEmail(manager: FragmentManager?, forgotPasswordEmailFragment: OpenEmailFragment, containerId: Int) {
        transactor.addBottomSheetAnimated(
            manager,
            forgotPasswordEmailFragment,
            null,
            containerId,
            forgotPasswordEmailFragment.className,
            true,
            true
        )
    }

    /**
     * Like the tracker, the game clears the stack and is pushed as a new entry under its
     * screenName.
     */
    fun showGame() {
        GameFragment().apply {
            transactor.replaceFragmentClearingStack(
                this,
                null,
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    fun showGameRules() {
        GameRulesFragment().apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    /**
     * The request code depends on edit: true gives 22, false gives 18, the same code
     * showDealDetail uses.
     */
    fun showHalfAndHalf(fragment: Fragment?, products: MutableList<Product?>, edit: Boolean = false, position: Int = 0) {
        val halfAndHalfFragment = HalfAndHalfFragment(products, edit, position)
        halfAndHalfFragment.setTargetFragment(
            fragment,
            if (edit) 22 else 18
        )
        transactor.showBottomSheetDialog(
            halfAndHalfFragment,
            null,
            halfAndHalfFragment.className,
            false
        )
    }

    /** Home is the landing screen the app starts on. */
    fun showHome() {
        // Clears the stack and replaces without a back stack entry, like showLanding but with no
        // active_order argument.
        LandingFragment().apply {
            transactor.replaceFragmentClearingStack(
                this,
                null,
                R.id.navigation_host,
                screenName,
                false
            )
        }
    }

    /**
     * The invoice, null by default, goes through the constructor; the calling fragment becomes the
     * target with request code 21.
     */
    fun showInvoice(fragment: Fragment?, invoice: Invoice? = null) {
        val invoiceFormFragment = InvoiceFormFragment(invoice)
        invoiceFormFragment.setTargetFragment(fragment, 21)
        transactor.showBottomSheetDialog(
            invoiceFormFragment,
            null,
            invoiceFormFragment.className,
            false
        )
    }

    /**
     * Not put on the back stack, so once the stack is cleared, landing is its base with no entry
     * above it.
     */
    fun showLanding(activeOrder: Boolean = false) {
        LandingFragment().apply {
            transactor.replaceFragmentClearingStack(
                this,
                BundleFactory.bundleOf("active_order" to activeOrder),
                R.id.navigation_host,
                screenName,
                false
            )
        }
    }

    /**
     * Pushed over the current screen under its screenName without clearing the stack; showMenu and
     * showOrders do the same.
     */
    fun showLoyalty() {
        LoyaltyConsentFragment().apply {
            transactor.replaceFragment(
                this,
                null,
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    fun showMenu() {
        MenuFragment().apply {
            transactor.replaceFragment(
                this,
                null,
                R.id.navigation_host,
                screenName,
                true
            )
        }
    }

    fun showLandingAddresses(standalone: Boolean) {
        AddressesFragment(standalone).apply {
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    fun showDealDetail(fragment: Fragment?, combo: Combo) {
        // showBottomSheetDialog always overwrites arguments, so the sheet's own arguments,
        // whatever newInstance set, are passed back; passing null would clear them.
        ComboDealFragment.newInstance(combo.copy()).apply {
            setTargetFragment(fragment, 18)
            transactor.showBottomSheetDialog(this, arguments, className, false)
        }
    }

    fun showProductDetail(fragment: Fragment?, product: Product, pan: Pan?, integer: Int?) {
        // Request code 17; pan and integer may be null, as showProductDetailWithoutPan passes.
        ProductDetailFragment(product.copy(), pan, integer).apply {
            setTargetFragment(fragment, 17)
            transactor.showBottomSheetDialog(this, null, className, false)
        }
    }

    fun showProductDetailWithoutPan(fragment: Fragment?, product: Product, integer: Int? = null) {
        showProductDetail(fragment, product, null, integer)
    }

    fun showProductGroup(group: ProductGroup?) {
        ProductGroupFragment(group).apply {
            // Its own arguments (the group) are passed back, as for showDealDetail.
            transactor.showBottomSheetDialog(this, arguments, className, false)
        }
    }

    /** The user's past orders, over the current screen. */
    fun showOrders() {
        HistoryFragment().apply {
            transactor.replaceFragment(this, null, R.id.navigation_host, screenName, true)
        }
    }

    /** The offers are the menu's deals. */
    fun showOffers() {
        showMenu()
    }

    fun showLoginFlow(openFromGame: Boolean = false) {
        // Only openFromGame is passed on; openFromLoyalty stays false.
        showSignIn(openFromGame)
    }

    /** A static text page (legal notice, data privacy, terms) by its key. */
    fun showStaticPage(page: String) {
        // The key goes in as pending text; url stays null and URL mode stays off.
        showWebFragment(page)
    }

    /** Back to the start of an order. */
    fun showMainScreen() = showLanding()

    /** Dismisses the sheet shown last. */
    fun closeSheet() {
        // Only fragments directly in this navigator's manager are searched, and the last sheet in
        // its list is dismissed; with no sheet, nothing happens.
        fragmentManager?.fragments?.filterIsInstance<BottomSheetDialogFragment>()?.lastOrNull()?.dismiss()
    }

    fun showProductsList(parentFragment: Fragment, products: MutableList<Product?>, selectedPosition: Int, pan: Pan? = null, title: String? = null) {
        // Request code 16; for example, selectedPosition 2 gives the tag className followed by 2,
        // so a closing sheet for position 1 does not block it.
        ProductPickerFragment(products, selectedPosition, pan, title).apply {
            setTargetFragment(parentFragment, 16)
            // Tagged per position: the next step's list opens while the last one is still closing.
            // Its own arguments (the list) are passed back, as for showDealDetail.
            transactor.showBottomSheetDialog(this, arguments, "$className$selectedPosition", false)
        }
    }

    /** Closes the sheets of the sign-in flow. */
    fun closeAuth() {
        // Each of the three is passed to showBottomSheetDialog, so each is a DialogFragment and
        // the cast holds; dismissAllowingStateLoss also works after the host's state is saved.
        fragmentManager?.fragments
            ?.filter { it is SignInFragment || it is SignUpFragment || it is VerificationFragment }
            ?.forEach { (it as DialogFragment).dismissAllowingStateLoss() }
    }

    /** A guest orders without an account, from the landing screen. */
    fun continueAsGuest() {
        // The sheets are dismissed before the landing screen replaces the stack;
        // showLandingAfterAuth, returnToGame and openHome follow the same order.
        closeAuth()
        showLanding()
    }

    fun showLandingAfterAuth() {
        closeAuth()
        showLanding()
    }

    fun returnToGame() {
        closeAuth()
        showGame()
    }

    fun openHome() {
        closeAuth()
        showHome()
    }

    fun navigateBack(manager: FragmentManager?) {
        // Pops the passed manager, not this navigator's; a null manager does nothing.
        manager?.popBackStack()
    }

    /** An account that is not verified yet goes on to its verification. */
    fun openSignUp(request: SignUpRequest?, sendAgain: Boolean = true) = showVerification(request, sendAgain)

    /**
     * Forwards to showSignUpConsent, so the consent replaces the sheet content off the back stack.
     */
    fun showConsent(manager: FragmentManager?, consent: SignUpConsentFragment, containerId: Int, openFromLoyalty: Boolean) =
        showSignUpConsent(manager, consent, containerId, openFromLoyalty)

    /**
     * Forwards to showForgotPasswordEmail, so the screen is added animated and on the back stack.
     */
    fun showOpenEmail(manager: FragmentManager?, openEmailFragment: OpenEmailFragment, containerId: Int) =
        showForgotPasswordEmail(manager, openEmailFragment, containerId)
}
