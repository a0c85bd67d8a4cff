/*
 * Shows a bottom-sheet form for adding or editing invoice details and reports the outcome to its
 * target fragment. A null invoice means add mode. A non-null one changes the title and submit
 * text, shows the delete button and pre-fills the five inputs. Each input has an RxJava text
 * stream that sets its own error state, and the five streams are combined so that submit is
 * enabled only while all of them report valid. Submit and delete calls go to the injected view
 * model, and the overridden view callbacks each send an Intent with request code 21 to the target
 * fragment before dismissing the sheet.
 */
package com.quavebex.dominos.ui.main.invoice

import databinding.InvoiceFragmentBinding

import extensions.getText as getInputText
import extensions.setValidation as setErrorState
import extensions.setInputText

import utils.FeatureFlags.TaxConfig
import utils.onClick as onSafeClick

import logging.LogUtil

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quavebex.dominos.R
import com.quavebex.dominos.io.models.basket.Invoice

import app.ui.dialog.BaseBottomSheetDialogFragment

import com.jakewharton.rxbinding4.widget.textChanges

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.concurrent.TimeUnit

/**
 * invoice is the single mode switch: hasInvoice() reads it to choose the title, the submit text,
 * whether delete is visible and whether submit edits or adds.
 */
class InvoiceFormFragment(
    private var invoice: Invoice? = null
) : BaseBottomSheetDialogFragment<InvoiceFragmentBinding, InvoiceFormView, InvoiceFormViewModel>(),
    InvoiceFormView {

    /**
     * Created lazily by Koin on first access; createPresenter returns this same instance, so every
     * request goes through one view model.
     */
    private val viewModel by viewModel<InvoiceFormViewModel>()

    /**
     * Holds the combined validation subscription made in setupValidation.
     */
    private val compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * Can be null, so every caller uses safe calls, and a missing view makes that step do nothing.
     */
    private fun getBinding() = binding

    private fun navigateBack() = dismiss()

    override fun onDestroyView() {
        // Clearing before super stops the combined stream from touching submitButton after the
        // view is gone; clear, unlike dispose, leaves the container usable if a new view is
        // created.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Turns null invoice fields into empty strings. companyAddress goes into invoiceCityInput,
     * which is the same pairing that submitInvoice and onInvoiceSaved read back.
     */
    private fun fillInputs() {
        val form = getBinding()?.form
        form?.invoiceCompanyInput?.setInputText(invoice?.companyName.orEmpty())
        form?.invoiceVatInput?.setInputText(invoice?.vat.orEmpty())
        form?.invoiceTaxInput?.setInputText(invoice?.taxDept.orEmpty())
        form?.invoiceActivityInput?.setInputText(invoice?.profession.orEmpty())
        form?.invoiceCityInput?.setInputText(invoice?.companyAddress.orEmpty())
    }

    /**
     * Delete is visible only in edit mode, and submit reads save_invoice when editing or
     * add_invoice when adding.
     */
    private fun bindActionButtons() {
        getBinding()?.deleteButton?.apply {
            visibility = if (hasInvoice()) View.VISIBLE else View.GONE
            onSafeClick { deleteInvoice() }
        }
        getBinding()?.submitButton?.apply {
            text = getString(if (hasInvoice()) R.string.save_invoice else R.string.add_invoice)
            onSafeClick { submitInvoice() }
        }
    }

    private fun deleteInvoice() {
        // Only the id is sent; the other invoice fields are left unset.
        createPresenter().deleteInvoice(Invoice(invoiceId = invoice?.invoiceId))
    }

    /**
     * Builds the invoice from the current input text and keeps the original id, so an edit targets
     * the same record while an add carries a null id.
     */
    private fun submitInvoice() {
        val form = getBinding()?.form
        val newInvoice =
            Invoice(
                invoiceId = invoice?.invoiceId,
                vat = form?.invoiceVatInput?.getInputText(),
                taxDept = form?.invoiceTaxInput?.getInputText(),
                companyName = form?.invoiceCompanyInput?.getInputText(),
                profession = form?.invoiceActivityInput?.getInputText(),
                companyAddress = form?.invoiceCityInput?.getInputText(),
            )
        // For example, opening the sheet with a null invoice sends addInvoice, while opening it
        // with an existing one sends editInvoice.
        if (hasInvoice()) {
            createPresenter().editInvoice(newInvoice)
        } else {
            createPresenter().addInvoice(newInvoice)
        }
    }

    /**
     * Registers the result and status observers with this fragment as owner. onViewReady calls
     * this before the buttons are bound, so observers exist before any request can be sent.
     */
    private fun observeViewModel() {
        viewModel.run {
            authLoadingState.result.observe(
                this@InvoiceFormFragment,
                authResponseObserver,
            )
            invoiceLoadingState.also {
                it.result.observe(
                    this@InvoiceFormFragment,
                    invoiceResponseObserver,
                )
                it.status.observe(
                    this@InvoiceFormFragment,
                    invoiceStateObserver,
                )
            }
        }
    }

    private fun closeScreen() {
        navigateBack()
    }

    override fun onInvoiceDeleted(invoiceDeleted: Boolean) {
        // Sends the invoice as it was opened, not the form contents, together with
        // invoice_deleted=true. With no target fragment, the sheet is only dismissed.
        this@InvoiceFormFragment.getTargetFragment()?.let {
            val intent = Intent()
            intent.putExtra("invoice", invoice)
            intent.putExtra("invoice_deleted", true)
            it.onActivityResult(21, Activity.RESULT_OK, intent)
        }
        navigateBack()
    }

    override fun onEditCancelled(cancelled: Boolean) {
        // Sends only invoice_deleted=false, with no invoice extra, and still reports RESULT_OK.
        this@InvoiceFormFragment.getTargetFragment()?.let {
            val intent = Intent()
            intent.putExtra("invoice_deleted", false)
            it.onActivityResult(21, Activity.RESULT_OK, intent)
        }
        navigateBack()
    }

    override fun onInvoiceSaved(invoiceSaved: Boolean) {
        this@InvoiceFormFragment.getTargetFragment()?.let {
            val intent = Intent()
            val form = getBinding()?.form
            // The invoice is rebuilt from the inputs at callback time, so it reflects whatever the
            // form holds at that moment, with the original id kept.
            intent.putExtra(
                "invoice",
                Invoice(
                    invoiceId = invoice?.invoiceId,
                    vat = form?.invoiceVatInput?.getInputText(),
                    taxDept = form?.invoiceTaxInput?.getInputText(),
                    companyName = form?.invoiceCompanyInput?.getInputText(),
                    profession = form?.invoiceActivityInput?.getInputText(),
                    companyAddress = form?.invoiceCityInput?.getInputText(),
                ),
            )
            intent.putExtra("invoice_deleted", false)
            it.onActivityResult(21, Activity.RESULT_OK, intent)
        }
        navigateBack()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): InvoiceFragmentBinding {
        // Inflated without attaching to container; the root view is returned for the caller to
        // attach.
        return InvoiceFragmentBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): InvoiceFormViewModel {
        return viewModel
    }

    override fun isFullHeight(): Boolean {
        return false
    }

    private fun hasInvoice(): Boolean {
        return invoice != null
    }

    /**
     * Order matters here: observers first, then buttons and title, then validation. fillInputs
     * runs last, so the pre-filled text passes through the validation streams and can enable
     * submit.
     */
    override fun onViewReady() {
        super.onViewReady()
        observeViewModel()
        bindActionButtons()
        getBinding()?.titleText?.text =
            getString(if (hasInvoice()) R.string.edit_details else R.string.add_to_invoice)
        getBinding()?.closeButton?.onSafeClick { closeScreen() }
        setupValidation()
        if (hasInvoice()) {
            fillInputs()
        }
    }

    /**
     * Gives each input its own validity stream and error display, then feeds the five streams into
     * combineLatest to drive submitButton.isEnabled. If form is null, nothing is set up.
     */
    private fun setupValidation() {
        val form = getBinding()?.form ?: return

        val companyLayout = form.invoiceCompanyInput
        val companyError = getString(R.string.error_field_invalid)
        // textChanges emits the current text on subscribe, so every stream starts with a value.
        // debounce waits 100 ms of quiet, so only the last value of a fast burst is checked.
        val companyStream =
            companyLayout.editText?.let { editText ->
                val stream =
                    editText.textChanges()
                        .map { it.toString().trim().isNotEmpty() }
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                // This subscription only updates this field's error display, and its error handler
                // ignores failures.
                stream.subscribe(
                    { valid ->
                        // An empty field shows no error until something is typed
                        if (editText.text.toString().trim().isBlank()) {
                            // Blank text clears the error with an empty message. For example, "
                            // " trims to "" and shows no error, yet it still maps to invalid and
                            // keeps submit disabled.
                            companyLayout.setErrorState(true, "")
                        } else {
                            companyLayout.setErrorState(valid, companyError)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { },
                )
                // combineLatest below takes Flowables; DROP discards values that downstream has
                // not requested.
                stream.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val vatLayout = form.invoiceVatInput
        val vatError = getString(R.string.error_vat_invalid)
        val vatStream =
            vatLayout.editText?.let { editText ->
                val stream =
                    editText.textChanges()
                        .map {
                            val text = it.toString().trim()
                            // When a fixed VAT length applies, "12345678" (8 characters) fails and
                            // "123456789" passes; otherwise any non-blank text passes.
                            text.isNotEmpty() && (!TaxConfig.hasFixedVatLength() || text.length == 9)
                        }
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                stream.subscribe(
                    { valid ->
                        if (editText.text.toString().trim().isBlank()) {
                            vatLayout.setErrorState(true, "")
                        } else {
                            // This branch sees only non-blank text, so an invalid value here can
                            // come only from a wrong length under the fixed-length rule.
                            vatLayout.setErrorState(valid, vatError)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { },
                )
                stream.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val taxLayout = form.invoiceTaxInput
        val taxError = getString(R.string.error_field_invalid)
        // Same rule as the company field: the trimmed text must be non-empty, and the same generic
        // error text is shown.
        val taxStream =
            taxLayout.editText?.let { editText ->
                val stream =
                    editText.textChanges()
                        .map { it.toString().trim().isNotEmpty() }
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                stream.subscribe(
                    { valid ->
                        if (editText.text.toString().trim().isBlank()) {
                            taxLayout.setErrorState(true, "")
                        } else {
                            taxLayout.setErrorState(valid, taxError)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { },
                )
                stream.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val activityLayout = form.invoiceActivityInput
        val activityError = getString(R.string.error_field_invalid)
        // Same non-empty check and error handling as the company and tax fields.
        val activityStream =
            activityLayout.editText?.let { editText ->
                val stream =
                    editText.textChanges()
                        .map { it.toString().trim().isNotEmpty() }
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                stream.subscribe(
                    { valid ->
                        if (editText.text.toString().trim().isBlank()) {
                            activityLayout.setErrorState(true, "")
                        } else {
                            activityLayout.setErrorState(valid, activityError)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { },
                )
                stream.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        val cityLayout = form.invoiceCityInput
        val cityError = getString(R.string.error_field_invalid)
        // The city input holds companyAddress and uses the same non-empty check as the other
        // generic fields.
        val cityStream =
            cityLayout.editText?.let { editText ->
                val stream =
                    editText.textChanges()
                        .map { it.toString().trim().isNotEmpty() }
                        .debounce(100L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                stream.subscribe(
                    { valid ->
                        if (editText.text.toString().trim().isBlank()) {
                            cityLayout.setErrorState(true, "")
                        } else {
                            cityLayout.setErrorState(valid, cityError)
                        }
                        editText.typeface = Typeface.DEFAULT
                    },
                    { },
                )
                stream.toFlowable(BackpressureStrategy.DROP)
            } ?: Flowable.just(true)

        // combineLatest emits only once all five streams have produced a value, then emits again
        // on any change. For example, with VAT blank and the other four filled, it yields false
        // and submit stays disabled. Stream errors are logged.
        compositeDisposable.add(
            Flowable.combineLatest(
                companyStream,
                vatStream,
                taxStream,
                activityStream,
                cityStream,
            ) { companyValid, vatValid, taxValid, activityValid, cityValid ->
                companyValid && vatValid && taxValid && activityValid && cityValid
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { valid -> getBinding()?.submitButton?.isEnabled = valid },
                    { throwable -> LogUtil.logError(throwable) },
                ),
        )
    }
}
