/*
 * Shows the current order as a row of stage icons with a status image, the order's details and its
 * item list, and keeps it current by polling. Each order arriving in onOrderChanged is stored,
 * then refreshOrderView resets the five stage icons and, for an active order, turns its status
 * code into an OrderStatus whose show method sets the image and tints the stages reached. Fetching
 * happens once with a loader at start, then without one every 30 seconds on a main-looper handler,
 * and again on pull-to-refresh. Status views change only while the lifecycle is at least STARTED.
 */
package com.quavebex.dominos.ui.main.tracker

import adapters.OrderItemsAdapter
import databinding.TrackerBinding
import extensions.applyTint
import managers.OrderStatusManager
import utils.FeatureFlags
import utils.ProfileDetailHelper
import utils.onClick as setOnSingleClickListener

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileDetail
import com.quavebex.dominos.io.models.tracker.Item
import com.quavebex.dominos.io.models.tracker.Order
import com.quavebex.dominos.ui.base.fragment.BaseFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class TrackerFragment : BaseFragment<TrackerBinding, TrackerView, TrackerViewModel>(), TrackerView {

    /**
     * Whether the item list is open; flipped by each tap on the items toggle.
     */
    private var expanded: Boolean = false
    /**
     * Stays null until onProfileLoaded runs, so a tap on the profile text before that does
     * nothing.
     */
    private var profileDetail: ProfileDetail? = null
    private var order: Order? = null
    /**
     * Created on the main looper in initScreen, so the poll runnables run on the UI thread; read
     * before initScreen it throws.
     */
    lateinit var trackerHandler: Handler
    private val presenter: TrackerViewModel by viewModel()

    /**
     * Stage last set through setStatus; an unknown status code leaves it unchanged.
     */
    private var status: OrderStatus = OrderStatus.INACTIVE
    /**
     * One adapter instance, created on first use and reused for every item list.
     */
    private val adapter: OrderItemsAdapter by lazy { OrderItemsAdapter() }
    private val orderStatusManager by inject<OrderStatusManager>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * Each value is the code compared with Order.orderStatus, so "O" maps to IN_THE_OVEN.
     */
    enum class OrderStatus(val value: String) {
        INACTIVE("NOORDER"),
        STARTED("S"),
        ORDER_PREPARATION("P"),
        IN_THE_OVEN("O"),
        N_QUALITY_CONTROL("Q"),
        READY_FOR_PICK_UP("R"),
        DELIVERY("D"),
        FINALIZED("F")
    }

    /**
     * Posted by initScreen with a 30 second delay; it only starts the self-posting loop in
     * startPolling.
     */
    private val pollRunnable = Runnable { startPolling() }

    // Re-fetches the order every 30 seconds, re-posting itself
    private fun startPolling() {
        // post rather than postDelayed because pollRunnable has already waited 30 seconds, so
        // fetches come at 30, 60, 90 seconds after initScreen, following the loader fetch at zero.
        trackerHandler.post(object : Runnable {
            override fun run() {
                fetchOrder(false)
                // Re-posts the anonymous runnable, not pollRunnable.
                trackerHandler.postDelayed(this, 30000)
            }
        })
    }

    /**
     * Sets up the action bar with the order title, no navigation icon and an empty subtitle.
     */
    override fun initViews() {
        super.initViews()

        setActionBarLogoRes(R.drawable.shape_rounded_top_bottom_dark_gray_20dp)
        setNavigationIcon(null)
        setTitle(getString(R.string.order))
        setSubtitle("")
    }

    override fun initScreen() {
        super.initScreen()

        observeLiveData()
        setupClickListeners()
        enableRefresh()
        showInactiveState()
        // The first fetch shows the loader; later polls pass false so the screen is not blocked
        // every 30 seconds.
        fetchOrder(true)

        trackerHandler = Handler(Looper.getMainLooper())
        trackerHandler.postDelayed(pollRunnable, 30000)
        presenter.fetchProfile()
    }

    /**
     * Order and profile state each expose a data stream and a state stream, observed separately;
     * the message state is observed for data only.
     */
    private fun observeLiveData() {
        with(presenter) {
            with(orderState()) {
                data().observe(this@TrackerFragment, orderObserver())
                state().observe(this@TrackerFragment, orderErrorObserver())
            }

            with(profileState()) {
                data().observe(this@TrackerFragment, profileObserver())
                state().observe(this@TrackerFragment, profileErrorObserver())
            }
            messageState().data().observe(this@TrackerFragment, messageObserver())
        }
    }

    /**
     * Pull-to-refresh fetches with the loader; stopRefreshing in onOrderChanged or
     * showTrackerError ends the indicator.
     */
    override fun onRefresh() {
        super.onRefresh()

        fetchOrder(true)
    }

    override fun onOrderChanged(order: Order?) {
        stopRefreshing()
        this.order = order
        // A null order forces INACTIVE; updateStatusFromOrder then matches no code but still binds
        // the details.
        order?.let {
        } ?: run {
            setStatus(OrderStatus.INACTIVE)
            updateStatusFromOrder()
        }

        refreshOrderView()

        // The items section is shown only for a list with at least one item; a null order or null
        // list counts as zero.
        val itemCount = order?.items?.size ?: 0
        if (itemCount > 0) {
            binding?.itemsLayout?.visibility = View.VISIBLE
            order?.items?.let { showItems(it) }
        } else
            binding?.itemsLayout?.visibility = View.GONE
    }

    override fun showTrackerError(error: String) {
        stopRefreshing()
        showError(error)
    }

    override fun onProfileLoaded(profileDetail: ProfileDetail) {
        super.onProfileLoaded(profileDetail)

        this.profileDetail = profileDetail
    }

    /**
     * Stores the stage and redraws it in the same call, so status and icons change together.
     */
    private fun setStatus(dbOrderStatus: OrderStatus) {
        status = dbOrderStatus
        updateStatusView()
    }

    private fun fetchOrder(showLoader: Boolean) {

        presenter.fetchOrder(showLoader)
    }

    /**
     * The white tint first resets all five icons, so stages not yet reached stay neutral before
     * the status method tints the reached ones.
     */
    private fun refreshOrderView() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            //tracker header + icon-row visibility
            tintIcons(R.color.white)

            if (order?.hasActiveOrder() == true) {
                showActiveOrder()
                updateStatusFromOrder()
            } else {
                // With no active order there is nothing to track, so the pending polls are
                // cancelled, the one that re-posts itself too.
                trackerHandler.removeCallbacksAndMessages(null)
                showInactiveState()
            }
        }
    }

    /**
     * Compares the code with each enum value in turn; the first match sets the stage.
     */
    private fun updateStatusFromOrder() {
        when {
            order?.orderStatus == OrderStatus.INACTIVE.value -> setStatus(OrderStatus.INACTIVE)
            order?.orderStatus == OrderStatus.STARTED.value -> {
                // Runs every time a fetched order has code "S", so it repeats on each poll while
                // the order stays started.
                orderStatusManager.onOrderStarted(requireActivity(), appPreferences)
                setStatus(OrderStatus.STARTED)
            }

            order?.orderStatus == OrderStatus.ORDER_PREPARATION.value -> setStatus(OrderStatus.ORDER_PREPARATION)
            order?.orderStatus == OrderStatus.IN_THE_OVEN.value -> setStatus(OrderStatus.IN_THE_OVEN)
            order?.orderStatus == OrderStatus.N_QUALITY_CONTROL.value -> setStatus(OrderStatus.N_QUALITY_CONTROL)
            order?.orderStatus == OrderStatus.READY_FOR_PICK_UP.value -> setStatus(OrderStatus.READY_FOR_PICK_UP)
            order?.orderStatus == OrderStatus.DELIVERY.value -> setStatus(OrderStatus.DELIVERY)
            order?.orderStatus == OrderStatus.FINALIZED.value -> setStatus(OrderStatus.FINALIZED)
        }
        // Details are bound after every status check, whatever the code.
        bindOrderDetails()
    }

    /**
     * Below STARTED only the status field changes; the view catches up on the next order refresh.
     */
    private fun updateStatusView() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            when (status) {
                OrderStatus.INACTIVE -> showInactiveState()
                OrderStatus.STARTED -> showStartedStatus()
                OrderStatus.ORDER_PREPARATION -> showOrderPreparation()
                OrderStatus.IN_THE_OVEN -> showInOvenStatus()
                OrderStatus.N_QUALITY_CONTROL -> showQualityControl()
                OrderStatus.READY_FOR_PICK_UP -> showReadyForPickup()
                OrderStatus.DELIVERY -> showDeliveryStatus()
                OrderStatus.FINALIZED -> showFinalizedStatus()
            }
        }
    }

    override fun createPresenter(): TrackerViewModel = presenter

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): TrackerBinding =
        TrackerBinding.inflate(inflater, container, false)

    /**
     * Hides the active-order parts and shows the order-now button with the waiting title and
     * image.
     */
    private fun showInactiveState() {
        binding?.orderNowButton?.visibility = View.VISIBLE
        binding?.activeOrderLayout?.visibility = View.GONE
        binding?.profileDetailText?.visibility = View.GONE
        binding?.detailsView?.visibility = View.GONE
        binding?.statusImage?.setImageResource(R.drawable.ic_success_game)
        binding?.statusTitle?.text =
            resources.getString(R.string.your_next_order_here_is_waiting_for_you)
    }

    private fun showActiveOrder() {
        binding?.orderNowButton?.visibility = View.GONE
        binding?.activeOrderLayout?.visibility = View.VISIBLE
        binding?.profileDetailText?.visibility = View.VISIBLE
        binding?.detailsView?.visibility = View.VISIBLE
    }

    /**
     * Each stage method tints earlier stages as done and its own as active; stages after it keep
     * the white from refreshOrderView.
     */
    private fun showStartedStatus() {
        binding?.statusImage?.setImageResource(R.drawable.bake)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_active, true)
    }

    private fun showOrderPreparation() {
        binding?.statusImage?.setImageResource(R.drawable.acme_internal_document_check_in)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.preparationIcon, R.color.tracker_stage_active, true)
    }

    private fun showInOvenStatus() {
        binding?.statusImage?.setImageResource(R.drawable.vector__16_)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.preparationIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.ovenIcon, R.color.tracker_stage_active, true)
    }

    private fun showQualityControl() {
        binding?.statusImage?.setImageResource(R.drawable.pizza_cutter)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.preparationIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.ovenIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.qualityControlIcon, R.color.tracker_stage_active, true)
    }

    private fun showReadyForPickup() {
        binding?.statusImage?.setImageResource(R.drawable.delivery_box)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.preparationIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.ovenIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.qualityControlIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.readyIcon, R.color.tracker_stage_active, true)
    }

    /**
     * There is no separate delivery icon, so the ready icon stays the active stage here.
     */
    private fun showDeliveryStatus() {
        binding?.statusImage?.setImageResource(R.drawable.ic_transportation_1)
        applyIconTint(binding?.startedIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.preparationIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.ovenIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.qualityControlIcon, R.color.tracker_stage_done)
        applyIconTint(binding?.readyIcon, R.color.tracker_stage_active, true)
    }

    /**
     * All five stages take the same colour, none marked active.
     */
    private fun showFinalizedStatus() {
        binding?.statusImage?.setImageResource(R.drawable.ic_success_game)
        tintAllIcons(R.color.green_25)
    }

    /**
     * Neutral tint used by refreshOrderView to clear the stage icons before each status is drawn.
     */
    private fun tintIcons(@ColorRes color: Int) {
        applyIconTint(binding?.startedIcon, color, false)
        applyIconTint(binding?.preparationIcon, color, false)
        applyIconTint(binding?.ovenIcon, color, false)
        applyIconTint(binding?.qualityControlIcon, color, false)
        applyIconTint(binding?.readyIcon, color, false)
    }

    /**
     * Tints the five stage icons with one colour, none active; used by showFinalizedStatus.
     */
    private fun tintAllIcons(@ColorRes color: Int) {
        applyIconTint(binding?.startedIcon, color, false)
        applyIconTint(binding?.preparationIcon, color, false)
        applyIconTint(binding?.ovenIcon, color, false)
        applyIconTint(binding?.qualityControlIcon, color, false)
        applyIconTint(binding?.readyIcon, color, false)
    }

    /**
     * A null view, as when the binding is gone, is skipped without error.
     */
    private fun applyIconTint(view: AppCompatImageView?, @ColorRes color: Int, isActiveIcon: Boolean = false) {
        view?.let { it.applyTint(requireContext(), color, isActiveIcon) }
    }

    /**
     * The adapter is reattached and given a mutable copy of the list on each order change.
     */
    private fun showItems(items: List<Item>) {
        binding?.itemsRecyclerView?.let {
            it.adapter = adapter
            adapter.setItems(items.toMutableList())
        }
    }

    private fun openProfileDetail() {
        profileDetail?.let {

            ProfileDetailHelper.open(context, it)

        }
    }

    override fun onStop() {
        super.onStop()

        // Cancels the delayed start of polling if it is still pending.
        trackerHandler.removeCallbacks(pollRunnable)
    }

    override fun onDestroyView() {
        // Ends the polls with the view, the one that re-posts itself too.
        trackerHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Store label and text are hidden together when the store is null or empty.
     */
    private fun bindOrderDetails() {
        binding?.detailsView?.visibility = View.VISIBLE
        binding?.profileDetailText?.visibility = View.VISIBLE
        binding?.statusTitle?.text = order?.title
        binding?.paymentMethodLabel?.text = getString(R.string.payment_method)
        binding?.totalText?.text = getString(R.string.total, order?.total)

        // Store
        binding?.storeLabel?.visibility =
            if (order?.store.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding?.storeText?.visibility =
            if (order?.store.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding?.storeText?.text = order?.store

        // Payment
        binding?.paymentMethodText?.text = order?.paymentMethod
        // Address
        binding?.addressText?.text = order?.address
        // Description
        binding?.descriptionText?.text = order?.description
        // Order method
        binding?.orderMethodText?.text = order?.orderMethodTitle
        // Delivery takes precedence when both flags are true; with neither the text is cleared and
        // the view hidden.
        binding?.orderTypeText?.apply {
            visibility = if (order?.isDelivery == true || order?.isTakeaway == true) View.VISIBLE else View.GONE
            if (order?.isDelivery == true) {
                text = getString(R.string.delivery)
            } else if (order?.isTakeaway == true) {
                text = getString(R.string.takeaway)
            } else {
                text = ""
            }
        }


        // Delivery Time
        val deliveryTime = if (FeatureFlags.useDeliveryTime()) {
            // The feature flag picks which order field is shown, the delivery time or the time
            // remaining.
            order?.deliveryTime.toString()
        } else {
            order?.deliveryTimeRemaining.toString()
        }
        binding?.deliveryTimeText?.apply {
            // Visibility checks deliveryTime whichever field the flag picked, besides the delivery
            // and takeaway flags.
            visibility = if (order?.isDelivery == true ||
                order?.isTakeaway == true ||
                !order?.deliveryTime.isNullOrEmpty()
            ) View.VISIBLE else View.GONE
            text = deliveryTime
        }

    }

    /**
     * All three buttons use the single-click listener from utils.onClick.
     */
    private fun setupClickListeners() {
        binding?.orderNowButton?.setOnSingleClickListener {
            navigator?.showLanding()
        }

        binding?.profileDetailText?.setOnSingleClickListener {
            openProfileDetail()
        }

        binding?.itemsToggleButton?.setOnSingleClickListener {
            toggleItemsVisibility()
        }
    }

    /**
     * The list starts closed, so the first tap opens it.
     */
    private fun toggleItemsVisibility() {
        expanded = !expanded
        // Adds 180 degrees per tap, 0 to 180 to 360, so the arrow flips each time; without an
        // arrow view nothing is set.
        binding?.itemsArrow?.rotation = binding?.itemsArrow?.rotation?.let { it + 180f } ?: 0f
        binding?.itemsRecyclerView?.visibility = if (expanded) View.VISIBLE else View.GONE
    }


}
