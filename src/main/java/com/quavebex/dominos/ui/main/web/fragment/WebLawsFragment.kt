/*
 * Shows legal text in a WebView screen, loaded either directly from a URL or through the presenter
 * from stored text. The companion's static fields choose the mode, and onResume reads them on
 * every resume. showWebLaws puts a response's HTML and title on screen, and showPageError passes
 * errors to showError. A custom client toggles a loading view around each page load and keeps the
 * WebView on the loaded page.
 */
package com.quavebex.dominos.ui.main.web.fragment

import web.WebLawsView
import web.WebViewModel
import databinding.WebFragmentBinding
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.web.WebLawsResponse
import com.quavebex.dominos.ui.base.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebLawsFragment : BaseFragment<WebFragmentBinding, WebLawsView, WebViewModel>(), WebLawsView {

    /* =========================
     * ViewModel
     * ========================= */

    private val webViewModel: WebViewModel by viewModel()

    override fun createPresenter(): WebViewModel = webViewModel

    override fun initScreen() {
        super.initScreen()

        observeViewModel()

        prepareScreen()
    }

    /* =========================
     * ViewModel observation
     * ========================= */
    private fun observeViewModel() {
        // The content and error observers are registered with this fragment as lifecycle owner, so
        // LiveData stops delivering to them once the fragment is destroyed.
        createPresenter().apply {
            val pair = liveDataPair

            pair.contentData.observe(this@WebLawsFragment, contentObserver)

            pair.errorData.observe(this@WebLawsFragment, errorObserver)
        }
    }
    /* =========================
     * Lifecycle
     * ========================= */

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WebFragmentBinding =
        WebFragmentBinding.inflate(inflater, container, false)


    /* =========================
     * Screen setup
     * ========================= */

    override fun initViews() {
        super.initViews()

        // The toolbar starts with no navigation icon, a fixed title and an empty subtitle.
        // showWebLaws can replace the title later.
        setNavigationIcon(null)
        setTitle(getString(R.string.text_laws_site))
        setSubtitle("")
    }

    private fun configureWebView() {
        // with runs on a nullable receiver, so each setting is skipped when the binding is null.
        // DOM storage lets page scripts use web storage.
        with(binding?.webView?.settings) {
            this?.javaScriptEnabled = true
            this?.builtInZoomControls = true
            this?.displayZoomControls = false
            this?.domStorageEnabled = true
        }

        attachWebViewClient()
    }

    private fun prepareScreen() {
    }

    /* =========================
     * WebView setup
     * ========================= */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configureWebView()
    }

    private fun attachWebViewClient() {
        // The loading view is read from the binding once, when the client is attached, and the
        // client keeps that reference.
        binding?.webView?.webViewClient = LoadingWebViewClient(loadingView = binding?.loadingView)
    }

    /* =========================
     * Content loading
     * ========================= */

    override fun onResume() {
        super.onResume()

        // Only true picks URL mode; false or null means text mode. A null URL or a null text loads
        // nothing.
        if (useUrlMode == true) {
            pendingUrl?.let(::loadUrl)
        } else {
            pendingText?.let { createPresenter().loadText(it) }
        }
    }

    /**
     * The HTML string is decoded as UTF-8, with empty base and history URLs.
     */
    private fun loadHtml(content: String) {
        binding?.webView?.loadDataWithBaseURL(
            /* baseUrl      = */ "",
            /* data         = */ content,
            /* mimeType     = */ "text/html",
            /* encoding     = */ "utf-8",
            /* historyUrl   = */ ""
        )
    }

    private fun loadUrl(url: String) {
        binding?.webView?.loadUrl(url)
    }

    /* =========================
     * API callbacks
     * ========================= */

    override fun showPageError(error: String) {
        showError(error)
    }

    /**
     * A null response, content or title skips only its own part. A response with a title but no
     * content changes the toolbar and leaves the WebView as it was.
     */
    override fun showWebLaws(response: WebLawsResponse?) {
        response?.content?.let(::loadHtml)

        response?.title?.let { setTitle(it) }
    }

    /* =========================
     * WebViewClient
     * ========================= */

    private class LoadingWebViewClient(
        private val loadingView: View?
    ) : WebViewClient() {

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
        }

        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            // The loading view is shown when a page starts and hidden when it finishes.
            loadingView?.visibility = View.VISIBLE
            // This also runs for loadDataWithBaseURL loads, so the loading view appears for HTML
            // content as well as for URLs.
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            loadingView?.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        // Key events and navigation are consumed so the page stays where it was loaded.
        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            // Because both methods return true, a tapped link does not navigate, and the WebView
            // does not act on the key event.
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return true
        }
    }

    /* =========================
     * Static argument holder
     * ========================= */

    companion object {
        /**
         * Shared by every instance and kept between visits. The defaults select text mode with no
         * text, so nothing loads until a setter runs.
         */
        private var pendingText: String? = null
        private var pendingUrl: String? = ""
        private var useUrlMode: Boolean? = false

        fun setPendingText(value: String?) {
            pendingText = value
        }

        fun setUseUrlMode(value: Boolean?) {
            useUrlMode = value
        }

        fun setPendingUrl(value: String?) {
            pendingUrl = value
        }
    }
}
