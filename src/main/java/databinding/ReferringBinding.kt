/*
 * Inflates the referral layout and exposes the text view that shows the code.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/referring.xml: the user's referral code. */
class ReferringBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Looked up once at construction; if the layout has no view with this id, building the binding
     * fails with an exception.
     */
    val codeText: TextView = root.findViewById(R.id.codeText)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ReferringBinding(inflater.inflate(R.layout.referring, container, attachToParent))
    }
}
