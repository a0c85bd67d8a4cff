/*
 * Lists deals in a RecyclerView and reports taps as a stream. setItems replaces the whole list and
 * redraws every row. Each view holder fills the title, description and price from its Combo, and
 * on a tap pushes that combo into the subject that comboClicks returns. The dismiss subject is
 * returned by dismissRequests, but nothing here emits to it. Whether a price shows is read from
 * the shared MenuController's menu each time a row is bound.
 */
package combolist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Combo
import controllers.MenuController
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The deals list: deals and deal groups (a group is a combo with grouId and no id). A tap on an
 * entry is a combo click. No row asks to dismiss the list itself (dismissRequests stays quiet).
 */
class ComboAdapter(private val menuController: MenuController) : RecyclerView.Adapter<ComboAdapter.ComboViewHolder>() {

    private val clicks = PublishSubject.create<Combo>()
    private val dismisses = PublishSubject.create<Boolean>()
    /**
     * Entries may be null. Such a row binds empty texts, hides the price and ignores taps.
     */
    private val items = mutableListOf<Combo?>()

    fun comboClicks(): Observable<Combo> = clicks

    fun dismissRequests(): Observable<Boolean> = dismisses

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(combos: List<Combo?>) {
        items.clear()
        items.addAll(combos)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ComboViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_combo, parent, false))

    override fun onBindViewHolder(holder: ComboViewHolder, position: Int) = holder.bind(items[position])

    inner class ComboViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.comboTitle)
        private val description: TextView = view.findViewById(R.id.comboDescription)
        private val price: TextView = view.findViewById(R.id.comboPrice)

        fun bind(combo: Combo?) {
            title.text = combo?.title
            description.text = combo?.description
            // The price is visible only when the menu allows prices and the deal has a
            // currentPrice. The text is still set when the price is hidden.
            val showPrice = menuController.menu.showProductPrices && combo?.currentPrice != null
            price.visibility = if (showPrice) View.VISIBLE else View.GONE
            price.text = itemView.context.getString(R.string.name_and_price, combo?.currentPrice)
            itemView.setOnClickListener { combo?.let(clicks::onNext) }
        }
    }
}
