/*
 * Inflates the loyalty meter and keeps its points text, progress bar and target text. Each is
 * looked up once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/loyalty_meter.xml: the points, a meter towards the next reward and what is left. */
class LoyaltyMeterBinding private constructor(root: View) : ViewDataBinding(root) {
    val pointsText: TextView = root.findViewById(R.id.pointsText)
    /**
     * A standard ProgressBar, so the filled share is progress divided by max. For example,
     * progress 30 with max 100 fills three tenths of the bar.
     */
    val meter: ProgressBar = root.findViewById(R.id.meter)
    val targetText: TextView = root.findViewById(R.id.targetText)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            LoyaltyMeterBinding(inflater.inflate(R.layout.loyalty_meter, container, attachToParent))
    }
}
