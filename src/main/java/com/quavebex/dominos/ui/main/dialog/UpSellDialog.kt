package com.quavebex.dominos.ui.main.dialog

import databinding.UpSellDialogBinding
import utils.ClickUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.SwapProduct
import io.reactivex.subjects.PublishSubject

/**
 * Callers subscribe to the two public subjects: confirmSubject on the get-it button,
 * dismissSubject on the close button.
 */
class UpSellDialog : DialogFragment() {

    private lateinit var binding : UpSellDialogBinding
    val confirmSubject = PublishSubject.create<String>()
    val dismissSubject = PublishSubject.create<Boolean>()

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding = UpSellDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindProduct(arguments)
    }

    private fun bindProduct(bundle: Bundle?) {
        bundle ?.let{
            // With no product in the arguments, the views keep their inflated content, but both
            // click handlers below are still attached.
            val product = it.getParcelable<SwapProduct>(swapProductKey) ?: return@let

            binding.title.text = product.title
            binding.description.text = product.description
            binding.getItButton.text = product.buttonTitle
            Glide.with(requireContext()).load(product.img).placeholder(R.drawable.product_placeholder).dontAnimate().dontTransform()
                .diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(binding.image)
        }
        ClickUtils.bindClick(binding.closeBtn) {
            // The event is emitted before dismiss() runs, so subscribers see it first.
            dismissSubject.onNext(true)
            dismiss()
        }
        ClickUtils.bindClick(binding.getItButton) {
            // Only the event matters here; the emitted string is always empty.
            confirmSubject.onNext("")
            dismiss()
        }
    }

    companion object {
        val dialogTag : String = "UpSellDialog"
        private val swapProductKey : String = "swap_product"

        fun newInstance(product : SwapProduct): UpSellDialog {
            val upSellDialog = UpSellDialog()
            val args = Bundle()
            // This key must match the one bindProduct reads, or the dialog shows no product.
            args.putParcelable(swapProductKey,product)
            upSellDialog.arguments = args

            return upSellDialog
        }
    }
}
