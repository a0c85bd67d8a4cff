/*
 * Feeds the products of a check-out offer to a list or pager, one row per product. setItems copies
 * the products and redraws, and each holder writes the name, description and formatted price. Rows
 * take no clicks, so the adapter only displays.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.UpSellCheckOutProduct

/** The products of a check-out offer, one page each: name, description and price. */
class UpSellProductAdapter : RecyclerView.Adapter<UpSellProductAdapter.ProductViewHolder>() {

    /**
     * Filled by copying, so the caller's list can change without affecting what is shown.
     */
    private val items = mutableListOf<UpSellCheckOutProduct>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(products: List<UpSellCheckOutProduct>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.up_sell_checkout_item, parent, false))

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) = holder.bind(items[position])

    /**
     * The holder needs nothing from the adapter, so it is a nested class rather than an inner one.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.upSellProductName)
        private val description: TextView = view.findViewById(R.id.upSellProductDescription)
        private val price: TextView = view.findViewById(R.id.upSellProductPrice)

        fun bind(product: UpSellCheckOutProduct) {
            name.text = product.name
            description.text = product.description
            // A null price leaves the field empty instead of formatting null. Otherwise the value
            // goes through the eur_x string resource.
            price.text = product.price?.let { itemView.context.getString(R.string.eur_x, it) }
        }
    }
}
