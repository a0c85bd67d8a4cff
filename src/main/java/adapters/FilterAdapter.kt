/*
 * Shows a category's filters as check boxes and reports taps. setItems copies the filters and
 * redraws. Each holder takes its checked and enabled state from the Data item, and a click emits
 * that item on the subject behind selectionEvents. A tap flips the box itself but does not change
 * the item, so the data decides the state again at the next bind.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.Data
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The filters of a category as check boxes; a filter that no matching product carries is disabled. */
class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    private val selections = PublishSubject.create<Data>()
    private val items = mutableListOf<Data>()

    fun selectionEvents(): Observable<Data> = selections

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(filters: List<Data>) {
        items.clear()
        items.addAll(filters)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_filter, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) = holder.bind(items[position])

    inner class FilterViewHolder(private val box: CheckBox) : RecyclerView.ViewHolder(box) {
        fun bind(filter: Data) {
            box.setOnClickListener(null)
            box.text = filter.title
            // isSelected and available may be null. Null counts as unchecked yet enabled, so only
            // an explicit false disables the box.
            box.isChecked = filter.isSelected == true
            box.isEnabled = filter.available != false
            box.setOnClickListener { selections.onNext(filter) }
        }
    }
}
