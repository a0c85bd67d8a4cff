/*
 * Shows a message that may hold one HTML anchor as plain text, with a button that dials the number
 * in that anchor. parseMessage finds the first anchor by string searching: onViewCreated calls it
 * with showMessage true for the shown text, and the phone button calls it with false for the raw
 * anchor content, from which extractPhoneNumber takes the number.
 */
package com.quavebex.dominos.ui.main.dialog

import com.quavebex.dominos.R
import databinding.HtmlMessageBinding
import utils.PhoneDialer
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

class HtmlMessageDialog : DialogFragment() {
    private lateinit var binding: HtmlMessageBinding

    companion object {
        fun setMessage(message: String, dominosDialog: HtmlMessageDialog) {
            val args = Bundle().apply {
                putString("message", message)
            }

            dominosDialog.arguments = args
        }
    }

    override fun getTheme(): Int = R.style.DInputDialog

    // Returns the content of the first anchor, or with showMessage the message with that anchor replaced and tags stripped
    fun parseMessage(message: String, showMessage: Boolean): String {
        // Example: for Call <a href="tel:555">us</a> now, skipping the eight characters of a
        // href=" and stopping at </a gives linkText tel:555">us.
        var linkField = message.indexOf("a href=\"")

        val linkText = if (linkField != -1) {
            val cleaned = message.substring(linkField + 8)
            linkField = cleaned.indexOf("</a")
            when {
                linkField != -1 -> cleaned.substring(0, linkField)
                else -> ""
            }
        } else {
            ""
        }

        return when {
            // Continuing: removing linkText leaves Call <a href="</a> now, the marker becomes us
            // from getLinkText, and stripping angle brackets yields Call us now.
            showMessage -> message.replace(linkText, "")
                    .replace("a href=\"</a", getLinkText(linkText))
                    .replace("<", "")
                    .replace(">", "")

            else -> linkText
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding = HtmlMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val message = arguments?.getString("message")

        // If parsing throws, the error is printed and the phone button gets no listener, while the
        // OK button below is still wired.
        try {
            binding.messageText.movementMethod = LinkMovementMethod()
            binding.messageText.text = message?.let { parseMessage(it, true) }
            binding.phoneButton.setOnClickListener { onPhoneClicked(message, it) }
        } catch (err: Exception) {
            err.printStackTrace()
        }
        binding.okButton.setOnClickListener { onOkClicked(it) }
    }

    // Private Methods

    private fun getLinkText(linkText: String?) = when {
        linkText.isNullOrEmpty() -> ""
        else -> linkText.split(">")[1]
    }

    /**
     * From tel:555">us the part before > is tel:555", which loses the scheme and quote to become
     * 555.
     */
    private fun extractPhoneNumber(linkText: String): String = linkText.split(">")[0]
            .replace("tel:", "")
            .replace("\"", "")

    private fun onPhoneClicked(message: String?, view: View?) {
        val linkText = message?.let { parseMessage(it, false) }
        val phone = linkText?.let { extractPhoneNumber(it) }
        phone?.let { PhoneDialer.call(requireContext(), it) }
        dismiss()
    }

    private fun onOkClicked(view: View?) {
        dismiss()
    }

}
