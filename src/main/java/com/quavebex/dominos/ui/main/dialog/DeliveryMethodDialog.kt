/*
 * Shows a non-cancelable choice between delivery and carry-out and reports the answer through
 * three PublishSubjects instead of a listener. Each button first dismisses the dialog and then
 * emits true on its own subject, so the caller learns the choice from which subject fired, not
 * from the value. Because a PublishSubject replays nothing, a caller must subscribe before the
 * user can tap.
 */
package com.quavebex.dominos.ui.main.dialog

import com.quavebex.dominos.R
import databinding.DeliveryMethodBinding
import utils.onClick as setClickAction
import utils.onClick as setIntervalClickListener
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import io.reactivex.subjects.PublishSubject

class DeliveryMethodDialog : DialogFragment() {
    private lateinit var binding: DeliveryMethodBinding

    companion object {
        val tag get() = TAG

        var TAG = "DeliveryMethodDialog"
    }

    /**
     * The emitted value is always true; the subject itself carries the choice.
     */
    val deliverySubject = PublishSubject.create<Boolean>()
    val carryOutSubject = PublishSubject.create<Boolean>()
    val cancelSubject = PublishSubject.create<Boolean>()

    override fun getTheme(): Int = R.style.DInputDialog

    /**
     * Runs only when the dialog itself is cancelled; the header button reaches the same subject
     * through onCancelClicked.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelSubject.onNext(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding = DeliveryMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.delivery.setIntervalClickListener { onDeliveryClicked() }
        binding.carryOut.setIntervalClickListener { onCarryOutClicked() }
        binding.headerCancelButton.setClickAction { onCancelClicked() }
    }

    // Private Methods

    private fun onDeliveryClicked() {
        dismiss()
        deliverySubject.onNext(true)
    }

    private fun onCarryOutClicked() {
        dismiss()
        carryOutSubject.onNext(true)
    }

    private fun onCancelClicked() {
        dismiss()
        cancelSubject.onNext(true)
    }

}
