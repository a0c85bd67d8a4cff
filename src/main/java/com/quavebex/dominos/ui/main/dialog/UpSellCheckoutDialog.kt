/*
 * Shows a full-screen dialog that offers upsell products taken from an UpSellCheckOut parcelable
 * and reports the accepted product or a decline. newInstance stores the parcelable, and
 * onViewCreated passes the arguments to populateFromArguments. That method fills the texts, loads
 * the paging product list, wires the optional quantity stepper and binds both buttons. One
 * SelectedUpSellProduct is shared: onScrollChange writes the product currently snapped into view,
 * and the accept button adds the quantity and code before emitting it. The stepper changes the
 * quantity string on the checkout object itself, so the accept button reads the latest value.
 */
package com.quavebex.dominos.ui.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.quavebex.dominos.R
import io.reactivex.subjects.PublishSubject
import databinding.UpSellCheckoutBinding
import utils.FeatureFlags
import utils.onClick
import com.quavebex.dominos.io.models.basket.SelectedUpSellProduct
import com.quavebex.dominos.io.models.basket.UpSellCheckOut
import com.quavebex.dominos.io.models.basket.UpSellCheckOutProduct
import adapters.UpSellProductAdapter

class UpSellCheckoutDialog: DialogFragment(), View.OnScrollChangeListener {

    private lateinit var binding: UpSellCheckoutBinding

    private val productSelectedSubject: PublishSubject<SelectedUpSellProduct> = PublishSubject.create()
    /**
     * The same selectedProduct instance is emitted on every accept, so any later change to it is
     * visible to the receiver.
     */
    fun productSelections(): PublishSubject<SelectedUpSellProduct> = productSelectedSubject

    private val cancelSubject: PublishSubject<String> = PublishSubject.create()
    /**
     * This emits an empty string after the dialog has been dismissed.
     */
    fun cancellations(): PublishSubject<String> = cancelSubject

    companion object {
        private var productsKey = "upSell_products"
        private var TAG: String = "UpSellDialogCheckout"

        fun dialogTag(): String = TAG

        fun newInstance(upSellCheckOuts: UpSellCheckOut?): UpSellCheckoutDialog {
            val dialog = UpSellCheckoutDialog()

            dialog.arguments = Bundle().apply {
                putParcelable(productsKey, upSellCheckOuts)
            }
            return dialog
        }
    }

    /**
     * Because this is lazy, the adapter is created on the first setupRecyclerView call.
     */
    private val adapter: UpSellProductAdapter by lazy { createAdapter() }
    private val selectedProduct = SelectedUpSellProduct()

    private val snapHelper: SnapHelper = PagerSnapHelper()
    /**
     * This stays empty until the arguments provide products; onScrollChange indexes into it.
     */
    private var products: List<UpSellCheckOutProduct> = listOf()

    private fun setupRecyclerView() {
        // The pager snap helper settles on one item per swipe, and the scroll listener turns that
        // item into the selection.
        snapHelper.attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.setOnScrollChangeListener(this)
        binding.recyclerView.apply {
            adapter = this@UpSellCheckoutDialog.adapter.apply { setItems(products.toList()) }
        }
    }

    private fun setupQuantityControls(upSellCheckOuts: UpSellCheckOut?) {

        // This is a local counter parsed from the stored string; a null checkout or a null
        // quantity starts it at 0.
        var quantity = upSellCheckOuts?.quantity?.toInt() ?: 0

        val quantityControls = binding.quantityControls
        quantityControls.decrementButton.onClick(delay = 300) {
            // The count never drops below 1: for example, 2 becomes 1 and is written back and
            // shown, while at 1 nothing changes and the text is left as it is.
            quantity = if (quantity > 1) {
                --quantity
                upSellCheckOuts?.quantity = quantity.toString()
                updateQuantityText(upSellCheckOuts)
                quantity
            } else {
                quantity
            }
        }

        quantityControls.incrementButton.onClick(delay = 300) {
            // There is no upper bound: for example, "3" becomes 4 and is stored back as "4".
            upSellCheckOuts?.quantity = (++quantity).toString()
            updateQuantityText(upSellCheckOuts)
        }

        quantityControls.quantityText.text = upSellCheckOuts?.quantity
    }

    private fun populateFromArguments(bundle: Bundle?) {
        // Without arguments or a stored parcelable, the views keep their layout defaults and
        // neither button is bound.
        bundle ?: return

        val upSellCheckOuts: UpSellCheckOut = bundle.getParcelable(productsKey) ?: return

        binding.titleText.text = upSellCheckOuts.title
        binding.descriptionText.text = upSellCheckOuts.description

        binding.getItButton.text = upSellCheckOuts.buttonAcceptTitle
        binding.cancelButton.text = upSellCheckOuts.buttonDeclineTitle

        upSellCheckOuts.products?.let {
            products = it
            setupRecyclerView()
        }

        if (FeatureFlags.TaxConfig.isEnabled()) {
            // Hiding the container does not stop the wiring below, so the stepper can be set up
            // while it is invisible.
            binding.quantityControls.quantityContainer.visibility = View.GONE
        }
        // The stepper is wired only for checkouts whose isEvery is true; otherwise the quantity
        // stays as it was parcelled.
        if (upSellCheckOuts.isEvery) {
            setupQuantityControls(upSellCheckOuts)
        }


        binding.getItButton.onClick {
            // The quantity is read at tap time, so it includes any stepper changes, while the
            // product part comes from the last scroll.
            selectedProduct.quantity = upSellCheckOuts.quantity
            selectedProduct.code = upSellCheckOuts.code
            productSelectedSubject.onNext(selectedProduct)
            dismiss()
        }

        binding.cancelButton.onClick {
            // Unlike the accept path, this dismisses first and emits afterwards.
            dismiss()
            cancelSubject.onNext("")
        }
    }

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With this flag false, back presses and outside taps do not close the dialog, so only the
        // two buttons end it.
        isCancelable = false
        binding = UpSellCheckoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        populateFromArguments(arguments)
    }

    private fun createAdapter(): UpSellProductAdapter {
        return UpSellProductAdapter()
    }

    private fun updateQuantityText(upSellCheckOuts: UpSellCheckOut?) {
        binding.quantityControls.quantityText.text = upSellCheckOuts?.quantity
    }

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val recyclerView = binding.recyclerView
        val layoutManager = recyclerView.layoutManager
        // The product snapped into view becomes the current selection
        val upSellProduct = snapHelper.findSnapView(layoutManager)
        // A null snap view or a null layout manager gives a null position, which falls back to
        // index 0; swiping to the third card gives position 2 and selects products[2].
        val position = upSellProduct?.let {
            layoutManager?.getPosition(it)
        }
        selectedProduct.selectedProduct = products[position ?: 0]
    }
}
