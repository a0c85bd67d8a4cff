/*
 * Lists a category's products and sorts each tap into one of three outcomes. A group entry asks
 * the navigator to show the group, a product that isAvailable rejects goes to swapEvents, and any
 * other product goes to selectEvents. setItems copies the list, nulls included, and redraws. The
 * vegan flag and the menu's showProductPrices setting are read when a row is bound. Images load
 * through Glide with a placeholder.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.ScreenNavigator
import com.bumptech.glide.Glide
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Product
import com.quavebex.dominos.io.models.menu.findDefaultPrice
import com.quavebex.dominos.io.models.menu.isAvailable
import controllers.MenuController
import io.reactivex.subjects.PublishSubject

/**
 * A category's products. A tap on a product group's entry opens the group; a tap on a product
 * that this store cannot sell asks to change the order (swapEvents); any other tap selects the
 * product (selectEvents).
 */
class ProductAdapter(
    val menuController: MenuController,
    val screenNavigator: ScreenNavigator?
) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    val selectEvents: PublishSubject<Product> = PublishSubject.create()
    val swapEvents: PublishSubject<Product> = PublishSubject.create()

    private val items = mutableListOf<Product?>()
    /**
     * One flag for the whole list: when set, every row shows the vegan label.
     */
    private var vegan = false

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(products: List<Product?>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    /**
     * Does not notify the list, so only rows bound after the call show the change.
     */
    fun setVegan(isVegan: Boolean) {
        vegan = isVegan
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_product, parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) = holder.bind(items[position])

    inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.productName)
        private val description: TextView = view.findViewById(R.id.productDescription)
        private val price: TextView = view.findViewById(R.id.productPrice)
        private val veganLabel: TextView = view.findViewById(R.id.productVegan)
        private val image: ImageView = view.findViewById(R.id.productImage)

        fun bind(product: Product?) {
            // A product that belongs to a group stands for the whole group: the group's name
            // replaces the product's own, and no price is shown.
            val group = product?.group
            name.text = group?.name ?: product?.name
            description.text = product?.description
            val showPrice = menuController.menu.showProductPrices && group == null
            price.visibility = if (showPrice) View.VISIBLE else View.GONE
            // The text is set even when the price is hidden, and a null product passes a null
            // price into the format.
            price.text = itemView.context.getString(R.string.name_and_price, product?.findDefaultPrice())
            veganLabel.visibility = if (vegan) View.VISIBLE else View.GONE
            // Glide ties the request to the image view, so a recycled row's earlier load is
            // replaced by this one.
            Glide.with(image.context).load(product?.imageUrl).placeholder(R.drawable.product_placeholder).into(image)
            itemView.setOnClickListener {
                when {
                    // Null rows are shown, but a tap on them does nothing.
                    product == null -> Unit
                    // Without a navigator a tap on a group is ignored.
                    group != null -> screenNavigator?.showProductGroup(group)
                    !product.isAvailable() -> swapEvents.onNext(product)
                    else -> selectEvents.onNext(product)
                }
            }
        }
    }
}
