/*
 * Hosts a presenter-backed screen in a bottom sheet dialog that borrows its helpers from the host
 * BaseActivity. onCreate copies those helpers into fields. onCreateView hides the keyboard, blurs
 * the background, inflates the binding and attaches a presenter. Once the dialog is shown,
 * configureBottomSheet sizes the sheet and installs sheetStateCallback. Hiding, dismissing,
 * destroying or detaching calls releaseResources, so it can run more than once for one fragment.
 */
package app.ui.dialog

import alerts.DialogHelper
import analytics.AnalyticsTracker
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavebex.dominos.R
import com.quavebex.dominos.ui.base.BaseActivity
import com.quavebex.dominos.ui.base.BasePresenter
import com.quavebex.dominos.ui.base.MvpView
import app.navigation.ScreenNavigator
import app.prefs.AppPreferences
import app.rx.DisposableContainer
import dialogs.DialogManager
import helpers.KeyboardUtils
import logging.LogUtil
import tracking.RequestTracker

/**
 * Base [BottomSheetDialogFragment] that hides the keyboard, inflates its binding via
 * [createBinding] and attaches the presenter from [createPresenter].
 */
abstract class BaseBottomSheetDialogFragment<K : ViewDataBinding, V : MvpView, T : BasePresenter<V>> :
    BottomSheetDialogFragment(), MvpView {

    /**
     * Copied from the host activity in onCreate, like the other helper fields below, and null
     * before that, so callers use safe calls.
     */
    var errorReporter: DialogHelper? = null
        private set

    var appPreferences: AppPreferences? = null
        private set

    var dialogManager: DialogManager? = null
        private set

    var screenNavigator: ScreenNavigator? = null
        private set

    /** The host activity's screen navigator ([screenNavigator]); null before onCreate. */
    fun navigator(): ScreenNavigator? = screenNavigator

    private var requestTracker: RequestTracker? = null
    var tracker: AnalyticsTracker? = null
        private set
    protected var launcher: ActivityResultLauncher<*>? = null

    /**
     * Disposed in onDestroyView, so work added here is cut off when the view goes.
     */
    val pendingActions = DisposableContainer()

    /**
     * Set in onCreateView from createBinding and may be null if that returns null.
     */
    protected var binding: K? = null
        private set

    /**
     * Set only once the dialog is shown, in configureBottomSheet; stays null if the sheet view is
     * not found.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    /**
     * Read twice in configureBottomSheet: it decides whether the sheet gets the
     * screen-minus-status-bar height and whether it opens expanded.
     */
    open fun isFullHeight(): Boolean = true
    private var dismissible: Boolean = true
    protected abstract fun createPresenter(): T

    open fun setDismissible(dismissible: Boolean) {
        this.dismissible = dismissible
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog builds the dialog, or the theme would
        // not apply to it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetTheme)
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        // The sheet view only exists inside the dialog once it is shown, so sizing and callbacks
        // are set up here rather than right after creation.
        bottomSheetDialog.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog
            configureBottomSheet(dialog)
        }

        return bottomSheetDialog
    }

    override fun onLoadingStarted() {
        (requireActivity() as? BaseActivity<*>)?.onLoadingStarted()
    }

    /**
     * Called after the view has been created.
     */
    open fun onViewReady() {}

    override fun setRefreshing(refreshing: Boolean) = Unit

    /**
     * If true, the sheet is expanded again as soon as the user starts dragging it.
     */
    open fun shouldExpandOnDrag(): Boolean = false

    /**
     * Requires the host to be a BaseActivity, as do the other helpers that cast activity; any
     * other host makes the cast throw ClassCastException.
     */
    fun stopRefreshing() {
        (activity as BaseActivity<*>).stopRefreshing()
    }

    protected abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): K?

    val className: String
        get() = javaClass.simpleName

    fun disableRefresh() {
        (activity as BaseActivity<*>).disableRefresh()
    }

    fun hideKeyboard() {

        // With no context the fragment is not attached, so there is no activity to hide the
        // keyboard through and the call does nothing.
        if (context != null) {
            KeyboardUtils.hideKeyboard(activity as BaseActivity<*>)
        }
    }

    fun hideKeyboardFor(view: View) {
        if (context != null) {

            KeyboardUtils.hide(
                activity as BaseActivity<*>,
                view
            )
        }
    }

    private fun applyBlurBehind(fragment: BottomSheetDialogFragment) {
        val dialog = fragment.dialog
        // FLAG_BLUR_BEHIND and blurBehindRadius need API 31 (S); on older devices, or with no
        // dialog yet, the window keeps its default dim.
        if (dialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
            dialog.window?.attributes?.blurBehindRadius = 10
            dialog.window?.attributes?.dimAmount = 0.7f
        }
    }

    private val sheetStateCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            LogUtil.log(slideOffset.toString())
            // For a sheet that expands on drag, any slide offset strictly between -0.2 and 0.9
            // forces it back to expanded, e.g. 0.5 snaps back up. Offsets at or below -0.2, or at
            // or above 0.9, and other sheets' slides are left to the behavior.
            if (shouldExpandOnDrag() && slideOffset > -0.2 && slideOffset < 0.9) {
                val behavior = BottomSheetBehavior.from(
                    bottomSheet
                )
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        // Only STATE_HIDDEN and STATE_DRAGGING act; every other state is just logged.
        override fun onStateChanged(bottomSheet: View, newState: Int) {

            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    LogUtil.log("STATE_HIDDEN")
                    releaseResources()
                }

                BottomSheetBehavior.STATE_EXPANDED -> {
                    LogUtil.log("STATE_EXPANDED")
                }

                BottomSheetBehavior.STATE_COLLAPSED -> {
                    LogUtil.log("STATE_COLLAPSED")
                }

                BottomSheetBehavior.STATE_DRAGGING -> {
                    // Forcing expanded as soon as a drag starts keeps such sheets from being
                    // dragged down; together with onSlide they stay fully open.
                    if (shouldExpandOnDrag()) {
                        val behavior = BottomSheetBehavior.from(
                            bottomSheet
                        )
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }

                    LogUtil.log("STATE_DRAGGING")
                }

                BottomSheetBehavior.STATE_SETTLING -> {
                    LogUtil.log("STATE_SETTLING")
                }

                else -> {
                    LogUtil.log("STATE_UNKNOWN")
                }
            }
        }
    }

    /**
     * A presenter is obtained from createPresenter and detached, then the keyboard is hidden; this
     * runs on hide, dismiss, onDestroyView, onDestroy and onDetach.
     */
    private fun releaseResources() {
        val headlessPresenter = createPresenter()
        headlessPresenter.detachView()
        hideKeyboard()
    }

    /**
     * Gives the display height minus the status bar dimension, e.g. 2400 px with a 72 px status
     * bar gives 2328; with no context it returns 0.
     */
    private fun computeMaxHeight(): Int {
        val displayMetrics = DisplayMetrics()
        if (context == null) return 0
        (context as AppCompatActivity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val statusBarHeight = resources.getDimension(R.dimen.statusBarHeight).toInt()

        return displayMetrics.heightPixels - statusBarHeight
    }

    private fun initTracker() {
        tracker = (activity as BaseActivity<*>).analyticsTracker
    }

    private fun initDialogManager() {
        dialogManager = (activity as BaseActivity<*>).dialogManager
    }

    private fun initScreenNavigator() {
        screenNavigator = (activity as BaseActivity<*>).navigator
    }

    private fun initErrorReporter() {
        errorReporter = (activity as BaseActivity<*>).messenger
    }

    private fun initRequestTracker() {
        requestTracker = (activity as BaseActivity<*>).requestTracker
    }

    private fun initAppPreferences() {
        appPreferences = (activity as BaseActivity<*>).userSession
    }

    /**
     * All six helpers come from the same host activity and must be set before anything that reads
     * them, such as onResume tracking or showError.
     */
    private fun initActivityComponents() {
        initErrorReporter()
        initAppPreferences()
        initDialogManager()
        initScreenNavigator()
        initRequestTracker()
        initTracker()
    }
    private fun configureBottomSheet(dialog: BottomSheetDialog) {
        val bottomSheet = dialog.findViewById<FrameLayout>(
            com.google.android.material.R.id.design_bottom_sheet
        )
        // BottomSheetBehavior.from reads the behavior attached to this view in the dialog layout.
        behavior = bottomSheet?.let { BottomSheetBehavior.from(it) }

        bottomSheet?.let {
            val layoutParams = it.layoutParams
            if (isFullHeight()) {
                // The height is changed only for full-height sheets; other sheets keep the
                // layout's own height, and the params are reassigned so the change takes effect.
                layoutParams.height = computeMaxHeight()
            }
            it.layoutParams = layoutParams
        }

        behavior?.apply {
            isFitToContents = true
            // skipCollapsed makes a hiding sheet skip the collapsed state and go straight to
            // hidden, which then triggers releaseResources through the callback.
            skipCollapsed = true
            addBottomSheetCallback(sheetStateCallback)

            if (isFullHeight()) {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The helper fields are filled only after super.onCreate, and they stay null until this
        // runs.
        initActivityComponents()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        disableRefresh()

        hideKeyboard()

        applyBlurBehind(this)

        // The binding must exist before the presenter attaches, because the presenter may drive
        // the view as soon as it is attached.
        binding = createBinding(inflater, container)
        val presenter = createPresenter()

        // The unchecked cast assumes the subclass implements V; the lifecycle is passed so the
        // presenter can follow this fragment.
        presenter.attachView(this as V, lifecycle)
        // A null binding gives a null view, so the dialog has no content.
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    override fun onDestroyView() {
        // Remove the view (and only it) from the parent
        view?.let {
            (it.parent as ViewGroup?)?.removeView(it)
        }
        super.onDestroyView()
        // The isDisposed check keeps a second onDestroyView from disposing the container again.
        if (!pendingActions.isDisposed) {
            pendingActions.dispose()
        }
        releaseResources()
    }

    override fun onDetach() {
        super.onDetach()
        releaseResources()
    }

    override fun onResume() {
        super.onResume()
        // className is the runtime subclass's simple name, so each sheet type is tracked under its
        // own name.
        tracker?.trackScreen(className)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }
    @CallSuper
    override fun onTermsAccepted() {
        super<MvpView>.onTermsAccepted()
        // Requests and session are cleared before the sheet closes; the navigator reference stays
        // in its field, so showHome still works after dismiss.
        requestTracker?.clear()
        appPreferences?.clearSession()
        this.dismiss()
        screenNavigator?.showHome()
    }

    override fun dismiss() {
        super.dismiss()
        releaseResources()
    }

    @CallSuper
    override fun onDataLoaded() {
        (activity as BaseActivity<*>).onDataLoaded()
    }

    @CallSuper
    open fun showMessage(message: String) {
        // Plain messages go through MvpView's default onDataLoadFailed, not through errorReporter
        // like showError.
        super<MvpView>.onDataLoadFailed(message)
    }

    @CallSuper
    override fun showError(error: String) {
        // Does nothing if errorReporter is still null, that is, before onCreate.
        errorReporter?.showError(error)
    }

    @CallSuper
    override fun onSignUpSuccess() {
        (activity as BaseActivity<*>).onSignUpSuccess()
    }
}
