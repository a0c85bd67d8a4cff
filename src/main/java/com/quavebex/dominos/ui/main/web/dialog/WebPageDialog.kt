/*
 * Shows one piece of web content in an expandable bottom sheet: either a page's HTML body or the
 * allergens document loaded from its link. Callers fill the companion's static fields through its
 * setters, and onResume and resolveTitle read them to pick the mode and the title. onViewCreated
 * configures the WebView first, then onViewReady sets the title and the back button, and onResume
 * loads the content again each time the sheet resumes.
 */
package com.quavebex.dominos.ui.main.web.dialog

import app.ui.dialog.BaseBottomSheetDialogFragment
import databinding.WebDialogBinding
import utils.ClickUtils
import web.WebLawsView
import web.WebViewModel
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quavebex.dominos.io.models.profile.Links
import com.quavebex.dominos.io.models.profile.Page
import com.quavebex.dominos.io.models.web.WebLawsResponse
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebPageDialog : BaseBottomSheetDialogFragment<WebDialogBinding, WebLawsView, WebViewModel>(), WebLawsView {

    /* =========================
     * ViewModel
     * ========================= */

    private val viewModel: WebViewModel by viewModel()

    override fun createPresenter(): WebViewModel = viewModel

    /* =========================
     * Lifecycle
     * ========================= */

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WebDialogBinding =
        WebDialogBinding.inflate(inflater, container, false)

    /**
     * Runs the base setup first. A null title leaves the layout's existing text in place.
     */
    override fun onViewReady() {
        super.onViewReady()

        prepareView()

        resolveTitle()?.let { binding?.titleView?.text = it }

        setupBackButton()
    }

    override fun shouldExpandOnDrag(): Boolean = true

    /* =========================
     * Web setup
     * ========================= */

    private fun configureWebView() {
        // JavaScript runs in the loaded content, and pinch zoom works while the on-screen zoom
        // buttons stay hidden.
        binding?.webView?.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            displayZoomControls = false
        }

        attachWebViewClient()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configureWebView()
    }

    /* =========================
     * Content loading
     * ========================= */

    override fun onResume() {
        super.onResume()

        // Only an explicit true picks the allergens document. Both false and null fall back to the
        // page HTML.
        if (showAllergens == true) {
            loadAllergensDocument()
        } else {
            loadPageContent()
        }
    }

    /**
     * Nothing loads when the page or its content is null. The HTML is passed as a UTF-8 text/html
     * string with empty base and history URLs.
     */
    private fun loadPageContent() {
        currentPage?.let { page ->
            page.content?.let { html ->
                binding?.webView?.loadDataWithBaseURL(
                    "",
                    html,
                    "text/html",
                    "utf-8",
                    ""
                )
            }
        }
    }

    // The allergens document is shown through the Google Docs viewer; without its link nothing is loaded.
    private fun loadAllergensDocument() {
        // Uri.encode turns the link's own ? and = into %3F and %3D, so the whole link reaches the
        // viewer as one query value instead of extra viewer parameters.
        val url = currentLinks
            ?.allergens
            ?.link ?: return

        binding?.webView?.loadUrl("https://docs.google.com/viewer?url=${Uri.encode(url)}")
    }

    /* =========================
     * UI preparation
     * ========================= */

    private fun prepareView() {
    }

    private fun setupBackButton() {
        // Nothing is bound when the binding or the button is null.
        binding?.backButton?.let { ClickUtils.bindClick(it) {
            dismiss()
        } }
    }

    /* =========================
     * WebViewClient
     * ========================= */

    private fun attachWebViewClient() {
        binding?.webView?.webViewClient = PassThroughWebViewClient()
    }

    /**
     * Each override only calls the WebViewClient default, so errors, key events and link
     * navigation behave as they would without a custom client.
     */
    private class PassThroughWebViewClient : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
        }

        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /* =========================
     * API callbacks
     * ========================= */

    override fun showPageError(error: String) {
        // Both callbacks only forward to the inherited implementations and add no handling here.
        super.showPageError(error)
    }

    override fun showWebLaws(response: WebLawsResponse?) {
        super.showWebLaws(response)
    }

    /* =========================
     * Helpers
     * ========================= */

    private fun resolveTitle(): String? =
        if (showAllergens == true) {
            // Mirrors the branch in onResume so the title matches the content shown. It returns
            // null when the chosen source or its title is missing.
            currentLinks?.allergens?.title
        } else {
            currentPage?.title
        }

    /* =========================
     * Static argument holders
     * ========================= */

    companion object {

        /**
         * These fields are shared by every instance and stay set after dismissal. A setter called
         * after the sheet has resumed takes effect only on the next resume.
         */
        private var currentPage: Page? = null
        private var currentLinks: Links? = null
        private var showAllergens: Boolean? = null

        fun setLinks(links: Links?) {
            currentLinks = links
        }

        fun setShowAllergens(value: Boolean?) {
            showAllergens = value
        }

        fun setPage(page: Page?) {
            currentPage = page
        }
    }
}
