/*
 * Binds menu products into checkbox rows that show an image, name, description and price. Row and
 * checkbox taps are reported through clickSubject, and rows bound as checked are reported through
 * selectSubject. Binding emits on selectSubject for every product that is selected or
 * pre-selected, so subscribers see those emissions again each time a row is rebound. Once any
 * product is selected, binding clears the pre-selection of the product being bound. Tapping a row
 * turns off preSelecting, after which rebinding no longer loads images.
 */
package app.menu.ui

import databinding.ListItemProductGroupBinding
import utils.FeatureFlags
import utils.ClickUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.findCategory
import com.quavebex.dominos.io.models.menu.findCategoryByOriginId
import com.quavebex.dominos.io.models.menu.findDefaultPrice
import base.BaseItemAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.subjects.PublishSubject
import controllers.MenuController

class ProductGroupAdapter(val menuController: MenuController) :
        BaseItemAdapter() {

    private val clickSubject: PublishSubject<Product> = PublishSubject.create()
    private val selectSubject: PublishSubject<Product> = PublishSubject.create()

    // Images are loaded only until an item has been clicked.
    var preSelecting: Boolean = true

    /**
     * Each item is cast to Product?, so the items list is expected to hold only products or nulls.
     */
    val products: List<Product?>
        get() = items.map { it as Product? }

    fun getSelectObservable(): PublishSubject<Product> = selectSubject

    fun getClickObservable(): PublishSubject<Product> = clickSubject

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder =
            ProductViewHolder(ListItemProductGroupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemId(position: Int): Long {
        // A null item or null id gives -1; an id such as "42" becomes 42L, while a non-numeric id
        // makes toLong throw NumberFormatException.
        return items[position]?.let {
            val product = it as Product
            product.id?.toLong()
        } ?: -1
    }

    inner class ProductViewHolder(itemView: ListItemProductGroupBinding) :
            BaseItemViewHolder(itemView) {

        override fun bind(`object`: Any?, pos: Int) {
            val product = `object` as Product?
            val binding = (binding as ListItemProductGroupBinding)
            if (preSelecting) {
                // The modification stamp, or 0 when absent, is the cache signature, so a changed
                // stamp bypasses the old disk entry; the memory cache is skipped entirely.
                Glide.with(itemView.context)
                        .load(product?.imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .signature(ObjectKey(product?.modificationStamp ?: 0L))
                        .skipMemoryCache(true)
                        .into(binding.image)
            }

            binding.name.text = product?.name
            binding.description.text = product?.description

            val checkbox = binding.checkbox
            // A real selection overrides pre-selection: once any product is selected, this row's
            // pre-selected flag is cleared before the checkbox state is set.
            if (hasAnySelected() && product != null) product.preSelected = false
            checkbox.isChecked = product?.selected == true || product?.preSelected == true
            if (product?.selected == true || product?.preSelected == true) {
                selectSubject.onNext(product)
            }

            ClickUtils.bindClick(checkbox) {
                product?.let {
                    clickSubject.onNext(it)
                }
            }

            // The feature flag decides whether the product's category is looked up by origin id or
            // through the plain lookup.
            val isPizza = if (FeatureFlags.useCategoryOriginId()) {
                product?.findCategoryByOriginId(menuController.menu)?.isPizzaCategory == true
            } else {
                product?.findCategory(menuController.menu)?.isPizzaCategory == true
            }
            // Pizza prices are wrapped in the from-price string resources, while other products
            // show their default price as is.
            val price = if (!isPizza) {
                product?.findDefaultPrice()

            } else {
                itemView.context.getString(R.string.preposition_from, itemView.context.getString(R.string.name_and_price, product?.findDefaultPrice()))
            }
            binding.price.text = price

            // Unlike the checkbox handler, a row tap also turns off preSelecting for later binds.
            ClickUtils.bindClick(itemView) {
                preSelecting = false
                product?.let {
                    clickSubject.onNext(it)
                }
            }
        }

        private fun hasAnySelected(): Boolean {
            // Scans every item, so each bind costs time proportional to the list length.
            return products.any { true == it?.selected }
        }
    }
}
