package com.quavebex.dominos.ui.base.fragment

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import analytics.AnalyticsTracker
import utils.ConnectivityChecker
import alerts.DialogHelper
import dialogs.DialogManager
import app.navigation.ScreenNavigator
import tracking.RequestTracker
import app.prefs.AppPreferences
import app.rx.DisposableContainer
import controller.UserController
import helpers.KeyboardUtils
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.BaseActivity
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.MvpView
import com.quavebex.dominos.ui.main.menu.MenuFragment
import org.koin.android.ext.android.inject

abstract class BaseFragment<K : ViewDataBinding, V: MvpView, T: BasePresenter<V>>
    : Fragment(), SwipeRefreshLayout.OnRefreshListener, MvpView {

    /**
     * Assigned in onCreateView and null before it; only this class can set it.
     */
    protected var binding: K? = null
        private set

    /**
     * Lazily injected [UserController].
     */
    val userController: UserController by inject()

    /** UI handler for deferred tasks */
    private val handler = Handler(Looper.getMainLooper())

    /** services provided by the hosting activity */
    var messageHelper: DialogHelper? = null
        /**
         * Private setters ensure only the init methods below assign these services.
         */
        private set
    var appPreferences: AppPreferences? = null
        private set
    var dialogManager: DialogManager? = null
        private set
    var navigator: ScreenNavigator? = null
        private set
    var requestTracker: RequestTracker? = null
        private set
    var analyticsTracker: AnalyticsTracker? = null
        private set

    private var mRootView: View? = null
    /** container for all disposable observers */
    val disposables = DisposableContainer()

    /** Returns the simple class name, used as the screen name. */
    val screenName: String get() = javaClass.simpleName

    protected fun getParcelableCompat(bundle: Bundle, bundleKey: String, clazz: Any): Any? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the typed lookup is used. The class comes from the runtime type of
            // clazz, so callers pass an instance of the expected type, not a Class object.
            bundle.getParcelable(bundleKey, clazz::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(bundleKey)
        }
    }

    /**
     * Creates the presenter for the fragment.
     *
     * @return A [BasePresenter] instance.
     */
    protected abstract fun createPresenter(): BasePresenter<V>

    /**
     * Forwards the loading-start notification to the hosting [BaseActivity].
     */
    override fun onLoadingStarted() {
        (requireActivity() as? BaseActivity<*>)?.onLoadingStarted()
    }

    /**
     * Called on the previous fragment in the back stack when back is pressed.
     */
    open fun onBackStackResumed() {
    }

    /**
     * Hides the soft keyboard.
     *
     * @param view View that should receive panel closing request.
     */
    fun hideKeyboard(view: View) {
        // Skips the call when the fragment is detached, since the cast below would fail on a null
        // activity.
        if (context != null) {
            val activity = activity as BaseActivity<*>
            KeyboardUtils.hide(activity, view)
        }
    }

    fun disableRefresh() {
        val activity = activity as BaseActivity<*>
        activity.disableRefresh()
    }

    override fun onLoadingFinished() {
        super<MvpView>.onLoadingFinished()
    }

    override fun setRefreshing(refreshing: Boolean) {
        super<MvpView>.setRefreshing(refreshing)
    }

    override fun onRefresh() {
    }

    /**
     * Initializes the views of the fragment.
     */
    open fun initViews() {
        // Override to initialize the views of the fragment
    }

    /**
     * Initializes activity dependencies required by the fragment.
     */
    private fun initActivityDependencies() {
        initMessageHelper()
        initAppPreferences()
        initDialogManager()
        initNavigator()
        initRequestTracker()
        initAnalyticsTracker()
    }

    /**
     * Initializes the screen for the fragment.
     */
    open fun initScreen() {
        initViews()
        registerWithActivity()
    }

    /**
     * Registers a back-press callback that notifies the previous fragment in the back stack.
     */
    override fun onStart() {
        super.onStart()
        val callback = object : OnBackPressedCallback(parentFragmentManager.backStackEntryCount > 0) {
            override fun handleOnBackPressed() {
                refreshPreviousFragment()
            }
        }
        // Bound to this fragment's lifecycle, so the dispatcher calls it only while the fragment
        // is started. It is enabled only when the back stack has an entry; then it consumes the
        // back press, else the default back handling runs.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Reports the screen name to the analytics tracker.
     */
    override fun onResume() {
        super.onResume()
        // Null before onCreate has run, so no screen is reported in that case.
        analyticsTracker?.trackScreen(screenName)
    }

    /**
     * Initializes the [AnalyticsTracker] for the fragment.
     */
    private fun initAnalyticsTracker() {
        analyticsTracker = (activity as BaseActivity<*>).analyticsTracker
    }

    /**
     * Initializes the [DialogManager] for the fragment.
     */
    private fun initDialogManager() {
        dialogManager = (activity as BaseActivity<*>).dialogManager
    }

    /**
     * Popping the back stack is used to dismiss the current fragment.
     */
    protected fun popBackStack() {
        try {
            // Popping after the state has been saved throws IllegalStateException; it is logged
            // and the back stack stays as it was.
            parentFragmentManager.popBackStackImmediate()
        } catch (err: IllegalStateException) {
            err.printStackTrace()
        }
    }

    /**
     * Sets the app language through the hosting activity.
     *
     * @param lang The language to set.
     */
    protected fun setLanguage(lang: String) {
        (activity as BaseActivity<*>).setLanguage(lang)
    }

    /**
     * Delegates to [BaseActivity.restartActivity].
     */
    protected fun resetApp() {
        (activity as BaseActivity<*>).restartActivity()
    }

    /**
     * Ignores previous queued callbacks that haven't yet been executed
     */
    protected fun clearPendingCallbacks() {
        // A null token removes every pending callback and message posted to this handler, and only
        // this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Initializes the message helper for the fragment.
     */
    private fun initMessageHelper() {
        messageHelper = (getActivity() as BaseActivity<*>).messenger
    }

    /**
     * Initializes the [ScreenNavigator] for the fragment.
     */
    private fun initNavigator() {
        navigator = (getActivity() as BaseActivity<*>).navigator
    }

    /**
     * Initializes the [RequestTracker] for the fragment.
     */
    private fun initRequestTracker() {
        requestTracker = (getActivity() as BaseActivity<*>).requestTracker
    }

    /**
     * Initializes the [AppPreferences] for the fragment.
     */
    private fun initAppPreferences() {
        appPreferences = (getActivity() as BaseActivity<*>).userSession
    }

    /**
     * Registers the fragment with the activity as refresh listener.
     */
    private fun registerWithActivity() {
        (getActivity() as BaseActivity<*>).setRefreshListener(this)
    }

    open fun setTitle(message: String) {
        (requireActivity() as? BaseActivity<*>)?.setActionBarTitle(message)
    }

    open fun setSubtitle(message: String) {
        (requireActivity() as? BaseActivity<*>)?.setActionBarSubtitle(message)
    }

    fun setActionBarLogoRes(resId: Int) {
        (requireActivity() as? BaseActivity<*>)?.setActionBarLogoRes(resId)
    }

    override fun onLocationPermissionResult(isPermitted: Boolean) {
        super<MvpView>.onLocationPermissionResult(isPermitted)
    }

    override fun onNotificationPermissionResult(isPermitted: Boolean) {
        super<MvpView>.onNotificationPermissionResult(isPermitted)
    }

    override fun onStoragePermissionResult(isPermitted: Boolean) {
        super<MvpView>.onStoragePermissionResult(isPermitted)
    }

    open fun setActionBarTitleRes(titleRes: Int) {
        (requireActivity() as? BaseActivity<*>)?.setActionBarTitleRes(titleRes)
    }
    open fun tintNavigationIcon(color: Int?) {
        (requireActivity() as? BaseActivity<*>)?.tintNavigationIcon(color = color)
    }

    open fun showCouponCount(count: Int) {
        (requireActivity() as? BaseActivity<*>)?.setLeftCompoundIcon(count)
    }

    open fun setNavigationIcon(icon: Drawable?) {
        (requireActivity() as? BaseActivity<*>)?.setActionBarIcon(icon)
    }

    open fun setToolbarBackground(resId: Int) {
        requireActivity().findViewById<View>(R.id.toolbar)?.setBackgroundResource(resId)
    }

    fun setTitleRes(resId: Int) = setTitle(getString(resId))

    open fun setToolbarMenu(res: Int) {
        (requireActivity() as? BaseActivity<*>)?.setToolbarMenuRes(res)
    }

    /**
     * Refreshes the previous fragment in the back stack.
     */
    private fun refreshPreviousFragment() {
        val backStackEntryCount = parentFragmentManager.backStackEntryCount
        // Reads the topmost back stack entry (the callback is enabled only when one exists); the
        // fragment is then looked up by that entry's name used as a tag. The menu handles the
        // press itself; any other screen is popped.
        val backStackEntry = parentFragmentManager.getBackStackEntryAt(backStackEntryCount - 1)
        val previousFragment =
            parentFragmentManager.findFragmentByTag(backStackEntry.name)
        try {
            (previousFragment as? MenuFragment)?.onBackStackResumed() ?: parentFragmentManager.popBackStack()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

    }

    fun resetToolbar() {
        (requireActivity() as? BaseActivity<*>)?.updateVisibility()
    }

    fun enableRefresh() {
        (getActivity() as BaseActivity<*>).enableRefresh()
    }

    fun clearRootView() {
        mRootView = null
    }

    fun stopRefreshing() {
        (activity as BaseActivity<*>).stopRefreshing()
    }

    override fun showError(error: String) {
        // The active-order flag is reset only when a connection exists; the error message is shown
        // either way.
        if(ConnectivityChecker.isConnected()) {
            appPreferences?.setHasActiveOrder(false)
        }
        messageHelper?.showError(error)
    }

    override fun onSessionExpired() {
        super<MvpView>.onSessionExpired()
    }

    override fun onTermsAccepted() {
        super<MvpView>.onTermsAccepted()
        // Pending requests and the session are cleared before navigating, so the home screen
        // starts without stale state.
        requestTracker?.clear()
        appPreferences?.clearSession()
        navigator?.showHome()
    }

    override fun onSignUpSuccess() {
        (getActivity() as BaseActivity<*>).onSignUpSuccess()
    }

    override fun onDataLoaded() {
        (getActivity() as BaseActivity<*>).onDataLoaded()
    }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState The saved instance state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The host must already be attached here because every step below casts the activity to
        // BaseActivity. A host of any other type throws ClassCastException.
        super.onCreate(savedInstanceState)
        onDataLoaded()
        disableRefresh()
        // Copies the host's services into the fields above; until this runs they are null, which
        // is why later uses go through safe calls.
        initActivityDependencies()
    }

    /**
     * Called to  create the fragment view.
     *
     * @param inflater The layout inflater.
     * @param container The view group container.
     * @param savedInstanceState The saved instance state.
     * @return The fragment view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = createBinding(inflater, container)
        // The cast is unchecked, so a subclass must itself implement V.
        @Suppress("UNCHECKED_CAST")
        createPresenter().attachView(this as V, lifecycle)
        // Returns null only if the binding is absent; createBinding returns a non-null K.
        return binding?.root
    }

    /**
     * Called when the view is created.
     *
     * @param view The view.
     * @param savedInstanceState The saved instance state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once the view exists, so subclasses can touch views in initViews before the
        // fragment is registered as the refresh listener.
        initScreen()
    }

    /**
     * Called when the fragment view is destroyed.
     */
    override fun onDestroyView() {
        // Detaches the root (and only it) from its parent before the view is torn down.
        if (view != null) {
            val parent = view?.parent as ViewGroup?
            parent?.removeView(view)
        }

        super.onDestroyView()
        clearRootView()

        // Disposes the observers tied to this view so none keeps updating it after destruction.
        if (!disposables.isEmpty()) {
            disposables.clear()
        }
        createPresenter().detachView()
    }

    /**
     * Creates the binding for the fragment.
     *
     * @param inflater The layout inflater.
     * @param container The view group container.
     * @return The binding for the fragment.
     */
    protected abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): K
}
