/*
 * Shows each basket entry on the checkout screen as a row of one shared layout. The holder class
 * is chosen by the entry's runtime type: combos, basket products and extras each get their own
 * holder, and anything else is bound as a dependent item. Holders bind prices, images and
 * descriptions. Their plus and minus buttons change quantities in place on the bound model
 * objects, and the party-cut checkbox writes into a product's comments field. Holders do not
 * rebuild the list themselves. They report changes through the adapter's publish subjects, so
 * subscribers must recompute totals or drop rows.
 */
package checkout

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import base.BaseItemAdapter
import base.BaseItemAdapter.BaseItemVH
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.ComboObject
import com.quavebex.dominos.io.models.basket.DependentProduct
import com.quavebex.dominos.io.models.basket.ExtraProduct
import com.quavebex.dominos.io.models.basket.offerDescription
import com.quavebex.dominos.io.models.menu.BasketProduct
import com.quavebex.dominos.io.models.menu.findDefaultPan
import com.quavebex.dominos.io.models.menu.findSelectedCombined
import com.quavebex.dominos.io.models.menu.findSize
import controllers.BasketController
import controllers.MenuController
import databinding.ListItemProductCheckoutBinding
import databinding.QuantityControlsBinding
import io.reactivex.subjects.PublishSubject
import app.prefs.AppPreferences
import utils.FeatureFlags
import utils.setOnDebouncedClickListener

/**
 * Both controllers are read during binding and on button presses. The menu data decides which
 * products count as pizzas and how pans and sizes are resolved. The basket controller supplies the
 * dependentItems list that dependent quantity changes are applied to.
 */
class CheckoutAdapter(
    val basketController: BasketController,
    val menuController: MenuController,
    private val appPreferences: AppPreferences?
) : BaseItemAdapter() {

    /**
     * Emits the adapter position of a dependent row whose remRemoveFunc is true. It is emitted
     * from bind, so it fires again each time that row is bound.
     */
    val removeItemSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Always emits true after an in-place quantity change that keeps the row, so subscribers can
     * treat it as a plain signal.
     */
    val basketChangedSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Emits the bound position of a basket product whose checkRemove() refuses a decrease. The
     * subscriber decides what happens to the row.
     */
    val clickPositionSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Emits the combo when remove() returns false on a minus press. The row is not removed here.
     */
    val comboRemoveSubject: PublishSubject<ComboObject> = PublishSubject.create()
    /**
     * Emits the bound dependent item once its quantity would drop below one, provided
     * remRemoveFunc is not true.
     */
    val dependentRemoveSubject: PublishSubject<DependentProduct> = PublishSubject.create()
    /**
     * Emits the bound extra just before its row is removed from the adapter.
     */
    val extraRemoveSubject: PublishSubject<ExtraProduct> = PublishSubject.create()

    /**
     * Every view type inflates the same layout, and only the holder class differs. Type 2, and any
     * type not listed, goes to DependentViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemVH {
        val binding = ListItemProductCheckoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return when (viewType) {
            0 -> ComboViewHolder(binding)
            1 -> BasketProductViewHolder(binding)
            3 -> ExtraViewHolder(binding)
            else -> DependentViewHolder(binding)
        }
    }

    /**
     * These numbers must match the branches in onCreateViewHolder. Any item that is not a combo,
     * basket product or extra gets 2, and DependentViewHolder's safe cast then leaves its field
     * null for types it does not know.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ComboObject -> 0
            is BasketProduct -> 1
            is ExtraProduct -> 3
            else -> 2
        }
    }

    /**
     * Binds a combo with a single image and a party-cut box that acts on every pizza inside the
     * combo at once.
     */
    inner class ComboViewHolder(itemView: ListItemProductCheckoutBinding) : BaseItemVH(itemView) {

        private val binding = getBinding() as ListItemProductCheckoutBinding
        private var comboObject: ComboObject? = null

        override fun bind(`object`: Any?, position: Int) {
            // The safe cast leaves comboObject null for a wrong item type. Every later read is
            // null-safe, so the row binds blank instead of throwing.
            comboObject = `object` as? ComboObject


            binding.content.apply {
                // A recycled view may still show the half image from a basket product row, so both
                // image views are reset here.
                imageHalf.isVisible = false
                image.isVisible = true

                // A recycled holder starts hidden and without the previous combo's listener.
                partyCutCheckbox.isVisible = false
                partyCutCheckbox.setOnCheckedChangeListener(null)
                if (FeatureFlags.TaxConfig.isPartyCutEnabled()){
                    // The box is shown if at least one product in the combo is a pizza. Its
                    // checked state comes from the last pizza visited. For example, with two
                    // pizzas whose comments are "Party-Cut" and "", the box ends unchecked.
                    comboObject?.basketProducts?.forEach { product ->
                        if (product?.isPizza(menuController.getMenuData()) == true) {
                            partyCutCheckbox.isVisible = true
                            partyCutCheckbox.isChecked = product.comments == "Party-Cut"
                        }
                    }
                    // One listener gives every pizza of the combo the comment. Unchecking clears
                    // the comment to an empty string rather than restoring an earlier value.
                    partyCutCheckbox.setOnCheckedChangeListener { _, isChecked ->
                        comboObject?.basketProducts?.forEach { product ->
                            if (product?.isPizza(menuController.getMenuData()) == true) product.comments = if (isChecked) "Party-Cut" else ""
                        }
                    }
                }

                // Caches both source and transformed images on disk. Unlike the basket product
                // rows, no placeholder is set here.
                Glide.with(itemView.context)
                    .load(comboObject?.combo?.imageUrl)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image)

                title.setText(comboObject?.combo?.title)

                extraInfo.text = comboObject?.extraInformation(extraInfo.context, menuController.getMenuData())

                // Visibility depends only on showOldPrice, while the text is filled whenever
                // oldPrice exists. The number is formatted as a double through price_app_holder.
                oldPrice.isVisible = comboObject?.showOldPrice == true
                comboObject?.oldPrice?.let {
                    oldPrice.setText(oldPrice.context.getString(R.string.price_app_holder, it.toDouble()))
                }
                price.setText(comboObject?.price?.let { price.context.getString(R.string.price_app_holder, it.toDouble()) })

                // The listeners are set on each bind and replace the previous ones. They read
                // comboObject through this holder, so they act on the combo from the latest bind.
                quantityControls.run {
                    minus.setOnDebouncedClickListener(300L) {
                        itemView.updateComboQuantity(increase = false)
                    }
                    itemView.refreshQuantityLabel()
                    plus.setOnDebouncedClickListener(300L) { itemView.updateComboQuantity(increase = true) }
                }
            }

        }

        fun getComboObject(): ComboObject? = comboObject

        /**
         * An increase always keeps the row and signals a basket change. A decrease relies on
         * remove(): true means the quantity dropped and the row stays, and false hands the combo
         * to comboRemoveSubject. The result is null only when comboObject is null on the decrease
         * path.
         */
        fun View.updateComboQuantity(increase: Boolean): Unit? = if (increase) {
            comboObject?.add()
            refreshQuantityLabel()
            basketChangedSubject.onNext(true)
            Unit
        } else {
            if (comboObject?.remove() == true) {
                refreshQuantityLabel()
                basketChangedSubject.onNext(true)
                Unit
            } else {
                comboObject?.let { combo ->
                    comboRemoveSubject.onNext(combo)
                    Unit
                }
            }
        }

        /**
         * Reads the combo's current quantity, so it must run after add() or remove() for the label
         * to match the model.
         */
        fun View.refreshQuantityLabel() {
            binding.content.quantityControls.quantityLabel.text = comboObject?.quantity?.toString()
        }

    }

    /**
     * Binds a single basket product. Pizzas that are not half-and-half use the half-image view
     * with the party-cut box. Half-and-half pizzas and other products use the full image.
     */
    inner class BasketProductViewHolder(itemView: ListItemProductCheckoutBinding) : BaseItemVH(itemView) {

        private var basketProduct: BasketProduct? = null

        override fun bind(`object`: Any?, position: Int) {
            val binding = getBinding() as ListItemProductCheckoutBinding
            basketProduct = `object` as? BasketProduct
            val product = basketProduct?.product

            val isHalfAndHalf = basketProduct?.isHalfAndHalf == true
            // For example, a half-and-half pizza has isHalfAndHalf true, so isPizza is false. It
            // shows the fixed half-and-half drawable in the full image and no party-cut box.
            val isPizza = basketProduct?.isPizza(menuController.getMenuData()) == true && !isHalfAndHalf
            binding.content.apply {
                imageHalf.isVisible = isPizza
                image.isVisible = !isPizza
                partyCutCheckbox.isVisible = FeatureFlags.TaxConfig.isPartyCutEnabled() && isPizza
                // The box shows this line's comment, set before the listener so no line is written.
                partyCutCheckbox.setOnCheckedChangeListener(null)
                partyCutCheckbox.isChecked = basketProduct?.comments == "Party-Cut"
                partyCutCheckbox.setOnCheckedChangeListener { _, isChecked ->
                    basketProduct?.comments = if (isChecked) "Party-Cut" else ""
                }
            }
            if (isPizza) binding.content.imageHalf.run {
                Glide.with(itemView.context)
                    .load(product?.imageUrl)
                    .placeholder(R.drawable.placeholder_square)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            } else binding.content.image.run {
                Glide.with(itemView.context)
                    .load(if (isHalfAndHalf) R.drawable.ic_half_and_half_lg else product?.imageUrl)
                    .placeholder(R.drawable.placeholder_square)
                    .dontAnimate()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }
            binding.content.title.text = basketProduct?.productName
            binding.content.doughDescription.run {
                // Half-and-half pizzas describe the size and pan of the selected spec
                val listStr = if (isHalfAndHalf) {
                    // Takes the first sub-product and finds its spec whose id appears in
                    // basketProduct.ids. From that spec it resolves the default pan, then the
                    // selected combined entry, then the size, all from the menu data. Any missing
                    // link gives null and hides the line. Otherwise the text is the size name, a
                    // space, then the pan name, so sizes "Large" and pan "Thin" give "Large Thin".
                    basketProduct?.products?.takeIf { it.isNotEmpty() }?.get(0)?.specs?.find { spec ->
                        spec?.id?.let { id -> basketProduct?.ids?.contains(id) } == true
                    }?.let { specSelected ->
                        val pan = specSelected.findDefaultPan(menuController.getMenuData())
                        val combo = pan?.findSelectedCombined(menuController.getMenuData())
                        val size = combo?.findSize(menuController.getMenuData())?.sizeName?.let { "$it " }
                        if (specSelected != null && pan != null && combo != null && size != null) {
                            "$size${
                                basketProduct?.products?.takeIf { it.isNotEmpty() }?.get(0)?.specs?.find { spec ->
                                    spec?.id?.let { id -> basketProduct?.ids?.contains(id) } == true
                                }?.findDefaultPan(menuController.getMenuData())?.panName
                            }"
                        } else null
                    }
                } else basketProduct?.description
                // A null or empty text hides the view entirely, so the row shrinks instead of
                // showing a blank line.
                isVisible = !listStr.isNullOrEmpty()
                text = listStr
            }

            // For both the combo and the single product, the extra text is built from the model's
            // extraInformation with the current menu data.
            binding.content.extraInfo.text = basketProduct?.extraInformation(binding.content.extraInfo.context, menuController.getMenuData())


            binding.content.oldPrice.isVisible = basketProduct?.showOldPrice == true
            binding.content.oldPrice.text = basketProduct?.oldPrice?.let {
                binding.content.oldPrice.context.getString(R.string.price_app_holder, it.toDouble())
            }
            binding.content.price.text =
                basketProduct?.newPrice?.let { newPrice ->
                    binding.content.price.context.getString(R.string.price_app_holder, newPrice.toDouble())
                }
            // The position captured here is what clickPositionSubject later emits, so it is the
            // position from this holder's last bind.
            binding.content.quantityControls.let { controls ->
                controls.minus.setOnDebouncedClickListener(300L) {
                    updateBasketProductQuantity(
                        position = position,
                        quantityControls = controls,
                        increase = false
                    )
                }
                refreshQuantityLabel(controls)
                controls.plus.setOnDebouncedClickListener(300L) {
                    updateBasketProductQuantity(
                        position = position,
                        quantityControls = controls,
                        increase = true
                    )
                }
            }
        }

        /**
         * An increase always adds, refreshes the label and signals a change. A decrease first asks
         * checkRemove(). Only when that returns true does remove() run; otherwise nothing changes
         * here and the position is emitted for the subscriber to handle.
         */
        private fun updateBasketProductQuantity(position: Int, quantityControls: QuantityControlsBinding, increase: Boolean) {
            if (increase) {
                basketProduct?.add()
                refreshQuantityLabel(quantityControls)
                basketChangedSubject.onNext(true)
                return
            }

            if (basketProduct?.checkRemove() == true) {
                basketProduct?.remove()
                refreshQuantityLabel(quantityControls)
                basketChangedSubject.onNext(true)
            } else {
                clickPositionSubject.onNext(position)
            }
        }

        /**
         * Shows null as no text when the product or its quantity is missing.
         */
        private fun refreshQuantityLabel(quantityControls: QuantityControlsBinding) {
            quantityControls.quantityLabel.text = basketProduct?.quantity?.toString()
        }

    }

    /**
     * Binds every item that is not a combo, basket product or extra. Quantity changes are applied
     * to the equal entry found in the basket controller's dependentItems list.
     */
    inner class DependentViewHolder(itemView: ListItemProductCheckoutBinding) : BaseItemVH(itemView) {

        private val binding = getBinding() as ListItemProductCheckoutBinding
        private var dependentProduct: DependentProduct? = null

        override fun bind(`object`: Any?, position: Int) {
            dependentProduct = `object` as? DependentProduct
            if (dependentProduct?.remRemoveFunc == true) {
                removeItemSubject.onNext(position)
            }
            binding.content.apply {
                imageHalf.isVisible = false
                image.isVisible = false
                title.text = dependentProduct?.productName

                doughDescription.isVisible = false
                extraInfo.text = dependentProduct?.offerDescription
                // A non-empty textColor is parsed with Color.parseColor, which accepts forms such
                // as "#RRGGBB". Otherwise the fixed black color resource is used, so colors from
                // earlier rows do not carry over.
                val offerColor = if (!dependentProduct?.textColor.isNullOrEmpty()) {
                    Color.parseColor(dependentProduct?.textColor)
                } else {
                    ContextCompat.getColor(extraInfo.context, R.color.color_black_031542)
                }
                extraInfo.setTextColor(offerColor)
                // The old price is hidden only when it exists and equals the price. A null old
                // price leaves the view visible with no text.
                oldPrice.isVisible =
                    if (dependentProduct?.oldPrice != null && dependentProduct?.oldPrice == dependentProduct?.price) false else true
                oldPrice.text = dependentProduct?.let {
                    dependentProduct?.oldPrice?.let { newPrice ->
                        oldPrice.context.getString(R.string.price_app_holder, newPrice.toDouble())
                    }
                }
                price.text = dependentProduct?.let { dependentProduct?.price?.let { newPrice -> price.context.getString(R.string.price_app_holder, newPrice.toDouble()) } }
                quantityControls.let { controls ->
                    controls.minus.apply {
                        // When remQuantityFunc is true, both buttons are hidden and the quantity
                        // cannot be changed from this row.
                        isVisible = dependentProduct?.remQuantityFunc != true
                        setOnDebouncedClickListener(300L) { controls.updateDependentQuantity(increase = false) }
                    }
                    controls.refreshQuantityLabel()
                    controls.plus.apply {
                        isVisible = dependentProduct?.remQuantityFunc != true
                        setOnDebouncedClickListener(300L) { controls.updateDependentQuantity(increase = true) }
                    }
                }
            }
        }

        private fun QuantityControlsBinding.updateDependentQuantity(increase: Boolean) {
            if (increase) {
                // Matching is by equality, so each equal entry in dependentItems is incremented
                // and each match emits a change signal. A null quantity stays null.
                basketController.basket.dependentItems?.forEach { product ->
                    if (product == dependentProduct) {
                        product?.let { it.quantity = it.quantity?.let { quantity -> quantity + 1 } }
                        this.refreshQuantityLabel()
                        basketChangedSubject.onNext(true)
                    }
                }
            } else {
                // Only the first equal entry is changed. For example, quantity 2 becomes 1, then
                // the label refreshes and a change is signalled. Quantity 1 with remRemoveFunc not
                // true becomes 0, and the item goes to dependentRemoveSubject without a label
                // refresh.
                basketController.basket.dependentItems?.find { it == dependentProduct }?.let { dependent ->
                    // A dependent that may not be removed stops at one.
                    if ((dependent.quantity ?: 0) <= 1 && dependentProduct?.remRemoveFunc == true) return
                    dependent.quantity = dependent.quantity?.minus(1)
                    // A null quantity counts as 0, so a dependent without a quantity is also
                    // reported for removal.
                    if ((dependent.quantity ?: 0) < 1 && dependentProduct?.remRemoveFunc != true) {
                        dependentProduct?.let { removed ->
                            dependentRemoveSubject.onNext(removed)
                        }
                        return
                    }
                    this.refreshQuantityLabel()
                    basketChangedSubject.onNext(true)
                }
            }
        }

        private fun QuantityControlsBinding.refreshQuantityLabel() {
            quantityLabel.apply {
                // The label hides only when remQuantityFunc is true and bag is exactly false. A
                // null bag keeps the label visible.
                isVisible = !(dependentProduct?.remQuantityFunc == true && dependentProduct?.bag == false)
                text = dependentProduct?.quantity?.toString()
            }
        }

        fun getDependentProduct(): DependentProduct? = dependentProduct

    }

    /**
     * Binds an extra product with no images and no dough line. Its minus button removes the whole
     * extra instead of lowering a quantity.
     */
    inner class ExtraViewHolder(itemView: ListItemProductCheckoutBinding) : BaseItemVH(itemView) {

        private val binding = getBinding() as ListItemProductCheckoutBinding
        private var extraProduct: ExtraProduct? = null

        override fun bind(`object`: Any?, position: Int) {
            extraProduct = `object` as? ExtraProduct
            binding.content.apply {
                imageHalf.isVisible = false
                image.isVisible = false
                title.text = extraProduct?.productName

                doughDescription.isVisible = false
                extraInfo.text = extraProduct?.offerDescription

                // The old price is hidden only when it is present and equal to the price, the same
                // rule the dependent rows follow.
                oldPrice.isVisible =
                    if (extraProduct?.oldPrice != null && extraProduct?.oldPrice == extraProduct?.price) false else true
                oldPrice.text = extraProduct?.let {
                    extraProduct?.oldPrice?.let { newPrice ->
                        oldPrice.context.getString(R.string.price_app_holder, newPrice.toDouble())
                    }
                }
                price.text = extraProduct?.let { extraProduct?.price?.let { newPrice -> price.context.getString(R.string.price_app_holder, newPrice.toDouble()) } }
                quantityControls.let { controls ->
                    controls.minus.apply {
                        isVisible = extraProduct?.remQuantityFunc != true
                        setOnDebouncedClickListener(300L) { removeExtra(`object`) }
                    }
                    // The final assignment leaves the label hidden for every extra, whatever
                    // remQuantityFunc and bag hold.
                    controls.quantityLabel.apply {
                        isVisible = !(extraProduct?.remQuantityFunc == true && extraProduct?.bag == false)
                        isVisible = false
                    }
                    controls.plus.apply {
                        isVisible = extraProduct?.remQuantityFunc != true
                    }
                }
            }
        }

        /**
         * Notifies extraRemoveSubject first, then calls removeItem with the bound object. If
         * extraProduct is null, only the removeItem call runs.
         */
        private fun removeExtra(any: Any?) {
            extraProduct?.let { extra ->
                extraRemoveSubject.onNext(extra)
            }
            removeItem(any)
        }

        fun getExtraProduct(): ExtraProduct? {
            return extraProduct
        }

    }

    companion object

}
