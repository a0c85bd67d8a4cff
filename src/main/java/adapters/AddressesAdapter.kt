/*
 * Lists the user's saved addresses and turns taps into two streams. setItems swaps in a new list
 * and redraws all rows. Each bind wires the row's text to addressClicks and its remove button to
 * deleteRequests, both with that row's address. The adapter never drops a row itself; the list
 * changes only through setItems.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.profile.ProfileAddress
import io.reactivex.subjects.PublishSubject

/**
 * The saved addresses, one row each (name and street); a tapped row is emitted on [addressClicks],
 * its remove button on [deleteRequests].
 */
class AddressesAdapter : RecyclerView.Adapter<AddressesAdapter.Holder>() {
    val addressClicks: PublishSubject<ProfileAddress> = PublishSubject.create()
    val deleteRequests: PublishSubject<ProfileAddress> = PublishSubject.create()

    private var items: List<ProfileAddress> = listOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.addressName)
        val delete: View = view.findViewById(R.id.deleteAddress)
    }

    fun setItems(addresses: List<ProfileAddress>) {
        items = addresses
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_address, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val address = items[position]
        // Null parts are dropped before joining, so street "Main" with no number gives "Main", and
        // with both missing the result is an empty string.
        val street = listOfNotNull(address.street, address.number).joinToString(" ")
        // Name, street and area each take a line. A missing name or area leaves no line, but the
        // street line is always there, even when empty.
        holder.name.text = listOfNotNull(address.friendlyName, street, address.area).joinToString("\n")
        holder.name.setOnClickListener { addressClicks.onNext(address) }
        holder.delete.setOnClickListener { deleteRequests.onNext(address) }
    }
}
