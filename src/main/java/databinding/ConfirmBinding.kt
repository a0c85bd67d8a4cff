/*
 * Binding for a message with two buttons. inflate inflates the confirm layout, and the constructor
 * looks up the message text and both buttons once. These are exposed as fields for the caller to
 * fill in and wire.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/confirm.xml: a message with a positive and a negative button. */
class ConfirmBinding private constructor(root: View) : ViewDataBinding(root) {
    val messageText: TextView = root.findViewById(R.id.messageText)
    val positiveButton: Button = root.findViewById(R.id.positiveButton)
    val negativeButton: Button = root.findViewById(R.id.negativeButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ConfirmBinding(inflater.inflate(R.layout.confirm, container, attachToParent))
    }
}
