package com.quavebex.dominos.ui.main.dialog

import com.quavebex.dominos.R
import databinding.ConfirmBinding
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class ConfirmDialog(private val showNegativeButton: Boolean = false, private val listener: ConfirmListener? = null) : DialogFragment() {
    private lateinit var binding: ConfirmBinding

    companion object {
        fun setMessage(message: String, dominosDialog: ConfirmDialog) {
            val args = Bundle().apply {
                putString("message", message)
            }

            dominosDialog.arguments = args
        }
    }

    interface ConfirmListener {
        fun onPositive()
        fun onNegative()
    }

    override fun getTheme(): Int = R.style.DInputDialog

    private var callback: ConfirmListener? = null
    private var useSpannable = false
    private var spannableMessage: SpannableStringBuilder = SpannableStringBuilder()

    /**
     * This constructor passes no listener, so both buttons only dismiss. spannableMessage is shown
     * instead of any message argument; the argument keeps it (with its spans) for a rebuilt dialog.
     */
    constructor(message: SpannableStringBuilder, showNegativeButton: Boolean) : this(showNegativeButton) {
        useSpannable = true
        spannableMessage = message
        arguments = Bundle().apply { putCharSequence("message", message) }
    }

    /**
     * A dialog the system rebuilds (after a rotation or a restart of the process) comes back through
     * the constructor without arguments: a message shows again, while a confirmation, whose
     * listener is lost, goes away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean("confirm") == true) dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("confirm", listener != null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding = ConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is only copied here, so callbacks can fire only after the view has been
        // created.
        callback = listener

        val message = arguments?.getCharSequence("message")

        binding.messageText.apply {
            when(useSpannable) {
                // SPANNABLE keeps the builder's spans on the text view.
                true -> setText(spannableMessage, TextView.BufferType.SPANNABLE)
                else -> text = message
            }
        }


        binding.negativeButton.apply {
            // GONE also removes the space the button would take in the layout.
            visibility = when(showNegativeButton) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }

        binding.positiveButton.setOnClickListener { onPositiveClicked(it) }
        binding.negativeButton.setOnClickListener { onNegativeClicked(it) }
    }

    // Private Methods

    private fun onPositiveClicked(view: View?) {
        // The callback runs before dismiss is called.
        callback?.onPositive()
        dismiss()
    }

    private fun onNegativeClicked(view: View?) {
        callback?.onNegative()
        dismiss()
    }

}
