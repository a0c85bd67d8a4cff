package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.io.models.address.stores.Store
import io.reactivex.subjects.PublishSubject

/**
 * The stores, one row each (name, address and, when known, the distance); a tapped store is
 * emitted on [itemClicks].
 */
class StoresAdapter : RecyclerView.Adapter<StoresAdapter.Holder>() {

    /** Whether the rows show the stores' distances (only once the location is known). */
    object DistanceDisplay {
        private var show = false

        val showDistance: Boolean get() = show

        fun setShowDistance(show: Boolean) {
            this.show = show
        }
    }

    private val clicks = PublishSubject.create<Store>()

    private var items: List<Store> = listOf()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun itemClicks(): PublishSubject<Store> = clicks

    fun setItems(stores: MutableList<Store>) {
        items = stores
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val store = items[position]
        val distance = if (DistanceDisplay.showDistance) store.distanceText else null
        holder.view.text = listOfNotNull(store.storeName, store.fullAddress, distance).joinToString("\n")
        holder.view.setOnClickListener { clicks.onNext(store) }
    }
}
