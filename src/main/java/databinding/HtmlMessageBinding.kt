/*
 * Inflates a message dialog and keeps its message text and its phone and OK buttons. This binding
 * does not format or parse the message.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/html_message.xml: a message, a call button and an OK button. */
class HtmlMessageBinding private constructor(root: View) : ViewDataBinding(root) {
    val messageText: TextView = root.findViewById(R.id.messageText)
    val phoneButton: Button = root.findViewById(R.id.phoneButton)
    val okButton: Button = root.findViewById(R.id.okButton)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            HtmlMessageBinding(inflater.inflate(R.layout.html_message, container, attachToParent))
    }
}
