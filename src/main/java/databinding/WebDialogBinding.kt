/*
 * Inflates the web dialog and exposes its title, back button and WebView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/web_dialog.xml: a title, a back button and the page's WebView. */
class WebDialogBinding private constructor(root: View) : ViewDataBinding(root) {
    val titleView: TextView = root.findViewById(R.id.titleView)
    val backButton: Button = root.findViewById(R.id.backButton)
    /**
     * Only looked up here: the binding applies no settings and loads no page into the WebView.
     */
    val webView: WebView = root.findViewById(R.id.webView)

    companion object {
        // With attachToParent true, container becomes the binding's root.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            WebDialogBinding(inflater.inflate(R.layout.web_dialog, container, attachToParent))
    }
}
