/*
 * Gives MVP screens a shared base that injects services through Koin, wires a navigation drawer
 * with a toolbar toggle and menu item clicks, shows root and forced-update dialogs, and attaches a
 * presenter between onStart and onStop. onCreate loads the screen's Koin module, attaches the
 * presenter, sets the layout and subscribes to the event bus; onStart attaches again and refreshes
 * visibility, onResume checks for root and then for an update, and onStop detaches. Most view work
 * goes through an as? cast of binding to MainBinding, so those calls do nothing while binding is
 * null or of another type. Login changes arrive both through a SharedPreferences listener on the
 * "login" key and through an injected Observable subscribed in onLoadingStarted.
 */
package com.quavebex.dominos.ui.base

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import alerts.DialogHelper
import analytics.AnalyticsTracker
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.BlendMode
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bindings.MainBinding
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.main.dialog.ConfirmDialog
import com.quavebex.dominos.ui.splash.SplashActivity
import di.ScreenModules
import dialogs.DialogManager
import events.EventBus
import helpers.KeyboardUtils
import locale.LocaleHelper
import logging.LogUtil
import app.navigation.ScreenNavigator
import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules
import app.prefs.AppPreferences
import profile.ProfileTabsAdapter
import tracking.RequestTracker
import utils.ClickUtils
import utils.FeatureFlags
import utils.PhoneDialer
import utils.RootDetector
import utils.SocialLinks

/**
 * V is the presenter's view type; onCreate and onStart cast this to V unchecked, so a subclass has
 * to implement V itself.
 */
abstract class BaseActivity<V : MvpView> : AppCompatActivity(), MvpView, LifecycleOwner, LifecycleObserver, DrawerLayout.DrawerListener {
  /**
   * Starts null; every drawer, toolbar and refresh call below is skipped until it holds a
   * MainBinding.
   */
  protected var binding: ViewDataBinding? = null

  private var navigationIcon: Drawable? = null

  /**
   * Moved by hand through CREATED, STARTED, RESUMED and DESTROYED; it is separate from the
   * lifecycle that observers and the presenter receive.
   */
  private var lifecycleRegistry: LifecycleRegistry? = null

  protected abstract val presenter: BasePresenter<V>

  /**
   * A value of 0 makes onCreate skip setContentView.
   */
  abstract val layoutResId: Int
  /**
   * Cleared on each onLoadingStarted and disposed in onDestroy; after dispose, anything added to
   * it is disposed at once.
   */
  private val disposables = CompositeDisposable()
  private val sessionObservable: Observable<Boolean> by inject()
  val userSession: AppPreferences by inject()
  val dialogManager: DialogManager by inject()
  val requestTracker: RequestTracker by inject()
  val messenger: DialogHelper by inject()
  val navigator: ScreenNavigator by inject()
  val eventBus: EventBus by inject()
  val analyticsTracker: AnalyticsTracker by inject()
    /**
     * When false, a back press that finds the drawer closed does nothing beyond hiding the
     * overlay.
     */
    var backAllowed = true

  /**
   * Built on first access and keeps the drawer and toolbar that binding held at that moment; if
   * binding was not a MainBinding, both arguments are null.
   */
  private val drawerToggle by lazy {
    ActionBarDrawerToggle(
      this,
      (binding as? MainBinding)?.drawerLayout,
      (binding as? MainBinding)?.toolbarBinding?.toolbar,
      R.string.navigation_drawer_open,
      R.string.navigation_drawer_close
    )
  }

  /**
   * Kept in a field so that restartActivity can unregister the same instance; keys other than
   * "login" are ignored.
   */
  private val preferenceListener =
    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
      when (key) {
        "login" -> {
          userSession.enableInAppMessages()
          updateVisibility()
          onLoginStateChanged()
        }
      }
    }

  open fun onLoginStateChanged() {}

  /**
   * Runs when ON_CREATE reaches this observer, which registerLifecycleObserver adds in onCreate,
   * and then hands over to onViewsReady.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  open fun initViews() {
    onViewsReady()
  }

  open fun onViewsReady() { }

  open fun registerLifecycleObserver() {
    lifecycle.addObserver(this)
  }

  /**
   * Must run after binding is set, since it is the first access to the lazy drawerToggle. Turning
   * the drawer indicator off makes the toggle show the custom menu icon and route toolbar
   * navigation clicks to the listener set in setupDrawerToggleClick.
   */
  fun setupToolbarAndDrawer() {
    (binding as? MainBinding)?.drawerLayout?.addDrawerListener(this)

    drawerToggle.setDrawerIndicatorEnabled(false)
    navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)
    drawerToggle.setHomeAsUpIndicator(navigationIcon)
    drawerToggle.syncState()

    setupDrawerToggleClick()
    registerPreferenceListener()
    bindClickListeners()
  }

  /**
   * With 0 or 1 back stack entries the user confirms leaving, and only onPositive finishes; with 2
   * or more, the superclass pops the top entry.
   */
  private fun handleBackPress() {
    if (backAllowed) {
      if (supportFragmentManager.backStackEntryCount < 2) {
        messenger.showConfirm(resources.getString(R.string.exit_confirmation), true,
          object : ConfirmDialog.ConfirmListener {
            override fun onPositive() {
              finish()
            }

            override fun onNegative() {
            }
          })
      } else super.onBackPressed()
    }
  }

  private fun openDrawer() {
    (binding as? MainBinding)?.drawerLayout?.openDrawer(GravityCompat.START)
  }

  private fun closeDrawer() {
    (binding as? MainBinding)?.drawerLayout?.closeDrawer(GravityCompat.START)
  }

  /**
   * Every handler closes the drawer before acting. Orders and account send a logged-out user to
   * the login flow, with account passing true.
   */
  private fun bindClickListeners() {
    val content = (binding as? MainBinding)?.content
    val drawerMenu = content?.drawerMenu

    content?.order?.let { view ->
      ClickUtils.bindClick(view) {
        closeDrawer()
        if (userSession.isLoggedIn()) navigator.showOrders() else navigator.showLoginFlow()
      }
    }

    content?.menu?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      navigator.showTracker()
    } }

    content?.offers?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      navigator.showOffers()
    } }

    content?.account?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      if (userSession.isLoggedIn()) navigator.showGame() else navigator.showLoginFlow(true)
    } }

    drawerMenu?.legalNotice?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      navigator.showStaticPage("legal_notice")
    } }

    drawerMenu?.dataPrivacy?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      navigator.showStaticPage("data_privacy")
    } }

    drawerMenu?.terms?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      navigator.showStaticPage("t_c")
    } }

    content?.authAction?.let { view -> ClickUtils.bindClick(view) {
      closeDrawer()
      if (userSession.isLoggedIn()) navigator.showProfileTab(ProfileTabsAdapter.ConsentType.tabPosition()) else navigator.showLoyalty()
    } }

    // Items that leave the app use the delayed variant with 300 ms.
    content?.phone?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      PhoneDialer.call(this, "5550100")
    } }

    content?.facebook?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openUrl(this, "https://www.facebook.com/ExamplePage")
    } }

    content?.instagram?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openInstagram(this, "examplepage")
    } }

    content?.twitter?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openTwitter(this, "ExamplePage")
    } }

    content?.youtube?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openYoutube(this, "")
    } }

    content?.email?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openEmail(this, "")
    } }

    content?.website?.let { view -> ClickUtils.bindClickWithDelay(view, 300L) {
      closeDrawer()
      SocialLinks.openWebsite(this, "")
    } }
  }

  /**
   * Returns true on a rooted device even when the dialog is skipped because the activity is
   * finishing, so onResume still skips the update check. The dialog's only button calls
   * finishAffinity, closing this activity and those below it in the task.
   */
  private fun tryShowExitDialog(): Boolean {
    val isRooted = RootDetector.isRooted(this)
    if (isRooted && !isFinishing) {
      showConfirmDialog(R.string.root_warning_msg, R.string.exit) { dialog, _ ->
        dialog.dismiss()
        finishAffinity()
      }
    }
    return isRooted
  }

  // By default the dialog is shown when the required version code is above this build's
  open fun checkForceUpdate(showDialog: Boolean = (userSession.forceUpdateVersion ?: 0L) > 149L) {
    // With the default argument, a missing forceUpdateVersion counts as 0, so 0 > 149 is false and
    // the stored tag is cleared; a value of 150 shows the prompt instead.
    if (showDialog) {
      // Never shown on the splash screen or on an activity that is finishing.
      if (!isFinishing && this !is SplashActivity) {
        showMessageDialog(getString(R.string.force_update_prompt, getString(R.string.app_name)), R.string.update) { dialog, _ ->
          dialog.dismiss()
          // FeatureFlags chooses which store opens.
          if (FeatureFlags.isHuaweiBuild()) KeyboardUtils.openHuaweiStore(this) else KeyboardUtils.openPlayStore(this)
        }
      }
    } else {
      userSession.clearTag("force_update_version")
    }
  }

  /**
   * Builds a dialog that back and outside taps cannot dismiss, titled with the app name.
   */
  fun showConfirmDialog(@StringRes message: Int, @StringRes positiveButton: Int?, listener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
      setCancelable(false)
      setTitle(R.string.app_name)
      setMessage(message)
      // The listener is attached only when a button label is given.
      positiveButton?.let { setPositiveButton(it, listener) }
      // show() is only reached while the activity is not finishing.
      if (!isFinishing) show()
    }
  }

  /**
   * Behaves like showConfirmDialog but takes text that is already formatted, as the force-update
   * prompt needs.
   */
  fun showMessageDialog(message: String, @StringRes positiveButton: Int?, listener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(this, R.style.AlertDialogTheme).apply {
      setCancelable(false)
      setTitle(R.string.app_name)
      setMessage(message)
      positiveButton?.let { setPositiveButton(it, listener) }
      if (!isFinishing) show()
    }
  }

  /**
   * Runs on every onStart and on each change of the "login" preference. Menu and offers show only
   * when logged in. For example, with only showsTerms true, infoSection, dataPrivacy and terms
   * show and legalNotice is hidden.
   */
  fun updateVisibility() {
    val content = (binding as? MainBinding)?.content
    val drawerMenu = content?.drawerMenu

    content?.menu?.let { it.visibility = if (userSession.isLoggedIn()) View.VISIBLE else View.GONE }
    content?.offers?.let { it.visibility = if (userSession.isLoggedIn()) View.VISIBLE else View.GONE }

    drawerMenu?.infoSection?.let {
      it.visibility = if (FeatureFlags.showsLegalNotice() || FeatureFlags.showsTerms() || FeatureFlags.showsDataPrivacy()) View.VISIBLE else View.GONE
    }
    drawerMenu?.legalNotice?.let {
      it.visibility = if (FeatureFlags.showsLegalNotice()) View.VISIBLE else View.GONE
    }
    drawerMenu?.dataPrivacy?.let {
      it.visibility = if (FeatureFlags.showsLegalNotice() || FeatureFlags.showsTerms() || FeatureFlags.showsDataPrivacy()) View.VISIBLE else View.GONE
    }
    drawerMenu?.terms?.let {
      it.visibility = if (FeatureFlags.showsLegalNotice() || FeatureFlags.showsTerms()) View.VISIBLE else View.GONE
    }
    // Shown if any one of the four flags is on.
    content?.twitter?.let {
      it.visibility = if (FeatureFlags.showsDataPrivacy() || FeatureFlags.showsAccountLinks() || FeatureFlags.showsLoyalty() || FeatureFlags.showsTwitter()) View.VISIBLE else View.GONE
    }
    content?.account?.let {
      it.visibility = if (FeatureFlags.showsAccountLinks() || FeatureFlags.showsAccount() || FeatureFlags.showsLoyalty() || FeatureFlags.showsDataPrivacy()) View.VISIBLE else View.GONE
    }
    // authAction shows in every state.
    content?.authAction?.visibility = View.VISIBLE
    content?.loyalty?.visibility = if (FeatureFlags.showsLoyalty()) View.VISIBLE else View.GONE
  }

  private fun registerPreferenceListener() = userSession.registerListener(preferenceListener)

  fun setRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener) {
    (binding as? MainBinding)?.swipeRefresh?.setOnRefreshListener(listener)
  }

  /**
   * After the superclass handling, tells the user about offline mode in a message that is passed
   * false.
   */
  override fun onLoggedOut() {
    super.onLoggedOut()
    messenger.showMessage(getString(R.string.offline_mode_tap), false)
  }

  /**
   * Saves the locale and recreates; attachBaseContext then wraps the new instance's context with
   * it.
   */
  fun setLanguage(lang: String) {
    LocaleHelper.setLocale(this, lang)
    restartActivity()
  }

  /**
   * distinctUntilChanged stops a repeated value from firing the same callback twice; errors are
   * logged, not rethrown. The subscription of an earlier call is disposed first.
   */
  override fun onLoadingStarted() {
    // clear, not dispose, so the composite can still accept the new subscription.
    disposables.clear()
    disposables.add(sessionObservable
      .distinctUntilChanged()
      .subscribe(
        { if (it) onLoggedIn() else onLoggedOut() },
        { LogUtil.log(it) }
      )
    )
  }

  /** Loading is over: the overlay a request showed goes away. */
  override fun onDataLoaded() = setRefreshing(false)

  /**
   * Stops the swipe spinner only; the overlay is governed by setRefreshing.
   */
  fun stopRefreshing() {
    (binding as? MainBinding)?.swipeRefresh?.setRefreshing(false)
  }

  /**
   * Toggles by the drawer's current state: open closes it, closed opens it.
   */
  fun setupDrawerToggleClick() {
    drawerToggle.setToolbarNavigationClickListener {
      val drawerLayout = (binding as? MainBinding)?.drawerLayout
      val isOpen = drawerLayout?.isDrawerOpen(GravityCompat.START) == true
      if (isOpen) closeDrawer() else openDrawer()
    }
  }

  /**
   * Replaces the open and close toggling from setupDrawerToggleClick.
   */
  fun setDrawerToggleClickListener(listener: View.OnClickListener) {
    drawerToggle.setToolbarNavigationClickListener(listener)
  }

  fun setNavigationIconTint(resId: Int) {
    (binding as? MainBinding)?.content?.offers?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_offers_active, 0, 0, 0)
  }

  /**
   * A null color leaves the icon untouched; both branches apply SRC_ATOP, through BlendMode from
   * API 29 and PorterDuff below it.
   */
  open fun tintNavigationIcon(color: Int?) {
    if (color != null) {
      (binding as? MainBinding)?.toolbarBinding?.toolbar?.navigationIcon?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          BlendModeGuard.check()
          it.setColorFilter(BlendModeHelper.colorFilter(
            color, BlendMode.SRC_ATOP
          ))
        } else {
          @Suppress("DEPRECATION")
          it.setColorFilter(
            color, PorterDuff.Mode.SRC_ATOP
          )
        }
      }
    }
  }

  /**
   * These setters OR a flag into displayOptions, so flags set earlier stay on; none of them clears
   * a flag.
   */
  open fun setActionBarIcon(icon: Drawable?) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_HOME)
      setIcon(icon)
    }
  }

  open fun setActionBarLogoRes(@DrawableRes logoRes: Int) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_USE_LOGO)
      setLogo(logoRes)
      // A null title keeps the logo as the only thing shown.
      setTitle(null)
    }
  }

  open fun setHomeAsUpIndicatorRes(@DrawableRes iconRes: Int) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_HOME_AS_UP)
      setHomeAsUpIndicator(iconRes)
    }
  }

  open fun setActionBarSubtitle(subtitle: String?) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_TITLE)
      // A null subtitle is shown as empty text.
      setSubtitle(subtitle ?: "")
    }
  }

  /**
   * The title setters clear any logo a previous setActionBarLogoRes call set.
   */
  open fun setActionBarTitleRes(@StringRes titleRes: Int) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_TITLE)
      setTitle(titleRes)
      setLogo(null)
    }
  }

  open fun setActionBarTitle(title: String?) {
    supportActionBar?.apply {
      setDisplayOptions(displayOptions or ActionBar.DISPLAY_SHOW_TITLE)
      setTitle(title ?: "")
      setLogo(null)
    }
  }

  /**
   * Shows a count (e.g. of the user's coupons) on the toolbar, beside the icon on its left.
   */
  open fun setLeftCompoundIcon(count: Int) {
    (binding as? MainBinding)?.toolbarBinding?.couponCount?.apply {
      // The count is shown as it is, so 0 still makes the view visible with the text "0".
      text = count.toString()
      setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_offers_active, 0, 0, 0)
      visibility = View.VISIBLE
    }
  }

  open fun setToolbarMenuRes(@DrawableRes iconRes: Int) {
    (binding as? MainBinding)?.toolbarBinding?.toolbar?.overflowIcon = ContextCompat.getDrawable(this, iconRes)
  }

  fun disableRefresh() {
    (binding as? MainBinding)?.swipeRefresh?.setEnabled(false)
  }

  fun enableRefresh() {
    (binding as? MainBinding)?.swipeRefresh?.setEnabled(true)
  }

  /**
   * Shows or hides the landing overlay, not the swipe spinner.
   */
  override fun setRefreshing(isRefreshing: Boolean) {
    (binding as? MainBinding)?.landingStatus?.let {
      it.overlay?.visibility = if (isRefreshing) View.VISIBLE else View.GONE
    }
  }

  /**
   * Unregisters first so the instance being destroyed stops reacting to preference changes; the
   * new instance registers its own when it calls setupToolbarAndDrawer.
   */
  fun restartActivity() {
    userSession.unregisterListener(preferenceListener)
    recreate()
  }

  /**
   * Runs on ON_DESTROY and stops further events reaching this observer.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  open fun removeObservers() {
    lifecycle.removeObserver(this)
  }

  /**
   * An open drawer is closed with animation and consumes the press; otherwise handleBackPress
   * decides.
   */
  override fun onBackPressed() {
    setRefreshing(false)
    if ((binding as? MainBinding)?.drawerLayout?.isDrawerOpen(GravityCompat.START) == true)
      (binding as? MainBinding)?.drawerLayout?.closeDrawer(GravityCompat.START, true)
    else handleBackPress()
  }

  /**
   * Every context this activity uses carries the locale chosen through setLanguage.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(LocaleHelper.wrapContext(newBase))
  }

  /**
   * The screen's Koin module is loaded before super.onCreate, so the lazily injected members and
   * the presenter can resolve from it on first use. An existing registry is reused rather than
   * replaced.
   */
  override fun onCreate(bundle: Bundle?) {
    loadKoinModules(listOf(ScreenModules.forActivity(this)))
    (lifecycleRegistry ?: LifecycleRegistry(this)).also { lifecycleRegistry = it }
    super.onCreate(bundle)
    registerLifecycleObserver()
    @Suppress("UNCHECKED_CAST")
    presenter.attachView(this as V, lifecycle)
    // The presenter is attached before the layout is set.
    if (layoutResId != 0) setContentView(layoutResId)
    lifecycleRegistry?.currentState = Lifecycle.State.CREATED
    // Each event reruns checkForceUpdate with its default argument.
    eventBus.subscribe(userSession) {
      checkForceUpdate()
    }
    // Stores the app version string in the session preferences on each creation.
    userSession.setAppVersion("5.6.8")
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_main, menu)
    return true
  }

  /**
   * Hides the keyboard before the window goes away.
   */
  override fun finish() {
    KeyboardUtils.hideKeyboard(this)
    super.finish()
  }

  /**
   * Ends the session subscription.
   */
  override fun onDestroy() {
    super.onDestroy()
    disposables.dispose()
    lifecycleRegistry?.currentState = Lifecycle.State.DESTROYED
  }

  /**
   * Moves drawerContent with the drawer: a 300 px drawer at offset 0.5 shifts it 150 px. The
   * drawer is then brought to the front and laid out again.
   */
  override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    (binding as? MainBinding)?.drawerContent?.translationX = slideOffset * drawerView.getWidth()
    (binding as? MainBinding)?.drawerLayout?.apply {
      bringChildToFront(drawerView)
      requestLayout()
    }
  }

  override fun onDrawerOpened(drawerView: View) { }

  override fun onDrawerClosed(drawerView: View) { }

  override fun onDrawerStateChanged(newState: Int) { }

  /**
   * A rooted device gets only the root dialog and skips the update check.
   */
  override fun onResume() {
    super.onResume()
    if (!tryShowExitDialog()) checkForceUpdate()
    lifecycleRegistry?.currentState = Lifecycle.State.RESUMED
  }

  /**
   * updateVisibility runs on each start, so login changes made on another screen show when
   * returning here.
   */
  override fun onStart() {
    super.onStart()
    lifecycleRegistry?.currentState = Lifecycle.State.STARTED
    // Attached again after a stop, which detached it.
    @Suppress("UNCHECKED_CAST")
    presenter.attachView(this as V, lifecycle)
    updateVisibility()
  }

  /**
   * Detaching here leaves the presenter with no view while the activity is stopped.
   */
  override fun onStop() {
    super.onStop()
    // Paired with the attach in onStart, which runs again when the activity restarts.
    presenter.detachView()
  }
}
