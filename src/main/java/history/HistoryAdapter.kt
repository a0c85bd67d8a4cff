package history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.io.models.history.HistoryOrder
import io.reactivex.subjects.PublishSubject

/**
 * The last orders, one row each (date, what was ordered, total); a tapped order is emitted on
 * [itemClicks]. The full list shows every order, the short one (the landing's) the last three.
 */
class HistoryAdapter(private val fullList: Boolean) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    val itemClicks: PublishSubject<HistoryOrder> = PublishSubject.create()

    private var items: List<HistoryOrder> = listOf()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun setItems(orders: List<HistoryOrder>) {
        items = if (fullList) orders else orders.take(SHORT_LIST)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = items[position]
        holder.view.text = listOfNotNull(order.date, order.description, order.total).joinToString(" · ")
        holder.view.setOnClickListener { itemClicks.onNext(order) }
    }

    private companion object {
        const val SHORT_LIST = 3
    }
}
