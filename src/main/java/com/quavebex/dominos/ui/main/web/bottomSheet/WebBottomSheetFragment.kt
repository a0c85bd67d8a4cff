/*
 * Shows web content in a bottom sheet. onViewReady wires the back button to dismiss, attaches the
 * view-model's content and error observers, and then reads the arguments. When the URL flag is
 * set, the WebView loads the given address directly. Otherwise the law key goes to loadText, and
 * the reply arrives through showWebLaws or showPageError.
 */
package com.quavebex.dominos.ui.main.web.bottomSheet

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.dialog.BaseBottomSheetDialogFragment
import com.quavebex.dominos.io.models.web.WebLawsResponse
import databinding.WebDialogBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.ClickUtils
import web.WebLawsView
import web.WebViewModel

/**
 * A web page in a sheet: with "web_open_url" the page at "web_url", otherwise the legal page
 * whose key is "web_law", loaded through [WebViewModel].
 */
class WebBottomSheetFragment : BaseBottomSheetDialogFragment<WebDialogBinding, WebLawsView, WebViewModel>(), WebLawsView {

    private val viewModel: WebViewModel by viewModel()

    override fun createPresenter(): WebViewModel = viewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): WebDialogBinding =
        WebDialogBinding.inflate(inflater, container, false)

    override fun onViewReady() {
        super.onViewReady()
        binding?.webView?.settings?.javaScriptEnabled = true
        binding?.backButton?.let { ClickUtils.bindClick(it) { dismiss() } }
        viewModel.liveDataPair.contentData.observe(viewLifecycleOwner, viewModel.contentObserver)
        viewModel.liveDataPair.errorData.observe(viewLifecycleOwner, viewModel.errorObserver)

        val args = requireArguments()
        // Bundle.getBoolean gives false for a missing key, so the law branch is taken. A missing
        // URL or law key loads nothing.
        if (args.getBoolean("web_open_url")) {
            args.getString("web_url")?.let { binding?.webView?.loadUrl(it) }
        } else {
            args.getString("web_law")?.let { viewModel.loadText(it) }
        }
    }

    override fun showWebLaws(response: WebLawsResponse?) {
        response?.title?.let { binding?.titleView?.text = it }
        // The title and content are each applied only when present, so a null part leaves whatever
        // the view already showed.
        response?.content?.let { binding?.webView?.loadDataWithBaseURL("", it, "text/html", "utf-8", "") }
    }

    override fun showPageError(error: String) {
        showError(error)
    }
}
