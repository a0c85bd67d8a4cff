/*
 * Inflates the open-email layout and keeps its email text and its single button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/open_email.xml. */
class OpenEmailBinding private constructor(root: View) : ViewDataBinding(root) {
    val emailText: TextView = root.findViewById(R.id.emailText)
    /**
     * The field and its id share the generic name button.
     */
    val button: Button = root.findViewById(R.id.button)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            OpenEmailBinding(inflater.inflate(R.layout.open_email, container, attachToParent))
    }
}
