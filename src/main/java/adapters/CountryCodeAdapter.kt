/*
 * Lists country codes and reports the tapped one. setItems and clear replace the contents of the
 * adapter's own list and redraw every row. Each bind attaches a click through ClickUtils that
 * pushes that row's country to the subject, which clicks exposes only as an Observable.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.countryCode.CountryCode
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import utils.ClickUtils

/** The country code list: flag, name and code; a tapped country is emitted on [clicks]. */
class CountryCodeAdapter : RecyclerView.Adapter<CountryCodeAdapter.Holder>() {
    /**
     * Filled by copying from the caller's list, so later changes to that list do not reach the
     * adapter.
     */
    private val items = mutableListOf<CountryCode>()
    private val clicked = PublishSubject.create<CountryCode>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(countries: MutableList<CountryCode>) {
        items.clear()
        items.addAll(countries)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun clicks(): Observable<CountryCode> = clicked

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.country_code_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val country = items[position]
        // Flag, name and code share one line, with the code in parentheses.
        holder.text.text = "${country.emoji} ${country.name} (${country.code})"
        ClickUtils.bindClick(holder.text) { clicked.onNext(country) }
    }
}
