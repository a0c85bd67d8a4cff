/*
 * Loads, adds, edits and deletes customer invoices through the API. fetchData casts its untyped
 * argument to InvoiceArgs, and runInvoice picks the call by subtype. Each of the four action
 * branches returns a response that needs manual or automatic login untouched. It returns a
 * successful one after a side effect and throws on anything else. A successful load pushes the
 * invoices into the menu controller, while add, edit and delete mark a shared status constant.
 */
package com.quavebex.dominos.io.repositories.invoices

import android.content.Context
import com.quavebex.dominos.io.models.basket.InvoiceResponse
import com.quavebex.dominos.io.models.basket.InvoiceStatusType
import com.quavebex.dominos.io.network.ApiInterface
import com.quavebex.dominos.io.repositories._base.repolivedata.coroutine.CoroutineLiveData
import controllers.MenuController
import kotlinx.coroutines.coroutineScope

class InvoiceRepository(
    private val apiRepository: ApiInterface,
    val menuController: MenuController
) :
    CoroutineLiveData() {

    /**
     * A non-null argument that is not an InvoiceArgs fails here with ClassCastException; null
     * passes the cast and reaches the null branch.
     */
    override suspend fun fetchData(applicationContext: Context, args: Any?): Any? {
        return runInvoice(applicationContext, args as InvoiceArgs?)
    }

    protected suspend fun runInvoice(
        applicationContext: Context,
        args: InvoiceArgs?
    ): InvoiceResponse =
        coroutineScope {
            when (args) {
                is InvoicesLoadAction -> {
                    val response = apiRepository.getCustomerInvoicesAsync().await()

                    // Login checks come before success, so a response that needs login is returned
                    // without updating the menu controller.
                    if (response.needsManualLogin || response.needsAutoLogin) {
                        return@coroutineScope response
                    } else if (response.isSuccess()) {
                        menuController.updateInvoices(response.invoices)
                        return@coroutineScope response
                    } else {
                        throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                    }
                }
                is AddInvoiceArgs -> {
                    val response = apiRepository.addCustomerInvoiceAsync(args.invoice).await()

                    if (response.needsManualLogin || response.needsAutoLogin) {
                        return@coroutineScope response
                    } else if (response.isSuccess()) {
                        // success is set on the ADD constant itself, which every holder of
                        // InvoiceStatusType.ADD shares, and nothing here resets it to false.
                        InvoiceStatusType.ADD.success = true
                        // The response records which operation succeeded, letting observers tell
                        // add, edit and delete results apart.
                        response.invoiceStatus = InvoiceStatusType.ADD
                        return@coroutineScope response
                    } else {
                        throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                    }
                }
                is EditInvoiceArgs -> {
                    val response = apiRepository.editCustomerInvoiceAsync(args.invoice).await()

                    if (response.needsManualLogin || response.needsAutoLogin) {
                        return@coroutineScope response
                    } else if (response.isSuccess()) {
                        InvoiceStatusType.EDIT.success = true
                        response.invoiceStatus = InvoiceStatusType.EDIT
                        return@coroutineScope response
                    } else {
                        throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                    }
                }
                is DeleteInvoiceArgs -> {
                    val response = apiRepository.deleteCustomerInvoiceAsync(args.invoice).await()

                    if (response.needsManualLogin || response.needsAutoLogin) {
                        return@coroutineScope response
                    } else if (response.isSuccess()) {
                        InvoiceStatusType.DELETE.success = true
                        response.invoiceStatus = InvoiceStatusType.DELETE
                        return@coroutineScope response
                    } else {
                        throw IllegalArgumentException(response.error?.visible ?: "Unknown")
                    }
                }
                // Null args throw NoWhenBranchMatchedException rather than
                // IllegalArgumentException.
                null -> throw NoWhenBranchMatchedException()
            }
        }

}
