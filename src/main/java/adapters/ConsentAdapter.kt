/*
 * Renders consent options as check boxes that the user ticks in place. updateOptions copies the
 * non-null options into the adapter's own list, and binding shows each option's ticked state and
 * error. A change of the box writes straight into the shared Consent object before emitting it, so
 * subscribers receive the already updated object.
 */
package adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.auth.Consent
import io.reactivex.subjects.PublishSubject

/**
 * The consent ticks: each option's text in a check box, with its error under it when it is shown.
 * A tap toggles the option and emits it on [consentClicked].
 */
class ConsentAdapter : RecyclerView.Adapter<ConsentAdapter.Holder>() {
    /**
     * A private list of its own, but the Consent objects in it are the caller's and are changed on
     * each toggle.
     */
    private val options = mutableListOf<Consent>()

    val consentClicked: PublishSubject<Consent> = PublishSubject.create()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val checkbox: CheckBox = view.findViewById(R.id.checkbox)
        val errorText: TextView = view.findViewById(R.id.errorText)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateOptions(list: List<Consent?>) {
        options.clear()
        options.addAll(list.filterNotNull())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.consent_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val consent = options[position]
        // The old listener must go before isChecked is set. Otherwise setting the state of a
        // recycled box would fire the previous option's listener and change or emit that option.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.text = consent.description
        holder.checkbox.isChecked = consent.ticked
        holder.errorText.text = consent.error
        // The error shows only while the option is flagged and unticked. With showError true and
        // ticked false it is visible; ticking hides it on the next bind.
        holder.errorText.visibility = if (consent.showError && !consent.ticked) View.VISIBLE else View.GONE
        holder.checkbox.setOnCheckedChangeListener { _, checked ->
            consent.ticked = checked
            // A toggle clears the flag, so unticking again does not bring the error back until
            // something sets showError anew and the row is rebound.
            consent.showError = false
            consentClicked.onNext(consent)
        }
    }
}
