/*
 * Inflates the web page screen and exposes the WebView and loadingView, each looked up once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.databinding.ViewDataBinding
import com.quavebex.dominos.R

/** Binding of layout/web_fragment.xml: the page's WebView and a loading indicator over it. */
class WebFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    val webView: WebView = root.findViewById(R.id.webView)
    /**
     * Typed as View, so any indicator class works; the binding never changes its visibility.
     */
    val loadingView: View = root.findViewById(R.id.loadingView)

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            WebFragmentBinding(inflater.inflate(R.layout.web_fragment, container, attachToParent))
    }
}
