package com.quavebex.dominos.ui.main.dialog

import databinding.UpSellDialogBinding
import utils.setDebounceClick
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.menu.SwapProduct
import io.reactivex.subjects.a_2

/**
 * Callers subscribe to the two public subjects: confirmSubject on the get-it button,
 * dismissSubject on the close button.
 */
class UpSellDialog : DialogFragment() {

    private lateinit var binding : UpSellDialogBinding
    val confirmSubject = a_2.create<String>()
    val dismissSubject = a_2.create<Boolean>()

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        G1(false)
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
            Glide.t(requireContext()).k(product.img).Y(R.drawable.product_placeholder).g().h()
                .f(
                    c2.a_2.a).into(binding.image)
        }
        binding.closeBtn.setDebounceClick {
            // The event is emitted before w1() runs, so subscribers see it first.
            dismissSubject.onNext(true)
            w1()
        }
        binding.getItButton.setDebounceClick {
            // Only the event matters here; the emitted string is always empty.
            confirmSubject.onNext("")
            w1()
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
