/*
 * Shows place autocomplete predictions in a list and reports taps as a stream. setItems replaces
 * the whole list and redraws every row, and clear empties it. Each bound row sends its
 * prediction's place id and full text through the one subject that observe exposes.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.quavebex.dominos.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The address search's suggestions, one row each (street and number, then postcode, area and
 * city); a tapped row is emitted on [observe] as its place id and its full text.
 */
class AddressAdapter : RecyclerView.Adapter<AddressAdapter.Holder>() {
    /**
     * A PublishSubject passes each tap only to those subscribed at that moment, so taps made
     * before anyone subscribes are lost.
     */
    private val clicks = PublishSubject.create<Pair<String, String>>()
    private var items: List<AutocompletePrediction> = listOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val primary: TextView = view.findViewById(R.id.placePrimaryText)
        val secondary: TextView = view.findViewById(R.id.placeSecondaryText)
    }

    /**
     * Returns the subject typed as an Observable, so callers can subscribe but cannot push values
     * of their own.
     */
    fun observe(): Observable<Pair<String, String>> = clicks

    fun setItems(predictions: List<AutocompletePrediction>) {
        items = predictions
        notifyDataSetChanged()
    }

    fun clear() = setItems(listOf())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_place, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val prediction = items[position]
        // Passing null as the style gives the plain text, without spans marking the matched part.
        holder.primary.text = prediction.getPrimaryText(null)
        holder.secondary.text = prediction.getSecondaryText(null)
        // Binding sets a new listener each time, so a recycled row sends the prediction it now
        // shows.
        holder.itemView.setOnClickListener { clicks.onNext(prediction.placeId to prediction.getFullText(null).toString()) }
    }
}
